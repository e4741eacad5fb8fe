/*
 * With an account logged in and the network flag up, records, play-point updates, an episode
 * change, a delete and clears are checked on the history service. A record seeded on the server
 * before login shows up in the client's list. waitServer polls the service and waitBuffer polls
 * the client's list, because the records reach the service after the command has already replied.
 * The app record stays local until its own clear.
 */
package com.elraro.user;

import static com.elraro.user.HistoryRecordTest.P;
import static com.elraro.user.HistoryRecordTest.awaitBody;
import static com.elraro.user.HistoryRecordTest.clear;
import static com.elraro.user.HistoryRecordTest.info;
import static com.elraro.user.HistoryRecordTest.list;
import static com.elraro.user.HistoryRecordTest.params;
import static com.elraro.user.HistoryRecordTest.record;
import static com.elraro.user.HistoryRecordTest.titles;
import static com.elraro.user.HistoryRecordTest.video;
import static com.elraro.user.data.HistoryRulesTest.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elraro.net.api.NetApiForCommon;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Logged in with the network up: records, play points, deletes and clears reach the history
 * service, and the queries show its records. */
@RunWith(RobolectricTestRunner.class)
public class HistoryServerTest {

    @Test
    public void recordsGoToTheHistoryServiceWhenLoggedIn() {
        // Keeps tencent and youku records, so a11 and z99 both pass the filter.
        System.setProperty("MOVIE_SOURCE", "tencent|youku");
        Client c = new Client(true, false);
        awaitBody(c, P + "refresh_record", "all");
        NetApiForCommon.connected = true;
        String uid = c.passport.addAccount(null, "13900000004", "pw4", "four");
        // Seeded before login, so the reload after login brings it in.
        new HistoryService(null).addHistory(uid, rec("z99", "VIDEO", "youku", 3, 12));
        c.send(P + "account_login", params("account", "13900000004", "password", "pw4"));
        awaitBody(c, P + "refresh_record", "all");
        assertEquals("z99", list(c, null, null).curPage.get(0).getTitle());

        assertTrue(record(c, video("a11", "tencent", "1", "A", "100")));
        // Holds the next record until the buffered a11 has a service id. The point update that
        // follows then shows on one server row, not two.
        waitBuffer(c, "a11/tencent/1");
        // z99 was seeded with no play point, so its point reads null.
        assertEquals("[a11/tencent/1 100, z99/youku/12 null]", waitServer(uid, "[a11/tencent/1 100, z99/youku/12 null]"));
        assertTrue(record(c, video("a11", "tencent", "1", "A", "2500")));
        assertEquals("[a11/tencent/1 2500, z99/youku/12 null]", waitServer(uid, "[a11/tencent/1 2500, z99/youku/12 null]"));
        assertTrue(record(c, video("a11", "tencent", "2", "A", "30")));
        // Once childId 2 has its service id, it is known to have reached the server.
        waitBuffer(c, "a11/tencent/2");
        // An empty want returns the first read. The wait before it makes that read show childId 2
        // in place of childId 1.
        assertEquals("[a11/tencent/2 30, z99/youku/12 null]", waitServer(uid, ""));

        assertTrue(Client.<Boolean>object(c.send(P + "del_record", "a11/tencent/2".getBytes())));
        // The delete runs on the server before this single read.
        assertEquals("[z99/youku/12 null]", waitServer(uid, ""));
        assertTrue(Client.toasted(R.string.USER_DEL_RECORD_SUCCESS));
        assertTrue(record(c, info("APP", "ignored", "com.elraro.user"))); // an app's record stays local
        // Clearing youku removes z99, the last record on the server, so the server is empty.
        clear(c, "youku");
        assertEquals("[]", waitServer(uid, ""));
        assertTrue(Client.toasted(R.string.USER_CLEAR_RECORD_SUCCESS));
        // The local app record survives the youku clear, under the title taken from its package.
        assertEquals("[User Service]", titles(list(c, null, null)).toString());
        clear(c, "APP");
        assertEquals(0, list(c, null, null).total);
    }

    /** The service's records, "rsPath point" newest first, once they read want (10 s at most). */
    private static String waitServer(String uid, String want) {
        List<String> seen = new ArrayList<String>();
        // Polls every 20 ms for up to 10 s. If want never matches, the last read is returned, so
        // the caller's assertion reports what the server held.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Client.sleep(20)) {
            seen.clear();
            for (HistoryDomain d : new HistoryService(null).getHistoryList(uid, "all", 0, 50)) {
                seen.add(d.getRsPath() + " " + d.getPoint());
            }
            if (want.isEmpty() || want.equals(seen.toString())) {
                break;
            }
        }
        return seen.toString();
    }

    /** Waits until the buffered record of that rsPath has the id the service gave it (10 s at most). */
    private static void waitBuffer(Client c, String rsPath) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Client.sleep(20)) {
            for (HistoryDomain d : list(c, null, null).curPage) {
                // A historyId above zero marks a record that the service has numbered.
                if (rsPath.equals(d.getRsPath()) && d.getHistoryId() > 0) {
                    return;
                }
            }
        }
        // Fails after 10 s, so a record that never reaches the service stops the test.
        throw new AssertionError("not buffered: " + rsPath);
    }
}
