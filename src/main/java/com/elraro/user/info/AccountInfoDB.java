/*
 * Stores one user's play history and collections in a single SQLite table, histories, in user.db
 * under the given directory. Each row holds sign, type, provider and uri as text, plus the whole
 * domain object serialized into the content blob. The sign value tells history rows (0, 1, 2)
 * apart from collection rows (5, 6, 7). New rows go through insert, which opens its own connection
 * and binds parameters. Deletes and updates build SQL text and run it through SkyDBUtil.exec.
 * Reads fetch every row newest first, then filter and deserialize in Java.
 */
package com.elraro.user.info;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.android.SkyDBUtil;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.InfoFilter;
import com.elraro.user.data.MemberType;
import com.elraro.user.data.ULog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountInfoDB
{
    public static final String ALL = "ALL";
    
    /**
     * Cursor positions for SELECT *, following historyColumnsAndTypes: id 0, sign 1, type 2,
     * provider 3, uri 4, content 5. If columns are reordered or a column is added ahead of
     * content, these must change too.
     */
    private final int SIGN_IDX = 1;
    private final int TYPE_IDX = 2;
    private final int PROVIDER_IDX = 3;
    private final int CONTENT_IDX = 5;
    
    private String userPath = null;
    private SkyDBUtil dbUtil = null;
    
    private String userDBPath = null;
    /**
     * History and collection rows share this one table, and the sign column tells them apart.
     */
    private static String TABLE_HISTORY = "histories";
    
    private static final String BIN = "BLOB";

    /**
     * This column order fixes the positions read through the *_IDX fields and the order of the
     * five values bound in insert (sign, type, provider, uri, content). id is left out of the
     * insert, so SQLite fills it as the rowid.
     */
    private static final String[][] historyColumnsAndTypes = 
        {
            {"id", "INTEGER PRIMARY KEY"},
            {"sign", "TEXT"},
            {"type", "TEXT"},
            {"provider", "TEXT"},
            {"uri", "TEXT"},    
            {"content", BIN}
        };
   

    
    /**
     * Values stored in the sign column. 0, 1 and 2 mark history rows, which are the set that
     * getRecords and the history clear paths select; 5, 6 and 7 mark collection rows. SYNC_RECORD
     * is meant as a getCollects filter: its substring test makes "1|2" match rows signed 1 or 2.
     */
    public static final String OLD_RECORD = "0";
    public static final String NEW_RECORD = "1";
    public static final String UPDATE_RECORD = "2";
    public static final String SYNC_RECORD = "1|2";
    public static final String NEW_COLLECT = "5";
    public static final String OLD_COLLECT = "6";
    public static final String DELETE_COLLECT = "7";
    
    
    public AccountInfoDB(String path)
    {
        userPath = path;
        // The database is the file user.db directly inside the given directory, and insert reopens
        // this same path on its own.
        userDBPath = path + File.separator + "user.db"; 
        ULog.i("TCUser", "AccountInfoDB, db path = " + userDBPath);

        dbUtil = new SkyDBUtil ( userDBPath );
        dbUtil.createTable( TABLE_HISTORY , historyColumnsAndTypes);
    }
    
    
    public String getUserDirPath()
    {
        return userPath;
    }
    
    /**
     * Copies type, uri and provider out of a HistoryDomain or CollectionDomain into searchable
     * columns. Any other object is still stored, with those three columns null and only the blob
     * filled. The result is always true, and a failed insert shows only in the log.
     */
    public boolean addRecord(String sign, Object ob)
    {
        boolean ret = true;
        String type = null;
        String rsPath = null;
        String provider = null;
        
        if (ob instanceof HistoryDomain)
        {
            HistoryDomain domain = (HistoryDomain) ob;
            type = domain.getType();
            rsPath = domain.getRsPath();
            provider = domain.getProvider();
        }
        else if (ob instanceof CollectionDomain)
        {
            CollectionDomain domain = (CollectionDomain) ob;
            type = domain.getType();
            rsPath = domain.getRsPath();
            provider = domain.getProvider();
        }
        
        Object[] value = { sign, type, provider, rsPath, SkyObjectByteSerialzie.toBytes(ob)};
        
        insert(TABLE_HISTORY, value);
        return ret;
    }
    
    /**
     * Keeps one row per uri. Every existing row with the history's uri is deleted first, whatever
     * its sign, so a collection row with the same uri goes too. The history is then inserted with
     * sign NEW_RECORD. An empty uri changes nothing and returns false.
     */
    public boolean replaceRecord(HistoryDomain history)
    {
        boolean ret = false;
        SkyLogger.i("TCUser", "replaceRecord, " + history);
        
        final String type = history.getType();
        final String rsPath = history.getRsPath();
        final String provider = history.getProvider();
        
        String sql = null;
        
        if (TextUtils.isEmpty(rsPath))
        {
            SkyLogger.e("TCUser", "deleteRecord, uri is empty...");
        }
        else
        {
            
            sql = "DELETE FROM " + TABLE_HISTORY + " WHERE uri='"
                    + SkyDBUtil.formatString(rsPath) + "'";
            
            dbUtil.exec(sql);
            
            Object[] value = { NEW_RECORD, type, provider, rsPath, SkyObjectByteSerialzie.toBytes(history)};
            
            insert(TABLE_HISTORY, value);
            
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Opens its own read-write connection on each call, binds value to the five placeholders in
     * column order, and closes the connection on every path. If opening fails or value is empty,
     * nothing is written, and SQL errors are logged, not thrown. The lock covers only insert calls
     * on this instance, not the exec calls made through dbUtil.
     */
    public synchronized void insert(String table, Object[] value)
    {
        String sql;
        SQLiteDatabase db = null;
        
        try
        {
            db = SQLiteDatabase.openDatabase(userDBPath, null, SQLiteDatabase.OPEN_READWRITE);    
        }
        catch (SQLException e)
        {
            ULog.e("TCUser", "SkyDBUtil, SQLException = " + e.getMessage());
        }
        
        if (db != null && value.length > 0)
        {
            sql = "insert into " + table + " (sign,type,provider,uri,content) values (?,?,?,?,?);";

            try
            {
                db.execSQL(sql, value);
            }
            catch (SQLException ex)
            {
                ULog.e("TCUser", "SQLException = " + ex.getMessage());
            }
            finally
            {
                db.close();
            }
        }
        else if (db != null)
        {
            db.close();
        }

    }
    
    
    /**
     * Removes every row whose uri equals the argument exactly, history and collection alike. An
     * empty or null uri is refused with false.
     */
    public boolean deleteRecord(String uri)
    {
        String sql = null;
        boolean ret = false;
        
        if (TextUtils.isEmpty(uri))
        {
            ULog.e("TCUser", "deleteRecord, uri is empty...");
        }
        else
        {
            sql = "DELETE FROM " + TABLE_HISTORY + " WHERE uri='"
                    + SkyDBUtil.formatString(uri) + "'";

            ULog.i("TCUser", "deleteRecord, sql = " + sql);
            
            dbUtil.exec(sql);
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * For example "tv/show/" becomes LIKE 'tv/show%', which removes "tv/show/1" and also
     * "tv/showcase". A one-character uri leaves an empty prefix, so the pattern is '%' and every
     * row matches.
     */
    public boolean deleteRecordStartWith(String uri)
    {
        String sql = null;
        boolean ret = false;
        
        if (TextUtils.isEmpty(uri))
        {
            ULog.e("TCUser", "deleteRecord, uri is empty...");
        }
        else
        {
            // the last character of the given uri is replaced by a wildcard
            uri = uri.substring(0, uri.length() - 1);
            
            sql = "DELETE FROM " + TABLE_HISTORY + " WHERE uri LIKE '"
                    + SkyDBUtil.formatString(uri) + "%'";

            ULog.i("TCUser", "deleteRecord, sql = " + sql);
            
            dbUtil.exec(sql);
            ret = true;
        }
        
        return ret;
    }

    
    /**
     * Sets the sign of every row with this uri. Both arguments must be non-empty, or nothing runs
     * and false comes back.
     */
    public boolean setSign(String rsPath, String sign)
    {
        boolean ret = false;
        String sql = null;
        
        if (TextUtils.isEmpty(rsPath) || TextUtils.isEmpty(sign))
        {
            ret = false;
        }
        else
        {
            sql = "UPDATE " + TABLE_HISTORY + " SET sign='" + SkyDBUtil.formatString(sign)
                    + "' where uri='" + SkyDBUtil.formatString(rsPath) + "'";
            
            ULog.i("TCUser", "changeSyncSign, sql = " + sql);
            
            dbUtil.exec(sql);
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Deletes only rows signed 0, 1 or 2, so collection rows stay.
     */
    public boolean clearHistory()
    {
        ULog.d("TCUser", "claer local record... ");
        String sql = "DELETE FROM " + TABLE_HISTORY
                + " where sign='" + NEW_RECORD + "' or sign='" + OLD_RECORD + "' or sign='" + UPDATE_RECORD + "'";
        
        ULog.d("TCUser", "gqw-u, sql = " + sql);
        
        dbUtil.exec(sql);
        return true;
    }
    
    /**
     * When ByteUtil.isAllType accepts provider, this removes every row of type DTV; otherwise it
     * removes every row with that provider. Neither branch checks sign, so history rows that match
     * are removed as well.
     */
    public boolean clearCollect(String type, String provider)
    {
        ULog.e("TCUser", "clearCollect..., type = " + type + ", provider = " + provider);
        String sql = null;
        if (ByteUtil.isAllType(provider))
        {
            sql = "DELETE FROM " + TABLE_HISTORY
                    + " where type='" + InfoFilter.InfoType.DTV.toString() + "'";
        }
        else
        {
            sql = "DELETE FROM " + TABLE_HISTORY
                    + " where provider='" + SkyDBUtil.formatString(provider) + "'";
        }
        
        ULog.d("TCUser", "clear collect, sql = " + sql);
        dbUtil.exec(sql);
        return true;
    }
    
    /**
     * A null type, or any member type other than RECORD and COLLECT, gets no WHERE clause and
     * empties the whole table. COLLECT filters on type alone, so history rows of that type are
     * removed too.
     */
    public boolean clearByType_(MemberType type, String objType)
    {
        ULog.d("TCUser", "claer local record... MemberType = " + type + ", type = " + objType);
        
        String sql = "DELETE FROM " + TABLE_HISTORY;
        
        if (type != null)
        {
            switch(type)
            {
                case RECORD:
                    sql += " where sign='" + NEW_RECORD + "' or sign='" + OLD_RECORD + "' or sign='" + UPDATE_RECORD + "'";
                    break;
                case COLLECT:
                    sql += " where type='" + SkyDBUtil.formatString(objType) + "'";
                    break;
                default :
                    break;
            }
        }
        
        ULog.d("TCUser", "gqw-u, sql = " + sql);
        
        dbUtil.exec(sql);
        return true;
    }

    /**
     * Returns history rows only, newest id first. Every row is fetched and its sign checked in
     * Java against 0, 1 and 2; rows whose blob cannot be deserialized are skipped.
     */
    @SuppressWarnings("unchecked")
    public List<HistoryDomain> getRecords()
    {
        List<HistoryDomain> ret = null;
        
        String sql = "SELECT * FROM " + TABLE_HISTORY + " order by id desc";
        ret = (List<HistoryDomain>) dbUtil.query(sql, null,
                new SkyDBUtil.QueryHandler()
                {
                    private List<HistoryDomain> histories;
                    
                    public Object onResult(Cursor cursor, Object para)
                    {
                        histories = new ArrayList<HistoryDomain>();
                        
                        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext())
                        {
                            String sign = cursor.getString(SIGN_IDX);

                            if (OLD_RECORD.equals(sign) || NEW_RECORD.equals(sign) || UPDATE_RECORD.equals(sign))
                            {
                                HistoryDomain item = getDomain(cursor, HistoryDomain.class);
                                if (item != null)   histories.add(item);
                            }
                        }
                        
                        return histories;
                    }
                });
        
        return ret;
    }
    
    /**
     * Calls the three-argument form with null as provider.
     */
    @SuppressWarnings("unchecked")
    public List<CollectionDomain> getCollects(final String sign, final String type)
    {
        return getCollects(sign, type, null);
    }
    
    /**
     * Filters all rows in Java, newest first. Sign, type and provider are each applied only when
     * ByteUtil.isAllType rejects them. The test is whether the filter string contains the column
     * value, so one filter can name several values: sign "5|6" keeps rows signed 5 or 6 and skips
     * 7. When the provider filter is active, a row with a null provider is dropped.
     */
    @SuppressWarnings("unchecked")
    public List<CollectionDomain> getCollects(final String sign, final String type, final String provider)
    {
        List<CollectionDomain> ret = null;
        
        String sql = "SELECT * FROM " + TABLE_HISTORY + " order by id desc";
        ret = (List<CollectionDomain>) dbUtil.query(sql, null,
                new SkyDBUtil.QueryHandler()
                {
                    private List<CollectionDomain> histories;
                    
                    public Object onResult(Cursor cursor, Object para)
                    {
                        histories = new ArrayList<CollectionDomain>();
                        boolean isTypeFilter = !ByteUtil.isAllType(type);
                        boolean isSignFilter = !ByteUtil.isAllType(sign);
                        boolean isProviderFilter = !ByteUtil.isAllType(provider);
                        
                        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext())
                        {
                            if (isSignFilter)
                            {
                                String dbSign = cursor.getString(SIGN_IDX);

                                if (!sign.contains(dbSign))    continue;
                            }
                            
                            if (isTypeFilter)
                            {
                                String dbType = cursor.getString(TYPE_IDX);

                                if (!type.contains(dbType))    continue;
                            }
                            
                            if (isProviderFilter)
                            {
                                String dbProvider = cursor.getString(PROVIDER_IDX);

                                if (dbProvider == null || !provider.contains(dbProvider))    continue;
                            }
                            
                            CollectionDomain item = getDomain(cursor, CollectionDomain.class);
                            histories.add(item);
                        }
                        
                        return histories;
                    }
                });
        
        return ret;
    }
    
    /**
     * Deserializes the content blob into clazz. Any exception gives null instead of being thrown.
     */
    private <T> T getDomain(Cursor cursor, Class<T> clazz)
    {
        T ret = null;
        
        try
        {
            ret = SkyObjectByteSerialzie.toObject(cursor.getBlob(CONTENT_IDX), clazz);
        }
        catch (Exception e)
        {
            return null;
        }
        
        return ret;
    }
    
    /**
     * Builds the WHERE clause from which of type and provider ByteUtil.isAllType treats as all. If
     * both are all, only history rows (sign 0, 1, 2) are removed. Otherwise the given type,
     * provider or both are matched with no sign check, so matching collection rows go too.
     */
    public boolean clearHistoryByType(String type, String provider)
    {
        ULog.d("TCUser", "claer local record... type = " + type + ", provider = " + provider);
        
        String sql = "DELETE FROM " + TABLE_HISTORY;
        
        if (ByteUtil.isAllType(type) && ByteUtil.isAllType(provider))
        {
            sql += " where sign='" + NEW_RECORD + "' or sign='" + OLD_RECORD + "' or sign='" + UPDATE_RECORD + "'";
        }
        else if (ByteUtil.isAllType(type) && !ByteUtil.isAllType(provider))
        {
            sql += " where provider='" + SkyDBUtil.formatString(provider) + "'";
        }
        else if (!ByteUtil.isAllType(type) && ByteUtil.isAllType(provider))
        {
            sql += " where type='" + SkyDBUtil.formatString(type) + "'";
        }
        else 
        {
            sql += " where type='" + SkyDBUtil.formatString(type) + "' and provider='"
                    + SkyDBUtil.formatString(provider) + "'";
        }
        
        ULog.d("TCUser", "gqw-u, sql = " + sql);
        
        dbUtil.exec(sql);
        
        return true;
    }
}
