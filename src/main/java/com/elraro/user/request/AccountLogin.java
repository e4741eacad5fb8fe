/*
 * Password login: it reads account and password from the MemberParams body and stores the account
 * for getLastData. It returns SkyUserManager.login's result under account_login.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserManager;

public class AccountLogin extends AccountRequest {

	public AccountLogin(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_login";
	}

	@Override
	public HttpResult get() {
		HttpResult result = new HttpResult();
		MemberParams params = new MemberParams(body);
		if(params != null) {
			// Cleared so that getLastData("resetMsg") reports false after a password login.
			resetMsg = false;
			account = (String) params.get("account");
			String password = (String) params.get("password");
			result = SkyUserManager.getInstance().login(account, password);
		}
		return result;
	}

}
