// Stand-in for the host server's DataObject: per table, the distinct rows of a result in
// first-seen order, and the rows marked for update.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {
    private final Map<String, List<Row>> rows = new LinkedHashMap<>();
    private final List<Row> updatedRows = new ArrayList<>();

    void addRow(Row row) {
        List<Row> tableRows = rows.computeIfAbsent(row.getTableName(), t -> new ArrayList<>());
        if (tableRows.stream().noneMatch(r -> r == row)) {
            tableRows.add(row);
        }
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Row getFirstRow(String tableName) {
        return getRow(tableName);
    }

    public Row getRow(String tableName) {
        List<Row> tableRows = rows.get(tableName);
        return tableRows == null ? null : tableRows.get(0);
    }

    public Iterator getRows(String tableName) {
        return rows.getOrDefault(tableName, new ArrayList<>()).iterator();
    }

    public void updateRow(Row row) {
        updatedRows.add(row);
    }

    List<Row> getUpdatedRows() {
        return updatedRows;
    }
}
