package com.elraro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.omg.WDK.WDKConfig;
import com.tencent.omg.WDK.WDKService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Properties;

/** Stat reporting through WDKService: the report URL from the app key, events with and
 * without the GUID label, resume/pause, errors and exceptions. */
@RunWith(RobolectricTestRunner.class)
public class WdkServiceTest {
    private static final String DEFAULT_URL = "http://omgmta.qq.com:80/mstat/report";
    private static final String VIDEO_URL = "http://omgmta1.qq.com:80/mstat/report";
    private static final String VIDEO_TV_URL = "http://omgmta.play.t002.ottcn.com:80/mstat/report";

    private Context ctx;

    @Test
    public void reportsGoToTheKeysUrlWithTheGuid() throws Exception {
        new Client(false, false);
        ctx = SkyContext.context;

        // no app key: refused before anything is reported
        try {
            WDKService.onResume(ctx);
            fail("reported without an app key");
        } catch (RuntimeException expected) {
        }
        assertTrue(StatService.reported.isEmpty());

        assertEquals(VIDEO_TV_URL, urlFor("VIDEO_TV_APPKEY_PLACEHOLDER"));
        assertEquals(VIDEO_URL, urlFor("VIDEO_APHONE_APPKEY_PLACEHOLDER"));
        assertEquals(VIDEO_URL, urlFor("VIDEO_IPHONE_APPKEY_PLACEHOLDER"));
        assertEquals(DEFAULT_URL, urlFor("another-app"));
        // the first choice is kept when the key changes later
        StatConfig.appKey = "VIDEO_TV_APPKEY_PLACEHOLDER";
        WDKService.reportError(ctx, "disk full");
        assertEquals("reportError:disk full:", last());
        assertEquals(DEFAULT_URL, StatConfig.getStatReportUrl());

        // no GUID yet: labels and properties go as given, resume reports no activity
        WDKService.trackCustomEvent(ctx, "play", "a", "b");
        assertEquals("trackCustomEvent:play:[a, b]", last());
        Properties prop = new Properties();
        prop.setProperty("k", "v");
        WDKService.trackCustomEvent(ctx, "kv", prop);
        assertEquals("trackCustomKVEvent:kv:{k=v}", last());
        WDKService.onResume(ctx);
        assertEquals("onResume::", last());
        assertTrue(GuidClient.reported.isEmpty());

        // with the device GUID: it is the last label and "omaid"; resume and pause report activity
        WDKService.initGuidService(ctx, "unused");
        String guid = WDKService.getGuid(ctx);
        WDKService.trackCustomBeginEvent(ctx, "play", "a", "b");
        assertEquals("trackCustomBeginEvent:play:[a, b, " + guid + "]", last());
        WDKService.trackCustomEndEvent(ctx, "play");
        assertEquals("trackCustomEndEvent:play:[]", last());
        WDKService.trackCustomBeginKVEvent(ctx, "kv", prop);
        assertTrue(last(), last().startsWith("trackCustomBeginKVEvent:kv:") && last().contains("omaid=" + guid));
        WDKService.onResume(ctx);
        WDKService.onPause(ctx);
        assertEquals("onPause::", last());
        String active = StatConfig.getMid(ctx) + ":null";
        assertEquals(2, GuidClient.reported.size());
        assertTrue(GuidClient.reported.get(0).equals(active) && GuidClient.reported.get(1).equals(active));

        // GUID not in use: labels as given, pause reports no activity
        WDKConfig.guidInUse = false;
        WDKService.trackCustomEvent(ctx, "play", "a");
        assertEquals("trackCustomEvent:play:[a]", last());
        WDKService.onPause(ctx);
        assertEquals(2, GuidClient.reported.size());

        Exception e = new IllegalStateException("bad state");
        WDKService.reportException(ctx, e);
        assertEquals("reportException:" + e + ":", last());
    }

    /** The report URL chosen for that app key; the choice is cached, so it is cleared first. */
    private String urlFor(String appKey) throws Exception {
        Field chosen = WDKService.class.getDeclaredField("chooseUrl");
        chosen.setAccessible(true);
        chosen.set(null, null);
        StatConfig.appKey = appKey;
        WDKService.startNewSession(ctx);
        assertEquals("startNewSession::", last());
        return StatConfig.getStatReportUrl();
    }

    private static String last() {
        return StatService.reported.get(StatService.reported.size() - 1);
    }
}
