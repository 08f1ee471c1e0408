// Stand-in for the host server's Encoder: Base64 text to UTF-8 text.
package com.me.devicemanagement.framework.server.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encoder {
    public static String convertFromBase(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
