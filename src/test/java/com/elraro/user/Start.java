/*
 * Drives the real service through a Client and prints instead of asserting. Each ask sends one bus
 * command and prints its decoded reply. Each print shows only the bus messages and Android
 * broadcasts added since the previous print, which two cursor fields track. The run reads session
 * and login state, brings the network up, registers an account on the passport, logs in with it,
 * reads the state again and stops the passport.
 */
package com.elraro.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elraro.net.api.NetApiForCommon;
import com.elraro.user.data.MemberParams;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: creates the real UserService under Robolectric with the passport replacement running,
 * sends it commands through the bus and prints each reply and everything the service sends out.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Index in SkyApplication.sent of the first bus message not yet printed; it only grows, so
     * each message is printed at most once.
     */
    private int printed;
    /**
     * The same cursor for the Android broadcast intents the shadow application has recorded.
     */
    private int printedIntents;

    @Test
    public void start() {
        Client client = new Client(true, false);
        Client.sleep(1000);
        print("created");
        ask(client, "com.elraro.user.get_session", null);
        ask(client, "com.elraro.user.account_has_login", null);

        // The network is marked up only here, so the first two commands run without it.
        NetApiForCommon.connected = true;
        client.passport.addAccount("demo@mail.example", "13800000001", "secret1", "demo");
        MemberParams login = new MemberParams();
        login.add("account", "13800000001");
        login.add("password", "secret1");
        ask(client, "com.elraro.user.account_login", login.getBytes());
        // Waits for the service to send account_login; the short sleep after it lets later output
        // land before the print.
        client.await("com.elraro.user.account_login");
        Client.sleep(500);
        print("after login");
        ask(client, "com.elraro.user.account_has_login", null);
        ask(client, "com.elraro.user.get_session", null);
        client.passport.stop();
    }

    private void ask(Client client, String cmd, byte[] body) {
        byte[] reply = client.send(cmd, body);
        System.out.println("> " + cmd + "\n  reply: " + show(reply));
    }

    private void print(String when) {
        System.out.println("-- sent by the service, " + when + ":");
        for (; printed < SkyApplication.sent.size(); printed++) {
            SkyApplication.Sent s = SkyApplication.sent.get(printed);
            // Messages the client sent itself are skipped, so only the service's output is listed.
            if (!Client.NAME.equals(s.from)) {
                System.out.println("  " + s + ": " + show(s.body));
            }
        }
        java.util.List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; printedIntents < intents.size(); printedIntents++) {
            System.out.println("  android broadcast " + intents.get(printedIntents).getAction());
        }
    }

    private static String show(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        // A reply that does not deserialize is shown as raw text, for example a session string.
        Object o = SkyObjectByteSerialzie.toObject(bytes, Object.class);
        return o != null ? String.valueOf(o) : new String(bytes);
    }
}
