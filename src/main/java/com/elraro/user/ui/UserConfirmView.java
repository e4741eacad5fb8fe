/*
 * Builds a full-screen container holding a centred two-button dialog whose first button label and
 * tip text depend on the confirm type chosen at construction. The dialog is created and shown in
 * the constructor, so setOnDialogOnKeyListener and setNickData only act on that existing dialog,
 * and setNickData rebuilds the tip so the nicknames appear in it.
 */
package com.elraro.user.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.ui.api.SkyDialogView;
import com.elraro.user.R;
import com.elraro.user.ui.UserUIDefine.UserConfirmType;

public class UserConfirmView extends FrameLayout {

	private static final String TC_USER = "TCUser";

	private SkyDialogView dialogView;
	private UserConfirmType viewType;

	private String curQqNick;
	private String newQqNick;

	public UserConfirmView(Context context, UserConfirmType type) {
		super(context);

		viewType = type;

		LayoutParams rootLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.gravity = Gravity.CENTER;
		setLayoutParams(rootLayout);

		initView();
	}

	private void initView() {
		LayoutParams dialogView_p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogView_p.gravity = Gravity.CENTER;
		dialogView = new SkyDialogView(mContext, true);
		dialogView.setBtnString(getFirstBtnString(), mContext.getString(R.string.ACCOUNT_LOGIN_BUTTON2));
		String[] tips = getTipsString();
		// Built before any nickname is set, so the format arguments are still null at this point;
		// setNickData later replaces this text.
		dialogView.setTipsString(tips[0], tips[1]);
		dialogView.show();
		dialogView.setLayoutParams(dialogView_p);
		this.addView(dialogView);
	}

	public void setOnDialogOnKeyListener(SkyDialogView.OnDialogOnKeyListener listener) {
		dialogView.setOnDialogOnKeyListener(listener);
	}

	public void setNickData(String newNick, String curNick) {
		curQqNick = curNick;
		newQqNick = newNick;

		String[] tips = getTipsString();
		dialogView.setTipsString(tips[0], tips[1]);

		SkyLogger.i(TC_USER, " nick, cur = " + curQqNick + ", new = " + newQqNick);
	}

	/**
	 * UnBind gets the OK label; Inconsistent and HasBind share the login label.
	 */
	private String getFirstBtnString() {
		return viewType == UserConfirmType.UnBind ? mContext.getString(R.string.USER_OK_BTN) : mContext
				.getString(R.string.ACCOUNT_LOGIN_BUTTON1);
	}

	/**
	 * Only the first entry is filled in any branch, so the second stays null. HasBind inserts the
	 * new nick once; Inconsistent passes new, current, then new again.
	 */
	private String[] getTipsString() {
		String[] tips = new String[2];

		if (viewType == UserConfirmType.UnBind) {
			tips[0] = mContext.getString(R.string.ACCOUNT_UNBIND_TIPS);
		} else if (viewType == UserConfirmType.HasBind) {
			tips[0] = mContext.getString(R.string.ACCOUNT_LOGIN_TIPS);
			tips[0] = String.format(tips[0], newQqNick);
		} else if (viewType == UserConfirmType.Inconsistent) {
			tips[0] = mContext.getString(R.string.ACCOUNT_RELOGIN_TIPS);
			tips[0] = String.format(tips[0], newQqNick, curQqNick, newQqNick);
		}

		return tips;
	}
}
