/* Stand-in for the web SDK's token answer: a user token pair and the consumer (app) pair. */
package com.obbetia.webSDK.webservice.user;

public class TokenDomain {
    public String token;
    public String token_secret;
    public String consumer_token;
    public String consumer_secret;
}
