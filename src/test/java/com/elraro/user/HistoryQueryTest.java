/*
 * Seeds a new account's history on the history service, logs in through the account_login command
 * and waits for the "all" reload. Then it checks each query command against those records: pages
 * grouped by day, one day's line, a flat list and a lookup by resource id. MOVIE_SOURCE allows
 * only tencent and youku, so the iqiyi record f66 never shows up in any answer. w and t share one
 * createTime, and t comes before w wherever both appear.
 */
package com.elraro.user;

import static com.elraro.user.HistoryRecordTest.P;
import static com.elraro.user.HistoryRecordTest.awaitBody;
import static com.elraro.user.HistoryRecordTest.params;
import static com.elraro.user.HistoryRecordTest.titles;
import static com.elraro.user.data.HistoryRulesTest.day;
import static com.elraro.user.data.HistoryRulesTest.rec;
import static com.elraro.user.data.HistoryRulesTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.HistorySubTree;
import com.elraro.user.data.HistoryTree;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history queries page the records loaded at login by day, by line, as a list and by
 * resource id. */
@RunWith(RobolectricTestRunner.class)
public class HistoryQueryTest {
    @Test
    public void queriesPageGroupAndFilterTheHistory() {
        // The provider filter must be set before the Client is created.
        System.setProperty("MOVIE_SOURCE", "tencent|youku");
        Client c = new Client(true, false);
        // Waits for the first load before seeding the server, so that load cannot consume the
        // later "all" broadcast.
        awaitBody(c, P + "refresh_record", "all");
        NetApiForCommon.connected = true;
        String uid = c.passport.addAccount(null, "13900000005", "pw5", "five");
        HistoryService server = new HistoryService(null);
        server.addHistory(uid, rec("a11", "VIDEO", "tencent", 0, 15));
        server.addHistory(uid, rec("b22", "VIDEO", "youku", 0, 14));
        HistoryDomain w = rec("w", "WEBSITE", null, 0, 13), t = rec("t", "VIDEO", "youku", 0, 13);
        t.setCreateTime(w.getCreateTime());
        server.addHistory(uid, w);
        server.addHistory(uid, t);
        server.addHistory(uid, rec("c33", "VIDEO", "tencent", 1, 15));
        server.addHistory(uid, rec("d44", "VIDEO", "tencent", 1, 14));
        server.addHistory(uid, rec("f66", "VIDEO", "iqiyi", 3, 15));
        server.addHistory(uid, rec("e55", "VIDEO", "youku", 3, 14));
        c.send(P + "account_login", params("account", "13900000005", "password", "pw5"));
        // The reload after login carries the seeded records into the buffer.
        awaitBody(c, P + "refresh_record", "all");

        // Each group header counts all of that day's records (4 today, counting w and t) but lists
        // at most pageColumn of them. pageRow groups fill a page, so there are 3 day groups in
        // total.
        assertEquals("3 [" + day(0) + " today 4 [a11, b22], " + day(1) + " yesterday 2 [c33, d44]]", show(byPage(c, "all", 0, 2, 2)));
        // Page 1 holds only day 3, with e55 alone because f66 was dropped.
        assertEquals("3 [" + day(3) + " " + day(3) + " 1 [e55]]", show(byPage(c, "all", 1, 2, 2)));
        // Filtering by "tencent" leaves two days, today with only a11.
        assertEquals("2 [" + day(0) + " today 1 [a11], " + day(1) + " yesterday 2 [c33, d44]]", show(byPage(c, "tencent", 0, 5, 5)));

        // The VIDEO line for today counts three records, with w left out as a WEBSITE. The part
        // returned here starts after a11.
        assertEquals(day(0) + " today 3 [b22, t]", show(Client.<HistorySubTree>object(c.send(P + "get_history_by_line",
                params("memberType", "VIDEO", "memberProvider", null, "pageIndex", 1, "pageSize", 5, "keyDate", day(0))))));
        // A day with no records gives a null reply, not an empty line.
        assertNull(c.send(P + "get_history_by_line", params("memberType", "VIDEO",
                "memberProvider", null, "pageIndex", 0, "pageSize", 5, "keyDate", day(2))));

        HistoryDomainList list = Client.object(c.send(P + "get_history_by_list", params("memberType", null,
                "memberProvider", "youku", "pageIndex", 0, "pageSize", 10)));
        assertEquals("3 [b22, t, e55]", list.total + " " + titles(list));
        // With pageSize 1, page 1 is the second youku record.
        list = Client.object(c.send(P + "get_history_by_list", params("memberType", null,
                "memberProvider", "youku", "pageIndex", 1, "pageSize", 1)));
        assertEquals("3 [t]", list.total + " " + titles(list));
        // With no filters, 7 of the 8 seeded records come back, newest day first.
        list = Client.object(c.send(P + "get_history_by_list", params("memberType", null,
                "memberProvider", null, "pageIndex", 0, "pageSize", 10)));
        assertEquals("7 [a11, b22, t, w, c33, d44, e55]", list.total + " " + titles(list));

        HistoryDomain d = Client.object(c.send(P + "get_history_by_resid", params("keyResId", "c33", "memberProvider", "tencent")));
        assertEquals("c33", d.getTitle());
        // The resource id must match together with the provider.
        assertNull(c.send(P + "get_history_by_resid", params("keyResId", "c33", "memberProvider", "youku")));
        // f66 was dropped at load for its provider, so it cannot be found by id either.
        assertNull(c.send(P + "get_history_by_resid", params("keyResId", "f66", "memberProvider", "iqiyi")));
    }

    private static HistoryTree byPage(Client c, String type, int index, int column, int row) {
        return Client.object(c.send(P + "get_history_by_page", params("memberType", type, "memberProvider", null,
                "pageIndex", index, "pageColumn", column, "pageRow", row)));
    }
}
