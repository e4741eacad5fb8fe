package com.elraro.user;

import static com.elraro.user.ThirdAccountTest.click;
import static com.elraro.user.ThirdAccountTest.info;
import static com.elraro.user.ThirdAccountTest.nextUi;
import static com.elraro.user.ThirdAccountTest.screen;
import static com.elraro.user.ThirdAccountTest.store;
import static com.elraro.user.ThirdAccountTest.texts;
import static com.elraro.user.ThirdAccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.ui.UserFloatActivity;
import com.elraro.user.util.ShareParam;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.tencent.ktcp.vipsdk.AccountDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Refused binds. 20566 and 20562 open their confirm screens (cancel drops the third-party login, log in switches
 * to the identity's account); no network or another refusal fails the bind. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountBindErrorTest {

    @Test
    public void refusedBindsAskAndFollowTheAnswer() throws Exception {
        Client client = ThirdAccountTest.start();
        client.passport.externalIdentity("ext-x", "qq-x", "NickX");
        client.passport.externalIdentity("ext-y", "qq-y", "NickY");
        client.passport.externalIdentity("ext-z", "qq-z", "NickZ");
        // another TV logged in with x, which made an account bound to x
        assertEquals(200, post(client, "/skyapi/user/login/external-token", "flag=qq&external_access_token=ext-x"));

        // 20566: x is bound to another account
        client.login("13900000002", "pw-2");
        String b = info(client).get("open_id");
        store("qq-x", "ext-x", "NickX", "0");
        UserFloatActivity confirm = refusedBind(client, "HasBind");
        assertEquals(String.format(Client.string(R.string.ACCOUNT_LOGIN_TIPS), "NickX") + "||" + Client.string(
                R.string.ACCOUNT_LOGIN_BUTTON1) + "|" + Client.string(R.string.ACCOUNT_LOGIN_BUTTON2), texts(confirm));
        click(confirm, R.string.ACCOUNT_LOGIN_BUTTON2);
        assertCancelled(client, confirm, b, "user_cancel-|-HasBind-|-");
        click(refusedBind(client, "HasBind"), R.string.ACCOUNT_LOGIN_BUTTON1);
        assertLoggedInAs(client, "qq-x");

        // no network: the bind fails and the third-party login is dropped
        client.send("com.elraro.user.account_logout", (byte[]) null);
        client.login("13900000003", "pw-3");
        String c = info(client).get("open_id");
        store("qq-z", "ext-z", "NickZ", "0");
        NetApiForCommon.connected = false;
        client.send("THIRD_ACCOUNT_BIND", (byte[]) null);
        nextUi("Loading", "Bind");
        nextUi("Finish", null);
        NetApiForCommon.connected = true;
        assertEquals(Client.string(R.string.ACCOUNT_BIND_FAILED), toast());
        assertCancelled(client, null, c, "bind_failed-|-");

        // 20562: meanwhile this account was bound to y on another TV
        String token = new String(client.send("com.elraro.user.account_get_token", "ACCESS".getBytes()));
        assertEquals(200, post(client, "/skyapi/user/bind-account", "flag=qq&external_access_token=ext-y&access_token=" + token));
        confirm = refusedBind(client, "Inconsistent");
        assertEquals("NickZ differs from the account bound here. Log in with NickZ?", texts(confirm).split("\\|")[0]);
        click(confirm, R.string.ACCOUNT_LOGIN_BUTTON2);
        assertCancelled(client, confirm, c, "user_cancel-|-Inconsistent-|-");
        click(refusedBind(client, "Inconsistent"), R.string.ACCOUNT_LOGIN_BUTTON1);
        assertLoggedInAs(client, "qq-z");

        // another 400 (a token the server does not know): the bind fails and the SDK account is logged out
        client.send("com.elraro.user.account_logout", (byte[]) null);
        client.login("13900000004", "pw-4");
        store("qq-u", "ext-unknown", "NickU", "0");
        client.send("THIRD_ACCOUNT_BIND", (byte[]) null);
        nextUi("Loading", "Bind");
        nextUi("Finish", null);
        assertEquals(Client.string(R.string.ACCOUNT_BIND_FAILED), toast());
        assertNull(AccountDBHelper.getInstance(SkyContext.context).getAccountInfo());
    }

    private static UserFloatActivity refusedBind(Client client, String confirmType) {
        client.send("THIRD_ACCOUNT_BIND", (byte[]) null);
        nextUi("Loading", "Bind");
        return screen(nextUi("Confirm", confirmType));
    }

    /** The screen is closed, the saved third-party token dropped with its reason, and the account is unchanged. */
    private static void assertCancelled(Client client, UserFloatActivity confirm, String openId, String reason) {
        assertTrue(confirm == null || confirm.isFinishing());
        assertNull(ShareParam.getString(SkyContext.context, "third_access_token", null));
        assertTrue(ShareParam.getString(SkyContext.context, "reset-cache", null).startsWith(reason));
        assertEquals(openId, info(client).get("open_id"));
        assertFalse(info(client).containsKey("external_info"));
    }

    private static void assertLoggedInAs(Client client, String externalId) {
        nextUi("Loading", "Login");
        client.await("com.elraro.user.account_changed");
        nextUi("Finish", null);
        assertEquals(Client.string(R.string.USER_ACCOUNT_LOGIN_SUCCESS), toast());
        assertEquals(externalId, JSON.parseArray(info(client).get("external_info")).getJSONObject(0).get("external_id"));
    }

    /** A request another device makes to the passport server; returns the HTTP status. */
    private static int post(Client client, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(client.passport.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }
}
