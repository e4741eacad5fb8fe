/*
 * Stores one signed-in account and its VIP details in a single-table SQLite database, reached
 * through one lazily created shared helper. Reads take the first row of the account table. Each
 * save first checks on a read connection whether any row exists, then on a write connection either
 * updates every row or inserts a new one, so the table holds one logical account. Base info, VIP
 * status and ticket count are written by separate calls, and each call touches only its own
 * columns. On a version upgrade, the table's live columns are compared with the create statement
 * and any missing ones are added with ALTER TABLE.
 */
package com.tencent.ktcp.vipsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountDBHelper extends SQLiteOpenHelper {

    /**
     * Marked volatile so the double-checked locking below publishes a fully constructed helper to
     * other threads.
     */
    private static volatile AccountDBHelper instance = null;
    /**
     * The first caller's Context is kept; later calls ignore their argument and get the same
     * helper back.
     */
    public static AccountDBHelper getInstance(Context context) {
        if ( null == instance ) {
            synchronized (AccountDBHelper.class) {
                if ( null == instance ) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from each building a helper.
                    instance = new AccountDBHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = super.getWritableDatabase();
            if (sqLiteDatabase == null) {
                AccountLogger.error("AccountDBHelper", "getWritableDatabase failed, refresh it: tencentaccount.db");
                // Deleting the file makes the retry create a fresh database through onCreate,
                // which discards any stored account.
                context.deleteDatabase("tencentaccount.db");
                sqLiteDatabase = super.getWritableDatabase();
            }
        } catch ( Exception e ) {
            AccountLogger.error("AccountDBHelper", "failed to open database: tencentaccount.db");
            // Any exception, including one thrown by the retry, is reported to the caller as a
            // null database.
            sqLiteDatabase = null;
        }
        return sqLiteDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Unlike the write path there is no delete-and-retry here; any open failure simply
            // yields null.
            sqLiteDatabase = super.getReadableDatabase();
        } catch ( Exception e ) {
            AccountLogger.error("AccountDBHelper", "getReadableDatabase, failed to open database: tencentaccount.db");
        }
        return sqLiteDatabase;
    }

    private Context context;
    public AccountDBHelper(Context context) {
        // Schema version 1 with the default cursor factory; SQLiteOpenHelper calls onUpgrade only
        // when the file on disk carries a lower version number.
        super(context, "tencentaccount.db", null, 1);
        // Kept for the deleteDatabase recovery in getWritableDatabase and for the upgrade path.
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        AccountLogger.error("AccountDBHelper", "onCreate");
        // open_id and access_token are NOT NULL, and _id INTEGER PRIMARY KEY is filled in by
        // SQLite on each insert.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY,is_expired INTEGER,open_id TEXT NOT NULL,access_token TEXT NOT NULL,TencentVipLogin_timestamp INTEGER,nick TEXT,TencentVipLogo TEXT,third_account_id TEXT,third_account_name TEXT,md5 TEXT,is_lost INTEGER,is_vip INTEGER,vip_starttime TEXT,vip_endtime TEXT,vip_ticket_num INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        AccountLogger.debug("AccountDBHelper", "onUpgrade: " + oldVersion + " to " + newVersion);
        // db update
        // create all tables if not exists
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY,is_expired INTEGER,open_id TEXT NOT NULL,access_token TEXT NOT NULL,TencentVipLogin_timestamp INTEGER,nick TEXT,TencentVipLogo TEXT,third_account_id TEXT,third_account_name TEXT,md5 TEXT,is_lost INTEGER,is_vip INTEGER,vip_starttime TEXT,vip_endtime TEXT,vip_ticket_num INTEGER);");

        // Passing the same create statement lets findMissingColumns add any column an older table
        // lacks; the target version is fixed at 1.
        updateDatabase(context, sqLiteDatabase, oldVersion, 1, "account", "CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY,is_expired INTEGER,open_id TEXT NOT NULL,access_token TEXT NOT NULL,TencentVipLogin_timestamp INTEGER,nick TEXT,TencentVipLogo TEXT,third_account_id TEXT,third_account_name TEXT,md5 TEXT,is_lost INTEGER,is_vip INTEGER,vip_starttime TEXT,vip_endtime TEXT,vip_ticket_num INTEGER);");
    }

    /**
     * @category 判断数据库升级需要做的操作
     */
    private static void updateDatabase(Context context, SQLiteDatabase db, int fromVersion,
                                       int toVersion, String tableName, String sql) {
        AccountLogger.error("AccountDBHelper", "updateDatabase: fromVersion = " + fromVersion + ", toVersion = " + toVersion);
        // For example, fromVersion 2 with toVersion 1 is only logged and the table is left
        // untouched.
        if (toVersion < fromVersion) {
            AccountLogger.error("AccountDBHelper", "Illegal update request. Got " + fromVersion + ", expected " + toVersion);
            return;
        }
        // Null comes back when the table was unreadable and was recreated, and addColumns treats
        // null as nothing to add.
        List<String> lstColumns = findMissingColumns(db, tableName, sql);
        addColumns(db, tableName, lstColumns);
    }

    /**
     * Returns null when the database cannot open or the table is empty; only the first row is
     * read.
     */
    public AccountBaseInfo getAccountInfo() {
        AccountBaseInfo oAccount = null;
        SQLiteDatabase db = getReadableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "getAccountInfoByDB: db is NULL");
        } else {
            // No selection or ordering is given, so the first row is whichever row SQLite returns
            // first.
            Cursor c = db.query("account", null, null, null, null, null, null);
            try {
                if ( null != c
                        && c.moveToFirst() ) {
                    oAccount = new AccountBaseInfo();
                    // The object is created before any column is read, so if a read throws, the
                    // catch below leaves a partly filled object that is still returned.
                    oAccount.isExpired = c.getString(c.getColumnIndex("is_expired"));
                    oAccount.openId = c.getString(c.getColumnIndex("open_id"));
                    oAccount.accessToken = c.getString(c.getColumnIndex("access_token"));
                    oAccount.nick = c.getString(c.getColumnIndex("nick"));
                    oAccount.face = c.getString(c.getColumnIndex("TencentVipLogo"));
                    oAccount.thirdAccountId = c.getString(c.getColumnIndex("third_account_id"));
                    oAccount.thirdAccountName = c.getString(c.getColumnIndex("third_account_name"));
                    oAccount.timestamp = c.getLong(c.getColumnIndex("TencentVipLogin_timestamp"));
                }
            } catch ( Exception e ) {
                AccountLogger.error("AccountDBHelper", "getAccountInfoByDB.Excption:" + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
                // The connection is closed after every read, and the next call reopens it through
                // getReadableDatabase.
                db.close();
            }
        }
        AccountLogger.info("AccountDBHelper", "getAccountInfoByDB: info == null ? " + (oAccount == null));
        return oAccount;
    }

    /**
     * Follows the same first-row pattern as getAccountInfo, but reads only the VIP and ticket
     * columns.
     */
    public AccountVipInfo getAccountVipInfo() {
        AccountVipInfo oAccount = null;
        SQLiteDatabase db = getReadableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "getAccountVipInfoByDB: db is NULL");
        } else {
            Cursor c = db.query("account", null, null, null, null, null, null);
            try {
                if ( null != c
                        && c.moveToFirst() ) {
                    oAccount = new AccountVipInfo();
                    // The flags are read as integers, while the vip start and end times are stored
                    // and read as text.
                    oAccount.isLost = c.getInt(c.getColumnIndex("is_lost"));
                    oAccount.isVip = c.getInt(c.getColumnIndex("is_vip"));
                    oAccount.vipStartTime = c.getString(c.getColumnIndex("vip_starttime"));
                    oAccount.vipEndTime = c.getString(c.getColumnIndex("vip_endtime"));
                    oAccount.ticketNum = c.getInt(c.getColumnIndex("vip_ticket_num"));

                }
            } catch ( Exception e ) {
                AccountLogger.error("AccountDBHelper", "getAccountVipInfoByDB.Excption:" + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
        }
        AccountLogger.info("AccountDBHelper", "getAccountVipInfoByDB: info == null ? " + (oAccount == null));
        return oAccount;
    }

    public void deleteAccount() {
        SQLiteDatabase db = getWritableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "deleteAccount: db is NULL");
            return;
        }
        // A null where clause removes every row; count is the number of rows deleted.
        int count = db.delete("account", null, null);
        AccountLogger.info("AccountDBHelper", "deleteAccount , count = " + count);
        db.close();
    }

    /**
     * Rejects input before touching the database; for example, a timestamp of 0 or an empty openId
     * returns false and nothing is written.
     */
    public Boolean saveAccount(AccountBaseInfo oAccount) {
        Boolean bSaved = false;
        if ( null == oAccount
                || TextUtils.isEmpty(oAccount.openId)
                || TextUtils.isEmpty(oAccount.accessToken)
                || oAccount.timestamp <= 0) {
            AccountLogger.error("AccountDBHelper", "saveAccount: userinfo error");
            return false;
        }

        Cursor c = null;
        // The existence check runs on its own connection, which is closed before the write
        // connection is opened.
        SQLiteDatabase rDB = getReadableDatabase();
        boolean exist = false;
        // If the read connection fails, exist stays false, so the method goes on to attempt an
        // insert.
        if ( null == rDB ) {
            AccountLogger.error("AccountDBHelper", "saveAccount: rDB is NULL");
        } else {
            c = rDB.query("account", null, null, null, null, null, null);
            if ( null != c
                    && c.moveToFirst() && c.getCount() > 0) {
                exist = true;
            }
            if (c != null) {
                c.close();
            }
            rDB.close();
        }

        SQLiteDatabase db = getWritableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "saveAccount: db is NULL");
        } else {
            // Only base-info columns are set, so on update an existing row keeps its VIP and
            // ticket values.
            ContentValues nv = new ContentValues();
            nv.put("is_expired", oAccount.isExpired);
            nv.put("open_id", oAccount.openId);
            nv.put("access_token", oAccount.accessToken);
            nv.put("nick", oAccount.nick);
            nv.put("TencentVipLogo", oAccount.face);
            nv.put("third_account_id", oAccount.thirdAccountId);
            nv.put("third_account_name", oAccount.thirdAccountName);
            nv.put("TencentVipLogin_timestamp", oAccount.timestamp);

            if ( exist ) {
                // No where clause, so every row is overwritten; bSaved is set without looking at
                // the row count that update returns.
                db.update("account", nv, null, null);
                bSaved = true;
                AccountLogger.info("AccountDBHelper", "saveAccount.update" );
            }
            else {
                // insert returns -1 when the row could not be written, and in that case bSaved
                // stays false.
                long lRet = db.insert("account", null, nv);
                if( lRet == -1 ) {
                    AccountLogger.error("AccountDBHelper", "saveAccount.insert failed");
                } else {
                    bSaved = true;
                    AccountLogger.info("AccountDBHelper", "saveAccount.insert OK");
                }
            }

            db.close();
        }
        return bSaved;
    }

    /**
     * Writes VIP status, start and end times and the lost flag, and leaves the ticket count alone.
     * Nothing is returned, so the outcome shows only in the log.
     */
    public void saveAccountVipInfo(AccountVipInfo oAccount) {
        if (null == oAccount){
            AccountLogger.error("AccountDBHelper", "saveAccountVipInfo: info is null");
            return;
        }
        Cursor c = null;
        SQLiteDatabase rDB = getReadableDatabase();
        boolean exist = false;
        if ( null == rDB ) {
            AccountLogger.error("AccountDBHelper", "getReadableDatabase: rDB is NULL");
        } else {
            c = rDB.query("account", null, null, null, null, null, null);
            if ( null != c
                    && c.moveToFirst() && c.getCount() > 0) {
                exist = true;
            }
            if (c != null) {
                c.close();
            }
            rDB.close();
        }

        SQLiteDatabase db = getWritableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "getWritableDatabase: db is NULL");
        } else {
            ContentValues nv = new ContentValues();
            nv.put("is_vip", oAccount.isVip);
            nv.put("vip_starttime", oAccount.vipStartTime);
            nv.put("vip_endtime", oAccount.vipEndTime);
            nv.put("is_lost", oAccount.isLost);

            AccountLogger.error("AccountDBHelper", "saveAccountVipInfo: " + oAccount.vipEndTime);

            if ( exist ) {
                // Updates every row, matching the single-account layout kept by saveAccount.
                db.update("account", nv, null, null);
                AccountLogger.info("AccountDBHelper", "saveAccountVipInfo.update" );

            }
            else {
                long lRet = db.insert("account", null, nv);
                // A failed insert is only logged; the caller is not told.
                if( lRet == -1 ) {
                    AccountLogger.error("AccountDBHelper", "saveAccountVipInfo.insert failed");
                } else {
                    AccountLogger.info("AccountDBHelper", "saveAccountVipInfo.insert OK");
                }
            }
            db.close();
        }
    }

    /**
     * Writes only vip_ticket_num. It is kept separate from saveAccountVipInfo even though both
     * take the same type, so either can be saved without changing the other's columns.
     */
    public void saveAccountTicketInfo(AccountVipInfo oAccount){
        if (null == oAccount){
            AccountLogger.error("AccountDBHelper", "saveAccountTicketInfo: info is null");
            return;
        }
        Cursor c = null;
        SQLiteDatabase rDB = getReadableDatabase();
        boolean exist = false;
        if ( null == rDB ) {
            AccountLogger.error("AccountDBHelper", "getReadableDatabase: rDB is NULL");
        } else {
            c = rDB.query("account", null, null, null, null, null, null);
            if ( null != c
                    && c.moveToFirst() && c.getCount() > 0) {
                exist = true;
            }
            if (c != null) {
                c.close();
            }
            rDB.close();
        }

        SQLiteDatabase db = getWritableDatabase();
        if ( null == db ) {
            AccountLogger.error("AccountDBHelper", "getWritableDatabase: db is NULL");
        } else {
            ContentValues nv = new ContentValues();
            nv.put("vip_ticket_num", oAccount.ticketNum);

            AccountLogger.error("AccountDBHelper", "saveAccountTicketInfo: " + oAccount.ticketNum);

            if ( exist ) {
                db.update("account", nv, null, null);
                AccountLogger.info("AccountDBHelper", "saveAccountVipInfo.update" );

            }
            else {
                long lRet = db.insert("account", null, nv);
                if( lRet == -1 ) {
                    AccountLogger.error("AccountDBHelper", "saveAccountVipInfo.insert failed");
                } else {
                    AccountLogger.info("AccountDBHelper", "saveAccountVipInfo.insert OK");
                }
            }
            db.close();
        }
    }

    /**
     * Splits the create statement on commas and reduces each piece to a column name, then returns
     * the full definitions of the columns the live table lacks. For example, the first piece
     * "CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY" becomes "_id INTEGER PRIMARY
     * KEY", and the last piece "vip_ticket_num INTEGER);" becomes "vip_ticket_num INTEGER".
     */
    private static List<String> findMissingColumns(SQLiteDatabase db, String tableName, String sql) {
        List<String> lstColumns = null;

        // An empty name or statement, or a null or closed database, returns null without querying.
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(sql) || db == null || !db.isOpen())
            return lstColumns;

        // The query is used only for its column names; no rows are read.
        String selectSql = "select * from " + tableName;
        Cursor cursor = null;
        try {
            // Throws SQLiteException when the table does not exist, which leaves cursor null and
            // leads to the recreate branch.
            cursor = db.rawQuery(selectSql, null);
        } catch (SQLiteException e) {
            AccountLogger.error("AccountDBHelper", "SQLiteException: " + e);
            // tableName does not exist in database
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        if (cursor != null) {
            String[] colNames = cursor.getColumnNames();
            String[] columnDef = sql.split(",");
            String startFlag = "(";
            String endFlag = ")";

            // extract the first column created
            String firstColumn = columnDef[0];
            if (!TextUtils.isEmpty(firstColumn)) {
                int position = firstColumn.indexOf(startFlag);
                // The length check skips a '(' that is the last character, which would leave an
                // empty definition.
                if (position != -1 && position + 1 < firstColumn.length()) {
                    columnDef[0] = firstColumn.substring(position + 1);
                }
            }

            // extract the last column created
            String lastColumn = columnDef[columnDef.length - 1];
            if (!TextUtils.isEmpty(lastColumn)) {
                int position = lastColumn.indexOf(endFlag);
                if (position != -1) {
                    columnDef[columnDef.length - 1] = lastColumn.substring(0,
                            position);
                }
            }

            // collect the full definitions of columns missing from the table
            lstColumns = new ArrayList<String>();
            for (String definition : columnDef) {
                String column = definition.trim();
                // Stops at the first table-level CONSTRAINT clause, since it and any pieces after
                // it are not column definitions.
                if (definition.contains("CONSTRAINT ")) {
                    break;
                }
                // The name is the text before the first space, so "is_lost INTEGER" gives
                // "is_lost".
                int position = column.indexOf(' ');
                if (position != -1) {
                    column = column.substring(0, position);
                }

                boolean exist = false;
                for (String name : colNames) {
                    // Matching is exact and case-sensitive against the trimmed live column names.
                    if (column.equals(name.trim())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // Adds the whole definition, such as "md5 TEXT", so the ALTER statement
                    // carries the type as well as the name.
                    lstColumns.add(definition);
                }
            }

            cursor.close();
        } else {
            // cannot open table, recreate table
            AccountLogger.error("AccountDBHelper", "compareResult: cursor is null, recreate table");
            // Recreates the account table with the full schema, so lstColumns stays null and
            // addColumns has nothing to add.
            db.execSQL("DROP TABLE account");
            db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY,is_expired INTEGER,open_id TEXT NOT NULL,access_token TEXT NOT NULL,TencentVipLogin_timestamp INTEGER,nick TEXT,TencentVipLogo TEXT,third_account_id TEXT,third_account_name TEXT,md5 TEXT,is_lost INTEGER,is_vip INTEGER,vip_starttime TEXT,vip_endtime TEXT,vip_ticket_num INTEGER);");
        }

        return lstColumns;
    }

    private static void addColumns(SQLiteDatabase db, String tableName, List<String> lstColumns) {
        // A null list counts as size 0 and returns before any SQL runs.
        int nSize = lstColumns != null ? lstColumns.size() : 0;
        AccountLogger.error("AccountDBHelper", "alterTable: lstColumns size = " + nSize);

        if (nSize <= 0 || TextUtils.isEmpty(tableName) || db == null)
            return;

        for (String colNameType : lstColumns) {
            // One statement per column, for example "ALTER TABLE account ADD md5 TEXT"; SQLite
            // appends the column, and existing rows get its default.
            db.execSQL("ALTER TABLE " + tableName + " ADD " + colNameType);
        }
    }
}
