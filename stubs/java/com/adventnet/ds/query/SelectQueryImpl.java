// Stand-in for the host server's SelectQueryImpl: a base table, joins in order and one criteria.
// Select columns are kept but not used: rows carry all their columns.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void addSelectColumn(Column column) {
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Table getTable() {
        return table;
    }

    public List<Join> getJoins() {
        return joins;
    }

    public Criteria getCriteria() {
        return criteria;
    }
}
