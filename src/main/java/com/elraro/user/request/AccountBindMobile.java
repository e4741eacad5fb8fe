/*
 * Binds a mobile number: it decodes the body as MemberParams, reads the mobile and captcha
 * entries, passes them to SkyUserManager.bindMobile, and replies under account_bind_mobile.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserManager;

public class AccountBindMobile extends AccountRequest {

	public AccountBindMobile(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_bind_mobile";
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		String captcha = (String) params.get("captcha");
		String mobile = (String) params.get("mobile");
		return SkyUserManager.getInstance().bindMobile(mobile, captcha);
	}

}
