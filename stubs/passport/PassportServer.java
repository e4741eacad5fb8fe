// Stand-in for the account ("passport") HTTP server the user service talks to through
// HttpUtilSimple (accounts, captchas, tokens, user info, address book, third-party login/bind/unbind)
// and for the bonus point server of WebBonusPoint (add-grade, user-grade-info). A small working
// replacement: JDK HttpServer on 127.0.0.1 (ephemeral port), in-memory state, fastjson for JSON.
package passport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every endpoint from in-memory maps while holding one lock, and ignores the HTTP method
 * and all request headers, so a GET and a POST to the same path get the same answer. Accounts,
 * tokens, captchas and points live only as long as this object and are never shared with another
 * instance.
 */
public class PassportServer {
    /** The client's registered secret (HttpUtilSimple.getClientSecret()): AES key of the passwords. */
    static final String CLIENT_SECRET = "5c1dd49a201bd581";
    /** The bonus point client key (WebBonusPoint.CLIENT_KEY): its MD5 is the AES key of "data". */
    static final String BONUS_CLIENT_KEY = "YOUR_CLIENT_KEY";

    static final int TOKEN_INVALID = 10001, ALREADY_REGISTERED = 20102, CAPTCHA_WRONG = 20110,
            NO_ACCOUNT = 20201, WRONG_PASSWORD = 20293, BAD_PASSWORD = 20294, NO_ADDRESS = 20301,
            NO_IDENTITY = 20501, BOUND_OTHER_IDENTITY = 20562, IDENTITY_BOUND_ELSEWHERE = 20566;

    static final String[] PROFILE_KEYS = {"nick_name", "gender", "avatar", "slogan", "birthday", "address", "email"};
    static final String[] ADDRESS_TEXT = {"address", "address_name", "best_time", "city_cn", "consignee",
            "district_cn", "email", "mobile", "province_cn", "sign_building", "tel"};
    static final String[] ADDRESS_NUM = {"city", "country", "district", "province", "zipcode"};

    /** Each request received: method + " " + path + " " + decoded parameters (query + form). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static class Account {
        String openId, password, mobile = "";
        final Map<String, String> profile = new LinkedHashMap<>();
        boolean third;
        String extFlag, extId, extNick;                       // bound third-party identity, or null
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Map<String, long[]> grades = new LinkedHashMap<>(); // clientId -> {coins, points}
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // open_id -> account
    private final Map<String, String> tokens = new HashMap<>();            // access_token -> open_id
    private final Map<String, String> captchas = new HashMap<>();          // mobile/email -> captcha
    private final Map<String, String[]> identities = new HashMap<>();      // external token -> {open id, nick}
    private final SecureRandom random = new SecureRandom();
    private long addressSeq = 1000;
    private HttpServer server;
    private ExecutorService executor;

    public static PassportServer start() {
        PassportServer s = new PassportServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1", e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "passport-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last captcha issued for a mobile or email (as the SMS gateway would deliver it), or null. */
    public synchronized String captcha(String mobileOrEmail) {
        return captchas.get(mobileOrEmail);
    }

    /** Creates an account directly; mobile may be null (no mobile). Returns its open_id. */
    public synchronized String addAccount(String email, String mobile, String password, String nick) {
        if (findByLogin(mobile) != null || findByLogin(email) != null) {
            throw new IllegalArgumentException("already registered: " + mobile + " / " + email);
        }
        return newAccount(nick, mobile, email, password).openId;
    }

    /** Tells the server which third-party identity an external access token stands for. */
    public synchronized void externalIdentity(String externalAccessToken, String externalOpenId, String nick) {
        identities.put(externalAccessToken, new String[]{externalOpenId, nick});
    }

