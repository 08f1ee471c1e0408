// Stand-in for the host server's Criteria: one EQUAL condition on a column.
package com.adventnet.ds.query;

public class Criteria {
    private final Column column;
    private final Object value;
    private final boolean caseSensitive;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        // This stub throws for any comparator but EQUAL; the host's Criteria also takes others,
        // such as LIKE and IN.
        if (comparator != QueryConstants.EQUAL) {
            throw new IllegalArgumentException("Only EQUAL is supported: " + comparator);
        }
        this.column = column;
        this.value = value;
        this.caseSensitive = caseSensitive;
    }

    public Column getColumn() {
        return column;
    }

    public boolean matches(Object columnValue) {
        return valueEquals(columnValue, value, caseSensitive);
    }

    /** Numbers compare by value; strings ignore case when caseSensitive is false. */
    public static boolean valueEquals(Object a, Object b, boolean caseSensitive) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (!caseSensitive && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a != null && a.equals(b);
    }
}
