// Stand-in for the host server's RmmPublisherImpl: builds the event, a JSONArray of event rows
// {"MODULE_NAME", "OPERATION", "ROW_DETAILS": [{"NAME", "VALUE", "ORIGINAL_VALUE"}, ...]}.
package com.me.rmm.dbsync;

import com.adventnet.persistence.Row;
import com.manageengine.ads.fw.dbsync.DBSyncModulesContainer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RmmPublisherImpl {
    protected Map tableModuleMap = DBSyncModulesContainer.TABLE_MODULE_MAP;
    private final JSONArray event = new JSONArray();
    private JSONObject currentRow;

    public void createRow(String moduleName, int operation) {
        currentRow = new JSONObject().put("MODULE_NAME", moduleName).put("OPERATION", operation).put("ROW_DETAILS", new JSONArray());
    }

    protected void addColumn(String name, String value, String originalValue) {
        currentRow.getJSONArray("ROW_DETAILS").put(new JSONObject().put("NAME", name).put("VALUE", value).put("ORIGINAL_VALUE", originalValue));
    }

    protected void createEventColumnForAllData(String moduleName, String tableName, int operation, Row row) {
        for (String column : row.getColumns()) {
            addColumn(column, String.valueOf(row.get(column)), String.valueOf(row.getOriginalValue(column)));
        }
    }

    protected JSONObject constructColumn(Row row, JSONObject columnSyncDetails) {
        String column = columnSyncDetails.getString("COLUMN_NAME");
        return new JSONObject().put("NAME", column).put("VALUE", row.get(column)).put("ORIGINAL_VALUE", row.getOriginalValue(column));
    }

    public void addRowtoEvent() {
        event.put(currentRow);
    }

    public void addRow(Row row) throws Exception {
        publish(row);
    }

    public void addRow(Row row, List<String> columnList) throws Exception {
        publish(row);
    }

    private void publish(Row row) {
        String moduleName = (String) tableModuleMap.get(row.getOriginalTableName());
        if (moduleName != null) {
            createRow(moduleName, row.getOperationIndex());
            createEventColumnForAllData(moduleName, row.getOriginalTableName(), row.getOperationIndex(), row);
            addRowtoEvent();
        }
    }

    /** (host) The event built so far. */
    public JSONArray getEvent() {
        return event;
    }
}
