/*
 * Handles the reset-password command: reads mobile, password and captcha from the MemberParams
 * body and answers the HttpResult of SkyUserAccount.resetPassword.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserAccount;

public class AccountResetPwd extends AccountRequest {

	public AccountResetPwd(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_reset_password";
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		// mobile is kept on the inherited field; password and captcha stay local.
		mobile = (String) params.get("mobile");
		String password = (String) params.get("password");
		String captcha = (String) params.get("captcha");
		return SkyUserAccount.getInstance().resetPassword(mobile, password, captcha);
	}

}