    /** Makes an access token invalid (answers 10001 afterwards). */
    public synchronized void expire(String accessToken) {
        tokens.remove(accessToken);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    static Answer ok(Object... kv) {
        return new Answer(200, obj(kv));
    }

    static Answer error(int code, String msg) {
        return new Answer(400, obj("code", code, "msg", msg));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String path = ex.getRequestURI().getPath();
            requests.add(ex.getRequestMethod() + " " + path + " " + p);
            synchronized (this) {
                answer = route(path, p);
            }
        } catch (Exception e) {
            answer = new Answer(500, obj("code", 500, "msg", String.valueOf(e)));
        }
        byte[] out = JSON.toJSONString(answer.body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Answer route(String path, Map<String, String> p) {
        switch (path) {
            case "/skyapi/common/captcha": return issueCaptcha(p);
            case "/skyapi/common/validate-captcha":
                return captchaOk(p.get("mobile_email"), p.get("captcha")) ? ok("code", 0) : error(CAPTCHA_WRONG, "captcha wrong");
            case "/skyapi/user/can-register":
                return findByLogin(p.get("mobile_email")) == null ? ok("code", 0) : error(ALREADY_REGISTERED, "already registered");
            case "/skyapi/user/register/mobile": return register(p);
            case "/skyapi/user/login/mobile-email": return login(p);
            case "/skyapi/user/password/reset-by-mobile": return resetPassword(p);
            case "/api/user/info": return info(p);
            case "/api/user/bind/mobile": return bindMobile(p);
            case "/api/user/update": return update(p);
            case "/api/user/address-list": return addressList(p);
            case "/api/user/address-add": return addressAdd(p);
            case "/api/user/address-update": return addressUpdate(p);
            case "/api/user/address-delete": return addressDelete(p);
            case "/api/user/address-default": return addressDefault(p);
            case "/skyapi/user/login/external-token": return externalLogin(p);
            case "/skyapi/user/bind-account": return bindAccount(p);
            case "/skyapi/user/unbind": return unbind(p);
            case "/api/add-grade": return addGrade(p);
            case "/api/user-grade-info": return gradeInfo(p);
            default: return new Answer(404, obj("code", 404, "msg", "no such endpoint: " + path));
        }
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String nick, String mobile, String email, String password) {
        Account a = new Account();
        a.openId = UUID.randomUUID().toString().replace("-", "");
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        a.profile.put("nick_name", nick == null ? "" : nick);
        a.profile.put("gender", "1");
        a.profile.put("avatar", "");
        a.profile.put("slogan", "");
        a.profile.put("birthday", "");
        a.profile.put("address", "");
        a.profile.put("email", email == null ? "" : email);
        accounts.put(a.openId, a);
        return a;
    }

    /** The account whose mobile or email is the given text. */
    private Account findByLogin(String mobileOrEmail) {
        if (mobileOrEmail == null || mobileOrEmail.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (mobileOrEmail.equals(a.mobile) || mobileOrEmail.equalsIgnoreCase(a.profile.get("email"))) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(Map<String, String> p) {
        String openId = tokens.get(p.get("access_token"));
        return openId == null ? null : accounts.get(openId);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Answer tokenAnswer(Account a) {
        String access = hex(16);
        tokens.put(access, a.openId);
        // expires_in says 7200 seconds, but nothing here times a token out: it stays valid until
        // expire() removes it. The refresh_token and session_id are random values that no endpoint
        // reads back.
        return ok("access_token", access, "refresh_token", hex(16), "session_id", hex(16), "expires_in", 7200);
    }

    private boolean captchaOk(String mobileOrEmail, String captcha) {
        String issued = mobileOrEmail == null ? null : captchas.get(mobileOrEmail);
        return issued != null && issued.equals(captcha);
    }

    /** The password as the client encrypted it: AES/ECB/PKCS5Padding, key = client secret, Base64. */
    static String decryptPassword(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CLIENT_SECRET.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Answer issueCaptcha(Map<String, String> p) {
        String to = p.get("mobile_email");
        if (to == null || to.isEmpty()) {
            return error(CAPTCHA_WRONG, "mobile_email missing");
        }
        // A captcha here is never used up or timed out. It passes every later check for that
        // address until the same address asks for a new one, which replaces it.
        captchas.put(to, String.format("%06d", random.nextInt(1000000)));
        return ok("code", 0);
    }

    private Answer register(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!captchaOk(mobile, p.get("captcha"))) {
            return error(CAPTCHA_WRONG, "captcha wrong");
        }
        if (findByLogin(mobile) != null) {
            return error(ALREADY_REGISTERED, "already registered");
        }
        String password = decryptPassword(p.get("password"));
        if (password == null || password.isEmpty()) {
            return error(BAD_PASSWORD, "password invalid");
        }
        String nick = "user" + mobile.substring(Math.max(0, mobile.length() - 4));
        return tokenAnswer(newAccount(nick, mobile, "", password));
    }

    private Answer login(Map<String, String> p) {
        Account a = findByLogin(p.get("mobile_email"));
        if (a == null) {
            return error(NO_ACCOUNT, "account not found");
        }
        String password = decryptPassword(p.get("password"));
        if (password == null || a.password == null || !a.password.equals(password)) {
            return error(WRONG_PASSWORD, "password wrong");
        }
        return tokenAnswer(a);
    }

    private Answer resetPassword(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!captchaOk(mobile, p.get("captcha"))) {
            return error(CAPTCHA_WRONG, "captcha wrong");
        }
        Account a = findByLogin(mobile);
        if (a == null || !mobile.equals(a.mobile)) {
            return error(NO_ACCOUNT, "account not found");
        }
        String password = decryptPassword(p.get("password"));
        if (password == null || password.isEmpty()) {
            return error(BAD_PASSWORD, "password invalid");
        }
        a.password = password;
        return ok("code", 0);
    }

    private Answer info(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        Map<String, Object> m = obj("open_id", a.openId, "nick_name", a.profile.get("nick_name"), "mobile", a.mobile);
        m.putAll(a.profile);
        if (a.extId != null) {
            m.put("external_info", Collections.singletonList(
                    obj("external_flag", a.extFlag, "external_id", a.extId, "external_nickname", a.extNick)));
        }
        if (a.third) {
            m.put("third_account", "1");
        }
        return new Answer(200, m);
    }

    private Answer bindMobile(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        String mobile = p.get("mobile");
        if (!captchaOk(mobile, p.get("captcha"))) {
            return error(CAPTCHA_WRONG, "captcha wrong");
        }
        Account other = findByLogin(mobile);
        if (other != null && other != a) {
            return error(ALREADY_REGISTERED, "mobile already used");
        }
        a.mobile = mobile;
        return tokenAnswer(a);
    }

    private Answer update(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        for (String k : PROFILE_KEYS) {
            if (p.containsKey(k)) {
                a.profile.put(k, p.get(k));
            }
        }
        return ok("code", 0);
    }

    // ---------------------------------------------------------------- address book

    private Map<String, Object> findAddress(Account a, String id) {
        for (Map<String, Object> ad : a.addresses) {
            if (String.valueOf(ad.get("address_id")).equals(id)) {
                return ad;
            }
        }
        return null;
    }

    private static void setFields(Map<String, Object> ad, Map<String, String> p) {
        for (String k : ADDRESS_TEXT) {
            if (p.containsKey(k) || !ad.containsKey(k)) {
                ad.put(k, p.getOrDefault(k, ""));
            }
        }
        for (String k : ADDRESS_NUM) {
            if (p.containsKey(k) || !ad.containsKey(k)) {
                long v = 0;
                try {
                    v = Long.parseLong(p.getOrDefault(k, "0").trim());
                } catch (NumberFormatException ignored) {
                }
                ad.put(k, v);
            }
        }
    }

    private static void makeDefault(Account a, Map<String, Object> ad) {
        for (Map<String, Object> x : a.addresses) {
            x.put("is_default", x == ad ? 1 : 0);
        }
    }

    private Answer addressList(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        List<Map<String, Object>> list = new ArrayList<>(a.addresses);
        list.sort((x, y) -> (Integer) y.get("is_default") - (Integer) x.get("is_default"));
        return ok("count", list.size(), "list", list);
    }

    private Answer addressAdd(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        long id = ++addressSeq;
        Map<String, Object> ad = obj("address_id", id);
        setFields(ad, p);
        ad.put("is_default", 0);
        a.addresses.add(ad);
        if (a.addresses.size() == 1 || "1".equals(p.get("is_default"))) {
            makeDefault(a, ad);
        }
        return ok("code", 0, "address_id", id);
    }

    private Answer addressUpdate(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        Map<String, Object> ad = findAddress(a, p.get("address_id"));
        if (ad == null) {
            return error(NO_ADDRESS, "address not found");
        }
        setFields(ad, p);
        if ("1".equals(p.get("is_default"))) {
            makeDefault(a, ad);
        }
        return ok("code", 0);
    }

    private Answer addressDelete(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        Map<String, Object> ad = findAddress(a, p.get("address_id"));
        if (ad == null) {
            return error(NO_ADDRESS, "address not found");
        }
        a.addresses.remove(ad);
        return ok("code", 0);
    }

    private Answer addressDefault(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        Map<String, Object> ad = findAddress(a, p.get("address_id"));
        if (ad == null) {
            return error(NO_ADDRESS, "address not found");
        }
        makeDefault(a, ad);
        return ok("code", 0);
    }

    // ---------------------------------------------------------------- third-party accounts

    private static String flag(Map<String, String> p) {
        String f = p.get("flag");
        return f == null || f.isEmpty() ? "qq" : f;
    }

    private Account boundTo(String flag, String extId) {
        for (Account a : accounts.values()) {
            if (extId.equals(a.extId) && flag.equals(a.extFlag)) {
                return a;
            }
        }
        return null;
    }

    private Answer externalLogin(Map<String, String> p) {
        String[] id = identities.get(p.get("external_access_token"));
        if (id == null) {
            return error(NO_IDENTITY, "external token invalid");
        }
        String flag = flag(p);
        Account a = boundTo(flag, id[0]);
        if (a == null) {
            a = newAccount(id[1], "", "", null);
            a.third = true;
            a.extFlag = flag;
            a.extId = id[0];
            a.extNick = id[1];
        }
        return tokenAnswer(a);
    }

    private Answer bindAccount(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        String[] id = identities.get(p.get("external_access_token"));
        if (id == null) {
            return error(NO_IDENTITY, "external token invalid");
        }
        String flag = flag(p);
        Account holder = boundTo(flag, id[0]);
        if (holder != null && holder != a) {
            return error(IDENTITY_BOUND_ELSEWHERE, "identity already bound to another account");
        }
        if (a.extId != null && !(a.extId.equals(id[0]) && flag.equals(a.extFlag))) {
            return error(BOUND_OTHER_IDENTITY, "account already bound to another identity");
        }
        a.extFlag = flag;
        a.extId = id[0];
        a.extNick = id[1];
        return ok("code", 0);
    }

    private Answer unbind(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return error(TOKEN_INVALID, "token invalid");
        }
        a.extFlag = a.extId = a.extNick = null;
        return ok("code", 0);
    }

    // ---------------------------------------------------------------- bonus points

    /** The "data" parameter: lower-case hex of AES/ECB/PKCS5Padding, key = MD5(client key), of a JSON object. */
    static JSONObject decryptBonus(String hex) {
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] key = MessageDigest.getInstance("MD5").digest(BONUS_CLIENT_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return JSON.parseObject(new String(c.doFinal(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static Answer bonusFail(int status, String code, String message) {
        return new Answer(status, obj("code", code, "success", false, "message", message, "data", null));
    }

    private static Map<String, Object> item(String client, long[] cp) {
        return obj("clientName", client, "coins", cp[0], "points", cp[1]);
    }

    private Answer addGrade(Map<String, String> p) {
        JSONObject q = p.get("data") == null ? null : decryptBonus(p.get("data"));
        if (q == null) {
            return bonusFail(400, "400", "data invalid");
        }
        String openId = tokens.get(q.getString("accessToken"));
        if (openId == null) {
            return bonusFail(200, "401", "token invalid");
        }
        String client = p.getOrDefault("clientId", "");
        long coins = q.getLongValue("coins"), points = q.getLongValue("points");
        // Points are kept per clientId (an empty string when the parameter is absent), and the
        // requested coins and points are added with no check on sign or size, so a negative value
        // lowers the total.
        long[] total = accounts.get(openId).grades.computeIfAbsent(client, k -> new long[2]);
        total[0] += coins;
        total[1] += points;
        JSONObject extra = q.getJSONObject("extraData");
        String itemName = q.getString("itemName"), itemTag = q.getString("itemTag");
        if (itemName == null && extra != null) {
            itemName = extra.getString("itemName");
        }
        if (itemTag == null && extra != null) {
            itemTag = extra.getString("itemTag");
        }
        Map<String, Object> data = obj("itemInfo", obj("itemName", itemName, "itemTag", itemTag),
                "thisChange", item(client, new long[]{coins, points}), "total", item(client, total));
        return ok("code", "0", "success", true, "message", "ok", "data", data);
    }

    private Answer gradeInfo(Map<String, String> p) {
        JSONObject q = p.get("data") == null ? null : decryptBonus(p.get("data"));
        if (q == null) {
            return bonusFail(400, "400", "data invalid");
        }
        String openId = tokens.get(q.getString("accessToken"));
        if (openId == null) {
            return bonusFail(200, "401", "token invalid");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        long[] sum = new long[2];
        for (Map.Entry<String, long[]> e : accounts.get(openId).grades.entrySet()) {
            data.add(item(e.getKey(), e.getValue()));
            sum[0] += e.getValue()[0];
            sum[1] += e.getValue()[1];
        }
        if (q.getBooleanValue("total")) {
            data = Collections.singletonList(item("total", sum));
        }
        return ok("code", "0", "success", true, "message", "ok", "data", data);
    }
}
