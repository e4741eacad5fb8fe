/*
 * Wraps the statistics SDK's StatService and the GUID client in static calls. Most tracking calls
 * first run setReportUrl(Context), which works out the report URL from the app key and pushes it
 * to StatConfig. A URL set earlier through setReportUrl(String) or setReportDomain wins, because
 * the derived choice is made only while none is stored. When WDKConfig turns GUID use on, custom
 * events carry the device GUID, either as an extra label or as the "omaid" property, and resume
 * and pause report activity to the GUID service. The chosen URL is the only shared state.
 */
package com.tencent.omg.WDK;

import android.content.Context;

import com.tencent.oma.push.guid.GuidCallBack;
import com.tencent.oma.push.guid.GuidClient;
import com.tencent.oma.push.guid.GuidSdkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Map;
import java.util.Properties;

public class WDKService {
	/**
	 * Null until it is set explicitly or derived from the app key. After that,
	 * setReportUrl(Context) only re-applies it.
	 */
	private static volatile String chooseUrl = null;

	/** 默认上报URL */
	private static final String DEFAULT_URL = "http://omgmta.qq.com:80/mstat/report";
	/** 视频默认上报URL */
	private static final String VIDEO_URL = "http://omgmta1.qq.com:80/mstat/report";
	/** 视频电视默认上报URL */
	private static final String VIDEO_TV_URL = "http://omgmta.play.t002.ottcn.com:80/mstat/report";

	/** 视频IPhone appkey */
	private static final String VIDEO_IPHONE_APPKEY = "VIDEO_IPHONE_APPKEY_PLACEHOLDER";
	/** 视频Aphone appkey */
	private static final String VIDEO_APHONE_APPKEY = "VIDEO_APHONE_APPKEY_PLACEHOLDER";
	/** 视频TV appkey */
	private static final String VIDEO_TV_APPKEY = "VIDEO_TV_APPKEY_PLACEHOLDER";
	
	/**
	 * Port 80 and the /mstat/report path are fixed and the domain is inserted as is. A null domain
	 * therefore becomes the text "null" and does not trip the null check in setReportUrl(String).
	 */
	public static synchronized void setReportDomain(String domain) {
		String reportUrl = "http://" + domain + ":80/mstat/report";
		setReportUrl(reportUrl);
	}

	/**
	 * Once this is set, chooseUrl is non-null, so later setReportUrl(Context) calls keep this URL
	 * instead of deriving one.
	 */
	public static synchronized void setReportUrl(String reportUrl) {
		if (reportUrl == null) {
			throw new RuntimeException("report url is null");
		}
		chooseUrl = reportUrl;
		StatConfig.setStatReportUrl(chooseUrl);
	}

	/**
	 * The app key is read only while chooseUrl is null. Either video phone key selects the video
	 * URL, the TV key selects the TV URL, and any other non-empty key selects the default. A
	 * missing or empty key throws out of every public method that calls this. The URL is pushed to
	 * StatConfig again on each call.
	 */
	private static synchronized void setReportUrl(Context context) {
		if (chooseUrl == null) {
			String appKey = StatConfig.getAppKey(context);
			if (appKey == null || appKey.isEmpty()) {// null or empty
				throw new RuntimeException("appkey is null");
			} else if (appKey.equals(VIDEO_APHONE_APPKEY) || appKey.equals(VIDEO_IPHONE_APPKEY)) {// video IPhone/Aphone
				chooseUrl = VIDEO_URL;
			} else if (appKey.equals(VIDEO_TV_APPKEY)) {// video TV
				chooseUrl = VIDEO_TV_URL;
			} else {// unknow appkey
				chooseUrl = DEFAULT_URL;
			}
		}
		StatConfig.setStatReportUrl(chooseUrl);
	}

	public static void onCreate() {
	}

	/**
	 * The stats resume happens first. A GUID that is non-null and not "0" then triggers an
	 * activity report for the current mid; a GuidSdkException while fetching it skips that report.
	 */
	public static void onResume(Context context) {
		setReportUrl(context);
		StatService.onResume(context);
		if (WDKConfig.isGuidInUse()) {
			try {
				String guid = getGuid(context);
				if(null != guid && !guid.equals("0")){
					GuidClient guidClient = GuidClient.getInstance();
					GuidClient.useAppKey();
					guidClient.reportAsync(context, StatConfig.getMid(context), null, null);
				}
			} catch (GuidSdkException e) {
			}
		}
	}

	/**
	 * Unlike onResume, this reports to the GUID service without first fetching the GUID.
	 */
	public static void onPause(Context context) {
		setReportUrl(context);
		StatService.onPause(context);
		if (WDKConfig.isGuidInUse()) { // 调用上报接口，告知GUID系统用户已经活跃过
			GuidClient guidClient = GuidClient.getInstance();
			GuidClient.useAppKey();
			guidClient.reportAsync(context, StatConfig.getMid(context), null, null);
		}
	}

	/**
	 * Returns a new array with the GUID as its last label, e.g. {"a","b"} becomes {"a","b",guid},
	 * and leaves the input array as it was. If GUID use is off, the fetch throws, or the GUID is
	 * null or "0", arr is returned unchanged.
	 */
	private static String[] insertGuid(Context context, String[] arr) {
		if (WDKConfig.isGuidInUse()) {
			setReportUrl(context);
			GuidClient guidClient = GuidClient.getInstance();
			String guid = null;
			try {
				guid = guidClient.getGuid(context);
			} catch (GuidSdkException e) {
			}
			if (null != guid && !guid.equals("0")) {// 获取guid失败时不上报
				if (arr != null && arr.length > 0) {// 原始参数不为空
					String[] withGuid = new String[arr.length + 1];
					System.arraycopy(arr, 0, withGuid, 0, arr.length);
					withGuid[withGuid.length - 1] = guid;
					arr = withGuid;
				} else {// 原始参数为空，new一个空数组出来
					arr = new String[] {};
				}
			}
		}
		return arr;
	}

