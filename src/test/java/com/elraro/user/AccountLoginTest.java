package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, a wrong password, an account without mobile that binds one, a cached account by its open id. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    static final String P = "com.elraro.user.";

    /** The service with the passport replacement; the network comes up once the start is over (no auto-login). */
    static Client start() {
        Client c = new Client(true, false);
        Client.awaitStartOver();
        NetApiForCommon.connected = true;
        return c;
    }

    static MemberParams params(Object... kv) {
        MemberParams p = new MemberParams();
        for (int i = 0; i < kv.length; i += 2) {
            p.add((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /** The reply the service sent back to this app (null when it has no body). */
    static HttpResult reply(Client c, String cmd) {
        SkyApplication.Sent s = c.await(P + cmd);
        assertEquals(Client.NAME, s.target);
        return s.body == null ? null : Client.<HttpResult>object(s.body);
    }

    /** Sends an account request; loading is shown and then dismissed before the reply comes. */
    static HttpResult request(Client c, String cmd, Object body, String replyCmd) {
        c.send(P + cmd, body instanceof byte[] ? (byte[]) body : SkyObjectByteSerialzie.toBytes(body));
        assertTrue(Client.<Boolean>object(c.await(P + "account_loading").body));
        assertFalse(Client.<Boolean>object(c.await(P + "account_loading").body));
        return reply(c, replyCmd);
    }

    /** The synchronous reply to cmd as text (null for none). */
    static String text(Client c, String cmd, String body) {
        byte[] b = c.send(P + cmd, body == null ? null : body.getBytes());
        return b == null ? null : new String(b);
    }

    static boolean hasLogin(Client c) {
        return Client.<Boolean>object(c.send(P + "account_has_login", (byte[]) null));
    }

    static String openIdOf(Client c, String mobile) {
        for (JSONObject a : JSON.parseArray(text(c, "account_get_info_list", null), JSONObject.class)) {
            if (mobile.equals(a.getString("mobile"))) {
                return a.getString("open_id");
            }
        }
        return null;
    }

    @Test
    public void loginWrongPasswordBindMobileAndLoginByOpenId() {
        Client c = start();
        assertEquals(200, c.login("13800000001", "pw1").httpStatus);
        assertTrue(hasLogin(c));

        HttpResult wrong = request(c, "account_login", params("account", "13800000001", "password", "bad"), "account_login");
        assertEquals(400, wrong.httpStatus);
        assertEquals(20293, wrong.parseMsgToObject().get("code"));

        // no mobile: the login answers needBind, then the mobile is checked, a captcha sent and bound
        c.passport.addAccount("mail@test.example", null, "pw2", "mailer");
        HttpResult needBind = request(c, "account_login", params("account", "mail@test.example", "password", "pw2"), "account_login");
        assertEquals(100, needBind.httpStatus);
        assertEquals(true, needBind.parseMsgToObject().get("needBind"));
        assertEquals(200, request(c, "account_check_registe", params("action", "BIND", "account", "13800000002"),
                "account_verify_mobile_BIND").httpStatus);
        c.send(P + "account_get_captcha", "13800000002".getBytes());
        assertEquals(200, reply(c, "account_get_captcha").httpStatus);
        HttpResult bound = request(c, "account_bind_mobile",
                params("mobile", "13800000002", "captcha", c.passport.captcha("13800000002")), "account_bind_mobile");
        assertEquals(200, bound.httpStatus);
        assertEquals("13800000002", bound.parseMsg().get("mobile"));
        assertEquals(bound.parseMsg().get("open_id"), openIdOf(c, "13800000002"));

        // both are cached: each logs in again by its open id from the list
        String id1 = openIdOf(c, "13800000001");
        assertEquals(id1, request(c, "account_login_by_openid", id1.getBytes(), "account_login").parseMsg().get("open_id"));
        assertEquals("13800000001", text(c, "account_get_last_data", "mobileByOpenId"));
        String id2 = openIdOf(c, "13800000002");
        assertEquals(id2, request(c, "account_login_by_openid", id2.getBytes(), "account_login").parseMsg().get("open_id"));
        // an open id with no cached credentials logs nothing in
        assertNull(request(c, "account_login_by_openid", "unknown".getBytes(), "account_login"));
    }
}
