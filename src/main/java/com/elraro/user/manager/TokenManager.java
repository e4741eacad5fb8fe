/*
 * Obtains a customer token for the current user from a remote token service and broadcasts it.
 * getCustomerToken and refreshCustomerToken each run communicateToken on a new thread, and a
 * volatile flag drops further calls while one is running. Token fields are packed with
 * SkyDataComposer into customerToken, which is broadcast after every attempt, even when still
 * null.
 */
package com.elraro.user.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyDataComposer;
import com.obbetia.webSDK.factory.WebSimpleFactory;
import com.obbetia.webSDK.webservice.user.KuaipanToken;
import com.obbetia.webSDK.webservice.user.TokenDomain;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ULog;
import com.elraro.user.request.utils.ServerAddress;
import com.elraro.user.util.SkyUserUtil;

public class TokenManager {
	private static TokenManager instance = null;
	private volatile boolean refreshingToken = false;
	private volatile boolean gettingToken = false;
	private String user_token = null;
	private String customerToken = null;
	private String consumer_token = null;
	private String consumer_secret = null;
    private KuaipanToken api = null;
	private TokenManager() {
        api = WebSimpleFactory.getInstance(ServerAddress.getEntryPoint()).createKuaipanService();
	}
	public static TokenManager getInstance() {
		if (instance == null) {
			instance = new TokenManager();
		}
		return instance;
	}

	public void getCustomerToken(){
		if(!gettingToken){
			gettingToken = true;
    		new Thread(new Runnable() {  
    		      public void run() { 
    		    	  communicateToken(false);
    		    	  gettingToken = false;
    		      }  
    		    }).start(); 
		}
	}
	
    public void refreshCustomerToken(String oldToken){
		if(!refreshingToken){
			refreshingToken = true;
			new Thread(new Runnable() {  
			      public void run() { 
			    	  	communicateToken(true);
		    	  		refreshingToken = false;
			      }  
			    }).start(); 
		}
	}
	
	/**
	 * Refresh first fetches a new token and takes its consumer values, then calls refreshToken
	 * with the new user token and keeps those consumer values. Without refresh, a fetch happens
	 * only while no customer token exists.
	 */
	private  void communicateToken(boolean needRefresh) {
		TokenDomain dt = null;
		ULog.d("TCUser","token, sign = "+needRefresh+", token empty = "+SkyUserUtil.isEmptyString(customerToken));
		if (needRefresh) {
			dt = getKuaipanToken();
			setCustomToken(dt,true);
			// 刷新令牌
			dt = api.refreshToken(user_token);
			setCustomToken(dt,false);
		} else if (SkyUserUtil.isEmptyString(customerToken)) {
			dt =  getKuaipanToken();
			setCustomToken(dt,true);
		}
		broadcastToken();
	}
	
	/**
	 * signal true also replaces the consumer token and secret, while false reuses the previous
	 * ones. A null result leaves every field unchanged.
	 */
	private  void setCustomToken(TokenDomain dt,boolean signal){
		if(dt != null){
    		user_token = dt.token;
    		String user_secret = dt.token_secret;
    		if(signal){
    			consumer_token = dt.consumer_token;
    			consumer_secret = dt.consumer_secret;
    		}
    		SkyDataComposer composer = new SkyDataComposer();
    		composer.addValue("user_token",user_token);
    		composer.addValue("user_secret", user_secret);
    		composer.addValue("consumer_token",consumer_token);
    		composer.addValue("consumer_secret",consumer_secret);
    		customerToken = composer.toString();
    		ULog.i("TCUser","token created, sign = "+signal+", token empty = "+TextUtils.isEmpty(user_token));
    	}else{
    		ULog.e("TCUser","token is null..sign = "+signal);
    	}
	}
	
	/**
	 * Falls back to adminId when no user uid is set.
	 */
	private TokenDomain getKuaipanToken()
	{
		String curUid = UserConstants.uid;
		if(TextUtils.isEmpty(curUid)){
			curUid = UserConstants.adminId;
		}
	    return api.getToken(curUid);
	}

	
	private void broadcastToken(){
		ULog.i("TCUser","BC token, empty = "+TextUtils.isEmpty(customerToken));
		Intent intent =  new Intent().setAction("com.obbetia.customer_token.created");
		intent.putExtra("customerToken", customerToken);
		// Only apps holding the signature permission receive the secrets.
		SkyContext.context.sendBroadcast(intent, "com.elraro.user.permission.CUSTOMER_TOKEN");
	}
}
