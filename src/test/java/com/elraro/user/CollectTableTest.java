/*
 * Drives the local collect commands through the bus with MemberParams bodies. Items are added per
 * type, checked with collect_sign, read in pages with collect_get, deleted and cleared, and the
 * test shows that work on one type leaves another type's table untouched. Later it logs in and out
 * to show that the tables follow the account.
 */
package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elraro.user.api.collect.CollectList;
import com.elraro.user.data.MemberParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Typed local collect tables; each type keeps its own table, whichever type was used last. */
@RunWith(RobolectricTestRunner.class)
public class CollectTableTest {
    private Client client;

    @Test
    public void typedTablesAddSignGetDeleteClear() {
        client = new Client(true, false);
        Client.awaitStartOver();
        // The items are added in the order m1, s1, m2, so movie reads back newest first, as B then
        // A.
        assertTrue(add("movie", "m1", "A"));
        assertTrue(add("music", "s1", "C"));
        assertTrue(add("movie", "m2", "B"));

        // each request works on its own type's table
        assertTrue(sign("movie", "m1"));
        // s1 was added only as music, so signing it under movie answers false.
        assertFalse(sign("movie", "s1"));
        assertTrue(sign("music", "s1"));
        assertFalse(sign("music", "m1"));
        // A pageIndex and pageSize of 0 give the whole list, and totalSize counts all of that
        // type's items.
        assertEquals(2, get("movie", 0, 0).totalSize);
        assertEquals(list("B", "A"), contents(get("movie", 0, 0)));
        assertEquals(list("C"), contents(get("music", 0, 0)));
        // no paging: the whole list
        assertEquals(list("B", "A"), contents(Client.<CollectList>object(client.send("com.elraro.user.collect_get", params("movie", null, null)))));
        // Page 1 of size 1 holds the second item, A, while totalSize stays 2; page 2 is past the
        // end and comes back empty.
        CollectList page = get("movie", 1, 1);
        assertEquals(2, page.totalSize);
        assertEquals(list("A"), contents(page));
        assertEquals(list(), contents(get("movie", 2, 1)));

        // collect_delete removes m2 from the movie table only.
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.collect_delete", params("movie", "m2", null))));
        assertFalse(sign("movie", "m2"));
        assertEquals(list("A"), contents(get("movie", 0, 0)));
        // Clearing music empties that table and leaves movie's A in place.
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.collect_clear", params("music", null, null))));
        assertEquals(0, get("music", 0, 0).totalSize);
        assertEquals(list("A"), contents(get("movie", 0, 0)));

        // a request with no type answers false or an empty list
        assertFalse(add(null, "x", "X"));
        CollectList none = get(null, 0, 0);
        assertEquals(0, none.totalSize);
        assertTrue(none.curPage.isEmpty());

        // logged in the tables are the account's; logged out, the ones without an account again
        com.elraro.net.api.NetApiForCommon.connected = true;
        client.login("13900000014", "pw14");
        assertTrue(add("movie", "u1", "U"));
        assertEquals(list("U"), contents(get("movie", 0, 0)));
        // After the logout, the table without an account is back with A in it; D is added there
        // and must not show once the account logs in again.
        client.send("com.elraro.user.account_logout", (byte[]) null);
        assertEquals(list("A"), contents(get("movie", 0, 0)));
        assertTrue(add("movie", "m3", "D"));
        // Logs in again with account_login directly and waits for its reply before reading the
        // account's table.
        client.send("com.elraro.user.account_login", AccountLoginTest.params("account", "13900000014", "password", "pw14").getBytes());
        client.await("com.elraro.user.account_login");
        assertEquals(list("U"), contents(get("movie", 0, 0)));
    }

    private boolean add(String type, String uri, String content) {
        return Client.<Boolean>object(client.send("com.elraro.user.collect_add", params(type, uri, content.getBytes())));
    }

    private boolean sign(String type, String uri) {
        return Client.<Boolean>object(client.send("com.elraro.user.collect_sign", params(type, uri, null)));
    }

    private CollectList get(String type, int pageIndex, int pageSize) {
        MemberParams p = new MemberParams();
        p.add("type", type);
        p.add("pageIndex", pageIndex);
        p.add("pageSize", pageSize);
        return Client.object(client.send("com.elraro.user.collect_get", p.getBytes()));
    }

    /**
     * Builds a request body with type, uri and content keys; a value that is absent is added as
     * null.
     */
    private static byte[] params(String type, String uri, byte[] content) {
        MemberParams p = new MemberParams();
        p.add("type", type);
        p.add("uri", uri);
        p.add("content", content);
        return p.getBytes();
    }

    /**
     * Decodes each byte array on the current page back into text so the pages can be compared as
     * strings.
     */
    private static List<String> contents(CollectList l) {
        List<String> out = new ArrayList<String>();
        for (byte[] b : l.curPage) {
            out.add(new String(b));
        }
        return out;
    }

    private static List<String> list(String... s) {
        return java.util.Arrays.asList(s);
    }
}
