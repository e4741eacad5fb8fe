/*
 * Profile update: it takes the "info" entry of the MemberParams body as a string map, passes it to
 * SkyUserManager.update and replies under account_update.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkyUserManager;

import java.util.Map;

public class AccountUpdate extends AccountRequest {

	public AccountUpdate(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_update";
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		Map<String, String> info = (Map<String, String>) params.get("info");
		return SkyUserManager.getInstance().update(info);
	}

}
