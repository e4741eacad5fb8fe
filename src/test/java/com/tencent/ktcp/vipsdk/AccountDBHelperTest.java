/*
 * Runs the SDK's AccountDBHelper on SQLite under Robolectric. Saves are refused for an empty
 * openId, an empty token or a zero timestamp. A second valid save replaces the first. VIP and
 * ticket info are stored alongside the account, and deleteAccount clears both. The test then swaps
 * in an older account table holding one row and calls onUpgrade by hand. It checks that the row
 * survives, with the added columns null, and that VIP info can be saved again. The Client is built
 * before SkyContext.context is read.
 */
package com.tencent.ktcp.vipsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.elraro.user.Client;
import com.obbetia.framework.skysdk.ipc.SkyContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's account store keeps one complete account with its VIP and ticket info, deletes it, and upgrades an old table. */
@RunWith(RobolectricTestRunner.class)
public class AccountDBHelperTest {

    @Test
    public void savesReadsDeletesAndUpgrades() {
        new Client(false, false);
        AccountDBHelper db = AccountDBHelper.getInstance(SkyContext.context);
        db.saveAccountVipInfo(vip(1, 0));                           // needs an account
        // VIP info saved while no account exists is not kept.
        assertNull(db.getAccountVipInfo());
        assertFalse(db.saveAccount(account("", "t", 1)));
        assertFalse(db.saveAccount(account("o", "", 1)));
        // A timestamp of 0 is refused like the empty openId and token above.
        assertFalse(db.saveAccount(account("o", "t", 0)));
        assertNull(db.getAccountInfo());
        assertTrue(db.saveAccount(account("o1", "t1", 5)));
        assertTrue(db.saveAccount(account("o2", "t2", 6)));         // updates the one row
        AccountBaseInfo a = db.getAccountInfo();
        // Every field read back comes from the second save, including timestamp 6.
        assertEquals("o2|t2|n-o2|f-o2|id-o2|name-o2|0|6", a.openId + "|" + a.accessToken + "|" + a.nick + "|" + a.face
                + "|" + a.thirdAccountId + "|" + a.thirdAccountName + "|" + a.isExpired + "|" + a.timestamp);
        AccountVipInfo vip = vip(1, 9);
        vip.vipEndTime = "2030-01-01";
        db.saveAccountVipInfo(vip);                                 // without the ticket count
        db.saveAccountTicketInfo(vip(0, 3));                        // only the ticket count
        AccountVipInfo v = db.getAccountVipInfo();
        // The two saves merge: isVip 1 and the end date from the VIP save, and 3 tickets from the
        // ticket save. The ticket save's isVip of 0 does not overwrite the stored 1.
        assertEquals("1|0|2030-01-01|3|o2", v.isVip + "|" + v.isLost + "|" + v.vipEndTime + "|" + v.ticketNum + "|"
                + db.getAccountInfo().openId);
        db.deleteAccount();
        assertNull(db.getAccountInfo());
        assertNull(db.getAccountVipInfo());

        // a table from before the third-party and VIP columns, holding an account
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.execSQL("DROP TABLE account");
        // The old table has no face, third-party or VIP columns.
        sql.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY,is_expired INTEGER,open_id TEXT NOT NULL,"
                + "access_token TEXT NOT NULL,TencentVipLogin_timestamp INTEGER,nick TEXT)");
        sql.execSQL("INSERT INTO account (open_id,access_token,TencentVipLogin_timestamp,nick) VALUES (?,?,?,?)",
                new Object[] {"old", "old-t", 4, "OldNick"});
        // The upgrade runs by hand on the same handle that built the old table.
        db.onUpgrade(sql, 0, 1);
        sql.close();
        a = db.getAccountInfo();
        // The old row keeps its nick and timestamp, and the added thirdAccountId column reads
        // null.
        assertEquals("old|old-t|OldNick|4|null", a.openId + "|" + a.accessToken + "|" + a.nick + "|" + a.timestamp + "|"
                + a.thirdAccountId);
        // The upgraded store accepts VIP info for the carried-over account.
        db.saveAccountVipInfo(vip(1, 0));
        assertEquals(1, db.getAccountVipInfo().isVip);
    }

    /**
     * The derived fields are prefixed copies of openId, so "o2" gives nick "n-o2" and face "f-o2".
     * isExpired is "0".
     */
    private static AccountBaseInfo account(String openId, String token, long timestamp) {
        AccountBaseInfo a = new AccountBaseInfo();
        a.openId = openId;
        a.accessToken = token;
        a.nick = "n-" + openId;
        a.face = "f-" + openId;
        a.thirdAccountId = "id-" + openId;
        a.thirdAccountName = "name-" + openId;
        a.isExpired = "0";
        a.timestamp = timestamp;
        return a;
    }

    private static AccountVipInfo vip(int isVip, int tickets) {
        AccountVipInfo v = new AccountVipInfo();
        v.isVip = isVip;
        v.ticketNum = tickets;
        return v;
    }
}
