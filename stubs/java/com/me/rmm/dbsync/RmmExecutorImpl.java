// Stand-in for the host server's RmmExecutorImpl: stores an incoming event row as a new row of
// its module's first table.
package com.me.rmm.dbsync;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmExecutorImpl {
    public boolean canExecute(String moduleName) {
        return DBSyncModulesContainer.TABLE_MODULE_MAP.containsValue(moduleName);
    }

    /** {NAME: VALUE} of the row's ROW_DETAILS. */
    public JSONObject getRowDetails(JSONObject jsonRow) {
        JSONObject rowDetails = new JSONObject();
        JSONArray columns = jsonRow.getJSONArray("ROW_DETAILS");
        for (int i = 0; i < columns.length(); i++) {
            rowDetails.put(columns.getJSONObject(i).getString("NAME"), columns.getJSONObject(i).opt("VALUE"));
        }
        return rowDetails;
    }

    public String execute(JSONObject jsonRow) {
        String moduleName = jsonRow.getString("MODULE_NAME");
        for (Map.Entry<String, String> entry : DBSyncModulesContainer.TABLE_MODULE_MAP.entrySet()) {
            if (entry.getValue().equals(moduleName)) {
                Row row = new Row(entry.getKey());
                JSONObject rowDetails = getRowDetails(jsonRow);
                for (String column : rowDetails.keySet()) {
                    row.set(column, rowDetails.get(column));
                }
                DataAccess.add(row);
                break;
            }
        }
        return "success";
    }
}
