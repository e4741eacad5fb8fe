/*
 * Base for account requests: it keeps the raw body, the reply cmd and the fields get() may fill
 * (mobile, account, resetMsg) for AccountImpl.getLastData to read.
 */
package com.elraro.user.request;

import com.elraro.user.account.HttpResult;

public abstract class AccountRequest {

	protected String cmd;//每个func都要有响应命令
	protected byte[] body;
	protected String mobile = null;
	protected String account = null;
	protected boolean resetMsg = false;//默认false
	protected boolean needLoading = true;//大部分HTTP命令都是true，除了获取验证码等少数几个命令。
	
	public AccountRequest(byte[] data) {
		body = data;
	}
	
	public abstract HttpResult get();

}
