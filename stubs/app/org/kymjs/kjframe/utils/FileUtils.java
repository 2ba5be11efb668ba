/*
 * A small replacement of the KJFrame library class FileUtils (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The file's bytes as Base64 text on one line, or null when the file cannot be read. */
    public static String fileStream2Base64(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
