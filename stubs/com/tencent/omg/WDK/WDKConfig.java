/* Stand-in for the stat SDK wrapper's settings: whether reports carry the device GUID (a run can set it). */
package com.tencent.omg.WDK;

public class WDKConfig {
    public static volatile boolean guidInUse = true;

    public static boolean isGuidInUse() {
        return guidInUse;
    }
}
