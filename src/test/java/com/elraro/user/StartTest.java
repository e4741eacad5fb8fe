package com.elraro.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The host creates the service; it opens the user database, makes a session from the MAC and reports start over. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startMakesSessionFromMacAndBroadcastsStartOver() {
        Client client = new Client(false, false);
        Application app = RuntimeEnvironment.getApplication();
        Client.awaitStartOver();
        String session = new String(client.send("com.elraro.user.get_session", (byte[]) null));
        assertTrue(session, session.matches("[0-9a-f]+:001122aabbcc"));
        assertFalse(Client.<Boolean>object(client.send("com.elraro.user.account_has_login", (byte[]) null)));
        assertTrue(new File(app.getDatabasePath("users"), "_null/user.db").exists());
    }
}
