/* Stand-in for the platform's installed-app description. */
package com.obbetia.framework.skysdk.app;

public class SkyAppInfo {
    public String appName;
}
