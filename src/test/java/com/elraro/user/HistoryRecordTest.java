package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elraro.user.data.HistoryDomainList;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberParams;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Offline: record, del_record and clear_records keep history in the local database, which is
 * loaded again when the service is created again. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordTest {
    public static final String P = "com.elraro.user.";

    @Test
    public void recordDeleteClearOfflineAndKeptAcrossRestart() {
        System.setProperty("MOVIE_SOURCE", "tencent|youku");
        // the movie platform is installed, but a recent platform refuses its world-readable
        // preferences: MOVIE_SOURCE is used
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo movie = new PackageInfo();
        movie.packageName = "com.elraro.movieplatform";
        movie.applicationInfo = new ApplicationInfo();
        movie.applicationInfo.packageName = movie.packageName;
        movie.applicationInfo.targetSdkVersion = 33;
        movie.applicationInfo.dataDir = app.getDataDir().getPath() + "/../movieplatform";
        shadowOf(app.getPackageManager()).installPackage(movie);
        Client c = new Client(false, false);
        awaitBody(c, P + "refresh_record", "all");

        assertTrue(record(c, video("a11", "tencent", "1", "A ep1", "100")));
        assertTrue(record(c, video("a11", "tencent", "2", "A ep2", "200")));
        assertTrue(record(c, video("b22", "youku", "0", "B", "0")));
        assertTrue(record(c, video("c33", "iqiyi", "1", "C", "0")));
        assertTrue(record(c, video("d44", "tencent", "0", "D", "0")));
        assertTrue(record(c, video("e55", null, "0", "E", "0")));
        assertTrue(record(c, video("f66", "tenc", "0", "F", "0")));
        assertTrue(record(c, info("APP", "ignored", "com.elraro.user")));
        assertTrue(record(c, info("WEBSITE", "Site", "http://site.example/page")));
        assertNull(c.send(P + "record", new byte[0]));

        // the second episode replaced the first; the app's title and icon come from the package
        HistoryDomainList l = list(c, null, null);
        assertEquals("[Site, User Service, F, E, D, C, B, A ep2]", titles(l).toString());
        HistoryDomain ep2 = l.curPage.get(7), appRecord = l.curPage.get(1);
        assertEquals("a11/tencent/2 VIDEO tencent 200", ep2.getRsPath() + " " + ep2.getType() + " " + ep2.getProvider() + " " + ep2.getPoint());
        assertEquals("com.elraro.user/APP/0 localapp://com.elraro.user", appRecord.getRsPath() + " " + appRecord.getIconUrl());

        assertTrue(Client.<Boolean>object(c.send(P + "del_record", "a11/tencent/2".getBytes())));
        SkyApplication.Sent refresh = c.await(P + "refresh_record");
        assertEquals(Client.NAME + " single|a11/tencent/2", refresh.target + " " + new String(refresh.body));
        assertTrue(Client.toasted(R.string.USER_DEL_RECORD_SUCCESS));
        clear(c, "WEBSITE");
        assertTrue(Client.toasted(R.string.USER_CLEAR_RECORD_SUCCESS));
        // the others stay; loaded again from the database, a provider outside MOVIE_SOURCE, missing or
        // only part of a name there is dropped
        assertEquals("[User Service, D, B]", titles(list(c, null, null)).toString());
        clear(c, "youku");

        // created again: the database keeps what the deletes left; the provider outside MOVIE_SOURCE is dropped
        Robolectric.buildService(UserService.class).create();
        awaitBody(c, P + "refresh_record", "all");
        assertEquals("[User Service, D]", titles(list(c, null, null)).toString());
    }

    static MemberInfo info(String type, String name, String uri) {
        MemberInfo i = new MemberInfo();
        i.type = type;
        i.name = name;
        i.uri = uri;
        return i;
    }

    static MemberInfo video(String id, String provider, String childId, String name, String point) {
        MemberInfo i = info("VIDEO", name, "video://" + id);
        i.curTime = point;
        i.totalTime = "6000";
        i.extra.put("id", id);
        i.extra.put("content_providers", provider);
        i.extra.put("childId", childId);
        return i;
    }

    static boolean record(Client c, MemberInfo info) {
        Client.sleep(2); // keeps the createTimes, and so the newest-first order, apart
        return Client.<Boolean>object(c.send(P + "record", info));
    }

    static HistoryDomainList list(Client c, String type, String provider) {
        return Client.object(c.send(P + "get_history_by_list", params("memberType", type, "memberProvider", provider,
                "pageIndex", 0, "pageSize", 20)));
    }

    public static byte[] params(Object... kv) {
        MemberParams p = new MemberParams();
        for (int i = 0; i < kv.length; i += 2) {
            p.add((String) kv[i], kv[i + 1]);
        }
        return p.getBytes();
    }

    static List<String> titles(HistoryDomainList l) {
        List<String> t = new ArrayList<String>();
        for (HistoryDomain d : l.curPage) {
            t.add(d.getTitle());
        }
        return t;
    }

    /** clear_records, then its two "all" broadcasts: the buffer loaded again, and its own after the toast. */
    static void clear(Client c, String what) {
        assertTrue(Client.<Boolean>object(c.send(P + "clear_records", what.getBytes())));
        awaitBody(c, P + "refresh_record", "all");
        awaitBody(c, P + "refresh_record", "all");
    }

    /** The next broadcast named cmd with that body. */
    public static void awaitBody(Client c, String cmd, String body) {
        SkyApplication.Sent s;
        do {
            s = c.await(cmd);
        } while (s.target != null || !body.equals(s.body == null ? null : new String(s.body)));
    }
}
