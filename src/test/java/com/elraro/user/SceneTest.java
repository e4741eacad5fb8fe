/*
 * Each scene gets its own history database, and SkySceneManager.get reports which one is in use.
 * The test switches scenes three ways: the notifySceneChanged command, a com.elraro.usermode
 * broadcast carrying userType, and a query from an app registered for the other scene while
 * CoocaaOSTypeChecker.scene already reads old. After each switch, Client.awaitIdle lets the move
 * finish before the list is read. rows then opens the database files under "users" directly to
 * show that each scene's records stayed in its own file.
 */
package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberParams;
import com.elraro.user.manager.SkySceneManager;
import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker.CooaaMixOSScene;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Scene changes move the service to the scene's own database; history stays apart per scene. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private Client client;

    @Test
    public void sceneChangesSwitchTheHistoryDatabase() throws Exception {
        client = new Client(false, false);
        // Lets the service finish starting before the first record.
        Client.awaitIdle();
        record("http://normal.example/a");
        assertEquals(uris("http://normal.example/a"), list(client));

        // an app of the other scene asks while the OS is still in the normal scene: nothing changes
        SkyApplication.SkyCmdConnectorListener other = new SkyApplication.SkyCmdConnectorListener() {
            public String getCmdClassName() {
                return "com.qiyi.obbetia.video.Main";
            }

            public byte[] onHandler(String from, String cmd, byte[] body) {
                return null;
            }

            public void onResult(String from, String cmd, byte[] body) {
            }
        };
        // Registered under package/class, so the command below comes from this app.
        SkyApplication.getApplication().register("com.qiyi.obbetia.video/com.qiyi.obbetia.video.Main", other);
        // A query from the other scene's app while the OS is still normal must leave the scene as
        // it is.
        SkyApplication.getApplication().sendCommand(other, new SkyCmdURI(
                "elraro://com.elraro.user/com.elraro.user.UserService?cmd=com.elraro.user.get_history_by_list"), params());
        assertEquals(CooaaMixOSScene.SCENE_NORMAL, SkySceneManager.get());

        // the OS moves to the old scene and says so: the service uses users/__SCENE_OLD
        CoocaaOSTypeChecker.scene = CooaaMixOSScene.SCENE_OLD;
        // The old scene's database starts empty, and the normal scene's record is not visible
        // there.
        client.send("notifySceneChanged", "SCENE_OLD".getBytes());
        assertEquals(CooaaMixOSScene.SCENE_OLD, SkySceneManager.get());
        Client.awaitIdle();
        assertEquals(uris(), list(client));
        record("http://old.example/b");
        assertEquals(uris("http://old.example/b"), list(client));

        // back to the normal scene through the user-mode broadcast
        CoocaaOSTypeChecker.scene = CooaaMixOSScene.SCENE_NORMAL;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.elraro.usermode").putExtra("userType", "SCENE_NORMAL"));
        // Delivers the usermode broadcast queued on the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals(CooaaMixOSScene.SCENE_NORMAL, SkySceneManager.get());
        Client.awaitIdle();
        assertEquals(uris("http://normal.example/a"), list(client));
        // The normal scene's file sits in "_null" and the old one in "__SCENE_OLD", each holding
        // only its own record.
        assertEquals(uris("http://normal.example/a"), rows("_null"));
        assertEquals(uris("http://old.example/b"), rows("__SCENE_OLD"));

        // with the OS in the old scene, that app's query moves the service there
        CoocaaOSTypeChecker.scene = CooaaMixOSScene.SCENE_OLD;
        // Now that CoocaaOSTypeChecker.scene reads old, the same query from that app moves the
        // service.
        SkyApplication.getApplication().sendCommand(other, new SkyCmdURI(
                "elraro://com.elraro.user/com.elraro.user.UserService?cmd=com.elraro.user.get_history_by_list"), params());
        assertEquals(CooaaMixOSScene.SCENE_OLD, SkySceneManager.get());
    }

    /**
     * A WEBSITE record whose rsPath is expected to equal its uri, since list compares rsPaths with
     * uris.
     */
    private void record(String uri) {
        MemberInfo info = new MemberInfo();
        info.type = "WEBSITE";
        info.name = uri;
        info.uri = uri;
        assertTrue(Client.<Boolean>object(client.send("com.elraro.user.record", info)));
    }

    /**
     * Asks for every type, page 0, up to 20 records.
     */
    private static byte[] params() {
        MemberParams params = new MemberParams();
        params.add("memberType", "all");
        params.add("pageIndex", 0);
        params.add("pageSize", 20);
        return params.getBytes();
    }

    private static List<String> list(Client c) {
        HistoryDomainList page = Client.object(c.send("com.elraro.user.get_history_by_list", params()));
        List<String> found = new ArrayList<String>();
        for (HistoryDomain d : page.curPage) {
            found.add(d.getRsPath());
        }
        return found;
    }

    private static List<String> rows(String dir) {
        File path = new File(RuntimeEnvironment.getApplication().getDatabasePath("users"), dir + "/user.db");
        // Opened read-only, straight from the file, independent of the service's own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> found = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT uri FROM histories", null);
        while (c.moveToNext()) {
            found.add(c.getString(0));
        }
        c.close();
        db.close();
        return found;
    }

    /**
     * Builds an ArrayList, so equals compares elements with the lists that list and rows return.
     */
    private static List<String> uris(String... u) {
        List<String> l = new ArrayList<String>();
        for (String s : u) {
            l.add(s);
        }
        return l;
    }
}
