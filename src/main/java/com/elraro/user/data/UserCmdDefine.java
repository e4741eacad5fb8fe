package com.elraro.user.data;

/**
 * Command names handled outside the fixed command strings of UserService, and the account actions
 * carried in request params. A command's name is its enum name.
 */
public class UserCmdDefine {

    public enum UserAddressCmd {
        ADD_ADDRESS,
        DELETE_ADDRESS,
        UPDATE_ADDRESS,
        SET_DEFAULT_ADDRESS,
        GET_ADDRESSES,
    }

    public enum ThirdAccountCmd {
        THIRD_ACCOUNT_LOGIN,
        THIRD_ACCOUNT_BIND,
        THIRD_ACCOUNT_UNBIND,
    }

    public enum BonusPointCmd {
        BONUS_POINT_ADD,
        BONUS_POINT_GET,
    }

    /** What a captcha or mobile check is for: registering, resetting the password, binding. */
    public enum AccountAction {
        REGISTE,
        RESET,
        BIND,
    }
}
