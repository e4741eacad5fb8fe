/*
 * Shows short text toasts at the bottom centre of the screen from any thread: showMini packs the
 * text into a message and posts it to a handler on the main looper, which builds one shared toast
 * view on first use and reuses it for every later toast.
 */
package com.elraro.user.ui;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.ui.api.SkyToastView;
import com.obbetia.ui.api.SkyToastView.ShowTime;
import com.obbetia.util.SkyScreenParams;
import com.elraro.user.UserConstants;

public class SkyUserToast {
	private static SkyToastView toastView;
	private static final int SHOW_TOAST = 154122;

	/**
	 * Built during class initialization, so SkyContext.context must already be set when this class
	 * is first touched.
	 */
	private static Handler uiHandler = new Handler(SkyContext.context.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				if (toastView == null) {
					toastView = new SkyToastView(SkyContext.context);
				}
				toastView.setTostString((String) msg.obj);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				// Bottom margin of 100 design units, scaled through the screen resolution helper.
				lp.bottomMargin = SkyScreenParams.getInstence(SkyContext.getContext()).getResolutionValue(100);
				toastView.showToast(ShowTime.SHOTTIME, lp);
				break;

			default:
				break;
			}
		}
	};

	public static void showMini(String message) {
		showMini(message, UserConstants.TOAST_SHOW_SHORT);
	}

	public static void showMini(String message, int timeout) {
		// Zero or negative timeouts fall back to the short default.
		if (timeout <= 0) {
			timeout = UserConstants.TOAST_SHOW_SHORT;
		}

		Message msg = Message.obtain();
		msg.what = SHOW_TOAST;
		msg.arg1 = timeout;
		msg.obj = message;

		uiHandler.sendMessage(msg);
	}

}
