/*
 * Manages the signed-in account: password login, registration, mobile binding, info refresh,
 * switching between cached accounts and logout. Credentials and tokens live in the shared
 * SkyAccoutCache. This object holds accessToken, a hasLogin flag, and the temporary token and
 * password that carry a login over into bindMobile. Each successful user-info fetch goes through
 * notifyAccountChanged, which stores the info, publishes uid, nickname and session to
 * UserConstants and RestClient, resets dependent managers, broadcasts the change and resyncs
 * member data on a new thread. At startup only connectNet restores accessToken from cached
 * credentials; update and refreshInfo use whatever accessToken holds.
 */
package com.elraro.user.manager;

import android.text.TextUtils;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.RestClient;
import com.elraro.user.UserConstants;
import com.elraro.user.account.HttpResult;
import com.elraro.user.address.SkyAddressManager;
import com.elraro.user.bonuspoint.BonusPointManager;
import com.elraro.user.collect.SkyCollectImpl;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.info.AccountInfoFilter;
import com.elraro.user.info.AccountInfoImpl;
import com.elraro.user.partner.QQAccountManager;
import com.elraro.user.util.CmdSender;
import com.elraro.user.util.SkyUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyUserManager implements SkySceneManager.SceneChangeListener {

	private static SkyUserManager instance = null;
	/**
	 * Shared account cache; most reads and writes first pass through initCache, which fetches the
	 * instance again if this is null.
	 */
	private SkyAccoutCache cache;

	/**
	 * Set true by notifyAccountChanged, or by getSession once a session and uid exist; cleared by
	 * logout.
	 */
	private boolean hasLogin = false;
	private SkyUserAccount accountImpl = null;
	/**
	 * Written only by updateToken from the cache's ACCESS token and cleared by logout; when empty,
	 * getInfoAsync returns at once.
	 */
	private String accessToken = null;
	/** 绑定手机号时用到密码 */
	private String password = null;
	/** 绑定手机时用到的accessToken */
	private String tmpToken = null;
	/**
	 * Cached credentials, loaded lazily by getTokenByCache and reused across its retries; logout
	 * clears them, which also stops those retries.
	 */
	private LoginInfomation loginInfo = null;
	/**
	 * Set by loginByOpenId to the account name it is about to log in with.
	 */
	public String accountStr = null;
	
	/**
	 * Taken with compareAndSet in connectNet so only one connect sequence runs at a time; a call
	 * made while one is running returns without doing anything.
	 */
	private final AtomicBoolean connectNetLock = new AtomicBoolean(false);

	private SkyUserManager() {
		accountImpl = SkyUserAccount.getInstance();
		cache = SkyAccoutCache.getInstance();
		// 初始化QQ...
		QQAccountManager.getInstance();
		
		// Registering here means scene switches re-bind the database handler and resync member
		// data (see onSceneChanged).
		SkySceneManager.setListener(this);

	}

	public static SkyUserManager getInstance() {
		if (instance == null)
			instance = new SkyUserManager();
		return instance;
	}

	/**
	 * init can block for a long time (up to 200 session polls and 30 WAN checks), so this variant
	 * runs it on a new thread.
	 */
	public void initInThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}).start();
	}

	/**
	 * 初始化DBHandler，同步数据，获取session，有网络时自动登录
	 */
	public void init() {
		SkyUserUtil.initDBHandler(UserConstants.uid);

		// Member data is synced offline first, so local data is ready before the blocking session
		// and network steps below.
		syncDataAsync(false);

		// 获取session缓存session
		initSession();

		// 自动登录
		if (SkyUserUtil.checkNetStatus())
			connectNet();
		// Sent once init finishes, whether or not automatic login succeeded.
		CmdSender.sendStdBC("com.elraro.user.start_over");
	}

	/**
	 * Gets a token, then fetches user info with it up to 3 times. If the info has no mobile, it
	 * returns a made-up result with httpStatus 100 and body {needBind: true}, keeping tmpToken and
	 * password for bindMobile and caching nothing. On success it caches the credentials and token
	 * response and returns the user-info result. After 3 failed fetches tmpToken is cleared and
	 * the last failure is returned; a failed getToken result comes back unchanged.
	 */
	public HttpResult login(String account, String password) {
		HttpResult httpResult = accountImpl.getToken(account, password);
		ULog.i("TCUser", "login, result = " + httpResult);
		if (SkyUserUtil.checkHttpResult(httpResult)) {
			tmpToken = httpResult.getAccessToken();
			boolean result = false;
			int count = 0;
			HttpResult secondResult = null;
			while (!result && count < 3) {
				count++;
				secondResult = accountImpl.getUserInfo(tmpToken);
				if (SkyUserUtil.checkHttpResult(secondResult)) {
					Map<String, String> map = secondResult.parseMsg();
					if (TextUtils.isEmpty(map.get("mobile"))) {
						// 如果用户账号的mobile字段为空，走绑定流程
						this.password = password;
						httpResult = new HttpResult();
						httpResult.httpStatus = 100;
						Map<String, Object> mapRes = new HashMap<String, Object>();
						mapRes.put("needBind", true);
						httpResult.result = SkyJSONUtil.getInstance().compile(mapRes);
						return httpResult;
					}
					// httpResult still holds the token response here, so the token is cached
					// before the variable is replaced by the user-info result.
					updateCache(account, password, httpResult.result);
					httpResult = secondResult;
					notifyAccountChanged(httpResult, true);
					result = true;
				}
			}
			if (!result) {
				tmpToken = null;
				httpResult = secondResult;
			}
		}
		return httpResult;
	}

	/**
	 * On success the result returned is the user-info fetch made by syncInfo, not the registration
	 * response.
	 */
	public HttpResult register(String account, String password, String captcha) {
		HttpResult httpResult = accountImpl.register(account, password, captcha);
		if (SkyUserUtil.checkHttpResult(httpResult)) {
			httpResult = syncInfo(account, password, httpResult);
		}

		return httpResult;
	}

	/**
	 * Depends on tmpToken and password left by a login that returned needBind; the mobile then
	 * becomes the cached account name.
	 */
	public HttpResult bindMobile(String mobile, String captcha) {
		HttpResult httpResult = accountImpl.bindMobile(tmpToken, mobile, captcha);
		if (SkyUserUtil.checkHttpResult(httpResult)) {
			httpResult = syncInfo(mobile, password, httpResult);
		}
		return httpResult;
	}

	/**
	 * Polls up to 200 times, 100 apart, for a temporary session and writes it to the cache only
	 * once a non-empty one arrives.
	 */
	private void initSession() {
		String sess = "";
		int count = 0;
		while (count < 200) {
			count++;
			ULog.i("TCUser", "getTmpSession, count = " + count);
			sess = SkyUserUtil.getTmpSession();
			if (TextUtils.isEmpty(sess)) {
				SkyUserUtil.sleep(100);
			} else {
				break;
			}
		}
		// 多次获取仍失败时不更新缓存
		if (TextUtils.isEmpty(sess)) {
			return;
		}

		if (initCache()) {
			cache.updateSession(sess);
		}
	}

	/**
	 * 获取session
	 */
	public String getSession() {
		String s = UserConstants.session;
		if (TextUtils.isEmpty(s)) {
			s = SkyUserUtil.getTmpSession();
		} else if (!hasLogin) {
			ULog.i("TCUser", "getSession, haslogin, " + hasLogin + ", uid = " + UserConstants.uid);
			if (!TextUtils.isEmpty(UserConstants.uid)) {
				hasLogin = true;
			}
		}
		ULog.i("TCUser", "getSession new = " + s);
		return s;
	}

	public String getToken(String name) {
		// The name is turned into a TokenEnum constant before the cache lookup; the result is null
		// when the cache cannot be obtained.
		SkyAccoutCache.TokenEnum tokenEnum = ByteUtil.parseEnum(SkyAccoutCache.TokenEnum.class, name);
		String token = null;
		if (initCache()) {
			token = cache.getTokenByName(tokenEnum);
		}
		return token;
	}

	public boolean hasLogin() {
		return hasLogin;
	}

	public Map<String, String> getAccountInfo() {
		Map<String, String> map = null;
		if (initCache()) {
			map = cache.getCurrentInfo();
		}
		return map;
	}

	/**
	 * 更新用户信息，成功后刷新账号信息
	 */
	public HttpResult update(Map<String, String> accountInfo) {
		HttpResult httpResult = accountImpl.update(accessToken, accountInfo);
		ULog.i("TCUser", "update, result = " + httpResult);
		if (SkyUserUtil.checkHttpResult(httpResult)) {
			refreshInfo();
		}
		return httpResult;
	}

	/**
	 * Copies the cache's per-account map and drops accounts whose third_account is "1". Each
	 * remaining entry gets current = "true" or "false", depending on whether its key equals the
	 * current open id.
	 */
	public List<Object> getAccountList() {
		Map<String, Object> map = new HashMap<String, Object>(cache.getAllInfo());
		String curOpenId = cache.getCurOpenId();
		// Keys are iterated from a copy because entries are removed from map inside the loop.
		Set<String> keys = new HashSet<String>(map.keySet());
		for (String key : keys) {
			@SuppressWarnings("unchecked")
			Map<String, String> tmpmap = (Map<String, String>) map.get(key);
			if (tmpmap != null) {
				Object objFlag = tmpmap.get("third_account");
				boolean flag = true;
				// A missing third_account, or any value other than "1", counts as a local account.
				if (objFlag == null || !String.valueOf(objFlag).equals("1")) {
					flag = false;
				}
				
				if (flag) {// 本地过滤第三方账号信息
					Object obj = map.remove(key);
					SkyLogger.i("TCUser", "rm account info: " + SkyJSONUtil.getInstance().compile(obj));
				} else {
					if (tmpmap.containsKey("open_id")) {
						tmpmap.remove(key);
					}
					boolean isCurAccount = false;
					if (curOpenId != null && curOpenId.equals(key)) {
						isCurAccount = true;
					}
					tmpmap.put("current", String.valueOf(isCurAccount));
				}
			}

		}

		return new ArrayList<Object>(map.values());
	}

	/**
	 * 登录请求接口
	 * 
	 * @param needBC
	 *            是否写入缓存
	 * @return
	 */
	private boolean getInfoAsync(boolean needBC) {
		int times = 0;
		int loginIntervalTime = 15 * 60;
		int count = 0;
		ULog.i("TCUser", "getInfoAsync, start ... = ");
		while (true) {
			if (count > 10 || TextUtils.isEmpty(accessToken)) {
				break;
			}

			HttpResult httpResult = accountImpl.getUserInfo(accessToken);
			if (httpResult != null) {
				if (httpResult.httpStatus == 200) {
					notifyAccountChanged(httpResult, needBC);
					return true;
				} else if (httpResult != null && httpResult.result != null) {
					if (httpResult.result.contains("10001") || httpResult.result.contains("20122")) {
						// 登录过期判断
						getTokenByCache();
					}
				}
			}

			SkyUserUtil.sleep(loginIntervalTime);
			times++;
			count++;
		}
		ULog.e("TCUser", "init login times = " + times);
		return false;
	}

	/** 用缓存的账号密码重新获取token */
	private boolean getTokenByCache() {
		if (loginInfo == null && initCache()) {
			loginInfo = cache.getLoginInfo();
		}
		if (loginInfo != null) {
			int count = 0;
			while (count <= 15) {
				if (loginInfo == null) {
					break;
				}
				HttpResult httpResult = accountImpl.getToken(loginInfo.account, loginInfo.password);
				if (SkyUserUtil.checkHttpResult(httpResult)) {
					updateToken(httpResult.result);
					return true;
				} else {
					if (httpResult != null && httpResult.result != null) {
						ULog.e("TCUser", "getToken, result = " + httpResult.result);
						try {
							Map<String, Object> map = httpResult.parseMsgToObject();
							if (map != null) {
								int errorCode = (Integer) (map.get("code"));
								ULog.e("TCUser", "getToken, errorCode = " + errorCode);
								if (errorCode > 10000) {
									if (errorCode == PWD_ERROR_CODE) {
										ULog.e("TCUser", "login auto, pwd error...");
										CmdSender.sendUserResult(UserOprateResult.PWD_ERROR);
									}

									if (initCache()) {
										// 清除缓存的账号
										cache.logout();
									}
									return false;
								}
							}
						} catch (Exception e) {
							ULog.e("TCUser", "httpResult.parseMsg, exception = " + e.getMessage());
						}

					}
				}

				SkyUserUtil.sleep(1500);
				count++;
			}
		}
		return false;
	}

	// 密码错误
	private static final int PWD_ERROR_CODE = 20293;

	/**
	 * The cache is updated first, so the SESSION and ACCESS tokens read afterwards belong to the
	 * new account. The database handler is then re-bound to the new uid before the broadcasts and
	 * the resync. Address and bonus point managers are initialised only when an access token was
	 * found.
	 */
	private void notifyAccountChanged(HttpResult httpResult, boolean needBC) {
		hasLogin = true;
		String token = null;
		Map<String, String> map = httpResult.parseMsg();
		if (initCache()) {
			cache.addInfo(map, needBC);
			token = cache.getTokenByName(SkyAccoutCache.TokenEnum.ACCESS);
		} else {
			SkyLogger.e("TCUser", "notifyAccountChanged, initCache() failed..");
		}

		UserConstants.uid = map.get("open_id");
		UserConstants.nickName = map.get("nick_name");
		UserConstants.session = cache.getTokenByName(SkyAccoutCache.TokenEnum.SESSION);

		RestClient.setSession(UserConstants.session);
		QQAccountManager.getInstance().setCoocaaToken(UserConstants.session);
		SkyUserUtil.initDBHandler(UserConstants.uid);

		SkyCollectImpl.getInstance().reset();
		QQAccountManager.getInstance().setCoocaaInfo(map);

		// This broadcast carries the raw response body, while logout sends the same action with no
		// payload.
		CmdSender.sendBC("com.elraro.user.account_changed", httpResult.result.getBytes());
		CmdSender.sendBC("com.elraro.user.user_changed", null);

		syncDataAsync(true);
		if (token != null) {
			SkyAddressManager.getInstance().init(token);
			BonusPointManager.getInstance().init(token);
		}

	}

	/**
	 * On a new thread, runs filter init, handler reset, clearing and member-data sync in that
	 * order; hasNet is passed on to syncMemberData.
	 */
	private void syncDataAsync(final boolean hasNet) {

		SkyLogger.i("TCUser", "sync data, has net = " + hasNet);
		new Thread(new Runnable() {

			@Override
			public void run() {

				AccountInfoFilter.init();
				AccountInfoImpl.getInstance().resetDBHandler();
				AccountInfoImpl.getInstance().clearMemberData();
				AccountInfoImpl.getInstance().syncMemberData(hasNet);
			}
		}).start();
	}

	@SuppressWarnings("unused")
	private void broadcastUserChanged(Map<String, String> map) {
		ULog.i("TCUser", "bcuser, cache = " + cache);
		if (initCache()) {
			map = getAccountInfo();
		}
		if (map != null) {
			CmdSender.sendBC("com.elraro.user.user_changed", null);
		} else {
			ULog.e("TCUser", "bcUserChanged, getAccountInfo is empty");
		}
	}

	/**
	 * Fetches info with the token from the given response. Only when that succeeds are the
	 * credentials and the original response cached and the change announced. Returns the info
	 * result, which is null when the response carried no token.
	 */
	private HttpResult syncInfo(String account, String password, final HttpResult httpResult) {
		// 根据accesstodken获取access获取用户信息
		String tmpToken = httpResult.getAccessToken();
		HttpResult finalResult = getInfoSync(tmpToken);
		if (SkyUserUtil.checkHttpResult(finalResult)) {
			// update
			updateCache(account, password, httpResult.result);
			notifyAccountChanged(finalResult, true);
		}
		return finalResult;
	}

	/**
	 * Up to 4 attempts, sleeping COMMUNICATION_DELAY after each failure including the last;
	 * returns the last result, or null for an empty token.
	 */
	private HttpResult getInfoSync(String tmpToken) {
		HttpResult finalResult = null;
		ULog.i("TCUser", "getInfoSync, start ...accessToken empty = " + TextUtils.isEmpty(tmpToken));
		if (!TextUtils.isEmpty(tmpToken)) {
			int k = 0;
			do {
				finalResult = accountImpl.getUserInfo(tmpToken);
				if (SkyUserUtil.checkHttpResult(finalResult)) {
					break;
				}
				SkyUserUtil.sleep(UserConstants.COMMUNICATION_DELAY);
				k++;
			} while (k < 4);

		}
		return finalResult;
	}

	public void logout() {
		logout(false);
	}

	/**
	 * With isThird true, local state, cache and session are reset, but partner logout, the
	 * broadcast and the data resync are skipped. handleThirdAccountResult then calls refreshInfo,
	 * whose notifyAccountChanged performs those steps for the new account.
	 */
	private void logout(boolean isThird) {
		hasLogin = false;
		accessToken = null;
		loginInfo = null;
		if (initCache()) {
			cache.logout();
		}

		UserConstants.uid = null;
		UserConstants.nickName = null;
		UserConstants.session = SkyUserUtil.getTmpSession();
		RestClient.setSession(UserConstants.session);
		SkyLogger.i("TCUser", "logout, from third = " + isThird);
		if (!isThird) {
			// 第三方的不能改本地缓存
			QQAccountManager.getInstance().logout();

			// 登出通知
			CmdSender.sendBC("com.elraro.user.account_changed", null);
			// 重新初始化DBHandler
			SkyUserUtil.initDBHandler(UserConstants.uid);
			SkyCollectImpl.getInstance().reset();
			syncDataAsync(false);
		}

	}

	public boolean remove(String openId) {
		boolean result = false;
		if (initCache()) {
			result = cache.remove(openId);
		}
		return result;
	}

	private void updateCache(String account, String password, String content) {
		// 更新本地缓存
		if (initCache()) {
			cache.setLoginInfo(account, password);
		}
		updateToken(content);
	}

	/**
	 * accessToken changes only when the cache is available; otherwise it keeps its old value.
	 */
	private void updateToken(String content) {
		// 更新本地缓存
		if (initCache()) {
			cache.updateToken(content);
			accessToken = cache.getTokenByName(SkyAccoutCache.TokenEnum.ACCESS);
		}
	}

	/**
	 * With no stored credentials for the open id, the entry is removed from the cache and null is
	 * returned. Otherwise it runs the normal login, so a needBind result can also come back from
	 * here.
	 */
	public HttpResult loginByOpenId(String openId) {
		ULog.i("TCUser", "loginById, openId = " + openId);
		LoginInfomation info = null;
		if (initCache()) {
			info = cache.getLoginInfo(openId);
			if (info == null) {
				ULog.e("TCUser", "loginById, get login info is null, remove cache");
				remove(openId);
			}
		}
		ULog.i("TCUser", "loginById, info = " + info);
		HttpResult httpResult = null;
		if (info != null) {
			accountStr = info.account;
			httpResult = login(info.account, info.password);
		}
		return httpResult;
	}

	public void connectNetInThread() {
		ULog.d("TCUser", "start connectNet...." + connectNetLock);
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectNet();
			}
		}).start();
	}

	/**
	 * Waits for WAN and ignores the outcome. If accessToken is empty it tries cached credentials,
	 * then fetches info with the broadcast flag when a token exists. Last, it passes the current
	 * login state to the partner account manager.
	 */
	private void connectNet() {
		ULog.d("TCUser", "connectNet...lock = " + connectNetLock);
		if (connectNetLock.compareAndSet(false, true)) {
			checkWan();
			ULog.i("TCUser", "connectNet, accessToken empty = " + TextUtils.isEmpty(accessToken));
			// 如果access异常
			if (TextUtils.isEmpty(accessToken)) {
				getTokenByCache();
			}

			if (!TextUtils.isEmpty(accessToken)) {
				getInfoAsync(true);
			}

			QQAccountManager.getInstance().init(hasLogin);
			connectNetLock.set(false);
		}

	}

	/**
	 * Up to 30 checks, sleeping 1000 after every check, including a successful one.
	 */
	private boolean checkWan() {
		boolean connect = false;
		int count = 0;
		while (!connect) {
			count++;
			if (count > 30) {
				break;
			}
			connect = SkyUserUtil.checkWan();
			SkyUserUtil.sleep(1000);
		}
		SkyLogger.i("TCUser", "check wan, count = " + count + ", result = " + connect);
		return connect;
	}

	private boolean initCache() {
		if (cache == null) {
			ULog.i("TCUser", "initCache, need init");
			cache = SkyAccoutCache.getInstance();
		}

		if (cache == null) {
			ULog.e("TCUser", "initCache, after init, cache is null");
			return false;
		}
		return true;
	}

	/**
	 * Resyncs with network only when logged in and the scene is normal; otherwise it syncs
	 * offline.
	 */
	@Override
	public void onSceneChanged(CoocaaOSTypeChecker.CooaaMixOSScene scene) {
		ULog.e("TCUser", "onSceneChanged, start initInThread()..");

		SkyUserUtil.initDBHandler(UserConstants.uid);
		SkyCollectImpl.getInstance().reset();
		
		syncDataAsync(hasLogin && SkySceneManager.isNormal());

	}

	private boolean refreshInfo() {
		boolean result = false;
		HttpResult httpResult = getInfoSync(accessToken);
		if (SkyUserUtil.checkHttpResult(httpResult)) {
			notifyAccountChanged(httpResult, false);
			result = true;
		}
		return result;
	}

	/**
	 * Bind and unbind just refresh info. Third-party login clears the current account, installs
	 * the token from the response and refreshes if an access token results. Failed results and any
	 * other command return false.
	 */
	public boolean handleThirdAccountResult(UserCmdDefine.ThirdAccountCmd cmd, HttpResult httpResult) {
		SkyLogger.i("TCUser", "handleThirdAccountResult, cmd = " + cmd);

		if (SkyUserUtil.checkHttpResult(httpResult)) {

			if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_UNBIND) {
				return refreshInfo();
			} else if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_BIND) {
				return refreshInfo();
			} else if (cmd == UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_LOGIN) {
				// 登录后需要把现在的coocaa账号退出
				logout(true);
				updateToken(httpResult.result);

				SkyLogger.i("TCUser", "after update token, empty = " + TextUtils.isEmpty(accessToken));

				if (!TextUtils.isEmpty(accessToken)) {
					return refreshInfo();
				}
			}
		}
		return false;
	}
}
