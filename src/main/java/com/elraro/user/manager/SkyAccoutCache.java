/*
 * Keeps the signed-in account state as a lazily created singleton: the current account map, a map
 * of all accounts keyed by open id, the token JSON, and encrypted saved logins per open id. The
 * constructor's init reloads the account maps and saved logins from ShareParam storage. addInfo
 * makes an account current and, when asked, writes it and its saved login back. remove and logout
 * clear entries. Storing a token pushes its session id to UserConstants and RestClient, and
 * setLoginInfo must run before addInfo for credentials to be saved under the new open id.
 */
package com.elraro.user.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ULog;
import com.elraro.user.util.ShareParam;
import com.elraro.user.util.SkyUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SkyAccoutCache {

    /**
     * Selects which key getTokenKey looks up in the token JSON.
     */
    public enum TokenEnum{
        ACCESS,
        REFRESH,
        SESSION,
    }

    private static SkyAccoutCache instance;

    private static final String ACCOUNT_LIST = "accout_list";
    private static final String CUR_ACCOUNT = "cur_account";
    private static final String LOGIN_INFO = "login_info";

    /**
     * Saved logins keyed by open id, persisted under LOGIN_INFO as a JSON list of strings that are
     * each encrypted separately.
     */
    private Map<String, LoginInfomation> loginInfo = null;
    /**
     * Credentials entered through setLoginInfo that wait for an open id; saveLoginInfo copies them
     * into loginInfo.
     */
    private LoginInfomation curLoginInfo = null;
    // collection <openid, JSON>, to transfer
    private Map<String, Object> accountList = null;
    /**
     * The current account's fields; addInfo adds "current" = "true" before keeping the map.
     */
    private Map<String, String> curInfo = null;
    private String curOpenId;
    private String tokenString = null;
    /**
     * Open id of the account that was current when the cache was loaded; getLoginInfo() uses it as
     * the default and logout clears it.
     */
    private String lastOpenId = null;

    private SkyAccoutCache() {
        curLoginInfo = new LoginInfomation();
        loginInfo = new HashMap<String, LoginInfomation>();
        init();
    }

    /**
     * Created on first call, and the constructor reads storage during that call.
     */
    public static SkyAccoutCache getInstance() {
        if (instance == null) {
            instance = new SkyAccoutCache();
        }
        return instance;
    }

    /**
     * 保存token并更新session
     */
    public boolean updateToken(String token) {
        // A null or empty token is rejected and the previous token stays in place.
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            tokenString = token;
            updateSession();
            return true;
        }
    }

    public void updateSession() {
        // Uses session_id from the stored token JSON. If it is missing, the session is left
        // unchanged because the overload ignores empty values.
        updateSession(getTokenByName(TokenEnum.SESSION));
    }

    public void updateSession(String session) {
        if (!TextUtils.isEmpty(session)) {
            UserConstants.session = session;
            RestClient.setSession(session);
        }
    }

    /**
     * Parses the stored token JSON on every call and returns the value for the type's key. Returns
     * null when no token is stored or parsing gives null.
     */
    public String getTokenByName(TokenEnum type) {
        if (!TextUtils.isEmpty(tokenString)) {
            if (tokenString.endsWith("n")) {
                tokenString = tokenString.substring(0, tokenString.length() - 2);
            }
            Map<String, String> maps = SkyUserUtil.parseJson(tokenString, new TypeReference<Map<String, String>>() {
            });
            if (maps != null){
                return maps.get(getTokenKey(type));
            }
        }

        return null;
    }

    public String getTokenKey(TokenEnum tokenEnum){
        // A null type or SESSION maps to "session_id"; ACCESS and REFRESH map to their own token
        // keys.
        String key = "session_id";
        if (tokenEnum != null) {
            switch (tokenEnum){
                case ACCESS:
                    key = "access_token";
                    break;
                case REFRESH:
                    key = "refresh_token";
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    public boolean addInfo(Map<String, String> data, boolean isWrite) {
     
        // The map must contain "open_id"; otherwise state is untouched and false is returned.
        if (data == null || !data.containsKey("open_id")) {
            ULog.e("TCUser", "addInfo, info is error..." + SkyJSONUtil.getInstance().compile(data));
            return false;
        }

        //此账号置为当前账号
        data.put("current", String.valueOf(true));
        // The caller's map is kept by reference, already changed by the "current" entry above.
        curInfo = data;
        curOpenId = String.valueOf(data.get("open_id"));
        SkyLogger.i("TCUser", "add info, write: " + isWrite);
        // Without isWrite the account becomes current only in memory: nothing is persisted and no
        // saved login is recorded.
        if (isWrite) {
            // An existing entry with the same open id is replaced.
            accountList.put(curOpenId, data);
            // Stores the credentials from setLoginInfo under this open id, when an account was
            // set.
            saveLoginInfo(curOpenId);
            writeCache();
        }

        return true;
    }

    public String getCurOpenId() {
        ULog.i("TCUser", "getCurOpenId = " + curOpenId);
        return curOpenId;
    }

    /**
     * Returns the internal map itself, so callers' changes appear in later writes.
     */
    public Map<String, Object> getAllInfo() {
        return accountList;
    }

    public Map<String, String> getCurrentInfo() {
        return curInfo;
    }

    /**
     * Restores state from three stored strings. When parsing gives null, curInfo stays null,
     * accountList becomes an empty map and loginInfo stays empty.
     */
    private void init() {
        String cur = ShareParam.getString(SkyContext.context, CUR_ACCOUNT, null);
        curInfo = SkyJSONUtil.getInstance().parseObject(cur, new TypeReference<Map<String, String>>() {
        });
        if (curInfo != null) {
            // Remembers the account that was current when the data was stored, as the default for
            // getLoginInfo().
            lastOpenId = curInfo.get("open_id");
            ULog.i("TCUser", "cache init, lastId = " + lastOpenId);
        }

        String accountListStr =  ShareParam.getString(SkyContext.context, ACCOUNT_LIST, null);
        accountList = SkyJSONUtil.getInstance().parseObject(accountListStr, new TypeReference<Map<String, Object>>() {
        });
        if (accountList == null) {
            // Keeps accountList non-null so that addInfo and remove can use it directly.
            accountList = new LinkedHashMap<String, Object>();
        }

        String loginInfoString = ShareParam.getString(SkyContext.context, LOGIN_INFO, null);
        ULog.i("TCUser", "acccount init, login info = " + loginInfoString);
        if (!TextUtils.isEmpty(loginInfoString)) {
            List<String> loginInfoList = SkyUserUtil.parseJson(loginInfoString,
                    new TypeReference<List<String>>() {
                    });
            if (loginInfoList != null) {
                ULog.i("TCUser", "acccount init, login info size = " + loginInfoList.size());
                for (String info : loginInfoList) {
                    // Each entry is decrypted and parsed by the constructor; entries that fail end
                    // with an empty openId and are skipped.
                    LoginInfomation login = new LoginInfomation(info);
                    if (login != null && !TextUtils.isEmpty(login.openId)) {
                        ULog.i("TCUser", "acccount init, login info = " + login);
                        loginInfo.put(login.openId, login);
                    }
                }
            }
        }

    }

    private void writeCache() {
        // Both values are rewritten whole on every call; a null curInfo is written as whatever
        // compile produces for null.
        ShareParam.setString(SkyContext.context, ACCOUNT_LIST, SkyJSONUtil.getInstance().compile(accountList));
        ShareParam.setString(SkyContext.context, CUR_ACCOUNT, SkyJSONUtil.getInstance().compile(curInfo));
    }

    /**
     * Clears the token and current account in memory and removes the stored current account. The
     * account list and saved logins are kept.
     */
    public void logout() {
        tokenString = null;
        curInfo = null;
        curOpenId = null;
        this.lastOpenId = null;
        ShareParam.removeString(SkyContext.context, CUR_ACCOUNT);
    }

    /**
     * Only stores the credentials in memory; they are written when addInfo runs with isWrite true.
     */
    public void setLoginInfo(String account, String password) {
        curLoginInfo.account = account;
        curLoginInfo.password = password;
    }

    private void saveLoginInfo(String openId) {
        // With no account set, no saved login is written.
        if (curLoginInfo == null || TextUtils.isEmpty(curLoginInfo.account)) {
            return;
        }
        curLoginInfo.openId = openId;
        ULog.i("TCUser", "saveLoginInfo, info = " + curLoginInfo);
        // A copy is stored, so later setLoginInfo calls do not alter the saved entry.
        LoginInfomation tmpInfo = new LoginInfomation(curLoginInfo.openId,
                curLoginInfo.account,
                curLoginInfo.password);
        loginInfo.remove(openId);
        loginInfo.put(openId, tmpInfo);
        writeInfo2Xml();
    }

    /**
     * Rewrites the whole LOGIN_INFO value. Each saved login is serialized on its own and the
     * strings go into one JSON list, the format init reads back.
     */
    private void writeInfo2Xml() {
        List<String> loginList = new ArrayList<String>();
        Set<String> keys = loginInfo.keySet();
        for (String key : keys) {
            loginList.add(loginInfo.get(key).serialize());
        }
        ShareParam.setString(SkyContext.context, LOGIN_INFO, SkyJSONUtil.getInstance().compile(loginList));
    }

    /**
     * Returns null for an open id with no saved login.
     */
    public LoginInfomation getLoginInfo(String id) {
        return loginInfo.get(id);
    }

    /**
     * 获取默认账号
     */
    public LoginInfomation getLoginInfo() {
        ULog.i("TCUser", "getLoginInfo, last id = " + lastOpenId);
        return getLoginInfo(lastOpenId);
    }

    /**
     * Removes the account from both maps and rewrites both stored values. Returns true even when
     * the open id was unknown.
     */
    public boolean remove(String openId) {
        ULog.i("TCUser", "remove info, openId = " + openId);

        LoginInfomation removed = loginInfo.remove(openId);
        accountList.remove(openId);
        ULog.i("TCUser", "remove info = " + removed);
        writeInfo2Xml();
        writeCache();
        return true;
    }

    @Deprecated
    public boolean remove2(String openId) {
        // Returns true only when the account list held the open id; otherwise nothing is removed
        // or written.
        boolean ret = false;
        Object object = accountList.remove(openId);
        ULog.i("TCUser", "cache remove, account = " + SkyJSONUtil.getInstance().compile(object));
        if (object != null) {
            ret = true;
            loginInfo.remove(openId);
            ShareParam.setString(SkyContext.context, LOGIN_INFO,
                    SkyJSONUtil.getInstance().compile(loginInfo.values()));
            writeCache();
        }
        return ret;
    }

}
