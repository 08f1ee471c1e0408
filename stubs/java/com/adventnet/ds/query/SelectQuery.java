// Stand-in for the host server's SelectQuery interface.
package com.adventnet.ds.query;

public interface SelectQuery {
    void addSelectColumn(Column column);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);
}
