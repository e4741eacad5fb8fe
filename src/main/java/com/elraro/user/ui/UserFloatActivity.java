/*
 * Hosts the account flow's full-screen floating UI, switching between a confirm dialog and a
 * loading prompt according to string extras in the launching intent. onCreate builds the root
 * layout once, then initView reads the intent; onNewIntent clears the root and runs initView
 * again, so a fresh intent replaces the current view or, with the Finish type, closes the
 * activity. Button and back-key answers on the confirm dialog go to QQAccountManager together with
 * the confirm type read from the intent.
 */
package com.elraro.user.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.obbetia.ui.api.SkyDialogView;
import com.obbetia.util.SkyScreenParams;
import com.elraro.user.R;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.partner.QQAccountManager;
import com.elraro.user.ui.UserUIDefine.UserConfirmType;
import com.elraro.user.ui.UserUIDefine.UserFloatUIType;
import com.elraro.user.ui.UserUIDefine.UserLoadingType;

public class UserFloatActivity extends Activity implements SkyDialogView.OnDialogOnKeyListener {

	private static final String TC_USER = "TCUser";

	private final String PRE = "float - ";
	private FrameLayout rootLayout;

	private UserConfirmType confirmType;
	private UserFloatUIType uiType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SkyLogger.e(TC_USER, PRE + "onCreate  = " + System.currentTimeMillis());

		// Called only for its side effect; the returned instance is discarded.
		SkyScreenParams.getInstence(this);

		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundResource(R.drawable.ui_sdk_app_bg);
		this.setContentView(rootLayout);
		// Stretches the window itself to the full screen as well as the content view.
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		initView(this.getIntent());
	}

	private void initView(Intent intent) {
		uiType = getUITypeFromIntent(intent);

		if (uiType == UserFloatUIType.Confirm) {

			String typeString = intent.getStringExtra("UserConfirmType");
			SkyLogger.i(TC_USER, PRE + "type String = " + typeString);
			// Kept in a field so later button and key events can report which confirmation they
			// answer.
			confirmType = ByteUtil.parseEnum(UserConfirmType.class, typeString);

			UserConfirmView confirmView = new UserConfirmView(this, confirmType);
			confirmView.setOnDialogOnKeyListener(this);
			confirmView.setNickData(intent.getStringExtra("newNick"), intent.getStringExtra("curNick"));
			rootLayout.addView(confirmView);
		} else if (uiType == UserFloatUIType.Finish) {
			SkyLogger.e(TC_USER, PRE + " === finish === ");
			finish();
		} else {
			String typeString = intent.getStringExtra("UserLoadingType");
			SkyLogger.i(TC_USER, PRE + "type String = " + typeString);
			UserLoadingType loadingType = ByteUtil.parseEnum(UserLoadingType.class, typeString);

			UserLoadingView loadingView = new UserLoadingView(this, loadingType);
			rootLayout.addView(loadingView);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the previous view first so views do not stack.
		rootLayout.removeAllViews();
		initView(intent);
	}

	private UserFloatUIType getUITypeFromIntent(Intent intent) {
		String typeStr = intent.getStringExtra("UserFloatUIType");
		SkyLogger.i(TC_USER, PRE + "ui type String = " + typeStr);
		return ByteUtil.parseEnum(UserFloatUIType.class, typeStr);
	}

	private void uiOprate(boolean confirm) {
		SkyLogger.i(TC_USER, PRE + " uiOprate, confirm type = " + confirmType);
		SkyLogger.i(TC_USER, PRE + " uiOprate, confirm sign = " + confirm);

		QQAccountManager.getInstance().handleUiOprate(confirmType, confirm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While loading, every key including back is consumed, so the user cannot leave until
		// another intent changes the type.
		if (uiType == UserFloatUIType.Loading) {
			SkyLogger.e(TC_USER, PRE + " UserFloatUIType.Loading = return ");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDialogOnKeyEvent(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back on the dialog counts as declining: reports false, then closes.
		case KeyEvent.KEYCODE_BACK:
			uiOprate(false);
			finish();
			flag = true;
			break;

		default:
			break;
		}
		return flag;
	}

	@Override
	public void onFirstBtnOnClickEvent() {
		uiOprate(true);
	}

	@Override
	public void onSecondBtnOnClickEvent() {
		uiOprate(false);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
