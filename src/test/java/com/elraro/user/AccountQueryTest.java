/*
 * Logs in two accounts, binds a QQ identity to the first on the passport replacement, then
 * switches back to the first by its open id. It then checks each account query: the cached list
 * with its current flags, the three tokens, account_get_info with the merged external info,
 * user_info, and the account_get_last_data keys.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.hasLogin;
import static com.elraro.user.AccountLoginTest.reply;
import static com.elraro.user.AccountLoginTest.request;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elraro.user.data.UserInfo;
import com.elraro.user.request.utils.HttpUtilSimple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The account queries with two accounts cached, the first current and bound to a QQ identity. */
@RunWith(RobolectricTestRunner.class)
public class AccountQueryTest {

    @Test
    public void queriesAnswerTheCurrentAccount() {
        Client c = AccountLoginTest.start();
        assertFalse(hasLogin(c));
        String id1 = c.login("13500000001", "pw1").parseMsg().get("open_id");
        // the server binds a QQ identity to the first account, as the third-party bind would
        c.passport.externalIdentity("qq-token", "qq-1", "qq nick");
        Map<String, String> bind = new HashMap<String, String>();
        bind.put("flag", "qq");
        bind.put("access_token", text(c, "account_get_token", "ACCESS"));
        bind.put("external_access_token", "qq-token");
        // The bind is posted straight to the server with the first account's ACCESS token, read
        // while that account is still current.
        assertEquals(200, HttpUtilSimple.post(c.passport.url() + "/skyapi/user/bind-account", bind).httpStatus); // a valid ACCESS
        // Logging in the second account makes it current, so only the login by open id makes the
        // first current again.
        c.login("13500000002", "pw2");
        request(c, "account_login_by_openid", id1.getBytes(), "account_login");
        assertTrue(hasLogin(c));

        List<JSONObject> list = JSON.parseArray(text(c, "account_get_info_list", null), JSONObject.class);
        assertEquals(2, list.size());
        // current must read "true" for the first account and "false" for the other.
        for (JSONObject a : list) {
            assertEquals(String.valueOf(id1.equals(a.getString("open_id"))), a.getString("current"));
        }

        String access = text(c, "account_get_token", "ACCESS"), refresh = text(c, "account_get_token", "REFRESH");
        String session = text(c, "account_get_token", "SESSION");
        // REFRESH is 32 lowercase hex characters and differs from both ACCESS and SESSION.
        assertTrue(refresh.matches("[0-9a-f]{32}"));
        assertNotEquals(access, refresh);
        assertNotEquals(session, refresh);
        assertEquals(text(c, "get_session", null), session);

        // account_get_info answers a serialized map of strings, in which external_info is JSON
        // array text.
        Map<String, String> info = Client.object(c.send(P + "account_get_info", (byte[]) null));
        assertEquals(id1, info.get("open_id"));
        assertEquals("13500000001", info.get("mobile"));
        JSONObject qq = JSON.parseArray(info.get("external_info")).getJSONObject(0);
        assertEquals("qq-1", qq.getString("external_id"));
        assertEquals(false, qq.get("login")); // merged from the (not logged in) QQ account

        // user_info maps the same account into a UserInfo, whose session is the SESSION token.
        UserInfo user = Client.object(c.send(P + "user_info", (byte[]) null));
        assertEquals(id1, user.userId);
        assertEquals("13500000001", user.telephoneNo);
        assertEquals("nick13500000001", user.userNickName);
        assertEquals("USER_ICON_MALE", user.userIcon);
        assertEquals(session, user.session);

        // last data after a login by open id: the account's mobile, resetMsg true
        assertEquals("13500000001", text(c, "account_get_last_data", null));
        assertEquals("13500000001", text(c, "account_get_last_data", "mobileByOpenId"));
        // resetMsg reads true after the login by open id, while backToMenu stays false.
        assertEquals("true", text(c, "account_get_last_data", "resetMsg"));
        assertEquals("false", text(c, "account_get_last_data", "backToMenu"));
        // Asking for a captcha for another number makes that number the last mobile.
        c.send(P + "account_get_captcha", "13500000003".getBytes());
        reply(c, "account_get_captcha");
        assertEquals("13500000003", text(c, "account_get_last_data", "mobile"));
    }
}
