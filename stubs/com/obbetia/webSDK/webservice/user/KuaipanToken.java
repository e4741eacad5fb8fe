/* Stand-in for the web SDK's token service: issues tokens per user in memory (kept for the JVM's
 * life); the same user gets the same token until it is refreshed. */
package com.obbetia.webSDK.webservice.user;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KuaipanToken {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, TokenDomain> byUser = new HashMap<String, TokenDomain>();
    private static final Map<String, String> ownerOfToken = new HashMap<String, String>();
    private static final String CONSUMER_TOKEN = hex();
    private static final String CONSUMER_SECRET = hex();

    private final String server;

    public KuaipanToken(String server) {
        this.server = server;
    }

    /** The user's current token, issued on first use. */
    public TokenDomain getToken(String uid) {
        synchronized (byUser) {
            TokenDomain current = byUser.get(uid);
            if (current == null) {
                current = issue(uid);
            }
            return copy(current);
        }
    }

    /** A new token and secret for the user owning userToken (the old token stops counting);
     * null for an unknown token. */
    public TokenDomain refreshToken(String userToken) {
        synchronized (byUser) {
            if (userToken == null || !ownerOfToken.containsKey(userToken)) {
                return null;
            }
            String uid = ownerOfToken.remove(userToken);
            return copy(issue(uid));
        }
    }

    private static TokenDomain issue(String uid) {
        TokenDomain t = new TokenDomain();
        t.token = hex();
        t.token_secret = hex();
        t.consumer_token = CONSUMER_TOKEN;
        t.consumer_secret = CONSUMER_SECRET;
        byUser.put(uid, t);
        ownerOfToken.put(t.token, uid);
        return t;
    }

    private static TokenDomain copy(TokenDomain t) {
        TokenDomain c = new TokenDomain();
        c.token = t.token;
        c.token_secret = t.token_secret;
        c.consumer_token = t.consumer_token;
        c.consumer_secret = t.consumer_secret;
        return c;
    }

    private static String hex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
