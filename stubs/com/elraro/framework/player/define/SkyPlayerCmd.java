/* Stand-in for the platform player's command names. */
package com.elraro.framework.player.define;

public class SkyPlayerCmd {
    public enum InfoEnum {
        Player_State
    }
}
