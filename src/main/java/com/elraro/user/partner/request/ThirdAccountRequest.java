/*
 * Base for third-party requests: it decodes the payload into params at construction; subclasses
 * set cmd and make their call in get().
 */
package com.elraro.user.partner.request;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

public abstract class ThirdAccountRequest {

	protected UserCmdDefine.ThirdAccountCmd cmd;
	protected ThirdAccountParams params;
	
	public ThirdAccountRequest(byte[] data) {
		params = new ThirdAccountParams(data);
	}
	
	public abstract HttpResult get();
	
}
