/*
 * Small file helpers: deleting regular files only, and reading a whole file into a UTF-8 string.
 */
package com.lanberio.paassdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths give false without any attempt to delete.
        return file.isFile() && file.delete();
    }

    /**
     * The file as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFile(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read error gives the same result as an empty file.
            return "";
        }
    }
}
