/*
 * Login request for a third-party account: it rebuilds its parameters from the byte payload and
 * tags itself THIRD_ACCOUNT_LOGIN; get() sends only the qq-typed token to WebThirdUser.login.
 */
package com.elraro.user.partner.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.request.utils.WebThirdUser;

public class ThirdAccountLogin extends ThirdAccountRequest{

	public ThirdAccountLogin(byte[] data) {
		super(data);
		cmd = UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_LOGIN;
	}

	@Override
	public HttpResult get() {
		return WebThirdUser.getInstance().login(params.getToken(SkyUserApi.AccountType.qq));
	}

}
