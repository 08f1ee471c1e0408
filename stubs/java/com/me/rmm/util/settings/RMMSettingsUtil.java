// Stand-in for the host server's RMMSettingsUtil: a setting of the RmmSettings table as a Map.
package com.me.rmm.util.settings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RMMSettingsUtil {
    /** The JSON in SETTING_VALUE of the row with that SETTING_NAME; empty if none. */
    public static Map<String, Object> getSettingsAsMap(String settingName) throws Exception {
        Row settingRow = DataAccess.get("RmmSettings", new Criteria(new Column("RmmSettings", "SETTING_NAME"), settingName, QueryConstants.EQUAL)).getFirstRow("RmmSettings");
        return settingRow == null ? new HashMap<>() : new JSONObject(settingRow.getString("SETTING_VALUE")).toMap();
    }
}
