/* Stand-in for the UI library's toast: shows its text with an android.widget.Toast. */
package com.obbetia.ui.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

public class SkyToastView {

    public enum ShowTime {
        SHOTTIME
    }

    private final Context context;
    private String text;

    public SkyToastView(Context context) {
        this.context = context;
    }

    public void setTostString(String text) {
        this.text = text;
    }

    /** The layout params (position on screen) are not used by this stand-in. */
    public void showToast(ShowTime time, FrameLayout.LayoutParams params) {
        Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
    }
}