	/**
	 * Adds the GUID by mutating the caller's Properties, so the caller sees the "omaid" key
	 * afterwards. A null prop is left alone.
	 */
	private static void insertGuid(Context context, Properties prop) {
		if (WDKConfig.isGuidInUse()) {
			setReportUrl(context);
			GuidClient guidClient = GuidClient.getInstance();
			String guid = null;
			try {
				guid = guidClient.getGuid(context);
			} catch (GuidSdkException e) {
			}
			if (null != guid && !guid.equals("0") && prop != null) {// prop(不为空)
																	// 获取guid失败时不上报
				prop.put("omaid", guid);
			}
		}
	}

	public static void trackCustomEvent(Context ctx, String event_id, Properties prop) {
		setReportUrl(ctx);
		insertGuid(ctx, prop);
		StatService.trackCustomKVEvent(ctx, event_id, prop);
	}

	public static void trackCustomEvent(Context ctx, String event_id, String... label_list) {
		setReportUrl(ctx);
		StatService.trackCustomEvent(ctx, event_id, insertGuid(ctx, label_list));
	}

	public static void trackCustomBeginEvent(Context ctx, String event_id, String... label_list) {
		setReportUrl(ctx);
		StatService.trackCustomBeginEvent(ctx, event_id, insertGuid(ctx, label_list));
	}

	public static void trackCustomEndEvent(Context ctx, String event_id, String... label_list) {
		setReportUrl(ctx);
		StatService.trackCustomEndEvent(ctx, event_id, insertGuid(ctx, label_list));
	}

	public static void trackCustomBeginKVEvent(Context ctx, String event_id, Properties prop) {
		setReportUrl(ctx);
		insertGuid(ctx, prop);
		StatService.trackCustomBeginKVEvent(ctx, event_id, prop);
	}

	public static void trackCustomEndKVEvent(Context ctx, String event_id, Properties prop) {
		setReportUrl(ctx);
		insertGuid(ctx, prop);
		StatService.trackCustomEndKVEvent(ctx, event_id, prop);
	}

	/**
	 * Properties.setProperty rejects null values, so a null fileName, funcName or logMsg throws
	 * before anything is sent.
	 */
	public static void trackAppDebugLog(Context ctx, int level, String fileName, String funcName, String logMsg) {
		setReportUrl(ctx);
		Properties prop = new Properties();
		prop.setProperty("level", Integer.toString(level));
		prop.setProperty("fileName", fileName);
		prop.setProperty("funcName", funcName);
		prop.setProperty("logMsg", logMsg);
		insertGuid(ctx, prop);
		StatService.trackCustomKVEvent(ctx, "appdebug_event", prop);
	}

	public static void startNewSession(Context ctx) {
		setReportUrl(ctx);
		StatService.startNewSession(ctx);
	}

	public static void reportError(Context ctx, String errorInfo) {
		setReportUrl(ctx);
		StatService.reportError(ctx, errorInfo);
	}

	public static void reportException(Context ctx, Throwable e) {
		setReportUrl(ctx);
		StatService.reportException(ctx, e);
	}

	public static void reportQQ(Context ctx, String qq) {
		StatService.reportQQ(ctx, qq);
	}

	public static void reportAppMonitorStat(Context ctx, WDKAppMonitorStat stat) {
		setReportUrl(ctx);
		StatService.reportAppMonitorStat(ctx, stat);
	}

	public static void commitEvents(Context ctx, int maxNumber) {
		StatService.commitEvents(ctx, maxNumber);
	}

	public static void testSpeed(Context context, Map<String, Integer> dnsMap) {
		setReportUrl(context);
		StatService.testSpeed(context, dnsMap);
	}

	public static void testSpeed(Context context) {
		setReportUrl(context);
		StatService.testSpeed(context);
	}

	/**
	 * 初始化GuidClient，使用StatConfig中的appKey
	 * @param context 
	 * @param appId 未使用
	 * @throws GuidSdkException
	 */
	public static void initGuidService(Context context, String appId) throws GuidSdkException {
		String appKey = StatConfig.getAppKey(context);
		GuidClient guidClient = GuidClient.getInstance();
		GuidClient.useAppKey();
		guidClient.init(context, appKey);
	}

	/**
	 * Each GUID helper here calls useAppKey on the class before using the singleton client. This
	 * one passes the client's result straight back, including any GuidSdkException.
	 */
	public static String getGuid(Context context) throws GuidSdkException {
		GuidClient guidClient = GuidClient.getInstance();
		GuidClient.useAppKey();
		return guidClient.getGuid(context);
	}

	public static void getGuid(Context context, GuidCallBack callback) throws GuidSdkException {
		GuidClient guidClient = GuidClient.getInstance();
		GuidClient.useAppKey();
		guidClient.getGuid(context, callback);
	}

	/**
	 * Links the given user id to the statistics mid read from StatConfig.
	 */
	public static void registerGuid(Context context, String userId) throws GuidSdkException {
		GuidClient guidClient = GuidClient.getInstance();
		GuidClient.useAppKey();
		guidClient.registerGuid(context, userId, StatConfig.getMid(context));
	}
}
