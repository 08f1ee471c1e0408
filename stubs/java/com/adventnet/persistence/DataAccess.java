// Stand-in for the host server's DataAccess: one in-memory store per JVM, rows kept by reference.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataAccess {
    private static final Map<String, List<Row>> STORE = new LinkedHashMap<>();

    /** (host) Stores the row as an insert. */
    public static synchronized void add(Row row) {
        STORE.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
        row.setStored(1);
    }

    /** (host) Removes the row as a delete. */
    public static synchronized void delete(Row row) {
        STORE.getOrDefault(row.getTableName(), new ArrayList<>()).removeIf(r -> r == row);
        row.setOperationIndex(3);
    }

    /** (host) Empties the store. */
    public static synchronized void clear() {
        STORE.clear();
    }

    /**
     * This stub writes nothing: results hold the stored rows themselves, so set() has already
     * changed the store, while the host's update writes the changed rows to its database.
     */
    public static synchronized void update(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.getUpdatedRows()) {
            row.setOperationIndex(2);
        }
    }

    /** The rows of the table that match the criteria; all of them when the criteria is null. */
    public static synchronized DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        DataObject dataObject = new DataObject();
        for (Row row : STORE.getOrDefault(tableName, new ArrayList<>())) {
            if (matches(criteria, row)) {
                // The stored Row object itself goes into the result, unlike the host's DataAccess,
                // which reads the rows from its database into a new DataObject.
                dataObject.addRow(row);
            }
        }
        return dataObject;
    }

    public static synchronized DataObject get(SelectQuery selectQuery) throws DataAccessException {
        SelectQueryImpl query = (SelectQueryImpl) selectQuery;
        String baseTable = query.getTable().getTableName();
        List<Map<String, Row>> combinations = new ArrayList<>();
        for (Row row : STORE.getOrDefault(baseTable, new ArrayList<>())) {
            Map<String, Row> combination = new HashMap<>();
            combination.put(baseTable, row);
            combinations.add(combination);
        }
        for (Join join : query.getJoins()) {
            List<Map<String, Row>> joined = new ArrayList<>();
            for (Map<String, Row> combination : combinations) {
                List<Row> matches = findMatches(join, combination.get(join.getBaseTable()));
                if (matches.isEmpty() && join.getJoinType() == Join.LEFT_JOIN) {
                    joined.add(combination);
                }
                for (Row match : matches) {
                    Map<String, Row> extended = new HashMap<>(combination);
                    extended.put(join.getReferencedTable(), match);
                    joined.add(extended);
                }
            }
            combinations = joined;
        }
        DataObject dataObject = new DataObject();
        Criteria criteria = query.getCriteria();
        for (Map<String, Row> combination : combinations) {
            if (criteria != null && !matches(criteria, combination.get(criteria.getColumn().getTableName()))) {
                continue;
            }
            // Tables in the order the query reaches them: the base table, then each join.
            dataObject.addRow(combination.get(baseTable));
            for (Join join : query.getJoins()) {
                Row row = combination.get(join.getReferencedTable());
                if (row != null) {
                    dataObject.addRow(row);
                }
            }
        }
        return dataObject;
    }

    /** True with no criteria; false for a missing row. */
    private static boolean matches(Criteria criteria, Row row) {
        return criteria == null || (row != null && criteria.matches(row.get(criteria.getColumn().getColumnName())));
    }

    private static List<Row> findMatches(Join join, Row baseRow) {
        List<Row> matches = new ArrayList<>();
        if (baseRow == null) {
            return matches;
        }
        for (Row row : STORE.getOrDefault(join.getReferencedTable(), new ArrayList<>())) {
            boolean match = true;
            for (int i = 0; i < join.getBaseColumns().length; i++) {
                match &= Criteria.valueEquals(baseRow.get(join.getBaseColumns()[i]), row.get(join.getReferencedColumns()[i]), true);
            }
            if (match) {
                matches.add(row);
            }
        }
        return matches;
    }
}
