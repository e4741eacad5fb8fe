/* Stand-in for the platform player's API: the player's state is plain state a run can set. */
package com.elraro.framework.player.api.external;

import android.content.Context;

import com.elraro.framework.player.data.SkyPlayerItem;

public class SkyPlayerApi {
    private static final SkyPlayerApi INSTANCE = new SkyPlayerApi();

    /** Length of the current item. */
    public volatile long duration;
    /** Play position in the current item. */
    public volatile long currentPosition;
    /** The item playing now; null when nothing plays. */
    public volatile SkyPlayerItem currentPlayerItem;

    public static SkyPlayerApi getInstance(Context context) {
        return INSTANCE;
    }

    public static SkyPlayerApi getInstance() {
        return INSTANCE;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public SkyPlayerItem getCurrentPlayerItem() {
        return currentPlayerItem;
    }
}
