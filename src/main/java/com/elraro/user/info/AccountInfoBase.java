/*
 * Shared base for account data handlers, holding static state that every subclass sees: the
 * database handler, the network flag and the UI target for refresh notices. Subclasses implement
 * the add, delete, clearByType, update, isExist and sync contract. They use notifyUiRefresh to
 * tell the UI about changes.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.elraro.user.data.ULog;
import com.elraro.user.manager.SkyUserDB;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;

public abstract class AccountInfoBase {
    /**
     * Static: fetched once and then reused by every subclass.
     */
    protected static AccountInfoDB dbHandler = null;
    
    /**
     * False by default, so needSyncAsync refuses to sync until this is set true.
     */
    protected static boolean hasNet = false;
    
    private static String uiTarget = null;

    protected long lastSyncTime;
    
    protected static final int DAY_LIMIT = 30;
    
    protected static final int PAGE_SIZE = 50;

    protected final static int RECORD_MAX = 200;
    
    protected final static int TIME_OUT = 15;
    
    protected static final int SHORT_TIME_OUT = 8;
    
    protected static final String TYPE_ALL = "all";
    
    protected static final String SINGLE = "single|";
    
    /**
     * argu must be non-null, since both sends call getBytes on it.
     */
    protected void notifyUiRefresh(String action, String argu, String target) {
        ULog.i("TCUser", "notifyUIRefresh, cmd = " + action + ", params = " + argu);
        // 1. notify ui Refresh point to send
        if (!TextUtils.isEmpty(target)) {
            // A named target also gets the command directly; the broadcast that follows goes out
            // in every case.
            CmdSender.sendCmd(target, action, argu.getBytes());
        }
        
        // 2. notify ui by broadcast
        CmdSender.sendBC(action, argu.getBytes());
    }
    
    protected static boolean getDBHandler() {
        // While it is still null, each call tries the fetch again.
        if (dbHandler == null) {
            dbHandler = SkyUserDB.getSkyUser().getSkyDBUser();
        }
        if (dbHandler == null) {
            ULog.e("TCUser", "dbHandler is null");
            return false;
        }
        return true;
    }
    
    protected boolean needSyncAsync() {
        /* sync only when the network is available and allowed */
        if (SkyUserUtil.checkNetStatus() && hasNet) {
            return true;
        }
        return false;
    }
    
    protected String getUiTarget() {
        String target = uiTarget;
        ULog.i("TCUser", "getUiTarget, target = " + target);
        return target;
    }
    
    protected void setUiTarget(String target) {
        // A null target, or one naming the scene service, is ignored, and the previous target
        // stays in place.
        if (target != null && !target.contains("com.obbetia.service.scenceservice.UserScenceService")) {
            uiTarget = target;
        }
    }
    
    protected void setUiClearTarget(String target) {
    }
    
    protected static final String TAG = "TCUser_Info";

    public abstract boolean add(Object info);
    
    public abstract boolean delete(String id);

    public abstract boolean clearByType(String type, String argu);

    public abstract boolean update(String key, String val);

    public abstract boolean isExist(String key);

    public abstract boolean sync(boolean clear);
}
