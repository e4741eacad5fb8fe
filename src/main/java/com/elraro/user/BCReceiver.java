/*
 * Handles two broadcast actions: a quick standby resume tells the user command singleton to resume
 * from suspend, and a user-mode change passes its "userType" extra to the scene manager. Other
 * actions are only logged.
 */
package com.elraro.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.data.ULog;
import com.elraro.user.manager.SkySceneManager;

public class BCReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
        ULog.i("TCUser", "gqw-u, -received intent: " + action);
	    if ("com.obbetia.broadcast.standby.quick.resume".equals(action)) {
	        UserCmdImpl.getInstance().resumeSuspend(null);
	    } else if ("com.elraro.usermode".equals(action)) {
            // A missing extra gives null, and null is passed to the scene manager unchanged.
            String module = intent.getStringExtra("userType");
            SkyLogger.i("TCUser", "scene bc, module = " + module);
            SkySceneManager.update(module);
	    }
	}
}
