/* Stand-in for the platform's system properties: reads Java system properties (e.g. -Dthird.get.mac=...). */
package com.obbetia.framework.skysdk.properties;

public class SkySystemProperties {
    public static String getProperty(String key) {
        return key == null ? null : System.getProperty(key);
    }
}
