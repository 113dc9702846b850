/*
 * Static helpers for text I/O. One reads a whole asset into a UTF-8 string. The other writes a
 * string to a file, resolving relative paths against external storage and skipping the write when
 * that storage is absent. Both print and swallow every exception and close their stream in
 * finally.
 */
package com.ixmenix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads text from the app's assets and writes text files. A relative path is taken under the
 * external storage directory.
 */
public class FileUtils {

    /**
     * The asset's text as UTF-8, or "" when it cannot be read.
     */
    public static String readFileByAsset(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes content as UTF-8 to filename, creating its folders; append adds to the end. Nothing is
     * written when external storage is needed and not mounted.
     */
    public static void write(String filename, String content, boolean append) {
        File file = new File(filename);
        // For example, "logs/a.txt" becomes logs/a.txt under the external storage directory. An
        // absolute path such as "/data/x.txt" is used as is, even with no storage mounted.
        if (!file.isAbsolute()) {
            if (!SdcardUtils.isMount()) {
                return;
            }
            file = new File(Environment.getExternalStorageDirectory(), filename);
        }
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            // Missing folders are made first so that the FileOutputStream can open the file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
