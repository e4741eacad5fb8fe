/*
 * Changes the nick name through account_update and checks that both account_get_info and user_info
 * show it. It then expires the ACCESS token on the passport replacement and checks that a second
 * update fails with code 10001 and leaves the cached name as it was.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.params;
import static com.elraro.user.AccountLoginTest.request;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** account_update changes the nick name on the server and the account info shows it. */
@RunWith(RobolectricTestRunner.class)
public class AccountUpdateTest {

    /**
     * Reads nick_name from the serialized map that account_get_info answers.
     */
    private static String nick(Client c) {
        return Client.<Map<String, String>>object(c.send(P + "account_get_info", (byte[]) null)).get("nick_name");
    }

    @Test
    public void updateNickName() {
        Client c = AccountLoginTest.start();
        c.login("13400000001", "pw");
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("nick_name", "renamed");
        // The changes travel as a map under the info key.
        assertEquals(200, request(c, "account_update", params("info", info), "account_update").httpStatus);
        assertEquals("renamed", nick(c));
        assertEquals("renamed", Client.<UserInfo>object(c.send(P + "user_info", (byte[]) null)).userNickName);

        // a token the server no longer takes: the update fails and the info stays
        c.passport.expire(text(c, "account_get_token", "ACCESS"));
        // The ACCESS token was expired just before, so the server refuses this update.
        info.put("nick_name", "again");
        HttpResult failed = request(c, "account_update", params("info", info), "account_update");
        assertEquals(400, failed.httpStatus);
        assertEquals(10001, failed.parseMsgToObject().get("code"));
        // The failed update keeps the name from the earlier successful one.
        assertEquals("renamed", nick(c));
    }
}
