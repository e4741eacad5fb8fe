package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.elraro.user.manager.TokenManager;
import com.obbetia.webSDK.webservice.user.KuaipanToken;
import com.obbetia.webSDK.webservice.user.TokenDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The customer token is fetched for the current user (the admin id when no one is logged in), kept, refreshed and broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTokenTest {
    private static final String ACTION = "com.obbetia.customer_token.created";

    @Test
    public void customerTokenIsBroadcastAndRefreshed() {
        new Client(false, false);
        // no one is logged in: the token is the admin id's
        String uid = UserConstants.adminId;
        KuaipanToken service = new KuaipanToken(null);
        final List<Intent> received = new ArrayList<Intent>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(ACTION));

        TokenManager.getInstance().getCustomerToken();
        Map<String, Object> first = awaitToken(1);
        assertEquals(composed(service.getToken(uid)), first);
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty()); // only an app holding the permission receives it

        // a second call broadcasts the kept token without asking again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.elraro.user.permission.CUSTOMER_TOKEN");
        TokenManager.getInstance().getCustomerToken();
        assertEquals(first, awaitToken(2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());

        // a refresh broadcasts the user's new token with the same consumer pair
        TokenManager.getInstance().refreshCustomerToken((String) first.get("user_token"));
        Map<String, Object> refreshed = awaitToken(3);
        assertEquals(composed(service.getToken(uid)), refreshed);
        assertFalse(first.get("user_token").equals(refreshed.get("user_token")));
        assertEquals(first.get("consumer_secret"), refreshed.get("consumer_secret"));
    }

    private static Map<String, Object> composed(TokenDomain t) {
        return JSON.parseObject("{\"user_token\":\"" + t.token + "\",\"user_secret\":\"" + t.token_secret
                + "\",\"consumer_token\":\"" + t.consumer_token + "\",\"consumer_secret\":\"" + t.consumer_secret + "\"}");
    }

    /** The count-th token broadcast, once the thread that sent it has ended (a call while it
     * runs is ignored). */
    private static Map<String, Object> awaitToken(int count) {
        long end = System.currentTimeMillis() + 30000;
        List<Intent> sent;
        while ((sent = Client.broadcasts(ACTION)).size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no customer token broadcast");
            }
            Client.sleep(20);
        }
        Client.awaitIdle();
        return JSON.parseObject(sent.get(count - 1).getStringExtra("customerToken"));
    }
}
