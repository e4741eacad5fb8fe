/*
 * Static helpers for the user service: network checks, reflection into maps, choosing the per-user
 * database directory, JSON parsing, and a temporary session id. getMacAddr caches the device MAC
 * from a system property in a static field that getTmpSession reads. The two DB-handler
 * initializers pick a directory name from the current scene, then both pass it to setUserDBPath,
 * which hands it to SkyUserDB. main only times checkWan repeatedly from the command line.
 */
package com.elraro.user.util;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkySystemProperties;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.elraro.user.UserService;
import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ULog;
import com.elraro.user.manager.SkySceneManager;
import com.elraro.user.manager.SkyUserDB;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SkyUserUtil {

    /**
     * Cache for getMacAddr; it is reloaded whenever it is empty or not 12 characters long.
     */
    private static String macAddr = null;

    /**
     * Runs checkWan ten times and prints each call's elapsed milliseconds.
     */
    public static void main(String[] args) {
        for (int i = 0; i < 10; i++) {
            long time0 = System.currentTimeMillis();
            checkWan();
            System.out.println("--- time = " + (System.currentTimeMillis() - time0));
            System.out.println("----------------------");
        }
    }

    public static boolean checkWan() {
        boolean reachable = true;
        String[] servers = { "http://www.qq.com", "http://www.baidu.com", "https://www.taobao.com",
                "http://www.163.com", "http://www.sina.com.cn", "http://www.jd.com" };
        // Seeding with the current time picks one of the six sites. Only that single site is
        // probed, so its own outage reports the WAN as unreachable.
        String server = servers[new Random(System.currentTimeMillis()).nextInt(servers.length)];

        SkyLogger.i("TCUser", "-- check wan, server = " + server);
        HttpURLConnection con = null;
        try {
            URL url = new URL(server);// 取得资源对象
            con = (HttpURLConnection) url.openConnection();

            // Only HTTP 200 counts as reachable; redirects or other codes give false, and any
            // IOException also gives false.
            if (con.getResponseCode() == 200) {
                reachable = true;
            } else
                reachable = false;

        } catch (IOException e) {
            e.printStackTrace();
            reachable = false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return reachable;
    }

    /**
     * Reads only fields declared by the object's runtime class, not inherited ones, and includes
     * static fields; a field that fails to read is logged and left out. A null object yields an
     * empty map.
     */
    public static Map<String, Object> attr2Map(Object obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (obj != null) {
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    String name = field.getName();
                    Object value = field.get(obj);
                    map.put(name, value);
                } catch (IllegalAccessException e) {
                    SkyLogger.e("TCUser", "IllegalAccessException, msg = " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    SkyLogger.e("TCUser", "IllegalArgumentException, msg = " + e.getMessage());
                }
            }
        }
        return map;
    }

    public static void initTmpDBHandler(String uid) {
        String dirName;
        boolean isNormalScene = SkySceneManager.isPlayerNormal();
        // In the normal player scene, each user gets a directory named by uid. Otherwise one
        // shared directory named "__" plus the player scene is used, whatever the uid.
        if (isNormalScene)
            dirName = uid;
        else
            dirName = "__" + SkySceneManager.getPlayScene();
        setUserDBPath(dirName);
    }

    public static void initDBHandler(String uid) {
        String dirName;
        // Same rule as initTmpDBHandler, but checks SkySceneManager.isNormal() and get() instead
        // of the player-scene variants.
        boolean isNormalScene = SkySceneManager.isNormal();
        if (isNormalScene)
            dirName = uid;
        else
            dirName = "__" + SkySceneManager.get();
        setUserDBPath(dirName);
    }

    public static void setUserDBPath(String uid) {
        SkyLogger.d("TCUser", "initDBHandler, dirName = " + uid);
        // Both a null uid and the text "null" in any letter case map to the directory "_null", so
        // these cases share one directory.
        if (uid == null || uid.equalsIgnoreCase("null"))
            uid = "_null";
        SkyUserDB.getSkyUser().setUserDirPath(uid);
    }

    public static boolean isEmptyString(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean checkHttpResult(HttpResult result) {
        // A null result counts as failure; any status other than 200 also fails.
        return result != null && result.httpStatus == 200;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseJson(String jsonStr, TypeReference<T> type) {
        T object = null;

        // Null input returns null without attempting a parse.
        if (jsonStr != null) {
            if (jsonStr.endsWith("n"))
                jsonStr = jsonStr.substring(0, jsonStr.length() - 2);

            object = SkyJSONUtil.getInstance().parseObject(jsonStr, type);
        }
        return object;
    }
    

    public static String getMacAddr() {
        // A property value such as "AA BB CC DD EE FF" passes the length test only after the
        // spaces are stripped, which gives "AABBCCDDEEFF". Any other length triggers a fresh
        // lookup on every call, and the method can still return null or a value of the wrong
        // length.
        if(TextUtils.isEmpty(macAddr) || macAddr.length() != 12){
            macAddr = SkySystemProperties.getProperty("third.get.mac");
            ULog.i("TCUser", "getMacAddr(), ==mac = " + macAddr);
            if(!TextUtils.isEmpty(macAddr))
                macAddr = macAddr.replace(" ", "");
        }
        return macAddr;
    }
    
    @Deprecated
    public static void setMacAddr(String mac) {
        macAddr = mac;
    }

    public static boolean checkNetStatus() {
        boolean isConnect = false;
        try {
            // Any exception here, including one thrown while netApi is still unset, is logged and
            // reported as not connected.
            isConnect = UserService.netApi.isConnect();
        } catch (Exception e) {
            ULog.e("TCUser", "checkNet\uff0c Exception = " + e.getMessage());
        }

        ULog.d("TCUser", "checkNet, netstate = " + isConnect);
        return isConnect;
    }

    public static void sleep(int time) {
        try {
            // On interruption this returns early after logging, without re-throwing.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            ULog.e("TCUser", "gqw-u, InterruptedException = " + e.getMessage());
        }
    }

    
    public static String getTmpSession() {
        String tmpSession = null;
        String macAddr = getMacAddr();
        if (!TextUtils.isEmpty(macAddr) && macAddr.length() == 12) {
            // Hex of a random int, then ":" and the MAC. For example, nextInt() of 255 gives
            // "ff:AABBCCDDEEFF", and -1 gives "ffffffff:AABBCCDDEEFF".
            tmpSession = Integer.toHexString(new SecureRandom().nextInt()) + ":" + macAddr;
            ULog.i("TCUser", "getTmpSession: created");
        } else
            ULog.e("TCUser", "getTmpSession, get mac is error, " + macAddr);

        // Null whenever the MAC is missing or not exactly 12 characters.
        return tmpSession;
    }

    @Deprecated
    public static boolean isVideo(String type) {
        // Case-sensitive substring match, so "video" does not match; null is false.
        return (type != null && (type.contains("VIDEO") || type.contains("MOVIE") || type.contains("ACTION")));
    }

    @Deprecated
    public static boolean isAudio(String type) {
        return (type != null && (type.contains("AUDIO") || type.contains("MUSIC")));
    }

}
