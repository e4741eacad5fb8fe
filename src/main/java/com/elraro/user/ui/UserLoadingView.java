/*
 * Shows a centred row with a spinning loading indicator followed by white text that names the
 * running account operation, picked by the loading type given at construction. All sizes go
 * through the screen resolution helper, so the design values scale with the display; the animation
 * starts once both children are in the row.
 */
package com.elraro.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.ui.api.SkyLoadingView;
import com.obbetia.util.SkyScreenParams;
import com.elraro.user.R;
import com.elraro.user.ui.UserUIDefine.UserLoadingType;

@SuppressLint("InlinedApi")
public class UserLoadingView extends FrameLayout {

	private LinearLayout promptLayout;
	private SkyLoadingView loading;
	private UserLoadingType loadingType;

	public UserLoadingView(Context context, UserLoadingType type) {
		super(context);

		loadingType = type;

		LayoutParams rootLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.gravity = Gravity.CENTER;
		setLayoutParams(rootLayout);

		initView();
	}

	private void initView() {
		promptLayout = new LinearLayout(mContext);
		// A 1280 by 128 design-unit strip centred in the full-screen frame.
		LayoutParams promptLayout_p = new LayoutParams(
				SkyScreenParams.getInstence(mContext).getResolutionValue(1280), SkyScreenParams.getInstence(mContext)
						.getResolutionValue(128));
		promptLayout_p.gravity = Gravity.CENTER;
		promptLayout.setLayoutParams(promptLayout_p);
		promptLayout.setOrientation(LinearLayout.HORIZONTAL);
		promptLayout.setGravity(Gravity.CENTER);

		this.addView(promptLayout);

		loading = new SkyLoadingView(mContext);
		loading.setTag("loading view");
		// Square indicator, 72 units per side, with a 15-unit gap before the text.
		int loadingWidth = SkyScreenParams.getInstence(mContext).getResolutionValue(72);
		LinearLayout.LayoutParams loading_p = new LinearLayout.LayoutParams(loadingWidth, loadingWidth);
		loading_p.rightMargin = SkyScreenParams.getInstence(mContext).getResolutionValue(15);
		loading.setLayoutParams(loading_p);

		promptLayout.addView(loading);
		promptLayout.addView(newTextView());
		loading.startAnim();
	}

	private CharSequence getLoadingString() {
		CharSequence str;

		// Bind, UnBind and AuthToken get their own text; Login and any other value, null included,
		// fall through to the login text.
		if (loadingType == UserLoadingType.Bind) {
			str = mContext.getText(R.string.ACCOUNT_LOADING_BIND);
		} else if (loadingType == UserLoadingType.UnBind) {
			str = mContext.getText(R.string.ACCOUNT_LOADING_UNBIND);
		} else if (loadingType == UserLoadingType.AuthToken) {
			str = mContext.getText(R.string.ACCOUNT_LOADING_AUTH_TOKEN);
		} else {
			str = mContext.getText(R.string.ACCOUNT_LOADING_LOGIN);
		}

		return str;
	}

	private TextView newTextView() {
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.START);
		textView.setText(getLoadingString());
		// Text size of 42 converted by the helper's text scaling rather than the pixel scaling
		// used for the layout.
		textView.setTextSize(SkyScreenParams.getInstence(mContext).getTextDpiValue(42));
		textView.setTextColor(Color.WHITE);
		return textView;
	}
}
