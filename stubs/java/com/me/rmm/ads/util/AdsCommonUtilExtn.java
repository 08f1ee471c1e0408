// Stand-in for the host server's AdsCommonUtilExtn: its persistence and the ADSProducts lookups.
package com.me.rmm.ads.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

public class AdsCommonUtilExtn {
    private static final Persistence PERSISTENCE = new Persistence();

    public static Persistence getPersistence() {
        return PERSISTENCE;
    }

    /** PRODUCT_ID of the ADSProducts row with that TAG_NAME, null if none. */
    public static Long getProductIdByTagName(String tagName) throws DataAccessException {
        Row productRow = PERSISTENCE.get("ADSProducts", new Criteria(new Column("ADSProducts", "TAG_NAME"), tagName, QueryConstants.EQUAL)).getFirstRow("ADSProducts");
        return productRow == null ? null : productRow.getLong("PRODUCT_ID");
    }

    /** The id of the product this plug-in serves, the one tagged "DC". */
    public static Long getProductId() throws DataAccessException {
        return getProductIdByTagName("DC");
    }
}
