// Stand-in for the host server's Persistence: hands on to DataAccess.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

public class Persistence {
    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.get(tableName, criteria);
    }

    public DataObject get(SelectQuery selectQuery) throws DataAccessException {
        return DataAccess.get(selectQuery);
    }

    public void update(DataObject dataObject) throws DataAccessException {
        DataAccess.update(dataObject);
    }
}
