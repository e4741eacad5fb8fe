/*
 * Asks for a captcha for the mobile number carried as the body string, without the loading
 * indicator.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.manager.SkyUserAccount;

public class AccountGetCaptcha extends AccountRequest {

	public AccountGetCaptcha(byte[] data) {
		super(data);
		needLoading = false;
		cmd = "com.elraro.user.account_get_captcha";
	}

	@Override
	public HttpResult get() {
		// Kept in the mobile field so that getLastData("mobile") can return it later.
		mobile = ByteUtil.getStringFromBytes(body);
		return SkyUserAccount.getInstance().getCaptcha(mobile);
	}

}
