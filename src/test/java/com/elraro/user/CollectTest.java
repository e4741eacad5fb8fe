/*
 * Runs the collect commands of the user service through a Client and checks each reply, the
 * toasts, the broadcasts and the records held by the collection service. One test walks through
 * the states in order, and every step builds on what the previous ones left in the cache and on
 * the server: refused while logged out, local DTV items, toggling after login, paging with a
 * server refresh, delete, clear by type, and the refresh of a full first page. The small helpers
 * pack each command's body and decode the reply with Client.object. toast resets ShadowToast, so
 * each check sees only the toasts shown since the last one.
 */
package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberInfoList;
import com.elraro.user.data.MemberParams;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.Collection.CollectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Collections. Not logged in the login is asked for; DTV items stay local; logged in,
 * collect is a toggle on the collection service. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private Client client;

    @Test
    public void collectToggleQueriesDeleteClearAndPages() {
        client = new Client(true, false);
        Client.awaitStartOver();
        Client.awaitIdle();
        // The later collection-service steps run with this network flag up.
        com.elraro.net.api.NetApiForCommon.connected = true;

        // not logged in: refused, the login is asked for
        assertFalse(collect(item("movie", "12", null)));
        assertTrue(toast(R.string.ACCOUNT_UNLOGIN));
        // getNextStartedActivity takes the next started intent off the queue. The refusal opened
        // the account settings activity.
        Intent manager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.elraro.setting.activity.AccountPaymentSetting", manager.getComponent().getClassName());
        // The refused collect left the value read under "backToMenu" as "true".
        assertEquals("true", new String(client.send("com.elraro.user.account_get_last_data", "backToMenu".getBytes())));

        // an item that may not be collected
        MemberInfo no = item("movie", "12", null);
        // Marking the item not collectable gives a different toast than the logged-out refusal.
        no.extra.put("collect", "false");
        assertFalse(collect(no));
        assertTrue(toast(R.string.USER_COLLECT_UNSUPPORT));
        // A null here means the unsupported item started no login activity, and the earlier intent
        // was already taken.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a DTV item is kept locally without login; its type is its provider, which clears it
        MemberInfo dtv = item("LIVE_DTV", "7", null);
        // The local key becomes id, then the source with "@" turned into "/": "7" and "src@ch"
        // give "7/src/ch".
        dtv.extra.put("source", "src@ch");
        assertTrue(collect(dtv));
        assertTrue(toast(R.string.USER_COLLECT_SUCCESS));
        // A local collect broadcasts refresh_collect to Client.NAME with a true body.
        SkyApplication.Sent local = client.await("com.elraro.user.refresh_collect");
        assertEquals(Client.NAME, local.target);
        assertTrue(Client.<Boolean>object(local.body));
        assertTrue(isCollect("7/src/ch"));
        assertFalse(isCollect("7")); // a bare id matches only "id/x" keys
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.clear_collects", "LIVE_DTV".getBytes())));
        assertFalse(isCollect("7/src/ch"));

        // logged in: collect adds on the collection service
        assertEquals(200, client.login("13800000001", "pw123456").httpStatus);
        Client.awaitIdle();
        String uid = UserConstants.uid;
        // With url_type "tv", id "12" gives the server rsPath "12/tv".
        MemberInfo a = item("movie", "12", "elraro");
        collect(a);
        assertEquals(Client.NAME, client.await("com.elraro.user.refresh_collect").target);
        assertTrue(toast(R.string.USER_COLLECT_SUCCESS));
        assertEquals(list("12/tv"), server(uid));
        assertTrue(isCollect("12/tv"));
        // A bare id matches its "id/x" key, but neither a shorter prefix ("1") nor a longer path
        // ("12/tv/3").
        assertTrue(isCollect("12"));
        assertFalse(isCollect("13"));
        assertFalse(isCollect("1"));
        assertFalse(isCollect("12/tv/3"));
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.is_collect_new", a)));
        assertFalse(Client.<Boolean>object(client.send("com.elraro.user.is_collect_new", item("movie", "13", "elraro"))));

        // collect again removes it
        collect(a);
        client.await("com.elraro.user.refresh_collect");
        assertTrue(toast(R.string.USER_UNCOLLECT_SUCCESS));
        assertEquals(list(), server(uid));
        assertFalse(isCollect("12/tv"));
        assertFalse(isCollect("12"));

        // pages; page 0 also refreshes from the server (here it holds one more, collected elsewhere)
        for (MemberInfo i : new MemberInfo[] { item("movie", "20", "elraro"), a, item("music", "40", "elraro"),
                item("movie", "30", "elraro") }) {
            collect(i);
            client.await("com.elraro.user.refresh_collect");
        }
        // This record is added on the service directly, so the client's cache does not hold it
        // until a refresh.
        CollectionDomain other = new CollectionDomain();
        other.setRsPath("50/tv");
        other.setType("VIDEO");
        other.setProvider("elraro");
        new CollectionService("").addCollection(uid, other);
        // The cache answers first: 3 VIDEO items, and page 0 of size 2 gives the two newest.
        MemberInfoList page = page("VIDEO", 0, 2);
        assertEquals(3, page.total);
        assertEquals(list("30/tv", "12/tv"), paths(page.curPage));
        // The page-0 request then fetched from the server and broadcast the refreshed page: 4 in
        // total, with 50 first.
        SkyApplication.Sent fresh = client.await("com.elraro.user.refresh_collect_page");
        assertEquals(Client.NAME, fresh.target);
        page = Client.object(fresh.body);
        assertEquals(4, page.total);
        assertEquals(list("50/tv", "30/tv"), paths(page.curPage));
        // Page 1 now comes from the refreshed cache.
        assertEquals(list("12/tv", "20/tv"), paths(page("VIDEO", 1, 2).curPage));

        // delete, clear by type
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.del_collect", "20/tv".getBytes())));
        client.await("com.elraro.user.refresh_collect");
        assertTrue(toast(R.string.USER_UNCOLLECT_SUCCESS));
        assertFalse(isCollect("20/tv"));
        // The music item "40/tv" is still on the server between the VIDEO ones.
        assertEquals(list("50/tv", "30/tv", "40/tv", "12/tv"), server(uid));

        // Clearing VIDEO removes 50, 30 and 12 and leaves only the music item.
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.clear_collects", "VIDEO".getBytes())));
        SkyApplication.Sent refresh = client.await("com.elraro.user.refresh_collect");
        assertEquals(Client.NAME, refresh.target);
        assertEquals("all", new String(refresh.body));
        assertTrue(toast(R.string.USER_CLEAR_COLLECT_SUCCESS));
        assertEquals(list("40/tv"), server(uid));
        assertFalse(isCollect("30/tv"));
        assertTrue(isCollect("40/tv"));
        // The music item shows up under AUDIO.
        assertEquals(list("40/tv"), paths(page("AUDIO", 0, 0).curPage)); // page 0 with size 0: all

        // a changed full first page from the server replaces only the cache's first page
        Client.awaitIdle(); // the last page's refresh is done
        // Fifty more VIDEO records go to the server directly, so it holds exactly 50 VIDEO
        // records.
        for (int i = 0; i < 50; i++) {
            other.setRsPath("s" + i + "/tv");
            new CollectionService("").addCollection(uid, other);
        }
        assertEquals(50, refreshedTotal());
        collect(item("movie", "99", "elraro"));
        client.await("com.elraro.user.refresh_collect");
        other.setRsPath("98/tv");
        new CollectionService("").addCollection(uid, other);
        // The server now holds 52 VIDEO records (s0 to s49, 99, 98). Its 50-record first page
        // replaces the cache's first 50, and the single cached record past them keeps the total at
        // 51.
        assertEquals(51, refreshedTotal()); // the oldest cached one, beyond the first page, stays
    }

    /** The total of the page that a page-0 request's server refresh sends. */
    private int refreshedTotal() {
        // Page 0 with size 50, so the refresh fetches a full first page.
        page("VIDEO", 0, 50);
        return Client.<MemberInfoList>object(client.await("com.elraro.user.refresh_collect_page").body).total;
    }

    private boolean collect(MemberInfo info) {
        return Client.<Boolean>object(client.send("com.elraro.user.collect", info));
    }

    private boolean isCollect(String path) {
        return Client.<Boolean>object(client.send("com.elraro.user.is_collect", path.getBytes()));
    }

    private MemberInfoList page(String type, int index, int size) {
        MemberParams p = new MemberParams();
        p.add("memberType", type);
        p.add("pageIndex", index);
        p.add("pageSize", size);
        // The parameters travel as MemberParams bytes, and the reply decodes to a MemberInfoList.
        return Client.object(client.send("com.elraro.user.get_collect", p.getBytes()));
    }

    /**
     * A null provider leaves content_providers empty, as in the logged-out steps.
     */
    private static MemberInfo item(String type, String id, String provider) {
        MemberInfo i = new MemberInfo();
        i.type = type;
        i.name = "name" + id;
        i.uri = "uri" + id;
        i.extra.put("id", id);
        i.extra.put("url_type", "tv");
        i.extra.put("content_providers", provider);
        return i;
    }

    /** Shown since the last check; later checks see only newer toasts. */
    private static boolean toast(int id) {
        boolean shown = Client.toasted(id);
        ShadowToast.reset();
        return shown;
    }

    private static List<String> server(String uid) {
        // Reads up to 50 of the user's records from the service, newest first, as the order checks
        // expect.
        return paths(new CollectionService("").getCollection(uid, "all", "all", 0, 50));
    }

    private static List<String> paths(List<CollectionDomain> l) {
        List<String> out = new ArrayList<String>();
        for (CollectionDomain d : l) {
            out.add(d.getRsPath());
        }
        return out;
    }

    private static List<String> list(String... s) {
        // Arrays.asList gives a List whose equals compares elements, so it matches the ArrayList
        // from paths.
        return java.util.Arrays.asList(s);
    }
}
