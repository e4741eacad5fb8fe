/*
 * Logs one account in and waits until the passport replacement has seen the user-grade-info query
 * made around login. It then drives BONUS_POINT_ADD and BONUS_POINT_GET through the client. Adding
 * 5 points tagged SIGN must answer 200 with a successful pack and send exactly one broadcast
 * carrying the serialized BonusPointAddResult. The queries with TRUE and FALSE each return one
 * entry, named "total" and "YOUR_CLIENT_ID". pack checks status, success and the single entry
 * before returning the parsed pack.
 */
package com.elraro.user.bonuspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.Client;
import com.elraro.user.account.HttpResult;
import com.elraro.user.api.bonuspoint.BonusPointAddResult;
import com.elraro.user.api.bonuspoint.BonusPointParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Bonus points of a logged-in account: the query at login, an add, and the queries, through the bus. */
@RunWith(RobolectricTestRunner.class)
public class BonusPointTest {

    @Test
    public void queryAtLoginAddAndGetTotals() {
        Client client = new Client(true, false);
        NetApiForCommon.connected = true;
        assertEquals(200, client.login("13900000016", "pw16").httpStatus);
        // The query can arrive after login has answered, so the log is polled for up to 30 s
        // before the assertion below.
        long end = System.currentTimeMillis() + 30000;
        while (!client.passport.requests.toString().contains("GET /api/user-grade-info")
                && System.currentTimeMillis() < end) {
            Client.sleep(20);
        }
        assertTrue("no query at login", client.passport.requests.toString().contains("GET /api/user-grade-info"));

        BonusPointParams params = new BonusPointParams();
        params.value = 5;
        params.extraData = new HashMap<String, Object>();
        params.extraData.put("itemName", "Daily");
        params.extraData.put("itemTag", "SIGN");
        client.send("BONUS_POINT_ADD", params);
        client.send("BONUS_POINT_GET", Boolean.TRUE); // sent at once: each request runs and answers
        HttpResult added = client.awaitObject("BONUS_POINT_ADD");
        assertEquals(200, added.httpStatus);
        // The raw body is the failure message, so a failed parse or a false success shows what the
        // server sent.
        assertTrue(added.result, JSON.parseObject(added.result, BonusPointAddResPack.class).success);
        List<Intent> bc = Client.broadcasts("com.elraro.user.bonuspoint.add");
        assertEquals(1, bc.size());
        BonusPointAddResult r = Client.object(bc.get(0).getByteArrayExtra("bonuspoint-data"));
        assertEquals("SIGN", r.itemInfo.itemTag);
        assertEquals(5, r.thisChange.points);
        // The total of 5 coins equals the single add of 5 points.
        assertEquals(5, r.total.coins);

        BonusPointQueryResPack total = pack(client.<HttpResult>awaitObject("BONUS_POINT_GET"));
        // The GET was sent right after the ADD without waiting, yet its totals already include the
        // 5 added points.
        assertEquals("total", total.data.get(0).clientName);
        assertEquals(5, total.data.get(0).coins);
        assertEquals(5, total.data.get(0).points);
        client.send("BONUS_POINT_GET", Boolean.FALSE);
        BonusPointQueryResPack perClient = pack(client.<HttpResult>awaitObject("BONUS_POINT_GET"));
        // FALSE asks for the per-client entry rather than the total.
        assertEquals("YOUR_CLIENT_ID", perClient.data.get(0).clientName);
        client.send("BONUS_POINT_GET", new byte[0]); // no flag: no answer, not the last one
        assertEquals(0, client.<HttpResult>awaitObject("BONUS_POINT_GET").httpStatus);
    }

    private static BonusPointQueryResPack pack(HttpResult r) {
        assertEquals(200, r.httpStatus);
        BonusPointQueryResPack p = JSON.parseObject(r.result, BonusPointQueryResPack.class);
        assertTrue(r.result, p.success);
        assertEquals(1, p.data.size());
        return p;
    }
}
