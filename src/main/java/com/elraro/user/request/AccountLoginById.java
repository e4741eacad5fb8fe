/*
 * Logs in with an open id carried as the body string and replies under the same account_login
 * command as password login.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.manager.SkyUserManager;

public class AccountLoginById extends AccountRequest {

	public AccountLoginById(byte[] data) {
		super(data);
		cmd = "com.elraro.user.account_login";
	}

	@Override
	public HttpResult get() {
		// Set so that getLastData("resetMsg") reports true.
		resetMsg = true;
		String openId = ByteUtil.getStringFromBytes(body);
		return SkyUserManager.getInstance().loginByOpenId(openId);
	}

}
