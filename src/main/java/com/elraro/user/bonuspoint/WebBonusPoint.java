/*
 * HTTP client for the bonus-point service: both calls serialize their parameter map to JSON,
 * encrypt it with the client key, and send it with the client id as a GET query to a path on the
 * configured server. The server address comes from the BONUS_POINT_SERVER property when it is set,
 * otherwise from the built-in default.
 */
package com.elraro.user.bonuspoint;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.framework.skysdk.properties.SkyGeneralProperties;
import com.elraro.user.account.HttpResult;
import com.elraro.user.request.utils.HttpUtilSimple;
import com.elraro.user.request.utils.ServerAddress;

import java.util.Map;

public class WebBonusPoint {
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
	/**
	 * Replaced in the constructor when the BONUS_POINT_SERVER property is non-empty.
	 */
	private String serverUrl = "http://172.20.5.199:8080";

	private static WebBonusPoint instance;

	private WebBonusPoint() {
		String server = SkyGeneralProperties.getProperty("BONUS_POINT_SERVER");
		if (!TextUtils.isEmpty(server)) {
			serverUrl = server;
		}
	}

	public static WebBonusPoint getInstance() {
		if (instance == null) {
			instance = new WebBonusPoint();
		}
		return instance;
	}

	public HttpResult add(Map<String, Object> paramsMap) {
		String params = JSON.toJSONString(paramsMap);
		String methodName = "/api/add-grade";
		String addr = getServerAddr() + methodName;
		
		return HttpUtilSimple.get(getRequestUrl(params, addr));
	}

	public HttpResult query(Map<String, Object> paramsMap) {
		String params = JSON.toJSONString(paramsMap);
		String methodName = "/api/user-grade-info";
		String addr = getServerAddr() + methodName;
		
		return HttpUtilSimple.get(getRequestUrl(params, addr));
	}

	/**
	 * Produces url?clientId=...&data=..., where data is the AES-encrypted JSON parameter string.
	 */
	private String getRequestUrl(String params, String url) {
		String data = AesUtil.encrypt(params, CLIENT_KEY);
		return String.format("%s?clientId=%s&data=%s", url,
				CLIENT_ID, data);
	}

	private String getServerAddr() {
		if (TextUtils.isEmpty(serverUrl)) {
			serverUrl = ServerAddress.getPassportServer() + ServerAddress.SKY_API_USER;
			SkyLogger.e("TCUser", "getServerAddr = " + serverUrl);
		}
		return serverUrl;
	}
}
