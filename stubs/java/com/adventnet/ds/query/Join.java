// Stand-in for the host server's Join: base columns of one table matched to those of another.
package com.adventnet.ds.query;

public class Join {
    public static final int INNER_JOIN = 2;
    public static final int LEFT_JOIN = 1;

    private final String baseTable;
    private final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    public String getBaseTable() {
        return baseTable;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    public String[] getBaseColumns() {
        return baseColumns;
    }

    public String[] getReferencedColumns() {
        return referencedColumns;
    }

    public int getJoinType() {
        return joinType;
    }
}
