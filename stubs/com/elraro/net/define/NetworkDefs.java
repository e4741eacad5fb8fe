/* Stand-in for the platform's network definitions (the state travels serialized in the network
 * state command). */
package com.elraro.net.define;

public class NetworkDefs {
    public enum NetworkState {
        CONNECT_WAN
    }
}
