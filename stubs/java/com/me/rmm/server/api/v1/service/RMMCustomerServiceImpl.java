// Stand-in for the host server's RMMCustomerServiceImpl: only its customer logo mapping.
package com.me.rmm.server.api.v1.service;

import java.util.HashMap;
import java.util.Map;

public class RMMCustomerServiceImpl {
    /** Customer name to the logo file name under server.home/temp. */
    public static Map customerFileMapping = new HashMap();
}
