/*
 * Turns a MemberInfo (type, name, icon, uri, play times and an extra string map) into the
 * HistoryDomain or CollectionDomain records sent to the user web service, and maps profile extras
 * into a UserInfo. Each conversion copies the common fields first, then picks a branch by type:
 * APP, WEBSITE or, for everything else, a media branch that builds an rsPath key from extra
 * values. The static fields oldRsPath and index carry state between calls: every conversion resets
 * oldRsPath, getRsPath sets it, and getChildId must run before getRsPath for the child index to be
 * appended.
 */
package com.elraro.user.info;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.app.SkyAppInfo;
import com.obbetia.framework.skysdk.app.SkyAppService;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.webSDK.webservice.user.Collection.CollectionDomain;
import com.obbetia.webSDK.webservice.user.History.HistoryDomain;
import com.elraro.user.UserConstants;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.InfoFilter;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.ULog;
import com.elraro.user.data.UserInfo;
import com.elraro.user.manager.SkySceneManager;

import java.util.Map;

public class AccountInfoUtil {

    /**
     * Id/content-provider form of the last path built by getRsPath, without url_type. It stays
     * null after any conversion that does not reach getRsPath with a usable id, such as APP,
     * WEBSITE, DTV collects and id-less entries. It is one static value shared by all callers.
     */
    public static String oldRsPath = null;
    /**
     * Child index from the most recent getChildId call. getRsPath reads it only when flag is true,
     * so its value is only current if getChildId ran just before.
     */
    private static int index = 0;
    private static final String LOCALAPP_PREFIX = "localapp://";
    private static final String SEPARATOR = "/";

    /**
     * mInfo.extra must be non-null on the media branch, which reads it without a null check.
     */
    public static HistoryDomain convInfo2History(MemberInfo mInfo) {
        oldRsPath = null;
        HistoryDomain history = new HistoryDomain();
        history.setType(mInfo.type);
        history.setTitle(mInfo.name);
        history.setIconUrl(mInfo.icon);
        history.setUrl(mInfo.uri);
        history.setPoint(mInfo.curTime);
        history.setTotalLength(mInfo.totalTime);
        history.setExtraInfo(SkyJSONUtil.getInstance().compile(mInfo.extra));
        history.setCreateTime(System.currentTimeMillis());
        ULog.i("TCUser", "convInfo2History, time = " + history.getCreateTime());

        if (InfoFilter.InfoType.APP.toString().equals(mInfo.type)) {
            SkyAppService appService = SkyAppService.getSkyAppService(SkyContext.context);
            SkyAppInfo mAppInfo = appService.getAppInfo(mInfo.uri);
            if (null != mAppInfo) {
                history.setTitle(mAppInfo.appName);
                ULog.i("TCUser","constuctAppInfo,appName = " + mAppInfo.appName);
                mInfo.icon = LOCALAPP_PREFIX + mInfo.uri;
                history.setIconUrl(LOCALAPP_PREFIX + mInfo.uri);
                history.setRsPath(mInfo.uri + SEPARATOR +mInfo.type + SEPARATOR + "0");
                ULog.i("TCUser","constuctAppInfo,rsPath = " + history.getRsPath());
            } else {
                ULog.e("TCUser","constuctAppInfo, SkyAppInfo is null");
            }
        } else if (InfoFilter.InfoType.WEBSITE.toString().equals(mInfo.type)) {
            history.setRsPath(mInfo.uri);
        } else {
            // getChildId must come before getRsPath(…, true) so the static index holds this item's
            // child id. For example, with childId 3, id "12" and url_type "hd", the rsPath is
            // "12/hd/3".
            history.setUrlType(getUrlType(mInfo));
            history.setIndex(getChildId(mInfo));
            history.setRsPath(getRsPath(mInfo, true));
            // The raw type is replaced by its coarse category from convType, so "live_music"
            // becomes AUDIO.
            history.setType(String.valueOf(convType(mInfo.type)));
            // set the url
            String url = mInfo.extra.get("url");
            if (!TextUtils.isEmpty(url)) {
                history.setUrl(url);
            }
            history.setProvider(mInfo.extra.get("content_providers"));
            // Only the media branch starts the player, using extra "ui_mode", or "idle" when that
            // is absent or empty.
            SkySceneManager.startPlayer(getUiMode(mInfo));
        }
        ULog.i("TCUser", "convInfoHistory, " + SkyJSONUtil.getInstance().compile(history));
        return history;
    }

