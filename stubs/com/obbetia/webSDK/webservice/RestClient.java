/* Stand-in for the web SDK's REST client: the in-memory services of this stand-in SDK are keyed by
 * user id and need no session, so the session is not used. */
package com.obbetia.webSDK.webservice;

public class RestClient {

    public static void setSession(String value) {
    }
}
