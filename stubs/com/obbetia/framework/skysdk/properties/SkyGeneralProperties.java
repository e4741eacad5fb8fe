/* Stand-in for the platform's general properties: reads Java system properties; a GeneralPropKey
 * is read under its name (e.g. -DCURRENT_PASSPORT_SERVER=http://127.0.0.1:port). */
package com.obbetia.framework.skysdk.properties;

public class SkyGeneralProperties {

    public enum GeneralPropKey {
        CURRENT_PASSPORT_SERVER, CURRENT_SERVER, CURRENT_TC_SERVER
    }

    public static String getProperty(GeneralPropKey key) {
        return key == null ? null : System.getProperty(key.name());
    }

    public static String getProperty(String key) {
        return key == null ? null : System.getProperty(key);
    }
}
