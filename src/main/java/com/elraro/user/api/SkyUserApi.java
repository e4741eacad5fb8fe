package com.elraro.user.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elraro.user.data.ULog;
import com.elraro.user.util.CmdSender;

/**
 * The user service's own entry points for other parts of the service: the app id it is known by
 * at the third-party SDK, and the account manager screen of the settings app.
 */
public class SkyUserApi {

    private static final String APP_ID = "elraro_user_service";

    /** Account types, by the flag the passport server knows them by. */
    public enum AccountType {
        qq,
        coocaa,
    }

    public SkyUserApi(Context context) {
    }

    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Opens the account manager (the settings app's account page, CmdSender's default target).
     */
    public static void showAccountManager(Context context) {
        String[] target = CmdSender.target.split("/");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(target[0], target[1]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ULog.e("TCUser", "showAccountManager, exception = " + e.getMessage());
        }
    }
}
