/*
 * Tests the third-party login and holds the helpers that the other third-account tests import
 * statically. start builds a Client with the passport, waits for start-over and marks the network
 * up. store writes an SDK account row. nextUi hands out, in start order, the screen intents the
 * service starts and checks their screen and type. screen builds a UserFloatActivity from such an
 * intent, and texts and click walk its visible text views. The test logs in with nothing stored,
 * then with a stored token and VIP info, and then refreshes the token.
 */
package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.ui.UserFloatActivity;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.tencent.ktcp.vipsdk.AccountBaseInfo;
import com.tencent.ktcp.vipsdk.AccountDBHelper;
import com.tencent.ktcp.vipsdk.AccountVipInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The third-party account logs in (nothing stored, stored), its fields join the account info, a saved token is refreshed. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountTest {

    @Test
    public void logsInThroughExternalTokenAndRefreshes() {
        Client client = start();
        // With no SDK account stored, the reply is null, no screen is started and nothing is
        // logged in.
        assertNull(client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null));   // nothing stored: the login page fails
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(Client.<Boolean>object(client.send("com.elraro.user.account_has_login", (byte[]) null)));

        store("qq-1", "ext-1", "QQNick", "0");
        // The VIP flag is saved before the login so that it appears as isVip 1 in external_info.
        AccountVipInfo vip = new AccountVipInfo();
        vip.isVip = 1;
        AccountDBHelper.getInstance(SkyContext.context).saveAccountVipInfo(vip);
        client.passport.externalIdentity("ext-1", "qq-1", "QQNick");
        client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null);
        // The controller is kept so that the later Finish intent reaches this same open screen.
        ActivityController<UserFloatActivity> loading = Robolectric.buildActivity(UserFloatActivity.class,
                nextUi("Loading", "Login")).setup();
        assertEquals(Client.string(R.string.ACCOUNT_LOADING_LOGIN), texts(loading.get()));
        client.await("com.elraro.user.account_changed");
        // Finish is delivered through newIntent to the screen already open, which then finishes.
        loading.newIntent(nextUi("Finish", null));                        // the open screen is closed
        assertTrue(loading.get().isFinishing());
        assertTrue(Client.toasted(R.string.USER_ACCOUNT_LOGIN_SUCCESS));
        Map<String, String> info = info(client);
        JSONObject ext = JSON.parseArray(info.get("external_info")).getJSONObject(0);
        // The external fields are joined in a fixed order: flag, id, login, nick, isVip.
        assertEquals("qq|qq-1|true|QQNick|1", ext.get("external_flag") + "|" + ext.get("external_id") + "|"
                + ext.get("login") + "|" + ext.get("nick") + "|" + ext.get("isVip"));

        // A second login while the stored account is logged in refreshes its token, and the
        // open_id stays the same.
        client.send("THIRD_ACCOUNT_LOGIN", (byte[]) null);                // the saved token is refreshed
        assertEquals(Client.string(R.string.ACCOUNT_LOADING_AUTH_TOKEN), texts(screen(nextUi("Loading", "AuthToken"))));
        assertTrue(screen(nextUi("Finish", null)).isFinishing());
        assertTrue(Client.toasted(R.string.ACCOUNT_AUTH_TOKEN_SUCCESS));
        assertEquals(info.get("open_id"), info(client).get("open_id"));
    }

    /** Creates the service with the passport, waits for its start to end, then brings the network up. */
    static Client start() {
        Client client = new Client(true, false);
        Client.awaitStartOver();
        NetApiForCommon.connected = true;
        return client;
    }

    /** The text of the latest toast. */
    static String toast() {
        // Toasts are posted to the main looper, so it is run first or the latest toast would be
        // stale.
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static Map<String, String> info(Client client) {
        // The reply deserializes to a map of info keys such as open_id and external_info.
        return Client.object(client.send("com.elraro.user.account_get_info", (byte[]) null));
    }

    /** Stores an account as the SDK's login page would. */
    static void store(String openId, String token, String nick, String expired) {
        AccountBaseInfo a = new AccountBaseInfo();
        a.openId = openId;
        a.accessToken = token;
        a.nick = nick;
        // isExpired is the string "0" or "1"; the tests pass "1" to force a token refresh.
        a.isExpired = expired;
        a.timestamp = System.currentTimeMillis();
        assertTrue(AccountDBHelper.getInstance(SkyContext.context).saveAccount(a));
    }

    /**
     * Intents already taken from the shadow but not yet handed out, oldest first.
     */
    private static final LinkedList<Intent> started = new LinkedList<Intent>();

    /** The next screen intent the service starts, in order (waits up to 60 s), checked for its screen and type. */
    static Intent nextUi(String uiType, String type) {
        // Polls up to 3000 rounds with 20 ms sleeps (about 60 s) and stops as soon as one intent
        // is queued.
        for (int n = 0; started.isEmpty() && n < 3000; n++) {
            ShadowLooper.idleMainLooper();
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Example: the service starts A then B, and the shadow returns B then A; addFirst
                // gives [A, B], so A is handed out first.
                started.addFirst(i);   // the shadow hands out the latest first
            }
            Client.sleep(20);
        }
        // If nothing arrives within the limit, removeFirst throws NoSuchElementException and the
        // test fails.
        Intent i = started.removeFirst();
        assertEquals(UserFloatActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(uiType, i.getStringExtra("UserFloatUIType"));
        // The extra checked depends on the screen: UserLoadingType for Loading, otherwise
        // UserConfirmType; for Finish the expected type is null.
        assertEquals(type, i.getStringExtra("Loading".equals(uiType) ? "UserLoadingType" : "UserConfirmType"));
        return i;
    }

    static UserFloatActivity screen(Intent intent) {
        // setup runs create, start and resume, so the views exist when texts or click read them.
        return Robolectric.buildActivity(UserFloatActivity.class, intent).setup().get();
    }

    /** The texts a screen shows (tips, then buttons), joined by "|". */
    static String texts(UserFloatActivity a) {
        StringBuilder out = new StringBuilder();
        for (TextView v : views(a.getWindow().getDecorView(), new ArrayList<TextView>())) {
            // An empty visible view still adds a separator, so tips, an empty view and two buttons
            // give "tips||OK|Cancel".
            out.append(out.length() == 0 ? "" : "|").append(v.getText());
        }
        return out.toString();
    }

    static void click(UserFloatActivity a, int textId) {
        for (TextView v : views(a.getWindow().getDecorView(), new ArrayList<TextView>())) {
            // Only a Button whose text equals the resolved string counts, and only the first match
            // is clicked.
            if (v instanceof Button && v.getText().toString().equals(Client.string(textId))) {
                v.performClick();
                return;
            }
        }
        fail("no button " + Client.string(textId));
    }

    private static List<TextView> views(View v, List<TextView> out) {
        // Visibility is checked on each view alone, and the walk also descends into hidden groups.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add((TextView) v);
        }
        // The walk is depth-first and visits each view before its children, so texts come out in
        // layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
