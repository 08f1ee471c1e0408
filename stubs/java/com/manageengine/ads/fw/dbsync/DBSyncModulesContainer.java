// Stand-in for the host server's DBSyncModulesContainer: which table belongs to which sync module,
// and which columns of it are synced.
package com.manageengine.ads.fw.dbsync;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DBSyncModulesContainer {
    /** Table name to module name, in the order registered. */
    public static final Map<String, String> TABLE_MODULE_MAP = new LinkedHashMap<>();
    private static final Map<String, Set<String>> SYNC_COLUMNS = new HashMap<>();

    /** (host) Registers the table under the module, with its sync columns. */
    public static void addModule(String moduleName, String tableName, String... syncColumns) {
        TABLE_MODULE_MAP.put(tableName, moduleName);
        SYNC_COLUMNS.computeIfAbsent(tableName, t -> new HashSet<>()).addAll(Arrays.asList(syncColumns));
    }

    public static JSONObject getColumnSyncDetails(String tableName, String columnName) {
        if (!SYNC_COLUMNS.getOrDefault(tableName, new HashSet<>()).contains(columnName)) {
            return null;
        }
        return new JSONObject().put("TABLE_NAME", tableName).put("COLUMN_NAME", columnName);
    }
}
