// Stand-in for the host server's DMUserHandler: reads the login tables through DataAccess.
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.Locale;

public class DMUserHandler {
    /** LOGIN_ID of the AaaLogin row with that USER_ID. */
    public static Long getLoginIdForUserId(Long userId) throws Exception {
        Row loginRow = DataAccess.get("AaaLogin", new Criteria(new Column("AaaLogin", "USER_ID"), userId, QueryConstants.EQUAL)).getFirstRow("AaaLogin");
        return loginRow == null ? null : loginRow.getLong("LOGIN_ID");
    }

    /** Locale of LANGUAGE and COUNTRY in the AaaLoginExtn row of that LOGIN_ID. */
    public static Locale getUserLocaleFromDB(Long loginId) throws Exception {
        Row extnRow = DataAccess.get("AaaLoginExtn", new Criteria(new Column("AaaLoginExtn", "LOGIN_ID"), loginId, QueryConstants.EQUAL)).getFirstRow("AaaLoginExtn");
        return new Locale(extnRow.getString("LANGUAGE"), extnRow.getString("COUNTRY"));
    }
}
