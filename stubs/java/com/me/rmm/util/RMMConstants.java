// Stand-in for the host server's RMMConstants: only the rebranded console logo path.
package com.me.rmm.util;

import java.io.File;

public class RMMConstants {
    public static final String REBRANDED_CONSOLE_LOGO_PATH = System.getProperty("server.home") + File.separator + "images" + File.separator + "console_logo.png";
}
