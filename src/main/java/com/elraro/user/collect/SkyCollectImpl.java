/*
 * Turns serialized request bytes into calls on a per-type SkyCollectDB and serializes the answer
 * back. Each public method follows the same order. It builds MemberParams from the bytes, and
 * initType reads the "type" value into curType. initCollectDB then picks or caches the handler for
 * that type and points it at the type's table, and the action runs on curDBHandler. A missing or
 * empty type skips the action, so callers get false or an empty CollectList rather than an error.
 * reset empties the cache and the current state.
 */
package com.elraro.user.collect;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.collect.CollectList;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserDB;

import java.util.HashMap;
import java.util.Map;

public class SkyCollectImpl {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SkyCollectImpl instance;

    /**
     * curType and curDBHandler are per-request state, overwritten at the start of every public
     * call.
     */
    private String curType;
    
    /**
     * One handler per type, until reset. They all share SkyCollectDB's table name, so
     * initCollectDB sets the table on every request.
     */
    private Map<String, SkyCollectDB> dbMap = new HashMap<String, SkyCollectDB>();

    private SkyCollectDB curDBHandler;

    private SkyCollectImpl() {

    }

    public static SkyCollectImpl getInstance() {
        if (instance == null) {
            instance = new SkyCollectImpl();
        }
        return instance;
    }
    
    /**
     * Drops the cached handlers, so the next request fetches the current user's handler.
     */
    public void reset() {
        SkyLogger.i("TCUser", "SkyCollectImpl, reset() ");
        curType = null;
        curDBHandler = null;
        dbMap.clear();
    }
    
    public byte[] add(byte[] param) {
        boolean result = false;
        // Request values are read by the keys "type", "uri" and "content"; a missing uri or
        // content reaches the database as null.
        MemberParams cmd = new MemberParams(param);
        if (initType(cmd)) {
            if (initCollectDB()) {
                String uri = getValue(cmd, "uri", String.class);
                byte[] content = getValue(cmd, "content", byte[].class);
                SkyLogger.i("TCUser", "SkyCollectImpl, add(), uri = " + uri);
                result = curDBHandler.add(uri, content);
            }
        } else {
            SkyLogger.e("TCUser", "SkyCollectImpl, add(), type is Exception");
        }
        // Stays false when the type is missing; otherwise it carries the handler's answer.
        return SkyObjectByteSerialzie.toBytes(result);
    }
    
    public byte[] delete(byte[] param) {
        boolean result = false;
        MemberParams cmd = new MemberParams(param);
        if (initType(cmd)) {
            if (initCollectDB()) {
                String uri = getValue(cmd, "uri", String.class);
                SkyLogger.i("TCUser", "SkyCollectImpl, delete(), uri = " + uri);
                result = curDBHandler.delete(uri);
            }
        } else {
            SkyLogger.e("TCUser", "SkyCollectImpl, delete(), type is Exception");
        }
        return SkyObjectByteSerialzie.toBytes(result);
    }
    
    public byte[] get(byte[] param) {
        CollectList list = new CollectList();
        MemberParams cmd = new MemberParams(param);
        if (initType(cmd)) {
            if (initCollectDB()) {
                Integer index = getValue(cmd, "pageIndex", Integer.class);
                Integer size = getValue(cmd, "pageSize", Integer.class);
                // A missing value counts as 0.
                int pageIndex = index == null ? 0 : index;
                int pageSize = size == null ? 0 : size;
                SkyLogger.i("TCUser", "SkyCollectImpl, get(), pageIndex = " + pageIndex + ", pageSize = " + pageSize);
                // Example: no pageIndex and no pageSize (both 0) returns the whole list; pageIndex
                // 1 with pageSize 0 goes to the paged get, where begin and end are both 0, giving
                // an empty page with totalSize set.
                if (pageIndex == 0 && pageSize <= 0)
                    list = curDBHandler.get();
                else
                    list = curDBHandler.get(pageIndex, pageSize);
            }
        } else {
            SkyLogger.e("TCUser", "SkyCollectImpl, get(), type is Exception");
        }
        SkyLogger.i("TCUser", "SkyCollectImpl, get(), total = " + list.totalSize 
                    + ", pageSize = " + list.curPage.size());
        // On a missing type this serializes the fresh, unfilled CollectList created at the top.
        return list.getBytes();
    }
    
    public byte[] clear(byte[] param) {
        boolean result = false;
        MemberParams cmd = new MemberParams(param);
        if (initType(cmd)) {
            if (initCollectDB()) {
                SkyLogger.e("TCUser", "SkyCollectImpl, clear(), type = " + curType);
                result = curDBHandler.clear();
            }
        } else {
            SkyLogger.e("TCUser", "SkyCollectImpl, clear(), type is Exception");
        }
        return SkyObjectByteSerialzie.toBytes(result);
    }
    
    public byte[] isCollect(byte[] param) {
        boolean result = false;
        MemberParams cmd = new MemberParams(param);
        if (initType(cmd)) {
            if (initCollectDB()) {
                String uri = getValue(cmd, "uri", String.class);
                SkyLogger.i("TCUser", "SkyCollectImpl, contains(), uri = " + uri);
                result = curDBHandler.contains(uri);
                SkyLogger.i("TCUser", "SkyCollectImpl, contains(), result = " + result);
            }
        } else {
            SkyLogger.e("TCUser", "SkyCollectImpl, clear(), type is Exception");
        }
        return SkyObjectByteSerialzie.toBytes(result);
    }

    @SuppressWarnings("unchecked")
    private <T> T getValue(MemberParams param, String name, Class<T> type) {
        T out = null;
        if (param != null) {
            Object value = param.get(name);
            if (value != null) {
                out = (T) value;
            }
        }
        return out;
    }

    private boolean initType(MemberParams param) {
        curType = getValue(param, "type", String.class);
        // Both null and an empty string count as no type.
        return !TextUtils.isEmpty(curType);
    }

    /**
     * Relies on curType set by initType just before. A type not yet cached gets its handler stored
     * in dbMap; every request then points the handler at curType's table, creating it if needed.
     */
    private boolean initCollectDB() {
        curDBHandler = dbMap.get(curType);
        if (curDBHandler == null) {
            // First request for this type since the last reset: the handler comes from the current
            // user's SkyUserDB and is cached under the type.
            curDBHandler = SkyUserDB.getSkyUser().getSkyCollectDB();
            dbMap.put(curType, curDBHandler);
        }
        curDBHandler.setCollectTable(curType);
        return curDBHandler != null;
    }
}
