/*
 * Resets a password through the bus. A captcha is requested, read back from the passport
 * replacement and verified with action RESET. Then account_reset_password is tried with a wrong
 * and then the right captcha, and two logins show which password now works.
 */
package com.elraro.user;

import static com.elraro.user.AccountLoginTest.P;
import static com.elraro.user.AccountLoginTest.params;
import static com.elraro.user.AccountLoginTest.reply;
import static com.elraro.user.AccountLoginTest.request;
import static com.elraro.user.AccountLoginTest.text;
import static org.junit.Assert.assertEquals;

import com.elraro.user.account.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A captcha verified for reset, then account_reset_password; the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountResetPasswordTest {

    /**
     * Returns only the status of an account_login request: 200 on success, or 400 for a wrong
     * password.
     */
    private static int login(Client c, String m, String pw) {
        return request(c, "account_login", params("account", m, "password", pw), "account_login").httpStatus;
    }

    @Test
    public void resetPasswordWithCaptcha() {
        Client c = AccountLoginTest.start();
        String m = "13300000001";
        c.passport.addAccount(null, m, "old", "nick");
        c.send(P + "account_get_captcha", m.getBytes());
        reply(c, "account_get_captcha");
        String captcha = c.passport.captcha(m);
        // With action RESET, the reply comes under account_verifyt_captcha_reset, and its result
        // is the mobile.
        HttpResult verified = request(c, "account_verifyt_captcha", params("account", m, "captcha", captcha, "action", "RESET"),
                "account_verifyt_captcha_reset");
        assertEquals(200, verified.httpStatus);
        assertEquals(m, verified.result);

        assertEquals(400, request(c, "account_reset_password", params("mobile", m, "password", "new", "captcha", "x"),
                "account_reset_password").httpStatus);
        assertEquals(200, request(c, "account_reset_password", params("mobile", m, "password", "new", "captcha", captcha),
                "account_reset_password").httpStatus);
        // The reset leaves its mobile as the last mobile.
        assertEquals(m, text(c, "account_get_last_data", "mobile"));
        assertEquals(400, login(c, m, "old"));
        assertEquals(200, login(c, m, "new"));
    }
}
