// Stand-in for the host server's FileAccessUtil: writes a properties file.
package com.me.devicemanagement.framework.server.fileaccess;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class FileAccessUtil {
    /** With append, keys already in the file stay and the given ones are set. */
    public static void storeProperties(Properties properties, String path, Boolean append) throws Exception {
        File file = new File(path);
        Properties stored = new Properties();
        if (append && file.exists()) {
            try (Reader reader = new FileReader(file)) {
                stored.load(reader);
            }
        }
        stored.putAll(properties);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            stored.store(writer, null);
        }
    }
}