    private static String getUiMode(MemberInfo info) {
        String result = null;
        if (null != info && null != info.extra) {
            result = info.extra.get("ui_mode");
        }
        if(TextUtils.isEmpty(result)) {
            result = "idle";
        }
        return result;
    }
    /**
     * convert info to collect
     */
    public static CollectionDomain convInfo2Collect(MemberInfo mInfo) {
        // Clearing oldRsPath first means a DTV or WEBSITE collect never leaves a path from an
        // earlier call behind.
        oldRsPath = null;
        CollectionDomain collect = new CollectionDomain();
        collect.setTitle(mInfo.name);
        collect.setIconUrl(mInfo.icon);
        collect.setUrl(mInfo.uri);
        collect.setType(mInfo.type);
        // DTV branch: extra "source" must contain "@", because both split parts are read. With id
        // "7" and source "a@b", rsPath is "7/a/b". The type is forced to DTV, and the original
        // type is kept as the provider.
        if (ByteUtil.isDTV(mInfo.type)) {
            String[] strs = mInfo.extra.get("source").split("@");
            collect.setRsPath(mInfo.extra.get("id") + SEPARATOR + strs[0] + SEPARATOR + strs[1]);
            collect.setType(InfoFilter.InfoType.DTV.toString());
            collect.setProvider(mInfo.type);
        } else if (InfoFilter.InfoType.WEBSITE.toString().equals(mInfo.type)) {
            collect.setRsPath(mInfo.uri);
        } else {
            // Collects pass flag false, so no child index is appended and the rsPath stays
            // "id/urlType".
            collect.setUrlType(getUrlType(mInfo));
            collect.setRsPath(getRsPath(mInfo, false));
            collect.setType(String.valueOf(convType(mInfo.type)));
            // set the url
            String url = mInfo.extra.get("url");
            if (!TextUtils.isEmpty(url)) {
                collect.setUrl(url);
            }
            collect.setProvider(getContentProvider(mInfo));
        }
        ULog.i("TCUser", "convInfoCollect, " + SkyJSONUtil.getInstance().compile(collect));
        return collect;
    }

    /**
     * Returns "" only when extra is null; a missing key still yields null.
     */
    private static String getContentProvider(MemberInfo mInfo) {
        String result = "";
        if (null != mInfo.extra) {
            result = mInfo.extra.get("content_providers");
        }
        return result;
    }

    private static String getUrlType(MemberInfo mInfo) {
        String result = null;
        if (null != mInfo.extra) {
            result = mInfo.extra.get("url_type");
        }
        return result;
    }

    /**
     * With id "12", an empty url_type and content_providers "p", rsPath and oldRsPath are both
     * "12/p". With url_type "hd", rsPath is "12/hd" while oldRsPath stays "12/p". An empty id, or
     * the text "null" in any case, falls back to extra "url", which may itself be null.
     */
    private static String getRsPath(MemberInfo mInfo, boolean flag) {
        String id = mInfo.extra.get("id");
        String rsPath;
        if (TextUtils.isEmpty(id) || id.equalsIgnoreCase("null")) {
            rsPath = mInfo.extra.get("url");
        } else {
            String urlType = getUrlType(mInfo);
            if (TextUtils.isEmpty(urlType)) {
                urlType = getContentProvider(mInfo);
            }
            rsPath = mInfo.extra.get("id") + SEPARATOR + urlType;
            // set the old rsPath which have not the urlType
            oldRsPath = mInfo.extra.get("id") + SEPARATOR + getContentProvider(mInfo);
            if (flag) {
                rsPath = index > 0 ? (rsPath + "/" + index) : rsPath;
            }
        }
        ULog.i("TCUser", "constuct rspath = " + rsPath);
        return rsPath;
    }

