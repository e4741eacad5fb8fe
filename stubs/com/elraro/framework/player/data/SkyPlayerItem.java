/* Stand-in for the platform player's description of the item it plays (a plain bean). */
package com.elraro.framework.player.data;

import com.elraro.framework.player.utils.SkyPlayerUtils;

import java.io.Serializable;

public class SkyPlayerItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    /** Resource id; empty (not null) for an item known only by its url. */
    public String id = "";
    public String url;
    public String iconUrl;
    public String provider;
    public String urlType;
    public String htmlUrl;
    /** Length as text, e.g. "5400". */
    public String duration;
    public SkyPlayerUtils.SkyPlayerType type;
    /** Episode index within the resource. */
    public int childId;
    public boolean needParse;
    /** Whether the item may be collected. */
    public boolean collect;
}
