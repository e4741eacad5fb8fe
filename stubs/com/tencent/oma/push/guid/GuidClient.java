/* Stand-in for the GUID SDK: hands out one GUID per device (created by init or registerGuid) and
 * keeps each activity report in `reported` as "<mid>:<userId>". */
package com.tencent.oma.push.guid;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuidClient {
    private static final GuidClient INSTANCE = new GuidClient();

    public static final List<String> reported = new CopyOnWriteArrayList<String>();

    private static String guid;
    private static String userId;

    public static GuidClient getInstance() {
        return INSTANCE;
    }

    public static void useAppKey() {
    }

    /** Creates the device GUID; refused without an app key. */
    public synchronized void init(Context context, String appKey) throws GuidSdkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new GuidSdkException("no app key");
        }
        ensureGuid();
    }

    /** Creates the device GUID if needed and ties it to the user. */
    public synchronized void registerGuid(Context context, String user, String mid) throws GuidSdkException {
        ensureGuid();
        userId = user;
    }

    /** The device GUID; refused before init or registerGuid. */
    public synchronized String getGuid(Context context) throws GuidSdkException {
        if (guid == null) {
            throw new GuidSdkException("guid not registered");
        }
        return guid;
    }

    public void getGuid(Context context, GuidCallBack callback) throws GuidSdkException {
        String value = getGuid(context);
        if (callback != null) {
            callback.onGuidReceived(value);
        }
    }

    /** Records that the device was active (the GUID system's activity report). */
    public void reportAsync(Context context, String mid, String user, GuidCallBack callback) {
        reported.add(mid + ":" + (user != null ? user : userId));
    }

    private static void ensureGuid() {
        if (guid == null) {
            guid = UUID.randomUUID().toString().replace("-", "");
        }
    }
}
