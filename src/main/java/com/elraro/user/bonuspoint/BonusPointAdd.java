/*
 * Wraps an add-points command body so the single worker thread can run it through
 * BonusPointManager.add, tagging the reply with BONUS_POINT_ADD.
 */
package com.elraro.user.bonuspoint;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserCmdDefine;

public class BonusPointAdd extends BonusPointRequest {

    public BonusPointAdd(byte[] body) {
        super(body);
        cmd = UserCmdDefine.BonusPointCmd.BONUS_POINT_ADD;
    }

    @Override
    public HttpResult get() {
        return BonusPointManager.getInstance().add(body);
    }
}
