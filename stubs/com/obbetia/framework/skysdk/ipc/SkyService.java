/* Stand-in for the platform's command bus service base class: on create it publishes the process
 * context, registers the service on the bus under "<package>/<class>" and calls onCmdConnectorInit. */
package com.obbetia.framework.skysdk.ipc;

import android.app.Service;
import android.content.Context;

public abstract class SkyService extends Service implements SkyApplication.SkyCmdConnectorListener {

    @Override
    public void onCreate() {
        super.onCreate();
        Context app = getApplicationContext();
        SkyContext.context = (app != null) ? app : this;
        SkyApplication.getApplication().register(getPackageName() + "/" + getCmdClassName(), this);
        onCmdConnectorInit();
    }

    public abstract void onCmdConnectorInit();

    public abstract byte[] requestRelease(String from, String cmd, byte[] body);

    public abstract byte[] requestPause(String from, String cmd, byte[] body);

    public abstract byte[] requestResume(String from, String cmd, byte[] body);

    public abstract byte[] requestStartToForground(String developFlag, String cmd, byte[] body);

    public abstract byte[] requestStartToVisible(String developFlag, String cmd, byte[] body);
}
