/*
 * Unbind request: it rebuilds its parameters from the byte payload and tags itself
 * THIRD_ACCOUNT_UNBIND; get() sends only the coocaa-typed token to WebThirdUser.unbind.
 */
package com.elraro.user.partner.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.request.utils.WebThirdUser;

public class ThirdAccountUnbind extends ThirdAccountRequest {

	public ThirdAccountUnbind(byte[] data) {
		super(data);
		cmd = UserCmdDefine.ThirdAccountCmd.THIRD_ACCOUNT_UNBIND;
	}

	@Override
	public HttpResult get() {	
		return WebThirdUser.getInstance().unbind(params.getCoocaaToken());
	}
}
