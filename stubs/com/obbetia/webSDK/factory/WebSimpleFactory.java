/* Stand-in for the web SDK's service factory for one server address. */
package com.obbetia.webSDK.factory;

import com.obbetia.webSDK.webservice.user.KuaipanToken;

public class WebSimpleFactory {
    private final String server;

    private WebSimpleFactory(String server) {
        this.server = server;
    }

    public static WebSimpleFactory getInstance(String server) {
        return new WebSimpleFactory(server);
    }

    public KuaipanToken createKuaipanService() {
        return new KuaipanToken(server);
    }
}
