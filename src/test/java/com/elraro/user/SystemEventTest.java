package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.elraro.system.command.TCSystemDefs;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

/** Env changed, recovery (app data cleared, process ended), standby suspend and quick resume. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventTest {
    private static final String ENV = TCSystemDefs.TCSystemBroadcast.TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED.toString();

    @Test
    public void systemEventsClearDataAndEndTheProcess() throws Exception {
        Client client = new Client(false, false);
        Application app = RuntimeEnvironment.getApplication();
        // the start opens and loads the database in plain threads ("Thread-N") and ends in no
        // command: wait until they have ended
        Client.awaitIdle();
        File db = new File(app.getDatabasePath("users"), "_null/user.db");
        File prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs/userserviceparam.xml");
        File file = new File(app.getFilesDir(), "kept");
        writeData(app, file);
        assertTrue(db.exists());
        assertTrue(prefs.exists());

        // a time change keeps everything and the process runs on
        assertNull(client.send(ENV, SkyObjectByteSerialzie.toBytes("SYSTEM_TIME")));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(db.exists() && prefs.exists() && file.exists());

        // env recovery: databases, preferences and files gone, process ended
        assertNull(client.send(ENV, SkyObjectByteSerialzie.toBytes("SKY_SYSTEM_ENV_RECOVERY")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(db.exists() || prefs.exists() || file.exists());
        assertEquals(0, new File(app.getApplicationInfo().dataDir, "databases").list().length);

        // the recovery broadcast does the same
        ShadowProcess.clearKilledProcesses();
        writeData(app, file);
        client.send("com.obbetia.broadcast.recovery.start", (byte[]) null);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(prefs.exists() || file.exists());

        // standby suspend (bus) and quick resume (Android broadcast) end the process, data stays
        ShadowProcess.clearKilledProcesses();
        writeData(app, file);
        client.send("com.obbetia.broadcast.standby.quick.suspend", (byte[]) null);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        app.sendBroadcast(new Intent("com.obbetia.broadcast.standby.quick.resume"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(prefs.exists() && file.exists());
    }

    private static void writeData(Application app, File file) throws Exception {
        app.getSharedPreferences("userserviceparam", 0).edit().putString("MacAddress", "001122aabbcc").commit();
        assertTrue(file.createNewFile());
    }
}
