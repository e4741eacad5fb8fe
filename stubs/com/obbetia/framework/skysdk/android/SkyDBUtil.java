/* Stand-in for the platform's SQLite helper: real SQLite (android.database.sqlite) on one file,
 * opened for each call. */
package com.obbetia.framework.skysdk.android;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class SkyDBUtil {
    private static final String TAG = "SkyDBUtil";
    /** One lock for every file, so calls through this class never overlap. */
    private static final Object LOCK = new Object();

    public interface QueryHandler {
        Object onResult(Cursor cursor, Object para);
    }

    private final String dbFilePath;

    /** Creates the parent directories and the database file. */
    public SkyDBUtil(String dbFilePath) {
        this.dbFilePath = dbFilePath;
        File parent = new File(dbFilePath).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
        }
        synchronized (LOCK) {
            SQLiteDatabase db = open();
            if (db != null) {
                db.close();
            }
        }
    }

    /** columnsAndTypes holds {name, type} pairs, e.g. {{"id", "INTEGER PRIMARY KEY"}, {"uri", "TEXT"}}. */
    public void createTable(String table, String[][] columnsAndTypes) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < columnsAndTypes.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnsAndTypes[i][0]).append(' ').append(columnsAndTypes[i][1]);
        }
        sql.append(')');
        exec(sql.toString());
    }

    /** false when the file cannot be opened or the statement fails (logged). */
    public boolean exec(String sql) {
        synchronized (LOCK) {
            SQLiteDatabase db = open();
            if (db == null) {
                return false;
            }
            try {
                db.execSQL(sql);
                return true;
            } catch (SQLException e) {
                Log.e(TAG, "exec failed: " + sql + ": " + e);
                return false;
            } finally {
                db.close();
            }
        }
    }

    /** Hands the cursor to the handler and answers what it returns; null when the file cannot be
     * opened or the query fails (logged). */
    public Object query(String sql, Object para, QueryHandler handler) {
        synchronized (LOCK) {
            SQLiteDatabase db = open();
            if (db == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                return handler.onResult(cursor, para);
            } catch (SQLException e) {
                Log.e(TAG, "query failed: " + sql + ": " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
    }

    /** Escapes single quotes for a quoted SQL literal: it's -> it''s. */
    public static String formatString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private SQLiteDatabase open() {
        try {
            return SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
        } catch (SQLException e) {
            Log.e(TAG, "cannot open " + dbFilePath + ": " + e);
            return null;
        }
    }
}
