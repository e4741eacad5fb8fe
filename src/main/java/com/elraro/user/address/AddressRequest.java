/*
 * Base for one queued address command: it carries the raw request bytes and the command its reply
 * is reported under.
 */
package com.elraro.user.address;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

public abstract class AddressRequest {
	protected byte[] body;
	protected UserCmdDefine.UserAddressCmd cmd;

	public AddressRequest(byte[] body){
		this.body = body;
	}

	/**
	 * the address HTTP access.
	 */
	public abstract HttpResult get();
}
