/*
 * Empties the app's databases, shared_prefs, files and cache directories by recursing into each
 * and deleting every entry inside, logging each one that can't be deleted; the four directories
 * themselves are kept.
 */
package com.elraro.user.util;

import android.content.Context;

import com.elraro.user.data.ULog;

import java.io.File;

/**
 * Clears the app's data as a recovery does: databases, preferences, files and cache.
 */
public class DataClearManager {

    public static void cleanApplicationData(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        deleteContents(new File(dataDir, "databases"));
        deleteContents(new File(dataDir, "shared_prefs"));
        deleteContents(context.getFilesDir());
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are deleted first so a directory is empty when its own delete runs; for
                // a plain file listFiles returns null, so the recursion ends at once.
                deleteContents(file);
                if (!file.delete()) {
                    ULog.e("TCUser", "cleanApplicationData, can't delete " + file);
                }
            }
        }
    }
}
