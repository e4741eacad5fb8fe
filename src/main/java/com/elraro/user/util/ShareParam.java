/*
 * Reads and writes the user service's key-value settings in the private SharedPreferences file
 * "userserviceparam". Every setter commits at once. Every getter opens the same file, and if the
 * read throws, it returns false, "" or null instead of propagating. The typed helpers fix their
 * keys. The public key constants are for callers using the generic getters and setters. The
 * user-id list is stored as SkyData text through the shared Android context.
 */
package com.elraro.user.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyData;
import com.elraro.user.data.ULog;

import java.util.List;

public class ShareParam {
	private static final String NeedClearHistory = "NeedClearHistory";
	private static final String NeedClearFavorite = "NeedClearFavorite";
	private static final String MacAddress = "MacAddress";
	private static final String LAST_LOGIN_UID = "lastLoginUid";

	/**
	 * MODE_PRIVATE keeps the file readable only by this application's uid.
	 */
	private static final int RW_MODE = Context.MODE_PRIVATE;

	public static void setNeedClearHistorySign(Context context,
			boolean needClear) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		// commit() writes synchronously before returning; its boolean result is ignored, so a
		// failed write goes unreported.
		sp.edit().putBoolean(NeedClearHistory, needClear).commit();
	}

	public static boolean getNeedClearHistorySign(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		boolean result = false;
		try {
			// The catch covers a read that throws, for example when the key holds a non-boolean,
			// and then false is returned.
			result = sp.getBoolean(NeedClearHistory, false);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setNeedClearFavoriteSign(Context context,
			boolean needClear) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		sp.edit().putBoolean(NeedClearFavorite, needClear).commit();
	}

	public static boolean getNeedClearFavoriteSign(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		boolean result = false;
		try {
			result = sp.getBoolean(NeedClearFavorite, false);
		} catch (Exception e) {
		}
		return result;
	}

	public static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * The third argument is only the default for a missing key; if the read throws, the result is
	 * false, not that default.
	 */
	public static boolean getBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		boolean result = false;
		try {
			result = sp.getBoolean(key, value);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static void setLastLoginId(Context context, String value) {
		setString(context, LAST_LOGIN_UID, value);
	}
	
	public static String getLastLoginId(Context context) {
		// Null when no id has ever been stored, because null is passed as the default.
		return getString(context, LAST_LOGIN_UID, null);
	}
	
	public static void setMac(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		sp.edit().putString(MacAddress, value).commit();
	}

	/**
	 * The value argument is the default for a missing key; a failing read returns "" instead.
	 */
	public static String getMac(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("userserviceparam",
				RW_MODE);
		String result = "";
		try {
			result = sp.getString(MacAddress, value);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("userserviceparam",
                RW_MODE);
        sp.edit().putString(key, value).commit();
    }

	/**
	 * Returns the caller's default for a missing key, but "" when the read throws, for example
	 * when a non-string is stored under that key.
	 */
	public static String getString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("userserviceparam",
                RW_MODE);
        String result = "";
        try {
            result = sp.getString(key, value);
        } catch (Exception e) {
        }
        return result;
    }
	
	public static void removeString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("userserviceparam", RW_MODE);
        SharedPreferences.Editor ed = sp.edit();
        // Removes the key whatever type its value has, not only strings.
        ed.remove(key).commit();
    }
	public static final String SERVER_ADDRESS = "SERVER_ADDRESS";
	public static final String HAS_CONV_COLLECT   = "has_conv_collect";
	public static final String HAS_REMOVE_OLD_USER_DB = "hasRemoveOldUserDB";
	public static final String ALL_USERS        = "all_users";
	public static final String CLEAR_DTV_COLLECT= "clear_dtv_collect";
	public static final String JIN_SAN_DATA = "jin_san_data";
	public static final String LAST_USER = "last_user";
	public static final String USER_ID_LIST = "user_id_list";
	public static void setUserIds(List<String> ids){
		SkyData data = new SkyData();
		// The list goes under the same key inside SkyData that the preference itself uses, and
		// getUserIds reads it back with that key.
		data.add(USER_ID_LIST, ids);
		// Relies on SkyContext.context being set before this runs.
		setString(SkyContext.context, USER_ID_LIST, data.toString());
	}
	
	public static List<String> getUserIds(){
	    List<String> ids = null;
		// Null default: if nothing is stored, the empty branch below is taken.
		String str = getString(SkyContext.context, USER_ID_LIST, null);
		if(!TextUtils.isEmpty(str)){
			SkyData data = new SkyData(str);	
			ids =data.getStringList(USER_ID_LIST);
		}else{
		    ULog.e("TCUser", "getUserIds, get USER_ID_LIST string is null");
		}
		// Null when no list was stored or the stored text is empty.
		return ids;
	}
}
