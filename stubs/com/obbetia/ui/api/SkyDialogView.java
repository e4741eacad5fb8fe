/* Stand-in for the UI library's dialog view: tip lines as text, two buttons that call the
 * listener, and key events handed to the listener. */
package com.obbetia.ui.api;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SkyDialogView extends LinearLayout {

    public interface OnDialogOnKeyListener {
        boolean onDialogOnKeyEvent(int keyCode, KeyEvent event);

        void onFirstBtnOnClickEvent();

        void onSecondBtnOnClickEvent();
    }

    private final TextView firstTips;
    private final TextView secondTips;
    private final Button firstBtn;
    private final Button secondBtn;
    private OnDialogOnKeyListener listener;

    /** The platform's flag (its meaning does not show in the callers) is accepted and not used. */
    public SkyDialogView(Context context, boolean flag) {
        super(context);
        setOrientation(VERTICAL);
        setFocusable(true);
        firstTips = new TextView(context);
        secondTips = new TextView(context);
        addView(firstTips);
        addView(secondTips);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        firstBtn = new Button(context);
        secondBtn = new Button(context);
        firstBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstBtnOnClickEvent();
                }
            }
        });
        secondBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondBtnOnClickEvent();
                }
            }
        });
        buttons.addView(firstBtn);
        buttons.addView(secondBtn);
        addView(buttons);
        setVisibility(GONE);
    }

    public void setBtnString(String first, String second) {
        firstBtn.setText(first);
        secondBtn.setText(second);
    }

    /** A null tip leaves its line empty. */
    public void setTipsString(String first, String second) {
        firstTips.setText(first == null ? "" : first);
        secondTips.setText(second == null ? "" : second);
    }

    public void show() {
        setVisibility(VISIBLE);
        firstBtn.requestFocus();
    }

    public void setOnDialogOnKeyListener(OnDialogOnKeyListener l) {
        listener = l;
    }

    /** Key presses go to the listener first; what it does not consume goes on as usual. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN
                && listener.onDialogOnKeyEvent(event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
