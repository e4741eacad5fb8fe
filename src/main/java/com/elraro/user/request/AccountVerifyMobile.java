/*
 * Checks whether a mobile number is registered and picks the reply command from the body's action
 * entry: REGISTE or a null parse gives account_check_registe, any other action gives
 * account_verify_mobile_BIND.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.manager.SkyUserAccount;

public class AccountVerifyMobile extends AccountRequest {

	public AccountVerifyMobile(byte[] data) {
		super(data);
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		String actionName = (String) params.get("action");
		ULog.i("TCUser", "checkRegister, action = " + actionName);
		UserCmdDefine.AccountAction action = ByteUtil.parseEnum(UserCmdDefine.AccountAction.class, actionName);
		if (action == UserCmdDefine.AccountAction.REGISTE || action == null) {
			cmd = "com.elraro.user.account_check_registe";
		} else {
			cmd = "com.elraro.user.account_verify_mobile_BIND";
		}
		// The account entry is kept in mobile so that getLastData("mobile") can return it after
		// the check.
		mobile = (String) params.get("account");
		return SkyUserAccount.getInstance().checkRegister(mobile);
	}

}
