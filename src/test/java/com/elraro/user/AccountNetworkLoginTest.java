/*
 * Seeds the preferences with a current account and its serialized credentials, as a previous run
 * would leave them. It then starts the service offline and checks that a CONNECT_WAN state change
 * logs that account in against the passport replacement.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.hasLogin;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elraro.net.api.NetApiForCommon;
import com.elraro.net.command.TCNetworkBroadcast;
import com.elraro.net.define.NetworkDefs;
import com.elraro.user.manager.LoginInfomation;
import com.elraro.user.util.ShareParam;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import passport.PassportServer;

/** Started offline with an account cached by an earlier run, CONNECT_WAN logs it in from the cache. */
@RunWith(RobolectricTestRunner.class)
public class AccountNetworkLoginTest {

    @Test
    public void connectWanLogsInFromCache() {
        PassportServer passport = PassportServer.start();
        System.setProperty("CURRENT_PASSPORT_SERVER", passport.url());
        // addAccount returns the open id the server assigned, and the cached records must carry
        // that id to match.
        String id = passport.addAccount(null, "13100000001", "pw", "cached");
        // what an earlier run left: the current account and its encrypted credentials
        Context ctx = RuntimeEnvironment.getApplication();
        ShareParam.setString(ctx, "cur_account", "{\"open_id\":\"" + id + "\"}");
        ShareParam.setString(ctx, "login_info", SkyJSONUtil.getInstance().compile(
                Collections.singletonList(new LoginInfomation(id, "13100000001", "pw").serialize())));

        // The Client is not asked for a passport, because this test started its own and set the
        // property first; the network is down, so the start leaves the account logged out.
        Client c = new Client(false, false);
        Client.awaitStartOver();
        assertFalse(hasLogin(c));
        NetApiForCommon.connected = true;
        c.send(TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED.toString(), NetworkDefs.NetworkState.CONNECT_WAN);
        // the reachability probe retries for about 30 s before the login
        assertTrue(new String(c.await(P + "account_changed").body).contains(id));
        assertTrue(hasLogin(c));
        // Once logged in, get_session answers the server's SESSION token rather than the session
        // built from the MAC.
        assertEquals(text(c, "account_get_token", "SESSION"), text(c, "get_session", null));
        // The login was sent with the cached mobile as the mobile_email parameter.
        assertTrue(passport.requests.toString().contains("mobile_email=13100000001"));
    }
}
