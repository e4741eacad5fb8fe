/*
 * Tests one logged-in account's address book end to end: the steps add, update, set the default
 * and delete addresses, and after each change read the cached list back with GET_ADDRESSES. The
 * helpers share the client field. call sends a command and waits for its answer object, list reads
 * the cache, and names renders the cache as "[A*, B]". count and last read
 * client.passport.requests, the log of requests the passport replacement received. listFetched
 * waits for a given number of list requests and then for the client to go idle. The steps must run
 * in this order, because each expected list depends on every change made before it.
 */
package com.elraro.user.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.Client;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.address.SkyAddressData;
import com.elraro.user.api.address.SkyAddressList;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address book of a logged-in account, through the bus, kept by the passport replacement. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    private Client client;

    @Test
    public void addUpdateSetDefaultDeleteAndRefuseNoCountry() throws Exception {
        client = new Client(true, false);
        Client.awaitStartOver();                          // the start found no network: no auto-login
        // The flag is raised only after the start has finished, so the start stays offline while
        // login can reach the network; the stub's isConnect returns this flag.
        NetApiForCommon.connected = true;
        assertEquals(200, client.login("13900000015", "pw15").httpStatus);
        listFetched(1);                                   // the address book loaded at login
        assertEquals(0, list().count);

        assertEquals(200, call("ADD_ADDRESS", address("A", 1, "9:00-18:00")).httpStatus);
        SkyAddressList l = list();
        assertEquals(1, l.count);
        assertEquals(1, l.list.get(0).isDefault);
        assertEquals("9:00-18:00", l.list.get(0).bestTime);  // best_time reaches the server
        // two callers at once: each request runs and its answer goes to its own caller
        client.send("ADD_ADDRESS", address("B", 1, "any"));
        // A second caller sends on the bus with a null sender, so the body is serialized by hand
        // instead of through client.send.
        SkyApplication.getApplication().sendCommand(null, new SkyCmdURI(
                "elraro://com.elraro.user/com.elraro.user.UserService?cmd=ADD_ADDRESS"), SkyObjectByteSerialzie.toBytes(address("C", 1, "evening")));
        // The client sees three ADD_ADDRESS messages: the second caller's request, then an answer
        // targeted at the client, then one targeted at "unknown/unknown", so neither answer is
        // lost or swapped.
        assertEquals("unknown/unknown", client.await("ADD_ADDRESS").from); // the second caller's request
        assertEquals(Client.NAME, client.await("ADD_ADDRESS").target);
        assertEquals("unknown/unknown", client.await("ADD_ADDRESS").target);
        l = list();
        assertEquals("[A*, B, C]", names(l));
        long a = l.list.get(0).addressId, b = l.list.get(1).addressId, c = l.list.get(2).addressId;
        // Each new address gets a larger id than the one added before it.
        assertTrue(a > 0 && b > a && c > b);

        // The cached B entry is edited and sent back whole, so it keeps its addressId.
        SkyAddressData upd = l.list.get(1);
        upd.consignee = "B2";
        upd.bestTime = "weekend";
        assertEquals(200, call("UPDATE_ADDRESS", upd).httpStatus);
        // Without this wait, list() could read the cache before the background refresh lands, and
        // it would still show B.
        listFetched(5);                                   // the update refreshes the list in the background
        l = list();
        assertEquals("[A*, B2, C]", names(l));
        assertEquals("weekend", l.list.get(1).bestTime);

        // The body is C's id, and the new default is listed first: [C*, A, B2].
        assertEquals(200, call("SET_DEFAULT_ADDRESS", c).httpStatus);
        assertEquals("[C*, A, B2]", names(list()));
        client.send("DELETE_ADDRESS", new byte[0]);               // no id: no answer, not the last one
        // The delete without an id yields status 0 instead of 200.
        assertEquals(0, client.<HttpResult>awaitObject("DELETE_ADDRESS").httpStatus);

        assertEquals(200, call("DELETE_ADDRESS", c).httpStatus);
        l = list();
        assertEquals("[A*, B2]", names(l));               // the first left became the default
        // There are two default requests: the explicit one for C, and one made when deleting C
        // left A as the default.
        assertEquals(2, count("POST /api/user/address-default"));
        // The "[,}]" after the id keeps a longer id from matching: with a = 12, "address_id=123"
        // would not match.
        assertTrue(last().matches("POST /api/user/address-default .*address_id=" + a + "[,}].*"));

        HttpResult refused = call("ADD_ADDRESS", address("D", 0, "never"));
        assertEquals(0, refused.httpStatus);
        assertEquals("[A*, B2]", names(list()));
        assertEquals(3, count("POST /api/user/address-add"));
    }

    /**
     * Only consignee, country and bestTime vary; the street comes from the consignee, so "A" gives
     * "Road A".
     */
    private static SkyAddressData address(String consignee, int country, String bestTime) {
        SkyAddressData d = new SkyAddressData();
        d.consignee = consignee;
        d.country = country;
        d.province = 2;
        d.city = 3;
        d.address = "Road " + consignee;
        d.mobile = "13800138000";
        d.bestTime = bestTime;
        return d;
    }

    /**
     * Sends the command and then blocks until the answer object for that same command name
     * arrives.
     */
    private HttpResult call(String cmd, Object body) {
        client.send(cmd, body);
        return client.awaitObject(cmd);
    }

    /**
     * Uses the reply that send returns directly, unlike call, which waits for a later answer.
     */
    private SkyAddressList list() {
        return Client.object(client.send("GET_ADDRESSES", (byte[]) null));
    }

    /** "[A*, B]": consignees in the cache's order, * for the default. */
    private static String names(SkyAddressList l) {
        StringBuilder sb = new StringBuilder();
        for (SkyAddressData d : l.list) {
            sb.append(sb.length() == 0 ? "" : ", ").append(d.consignee).append(d.isDefault == 1 ? "*" : "");
        }
        // Also checks that count agrees with the number of entries actually listed.
        assertEquals(l.list.size(), l.count);
        return "[" + sb + "]";
    }

    /** Waits until the passport has answered n address-list requests, and the cache has taken the last one. */
    private void listFetched(int n) {
        // The loop ends on either the count or the 30 s cap. The assertEquals after it catches
        // both a timeout and more requests than n.
        long end = System.currentTimeMillis() + 30000;
        while (count("GET /api/user/address-list") < n && System.currentTimeMillis() < end) {
            Client.sleep(20);
        }
        assertEquals(n, count("GET /api/user/address-list"));
        // The passport answering is not enough: the cache takes the list only once the client has
        // finished handling the answer.
        Client.awaitIdle();
    }

    private String last() {
        return client.passport.requests.get(client.passport.requests.size() - 1);
    }

    private int count(String prefix) {
        int n = 0;
        // Iterates under the log's own lock, so a request logged meanwhile by another thread
        // holding that lock cannot break the loop.
        synchronized (client.passport.requests) {
            for (String r : client.passport.requests) {
                n += r.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }
}
