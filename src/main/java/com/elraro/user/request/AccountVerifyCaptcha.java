/*
 * Verifies a captcha for an account, then picks the reply command from the body's action entry.
 * The constructor therefore leaves cmd unset, and AccountImpl reads cmd only after get() returns.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserCmdDefine;
import com.elraro.user.manager.SkyUserAccount;

public class AccountVerifyCaptcha extends AccountRequest {

	public AccountVerifyCaptcha(byte[] data) {
		super(data);
	}

	@Override
	public HttpResult get() {
		MemberParams params = new MemberParams(body);
		String account = (String) params.get("account");
		String captcha = (String) params.get("captcha");

		HttpResult result = SkyUserAccount.getInstance().verifyCaptcha(account, captcha);
		
		String actionName = (String) params.get("action");
		UserCmdDefine.AccountAction action = ByteUtil.parseEnum(UserCmdDefine.AccountAction.class, actionName);
		// A null parse result is handled like REGISTE, so both reply on account_verifyt_captcha.
		if (action == UserCmdDefine.AccountAction.REGISTE || action == null) {
			cmd = "com.elraro.user.account_verifyt_captcha";
		} else {
			cmd = "com.elraro.user.account_verifyt_captcha_reset";
			// For any other action, a 200 status has its result replaced by the account, so the
			// reset reply carries the account being reset.
			if (result.httpStatus == 200) {
				result.result = account;
				ULog.i("TCUser", "verifyCaptcha, reset result = " + result);
			}
		}
		return result;
	}
}
