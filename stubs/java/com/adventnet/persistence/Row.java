// Stand-in for the host server's persistence Row: column values in the order first set, and the
// values they had when the row was stored, before the first set() after that.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Row {
    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> originalValues = new HashMap<>();
    private boolean stored;
    private int operationIndex;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public void set(String columnName, Object value) {
        if (stored && !originalValues.containsKey(columnName)) {
            originalValues.put(columnName, values.get(columnName));
        }
        values.put(columnName, value);
    }

    public String getString(String columnName) {
        Object value = values.get(columnName);
        return value == null ? null : value.toString();
    }

    public Long getLong(String columnName) {
        Object value = values.get(columnName);
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }

    public Boolean getBoolean(String columnName) {
        return (Boolean) values.get(columnName);
    }

    public Object getOriginalValue(String columnName) {
        return originalValues.containsKey(columnName) ? originalValues.get(columnName) : values.get(columnName);
    }

    public List<String> getColumns() {
        return new ArrayList<>(values.keySet());
    }

    public String getTableName() {
        return tableName;
    }

    public String getOriginalTableName() {
        return tableName;
    }

    public int getOperationIndex() {
        return operationIndex;
    }

    void setStored(int operationIndex) {
        this.stored = true;
        this.operationIndex = operationIndex;
    }

    void setOperationIndex(int operationIndex) {
        this.operationIndex = operationIndex;
    }
}
