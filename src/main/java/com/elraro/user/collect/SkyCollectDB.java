/*
 * Stores collected items as blobs in per-type tables of one SQLite file, user.db, under the
 * directory given to the constructor. setCollectTable picks the table for all later calls and must
 * run first, because add, delete, clear, get and contains all build their SQL from that one static
 * name. Writes go through insert, which opens and closes its own connection. Deletes and queries
 * go through SkyDBUtil. Reads return CollectList objects whose pages hold the raw content blobs,
 * newest id first.
 */
package com.elraro.user.collect;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.android.SkyDBUtil;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.api.collect.CollectList;

import java.io.File;

public class SkyCollectDB {
    private static final String BIN = "BLOB";
    /**
     * Column order matters: reads fetch the blob by position, so CONTENT_IDX must stay equal to
     * the index of the content entry here.
     */
    private static final String[][] ColumnsAndTypes = new String[][] { { "id", "INTEGER PRIMARY KEY" },
            { "uri", "TEXT"}, { "content", BIN } };

    
    /**
     * Index 2 is content, the third column that SELECT * returns for this table layout.
     */
    private static final int CONTENT_IDX = 2;
    
    private SkyDBUtil dbUtil = null;
    
    private String userDBPath = null;
    
    /**
     * Static, so setting the table through one instance changes it for every instance; it must be
     * set before any other call builds SQL from it.
     */
    private static String TABLE_BY_TYPE;
    
    public SkyCollectDB (String path) {
        userDBPath = path + File.separator + "user.db";
        SkyLogger.i("TCUser", "AccountInfoDB, db path = " + userDBPath);
        dbUtil = new SkyDBUtil(userDBPath);
    }
    
    public void setCollectTable(String collect) {
        SkyLogger.e("TCUser", "setCollectTable, type = " + collect);
        // Quoting lets a type containing spaces or quote marks serve as a table name.
        TABLE_BY_TYPE = quoteIdentifier(collect);
        dbUtil.createTable(TABLE_BY_TYPE, ColumnsAndTypes);
    }

    /**
     * Wraps the name in double quotes and doubles any embedded ones, e.g. a"b becomes "a""b",
     * which SQLite reads as the identifier a"b.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
    /**
     * Returns true in every case: insert only logs its failures, so the caller cannot see them.
     */
    public boolean add(String uri, byte[] content) {
        Object[] args = new Object[] { uri, content };
        insert(TABLE_BY_TYPE, args);
        return true;
    }

    /**
     * Synchronized on this instance, so two adds through the same handler cannot interleave their
     * open, execute and close steps; if opening fails, the error is logged and nothing is written.
     */
    private synchronized void insert(String table, Object[] args) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(userDBPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException e) {
            SkyLogger.e("TCUser", "SkyDBUtil, SQLException = " + e.getMessage());
        }
        if (db == null)
            return;
        
        if (args.length <= 0) {
            db.close();
            return;
        }
        
        // id is left out so SQLite assigns the next rowid; uri has no unique constraint, so the
        // replace clause has no conflict to act on and each call adds a row, even for a uri
        // already stored.
        String sql = "insert or replace into " + table + " (uri,content) values (?,?);";

        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            SkyLogger.e("TCUser", "SQLException = " + e.getMessage());
        } finally {
            // Closes the connection whether the statement succeeded or threw.
            db.close();
        }
    }
    
    public boolean delete(String uri) {
        if (TextUtils.isEmpty(uri)) {
            SkyLogger.e("TCUser", "deleteRecord, uri is empty...");
            return false;
        }
        // Removes every row with that uri, so repeated adds of one uri all go at once.
        String sql = "DELETE FROM " + TABLE_BY_TYPE + " WHERE uri='" + SkyDBUtil.formatString(uri) + "'";
        SkyLogger.i("TCUser", "delete, sql = " + sql);
        dbUtil.exec(sql);
        
        // True once the statement is handed on, whether or not any row matched.
        return true;
    }
    
    public boolean clear() {
        SkyLogger.d("TCUser", "claer local record... ");
        String sql = "DELETE FROM " + TABLE_BY_TYPE;
        SkyLogger.d("TCUser", "clear(), sql = " + sql);
        dbUtil.exec(sql);
        return true;
    }
    
    public CollectList get() {
        // Ids grow with each insert, so descending order puts the newest entries first.
        String sql = "SELECT * FROM " + TABLE_BY_TYPE + " order by id desc";
        Object obj = dbUtil.query(sql, null, new SkyDBUtil.QueryHandler() {
            @Override
            public Object onResult(Cursor cursor, Object object) {
                CollectList list = new CollectList();
                boolean goon = cursor.moveToFirst();
                // totalSize is the full row count; this variant returns every row as one page.
                list.totalSize = cursor.getCount();
                while (goon) {
                    list.curPage.add(cursor.getBlob(CONTENT_IDX));
                    goon = cursor.moveToNext();
                }
                return list;
            }
        });
        return (CollectList) obj;
    }
    
    public CollectList get(final int pageIndex, final int pageSize) {
        String sql = "SELECT * FROM " + TABLE_BY_TYPE + " order by id desc";
        Object obj = dbUtil.query(sql, null, new SkyDBUtil.QueryHandler() {
            @Override
            public Object onResult(Cursor cursor, Object object) {
                CollectList list = new CollectList();
                cursor.moveToFirst();
                // Example: pageIndex 2, pageSize 10, 25 rows gives begin 20 and end 30, clamped to
                // 25, so rows 20 to 24 fill a 5-item page; pageIndex 3 gives begin 30, and 25 <=
                // 30 returns an empty page that still has totalSize 25.
                int begin = pageIndex * pageSize;
                int end = begin + pageSize;
                int recordSize = cursor.getCount();
                list.totalSize = recordSize;
                if (recordSize <= begin)
                    return list;
                end = end > recordSize ? recordSize : end;
                
                // Jumps straight to the first row of the page instead of stepping through earlier
                // rows.
                boolean goon = cursor.moveToPosition(begin);
                while (goon && begin < end) {
                    list.curPage.add(cursor.getBlob(CONTENT_IDX));
                    goon = cursor.moveToNext();
                    begin++;
                }
                return list;
            }
        });
        return (CollectList) obj;
    }

    public boolean contains(String uri) {
        String sql = "SELECT * FROM " + TABLE_BY_TYPE + " WHERE uri='" + SkyDBUtil.formatString(uri) + "'";
        SkyLogger.i("TCUser", "contains, sql = " + sql);
        Object obj = dbUtil.query(sql, null, new SkyDBUtil.QueryHandler() {
            @Override
            public Object onResult(Cursor cursor, Object object) {
                // True when at least one row has that uri.
                return cursor.moveToFirst();
            }
        });
        return (Boolean) obj;
    }
}
