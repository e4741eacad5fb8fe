/* Stand-in for the web SDK's REST client: keeps the session its services would send. */
package com.obbetia.webSDK.webservice;

public class RestClient {
    private static volatile String session;

    public static void setSession(String value) {
        session = value;
    }

    public static String getSession() {
        return session;
    }
}
