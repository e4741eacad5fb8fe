/*
 * Starts UserFloatActivity for the account flow, packing the UI type, the loading or confirm type
 * and the nicknames into intent extras whose keys match what the activity reads. Every launch
 * needs SkyContext.context; when it is null the request is only logged and dropped.
 */
package com.elraro.user.ui;

import android.content.Intent;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.data.ULog;
import com.elraro.user.ui.UserUIDefine.UserConfirmType;
import com.elraro.user.ui.UserUIDefine.UserFloatUIType;
import com.elraro.user.ui.UserUIDefine.UserLoadingType;

public class UserUIUtils {

	private static final String TC_USER = "TCUser";

	private static UserUIUtils instance;

	private UserUIUtils() {

	}

	/**
	 * Created lazily on first call; later calls return the same instance.
	 */
	public static UserUIUtils getInstance() {
		if (instance == null){
			instance = new UserUIUtils();
		}
		return instance;
	}

	@Deprecated
	public void showNetSetting() {
		ULog.d(TC_USER, "--- showNetSetting() ");
		Intent intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SkyContext.context.startActivity(intent);
	}

	/**
	 * Returns null rather than throwing when no context is set.
	 */
	public String getTextByResId(int resId){
		return (SkyContext.context != null) ? SkyContext.context.getString(resId) : null;
	}

	public void finishUi() {
		// Only the UI type extra is sent for Finish; the activity's Finish branch needs nothing
		// else.
		startUi(UserFloatUIType.Finish, null, null, null);
	}

	public void startLoading(UserLoadingType loadingType) {
		Intent intent = new Intent();
		intent.putExtra("UserFloatUIType", UserFloatUIType.Loading.toString());
		// loadingType must not be null, since its name is taken with toString.
		intent.putExtra("UserLoadingType", loadingType.toString());
		startUi(intent);
	}

	public void startConfirm(UserConfirmType confirmType, String newNick, String curNick) {
	
		SkyLogger.i(TC_USER, "confirm view, type = " + confirmType + ", " + newNick + ", " + curNick);
		
		Intent intent = new Intent();
		intent.putExtra("UserFloatUIType", UserFloatUIType.Confirm.toString());
		// Same rule for confirmType; the nicknames are copied as given and may be null.
		intent.putExtra("UserConfirmType", confirmType.toString());
		intent.putExtra("newNick", newNick);
		intent.putExtra("curNick", curNick);
		startUi(intent);
	}

	private void startUi(Intent intent) {
		if (SkyContext.context == null)
			SkyLogger.e(TC_USER, "SkyContext = " + SkyContext.context);
		else {
			intent.setClass(SkyContext.context, UserFloatActivity.class);
			// NEW_TASK lets the start work from a context that is not an activity, such as an
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SkyContext.context.startActivity(intent);
		}
	}

	private void startUi(UserFloatUIType type, UserConfirmType confirmType, String newNick, String curNick) {

		if (SkyContext.context == null)
			SkyLogger.e(TC_USER, "SkyContext = " + SkyContext.context);
		else {
			SkyLogger.i(TC_USER, "start float view , type = " + type);

			Intent intent = new Intent();
			intent.setClass(SkyContext.context, UserFloatActivity.class);
			intent.putExtra("UserFloatUIType", type.toString());
			if (type == UserFloatUIType.Confirm) {
				// Only Confirm gets the extra fields, and confirmType is read only in that case,
				// so it may be null for other types.
				intent.putExtra("UserConfirmType", confirmType.toString());
				intent.putExtra("newNick", newNick);
				intent.putExtra("curNick", curNick);
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SkyContext.context.startActivity(intent);
		}
	}
}
