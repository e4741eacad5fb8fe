package com.elraro.user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elraro.user.account.HttpResult;
import com.elraro.user.data.MemberParams;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import passport.PassportServer;

/**
 * An app on the bus that talks to the real UserService, as the platform joins them: the service is
 * created by Robolectric, commands go through the bus, and what the service sends out is read from
 * the bus's record, in order.
 */
public class Client implements SkyApplication.SkyCmdConnectorListener {
    public static final String NAME = "com.test.client/com.test.client.Main";
    private static final String SERVICE = "elraro://com.elraro.user/com.elraro.user.UserService?cmd=";

    public PassportServer passport;
    private int mark;

    /** Starts the passport replacement (when asked) and creates the service with the given MAC. */
    public Client(boolean withPassport, boolean netUp) {
        System.setProperty("third.get.mac", "00 11 22 aa bb cc");
        if (withPassport) {
            passport = PassportServer.start();
            System.setProperty("CURRENT_PASSPORT_SERVER", passport.url());
            System.setProperty("BONUS_POINT_SERVER", passport.url());
        }
        com.elraro.net.api.NetApiForCommon.connected = netUp;
        SkyApplication.getApplication().register(NAME, this);
        Robolectric.buildService(UserService.class).create();
    }

    public byte[] send(String cmd, byte[] body) {
        try {
            return SkyApplication.getApplication().sendCommand(this, new SkyCmdURI(SERVICE + cmd), body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public byte[] send(String cmd, Object body) {
        return send(cmd, SkyObjectByteSerialzie.toBytes(body));
    }

    /** The next command or broadcast named cmd sent after the last one awaited; waits up to 60 s. */
    public SkyApplication.Sent await(String cmd) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            for (int i = mark; i < SkyApplication.sent.size(); i++) {
                SkyApplication.Sent s = SkyApplication.sent.get(i);
                if (s.cmd.equals(cmd) && !NAME.equals(s.from)) {
                    mark = i + 1;
                    return s;
                }
            }
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        fail("nothing sent named " + cmd);
        return null;
    }

    /** Waits (up to 30 s) for the start's com.elraro.user.start_over broadcast. */
    public static void awaitStartOver() {
        long end = System.currentTimeMillis() + 30000;
        while (broadcasts("com.elraro.user.start_over").isEmpty() && System.currentTimeMillis() < end) {
            sleep(20);
        }
        if (broadcasts("com.elraro.user.start_over").isEmpty()) {
            fail("no start_over");
        }
    }

    /** Start, scene switches and token requests work in plain threads ("Thread-N") that end in no
     * command: waits (up to 30 s) until every such thread has ended. */
    public static void awaitIdle() {
        long end = System.currentTimeMillis() + 30000;
        for (boolean busy = true; busy; sleep(20)) {
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getName().startsWith("Thread-") && t.isAlive();
            }
            if (System.currentTimeMillis() > end) {
                fail("background work still running");
            }
        }
    }

    /** Adds an account with a mobile to the passport replacement and logs it in through the bus. */
    public HttpResult login(String mobile, String password) {
        passport.addAccount(null, mobile, password, "nick" + mobile);
        MemberParams params = new MemberParams();
        params.add("account", mobile);
        params.add("password", password);
        send("com.elraro.user.account_login", params.getBytes());
        return awaitObject("com.elraro.user.account_login");
    }

    /** The Android broadcasts sent so far with that action. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    /** Whether a toast with the text of that string resource has been shown. */
    public static boolean toasted(int id) {
        ShadowLooper.idleMainLooper();
        return ShadowToast.showedToast(string(id));
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public <T> T awaitObject(String cmd) {
        return (T) SkyObjectByteSerialzie.toObject(await(cmd).body, Object.class);
    }

    public static <T> T object(byte[] bytes) {
        return (T) SkyObjectByteSerialzie.toObject(bytes, Object.class);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String getCmdClassName() {
        return "com.test.client.Main";
    }

    @Override
    public byte[] onHandler(String from, String cmd, byte[] body) {
        return null;
    }

    @Override
    public void onResult(String from, String cmd, byte[] body) {
    }
}
