/* Stand-in for the stat SDK's report calls: each call is kept in `reported` as
 * "<call>:<event or value>:<details>" so a run can read what was reported. */
package com.tencent.stat;

import android.content.Context;

import com.tencent.omg.WDK.WDKAppMonitorStat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends nothing anywhere, unlike the stat SDK, which delivers these events to its report server:
 * each call, testSpeed and commitEvents included, only adds one string to reported, and the
 * Context argument is never read.
 */
public class StatService {
    public static final List<String> reported = new CopyOnWriteArrayList<String>();

    private static void report(String call, Object what, Object details) {
        reported.add(call + ":" + what + ":" + details);
    }

    public static void onResume(Context ctx) {
        report("onResume", "", "");
    }

    public static void onPause(Context ctx) {
        report("onPause", "", "");
    }

    public static void trackCustomKVEvent(Context ctx, String eventId, Properties prop) {
        report("trackCustomKVEvent", eventId, prop);
    }

    public static void trackCustomEvent(Context ctx, String eventId, String... labels) {
        report("trackCustomEvent", eventId, Arrays.toString(labels));
    }

    public static void trackCustomBeginEvent(Context ctx, String eventId, String... labels) {
        report("trackCustomBeginEvent", eventId, Arrays.toString(labels));
    }

    public static void trackCustomEndEvent(Context ctx, String eventId, String... labels) {
        report("trackCustomEndEvent", eventId, Arrays.toString(labels));
    }

    public static void trackCustomBeginKVEvent(Context ctx, String eventId, Properties prop) {
        report("trackCustomBeginKVEvent", eventId, prop);
    }

    public static void trackCustomEndKVEvent(Context ctx, String eventId, Properties prop) {
        report("trackCustomEndKVEvent", eventId, prop);
    }

    public static void startNewSession(Context ctx) {
        report("startNewSession", "", "");
    }

    public static void reportError(Context ctx, String error) {
        report("reportError", error, "");
    }

    public static void reportException(Context ctx, Throwable e) {
        report("reportException", e, "");
    }

    public static void reportQQ(Context ctx, String qq) {
        report("reportQQ", qq, "");
    }

    public static void reportAppMonitorStat(Context ctx, WDKAppMonitorStat stat) {
        report("reportAppMonitorStat", stat, "");
    }

    public static void commitEvents(Context ctx, int maxNumber) {
        report("commitEvents", maxNumber, "");
    }

    public static void testSpeed(Context ctx, Map<String, Integer> dnsMap) {
        report("testSpeed", dnsMap, "");
    }

    public static void testSpeed(Context ctx) {
        report("testSpeed", "", "");
    }
}
