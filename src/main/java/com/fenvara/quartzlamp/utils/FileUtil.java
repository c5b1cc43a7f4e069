/*
 * Creates empty scratch files in the app's cache directory for other code to fill.
 */
package com.fenvara.quartzlamp.utils;

import com.fenvara.quartzlamp.application.MyApplication;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Makes an empty file of that name in the app's cache directory, replacing an old one. Gives
     * null when the file can't be made.
     */
    public static File createFile(String fileName) {
        File file = new File(MyApplication.getInstance().getCacheDir(), fileName);
        try {
            // Three paths end in null: an old file that can't be deleted, a createNewFile call
            // that returns false, or an IOException. Callers must check for null.
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
