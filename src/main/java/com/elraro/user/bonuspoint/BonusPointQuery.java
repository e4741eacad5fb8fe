/*
 * Wraps a query command body so the worker thread runs it through BonusPointManager.query, tagging
 * the reply with BONUS_POINT_GET.
 */
package com.elraro.user.bonuspoint;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

public class BonusPointQuery extends BonusPointRequest {

	public BonusPointQuery(byte[] body) {
		super(body);
		cmd = UserCmdDefine.BonusPointCmd.BONUS_POINT_GET;
	}

	@Override
	public HttpResult get() {
		return BonusPointManager.getInstance().query(body);
	}

}
