// Stand-in for the host server's QueryConstants: only the comparator the plug-in uses.
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
}