    private static int getChildId(MemberInfo mInfo) {
        // Writes the shared static index, which the next getRsPath(…, true) call reads.
        index = 0;
        String childId = mInfo.extra.get("childId");
        index = ByteUtil.parseInt(childId);
        return index;
    }

    /**
     * Convert info type to collection type
     * @param type original info type
     * @return info type
     * InfoType
     */
    @SuppressLint("DefaultLocale")
    private static InfoFilter.InfoType convType(String type){
        // Defaults to VIDEO, including for null. The checks run in order on the upper-cased text,
        // so "WEBAPP" becomes WEBSITE and "MUSICAPP" becomes AUDIO. isDTV receives the original,
        // unconverted string.
        InfoFilter.InfoType result = InfoFilter.InfoType.VIDEO;
        if (type != null) {
            String upperType = type.toUpperCase();
            if (upperType.contains("MUSIC") || upperType.contains("AUDIO")) {
                result = InfoFilter.InfoType.AUDIO;
            } else if (upperType.contains("WEB")) {
                result = InfoFilter.InfoType.WEBSITE;
            } else if (ByteUtil.isDTV(type)) {
                result = InfoFilter.InfoType.DTV;
            } else if (upperType.contains("APP")) {
                result = InfoFilter.InfoType.APP;
            }
        }
        return result;
    }

    /**
     * is info collectable
     * @param mInfo
     * @return
     */
    public static boolean supportCollect(MemberInfo mInfo) {
        // A null member or null extra counts as collectable. Only the exact lower-case value
        // "false" turns collecting off; "FALSE" or an absent key still allows it.
        boolean result = true;
        if(null == mInfo || null == mInfo.extra) {
            ULog.e("TCUser", "supportCollect, member info is null...");
        } else {
            String sign = mInfo.extra.get("collect");
            ULog.i("TCUser", "supportCollect, sign = " + sign);
            result = !"false".equals(sign);
        }
        return result;
    }

    public static boolean isInfoType(String type) {
        boolean flag = false;
        // Valid only when ByteUtil.parseEnum maps the text to an InfoType constant, and any null
        // from it counts as not a type.
        InfoFilter.InfoType infoType = ByteUtil.parseEnum(InfoFilter.InfoType.class, type);
        if(null != infoType) {
            flag = true;
        }
        return flag;
    }

    public static UserInfo getOldUserInfo(Map<String, String> extra) {
        // extra must be non-null. The session comes from the global UserConstants, not from extra.
        UserInfo result = new UserInfo();
        result.address = extra.get("address");
        result.birthday = extra.get("birthday");
        result.email = extra.get("email");
        result.session = UserConstants.session;
        result.sex = ByteUtil.parseInt(extra.get("gender"));
        result.signature = extra.get("slogan");
        result.telephoneNo = extra.get("mobile");
        result.userIcon = extra.get("avatar");
        // With no avatar, gender 2 picks the female placeholder; every other parsed value picks
        // the male one.
        if (TextUtils.isEmpty(result.userIcon)) {
            if (result.sex == 2) {
                result.userIcon = "USER_ICON_FEMALE";
            } else {
                result.userIcon = "USER_ICON_MALE";
            }
        }
        result.userId = extra.get("open_id");
        result.userNickName = extra.get("nick_name");
        ULog.i("TCUser", "getOldUserInfo:" + result.toPrintString());
        return result;
    }

    public static void main(String args[]) {
        System.out.println(" test android main ");
    }
}
