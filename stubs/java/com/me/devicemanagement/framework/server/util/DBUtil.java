// Stand-in for the host server's DBUtil: a unique value kept in a table, as "Table:column:index".
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class DBUtil {
    /** That column, in any case, of the index-th row added to that table; null when none. */
    public static Object getUVHValue(String key) throws Exception {
        String[] parts = key.split(":");
        Iterator rows = DataAccess.get(parts[0], null).getRows(parts[0]);
        for (int i = 0; rows.hasNext(); i++) {
            Row row = (Row) rows.next();
            if (i == Integer.parseInt(parts[2])) {
                for (String column : row.getColumns()) {
                    if (column.equalsIgnoreCase(parts[1])) {
                        return row.get(column);
                    }
                }
            }
        }
        return null;
    }
}
