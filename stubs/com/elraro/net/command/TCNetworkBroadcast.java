/* Stand-in for the platform's network broadcast command names. */
package com.elraro.net.command;

public enum TCNetworkBroadcast {
    TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED
}
