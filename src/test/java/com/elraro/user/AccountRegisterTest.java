/*
 * Runs the registration path against the passport replacement. The mobile is checked free and a
 * captcha is sent with no loading broadcast. A wrong and then the right captcha are verified, and
 * the account is registered and logged in. Finally, two requests sent back to back each get their
 * own reply.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.hasLogin;
import static com.elraro.user.AccountLoginTest.params;
import static com.elraro.user.AccountLoginTest.reply;
import static com.elraro.user.AccountLoginTest.request;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elraro.user.account.HttpResult;
import com.obbetia.framework.skysdk.ipc.SkyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Check the mobile is free, get a captcha, verify it, register; the new account is logged in. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    /**
     * Counts every account_loading command recorded on the bus so far, whether it shows or
     * dismisses the loading.
     */
    private static long loadings() {
        return SkyApplication.sent.stream().filter(s -> s.cmd.equals(P + "account_loading")).count();
    }

    @Test
    public void registerWithCaptcha() {
        Client c = AccountLoginTest.start();
        String m = "13700000001";
        assertEquals(200, request(c, "account_check_registe", params("action", "REGISTE", "account", m), "account_check_registe").httpStatus);

        // Taken before the captcha request so that any loading the request sends would show up as
        // a difference.
        long loadings = loadings();
        c.send(P + "account_get_captcha", m.getBytes());
        assertEquals(200, reply(c, "account_get_captcha").httpStatus);
        assertEquals(loadings, loadings()); // the captcha request shows no loading
        String captcha = c.passport.captcha(m);

        // A captcha of "x" answers 400; only the captcha the server issued answers 200.
        assertEquals(400, request(c, "account_verifyt_captcha", params("account", m, "captcha", "x", "action", "REGISTE"),
                "account_verifyt_captcha").httpStatus);
        assertEquals(200, request(c, "account_verifyt_captcha", params("account", m, "captcha", captcha, "action", "REGISTE"),
                "account_verifyt_captcha").httpStatus);

        // Verifying the captcha does not log in; the account is logged in only after
        // account_registe.
        assertFalse(hasLogin(c));
        HttpResult reg = request(c, "account_registe", params("account", m, "password", "pw", "captcha", captcha), "account_registe");
        assertEquals(200, reg.httpStatus);
        assertEquals(m, reg.parseMsg().get("mobile"));
        assertTrue(hasLogin(c));
        assertEquals(m, text(c, "account_get_last_data", null));
        assertTrue(text(c, "account_get_info_list", null).contains(reg.parseMsg().get("open_id")));

        // two requests at once: each runs and answers under its own command
        c.send(P + "account_check_registe", params("action", "REGISTE", "account", m).getBytes());
        c.send(P + "account_get_captcha", m.getBytes());
        HttpResult taken = reply(c, "account_check_registe");
        // The mobile is now registered, so the check answers 400 with code 20102, while the
        // captcha request sent with it still answers 200.
        assertEquals(400, taken.httpStatus);
        assertEquals(20102, taken.parseMsgToObject().get("code"));
        assertEquals(200, reply(c, "account_get_captcha").httpStatus);
    }
}
