/*
 * Gives each user a database directory under the app's "users" database path and opens the account
 * info and collection databases there. The singleton computes the parent path once. setUserDirPath
 * must succeed before getSkyDBUser or getSkyCollectDB return anything but null, and each
 * successful call replaces both objects for the new user id.
 */
package com.elraro.user.manager;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.elraro.user.collect.SkyCollectDB;
import com.elraro.user.data.ULog;
import com.elraro.user.info.AccountInfoDB;

import java.io.File;

public class SkyUserDB {

    private static final String USER = "users";

    private static SkyUserDB instance = null;
    //用户信息表
    private AccountInfoDB skyDBUser;
    //用户收藏表
    private SkyCollectDB collectDB;
    //数据库路径
    private String userPath = null;
    private String userParentPath = null;
    private String userLocalID = null;

    public static SkyUserDB getSkyUser() {
        if (instance == null) {
            instance = new SkyUserDB();
        }

        return instance;
    }

    private SkyUserDB() {
        // Computed once from the context, so SkyContext.context must be set before the first
        // getSkyUser call.
        userParentPath = SkyContext.context.getDatabasePath(USER).getAbsolutePath();
    }

    public String getUserParentPath() {
        return userParentPath;
    }

    public AccountInfoDB getSkyDBUser() {
        return skyDBUser;
    }

    public SkyCollectDB getSkyCollectDB() {
        return collectDB;
    }

    /**
     * 创建账号信息数据库
     */
    public void setUserDirPath(String uid) {
        userLocalID = uid;
        // For example, uid "42" gives the parent path followed by the separator and "42".
        userPath = userParentPath + File.separator + userLocalID;
        ULog.i("TCUser", "user's db path:" + userPath);

        // 创建目录：以用户id为用户数据库存放位置
        File dbFile = new File(userPath);
        if (!dbFile.exists()) {
            boolean flag = dbFile.mkdirs();
            // If the directory cannot be created, the method returns and the previous user's
            // database objects stay in place.
            if (!flag) {
                ULog.e("TCUser", "failed to create user file:" + userPath);
                return;
            }
        }
        // If the second constructor throws, the error is only logged, leaving skyDBUser on the new
        // user while collectDB keeps the old one.
        try {
            skyDBUser = new AccountInfoDB(userPath);
            collectDB = new SkyCollectDB(userPath);
        } catch (Exception e) {
            ULog.e("TCUser", "gqw-e, exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

}
