/*
 * Logs in two accounts, then checks that a logout drops the login and its tokens but keeps both
 * accounts cached and not current, that account_remove drops one account by its open id, and that
 * account_changed resets backToMenu.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.hasLogin;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elraro.user.info.AccountInfoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Logout falls back to the MAC-built session, remove drops a cached account, account_changed clears backToMenu. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    @Test
    public void logoutRemoveAndAccountChanged() {
        Client c = AccountLoginTest.start();
        String id1 = c.login("13200000001", "pw1").parseMsg().get("open_id");
        c.login("13200000002", "pw2");

        // Logout answers nothing synchronously, then broadcasts account_changed with no body.
        assertNull(c.send(P + "account_logout", (byte[]) null));
        assertNull(c.await(P + "account_changed").body);
        assertFalse(hasLogin(c));
        // With no login, the session falls back to a hex part joined to the MAC that Client sets,
        // with its spaces removed.
        assertTrue(text(c, "get_session", null).matches("[0-9a-f]+:001122aabbcc"));
        assertNull(c.send(P + "account_get_info", (byte[]) null));
        assertNull(text(c, "account_get_token", "ACCESS"));
        List<JSONObject> list = JSON.parseArray(text(c, "account_get_info_list", null), JSONObject.class);
        assertEquals(2, list.size());
        // Both accounts stay cached, and each carries the text "false" as its current flag.
        assertEquals("false", list.get(0).getString("current"));
        assertEquals("false", list.get(1).getString("current"));

        assertNull(c.send(P + "account_remove", id1.getBytes()));
        list = JSON.parseArray(text(c, "account_get_info_list", null), JSONObject.class);
        assertEquals(1, list.size());
        assertEquals("13200000002", list.get(0).getString("mobile"));

        // It is set directly here so the test can see account_changed clear it.
        AccountInfoImpl.getInstance().backToMenu = true; // as left by a collect while logged out
        assertNull(c.send(P + "account_changed", (byte[]) null));
        assertEquals("false", text(c, "account_get_last_data", "backToMenu"));
    }
}
