/* Stand-in for the platform player's helper types. */
package com.elraro.framework.player.utils;

public class SkyPlayerUtils {
    public enum SkyPlayerType {
        VIDEO_ONLINE
    }
}
