/*
 * Reports user-operation results and sends commands and broadcasts out of the user service. A
 * result becomes a mini toast (sendUserResult with one argument) or an IPC command to the fixed
 * target (with a parameter). The command and broadcast methods send through SkyApplication using
 * the shared listener from setListener; until setListener is called, that listener is null.
 * Standard Android broadcasts go through SkyContext.context instead and do not use the listener.
 */
package com.elraro.user.util;

import android.content.Intent;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.elraro.user.R;
import com.elraro.user.data.MemberParams;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserOprateResult;
import com.elraro.user.ui.SkyUserToast;
import com.elraro.user.ui.UserUIUtils;

import java.net.URISyntaxException;

public class CmdSender {
    /**
     * Shared by every sendCmd and sendBC call, so the last setListener call decides which listener
     * sees every later command's connection events.
     */
    private static SkyApplication.SkyCmdConnectorListener listener = null;
    /**
     * Written as "package/activity" and placed directly after the scheme by getCmdUri;
     * LoadingMananger also reuses it as its command target.
     */
    public final static String target = "com.elraro.setting/com.elraro.setting.activity.AccountPaymentSetting";

    public static void setListener(final SkyApplication.SkyCmdConnectorListener conListener) {
        listener = conListener;
    }

    public static void sendUserResult(UserOprateResult result) {
        showToast(result);
    }

    /**
     * Shows no toast; the receiver gets the result's toString() under "action" and the caller's
     * text under "param". A null result throws NullPointerException here, unlike the one-argument
     * form.
     */
    public static void sendUserResult(UserOprateResult result, String param) {
        MemberParams memParam = new MemberParams();
        memParam.add("action", result.toString());
        memParam.add("param", param);
        sendCmd(target, "com.elraro.user.oprate_result", memParam.getBytes());
    }

    /**
     * Plain Android broadcast with only an action; it bypasses the SkyApplication command channel
     * and the listener.
     */
    public static void sendStdBC(String action) {
        Intent intent = new Intent().setAction(action);
        SkyContext.context.sendBroadcast(intent);
    }

    public static void sendStdBC(String action, byte[] data) {
        Intent intent = new Intent().setAction(action);
        // Receivers must read the payload from the "bonuspoint-data" extra.
        intent.putExtra("bonuspoint-data", data);
        SkyContext.context.sendBroadcast(intent);
    }

    public static void sendBC(String cmd, byte[] body) {
        // Uses a general broadcast URI built from cmd alone, so unlike sendCmd it names no target.
        SkyApplication.getApplication().broadcastCmd(listener, SkyCmdURI.generalBroadcastCmdUri(cmd), body);
    }

    /**
     * If getCmdUri returns null, the command is dropped after the log written there. If no
     * SkyApplication instance exists yet, it is dropped with its own log entry.
     */
    public static void sendCmd(final String target, final String cmd, byte[] body) {
        SkyCmdURI uri = getCmdUri(target, cmd);
        if (uri != null) {
            if (SkyApplication.getApplication() == null) {
                ULog.e("TCUser", "sendCmd, SkyApplication.getApplication == null, return...");
            } else
                SkyApplication.getApplication().sendCommand(listener, uri, body);
        }
    }

    private static SkyCmdURI getCmdUri(String target, String cmd) {
        SkyCmdURI uri = null;
        try {
            uri = new SkyCmdURI("elraro://" + target + "?cmd=" + cmd);
        } catch (URISyntaxException e) {
            ULog.e("TCUser", "getUri exception, msg = " + e.getMessage());
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            ULog.e("TCUser", "getUri exception, msg = " + e.getMessage());
            e.printStackTrace();
        }
        return uri;
    }

    private static void showToast(UserOprateResult result) {
        // Fixed default text, kept when result is null or matches no case below.
        String msg = "\u3002\u3002\u3002\u3002\u3002\u3002";
        if (result != null) {
            // Each listed case replaces the default with a localized string resource fetched
            // through UserUIUtils; the switch maps cases to resources one for one.
            switch (result) {
            case UNLOGIN:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.ACCOUNT_UNLOGIN);
                break;
            case LOGIN_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_LOGIN_SUCCESS);
                break;
            case LOGIN_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_LOGIN_FAILED);
                break;
            case CREATE_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_CREATE_SUCCESS);
                break;
            case CREATE_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_CREATE_FAILED);
                break;
            case DELETE_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_DELETE_SUCCESS);
                break;
            case DELETE_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_DELETE_FAILED);
                break;
            case UPDATE_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_UPDATE_SUCCESS);
                break;
            case UPDATE_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_ACCOUNT_UPDATE_FAILED);
                break;
            case COLLECT_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_COLLECT_SUCCESS);
                break;
            case COLLECT_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_COLLECT_FAILED);
                break;
            case UNCOLLECT_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_UNCOLLECT_SUCCESS);
                break;
            case UNCOLLECT_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_UNCOLLECT_FAILED);
                break;
            case COLLECT_UNSUPPORT:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_COLLECT_UNSUPPORT);
                break;
            case SHARE_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_SHARE_SUCCESS);
                break;
            case SHARE_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_SHARE_FAILED);
                break;
            case SHARE_UNSUPPORT:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_SHARE_UNSUPPORT);
                break;
            case CLEAR_COLLECT_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_COLLECT_FAILED);
                break;
            case CLEAR_COLLECT_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_COLLECT_SUCCESS);
                break;
            case CLEAR_RECORD_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_RECORD_FAILED);
                break;
            case CLEAR_RECORD_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_RECORD_SUCCESS);
                break;
            case DEL_RECORD_FAILED:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_DEL_RECORD_FAILED);
                break;
            case DEL_RECORD_SUCCESS:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_DEL_RECORD_SUCCESS);
                break;
            case CLEAR_COLLECT_FAILED_WITHOUT_NET:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_COLLECT_FAILED_WITHOUT_NET);
                break;
            case CLEAR_RECORD_FAILED_WITHOUT_NET:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.USER_CLEAR_RECORD_FAILED_WITHOUT_NET);
                break;
            case PWD_ERROR:
                msg = UserUIUtils.getInstance().getTextByResId(R.string.ACCOUNT_PWD_ERROR);
                break;
            // Results without a case keep the default text rather than showing nothing.
            default:
                break;
            }
        }
        // Runs on every path, so some toast always appears, even for a null result.
        SkyUserToast.showMini(msg);
    }

}
