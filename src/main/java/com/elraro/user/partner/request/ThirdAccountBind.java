/*
 * Bind request: it rebuilds its parameters from the byte payload and tags itself
 * THIRD_ACCOUNT_BIND; get() passes the coocaa-typed token and the qq-typed token to
 * WebThirdUser.bind.
 */
package com.elraro.user.partner.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.api.SkyUserApi;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.request.utils.WebThirdUser;

public class ThirdAccountBind extends ThirdAccountRequest{
	
	public ThirdAccountBind(byte[] data) {
		super(data);
		cmd = UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_BIND;
	}

	@Override
	public HttpResult get() {
		return WebThirdUser.getInstance().bind(params.getCoocaaToken(), params.getToken(SkyUserApi.AccountType.qq));
	}
	
}
