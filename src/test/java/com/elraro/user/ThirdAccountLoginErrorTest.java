/*
 * Tests two failed third-party logins. In the first, the passport does not know the stored token
 * ext-1. The login fails with a toast, the saved token is dropped, and reset-cache records
 * login_failed with auto=false. Once the identity is registered, the same login succeeds. When the
 * account is stored again as expired, the next login first tries a token refresh. That refresh
 * fails with its own toast and is followed by a fresh Login that succeeds.
 */
package com.elraro.user;

import static com.elraro.user.ThirdAccountTest.nextUi;
import static com.elraro.user.ThirdAccountTest.store;
import static com.elraro.user.ThirdAccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elraro.user.util.ShareParam;
import com.obbetia.framework.skysdk.ipc.SkyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A token the server refuses fails the login and is dropped; a refresh the SDK refuses opens its login page again. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountLoginErrorTest {

    @Test
    public void refusedLoginAndRefusedRefresh() {
        Client client = ThirdAccountTest.start();
        store("qq-1", "ext-1", "QQNick", "0");
        client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null);
        nextUi("Loading", "Login");
        nextUi("Finish", null);
        assertEquals(Client.string(R.string.USER_ACCOUNT_LOGIN_FAILED), toast());
        assertNull(ShareParam.getString(SkyContext.context, "third_access_token", null));
        assertTrue(ShareParam.getString(SkyContext.context, "reset-cache", null).startsWith("login_failed-|-auto=false-|-"));

        // Now the passport knows ext-1, so the same stored account logs in.
        client.passport.externalIdentity("ext-1", "qq-1", "QQNick");
        client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null);
        nextUi("Loading", "Login");
        client.await("com.elraro.user.account_changed");
        nextUi("Finish", null);

        store("qq-1", "ext-1", "QQNick", "1");                          // now expired
        client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null);
        // An expired stored account ("1") makes the login start with a token refresh rather than a
        // plain login.
        nextUi("Loading", "AuthToken");
        nextUi("Finish", null);
        assertTrue(Client.toasted(R.string.ACCOUNT_AUTH_TOKEN_FAILED));
        // After the refused refresh, the login is run again and succeeds.
        nextUi("Loading", "Login");
        nextUi("Finish", null);
        assertEquals(Client.string(R.string.USER_ACCOUNT_LOGIN_SUCCESS), toast());
    }
}
