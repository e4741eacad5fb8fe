/* Stand-in for the UI library's loading view: an indeterminate spinner. */
package com.obbetia.ui.api;

import android.content.Context;
import android.widget.ProgressBar;

public class SkyLoadingView extends ProgressBar {

    public SkyLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
        setVisibility(INVISIBLE);
    }

    public void startAnim() {
        setVisibility(VISIBLE);
    }
}
