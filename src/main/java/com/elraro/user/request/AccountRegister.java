/*
 * Handles the register command: reads account, password and captcha from the MemberParams body and
 * answers the HttpResult of SkyUserManager.register.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserManager;

public class AccountRegister extends AccountRequest {

	public AccountRegister(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_registe";
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		// account is kept on the inherited field; password and captcha stay local.
		account = (String) params.get("account");
		String password = (String) params.get("password");
		String captcha = (String) params.get("captcha");
		return SkyUserManager.getInstance().register(account, password, captcha);
	}

}
