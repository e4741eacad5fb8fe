/*
 * Holds account tokens in a string map keyed by the account type's name, and converts to and from
 * bytes through SkyObjectByteSerialzie so that requests can carry it as a payload.
 */
package com.elraro.user.partner.request;

import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.user.api.SkyUserApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ThirdAccountParams implements Serializable {

	private static final long serialVersionUID = 5585543355261169708L;
	public Map<String, String> map;
	
	public ThirdAccountParams() {
		map = new HashMap<String, String>();
	}
	
	//从序列化数据中恢复参数
	public ThirdAccountParams(byte[] data) {
		ThirdAccountParams params = SkyObjectByteSerialzie.toObject(data, ThirdAccountParams.class);
		map = new HashMap<String, String>();
		// When toObject returns null the map stays empty, so each token lookup returns null.
		if (params != null) {
			map = params.map;
		}
	}
	
	public ThirdAccountParams(String coocaaToken, String thirdToken) {
		this();
		addCoocaaToken(coocaaToken);
		// The third token is stored only under the qq type.
		addToken(SkyUserApi.AccountType.qq, thirdToken);
	}
	
	public void addCoocaaToken(String value) {
		addToken(SkyUserApi.AccountType.coocaa.toString(), value);
	}

	public String getCoocaaToken() {
		return getToken(SkyUserApi.AccountType.coocaa.toString());
	}
	
	public String getToken(SkyUserApi.AccountType type) {
		// A null type falls back to coocaa, so getToken(null) returns the same value as
		// getCoocaaToken().
		if (type == null) {
			type = SkyUserApi.AccountType.coocaa;
		}
		return getToken(type.toString());
	}
	
	private String getToken(String type) {
		return map.get(type);
	}
	
	public void addToken(SkyUserApi.AccountType type, String value) {
		// Same fallback as getToken: a null type writes the coocaa entry.
		if (type == null) {
			type = SkyUserApi.AccountType.coocaa;
		}
		addToken(type.toString(), value);
	}
	
	private void addToken(String type, String value) {
		map.put(type, value);
	}
	


	public byte[] getBytes() {
		return SkyObjectByteSerialzie.toBytes(this);
	}
}
