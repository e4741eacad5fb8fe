/*
 * Checks get_session before and after a login. Before, it answers a hex part joined to the MAC
 * 001122aabbcc that Client sets; after, it answers a 32-character hex session equal to the SESSION
 * token.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** get_session answers the MAC-built session, and the server's session once logged in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    @Test
    public void sessionFromMacThenFromLogin() {
        Client c = AccountLoginTest.start();
        assertTrue(text(c, "get_session", null).matches("[0-9a-f]+:001122aabbcc"));
        c.login("13600000001", "pw");
        String session = text(c, "get_session", null);
        // The session itself is the failure message, so an unexpected value shows up in the
        // report.
        assertTrue(session, session.matches("[0-9a-f]{32}"));
        assertEquals(text(c, "account_get_token", "SESSION"), session);
    }
}
