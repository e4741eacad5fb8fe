/*
 * Base for queued bonus-point work: keeps the raw command body and the command used to tag the
 * reply; get() performs the HTTP call.
 */
package com.elraro.user.bonuspoint;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

public abstract class BonusPointRequest {
	
	protected UserCmdDefine.BonusPointCmd cmd;
	protected byte[] body;

	public BonusPointRequest(byte[] body) {
		this.body = body;
	}

	public abstract HttpResult get();
}
