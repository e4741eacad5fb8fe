/*
 * Tracks the system's current scene and the scene a player started in, all in static fields, and
 * notifies one registered listener when the current scene changes. init reads the current scene
 * and turns scene checks off when the scene property is empty. update accepts a scene name, a
 * scene value, or a caller package string through setSceneByApp. checkScene allows playback when
 * checks are off, when the player scene equals the current one, or when both are normal scenes.
 */
package com.elraro.user.manager;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker.CooaaMixOSScene;
import com.obbetia.framework.skysdk.logger.SkyLogger;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.ULog;

public class SkySceneManager {

    private static CooaaMixOSScene curScene = null;
    private static CooaaMixOSScene playScene = null;
    private static SceneChangeListener listener;
    /**
     * True by default and only init sets it false, so checkScene compares scenes until init finds
     * an empty property.
     */
    private static boolean needScene = true;

    public static void setListener(SceneChangeListener sceneListener) {
        listener = sceneListener;
    }

    public static void init() {
        curScene = getScene();
        ULog.i("TCUser", "init scene, cur = " + curScene);
        String scene =  SystemProperties.get("coocaa.user.scene", null);
        if (TextUtils.isEmpty(scene)) {
            SkyLogger.i("TCUser", "get scene is empty");
            needScene = false;
        } 
    }
    
    public static void update(String scene) {
        SkyLogger.i("TCUser", "SkySceneManager, update(), scene = " + scene);
        // A name that does not parse falls back to the system's current scene.
        CooaaMixOSScene tmpScene = ByteUtil.parseEnum(CooaaMixOSScene.class, scene);
        if (tmpScene == null) {
            tmpScene = getScene();
        }
        update(tmpScene);
    }

    private static void update(CooaaMixOSScene tmpScene) {
        SkyLogger.i("TCUser", "scene update(), cur = " + curScene + ", new = " + tmpScene);
        // The new scene is taken only when it differs and the stored scene's normal state differs
        // from the system's current normal state. Otherwise curScene stays and the listener is not
        // called. For example, moving between two non-normal scenes while the system is not normal
        // changes nothing.
        if (tmpScene != curScene) {
            if (isLastNormal(curScene) != isNormal()) {
                curScene = tmpScene;
                if (listener != null) {
                    listener.onSceneChanged(curScene);
                }
            }
        }
    }

    public static boolean checkScene() {
        SkyLogger.i("TCUser", "check scene: " + playScene + ", " + curScene);
        //不需要区分场景时不检查
        if (!needScene) {
            return true;
        }

        // A null player scene matches a null current scene.
        if (playScene == curScene) {
            return true;
        }
        if (isPlayerNormal() && isNormal()) {
            return true;
        }

        return false;
    }

    public static void startPlayer(String scene) {
        // Records the scene playback started in; checkScene compares it with curScene.
        playScene = CoocaaOSTypeChecker.getCoocaaMixOSScene(scene);
    }

    public static boolean isNormal() {
        return CoocaaOSTypeChecker.isCurrentNormalScene();
    }

    public static CooaaMixOSScene get() {
        ULog.i("TCUser", "get, scene = " + curScene);
        return curScene;
    }

    public static CooaaMixOSScene getPlayScene() {
        return playScene;
    }

    private static CooaaMixOSScene getScene() {
        return CoocaaOSTypeChecker.getCoocaaMixOSScene();
    }

    public static boolean isPlayerNormal() {
        return CoocaaOSTypeChecker.isCurrentNormalScene(playScene);
    }

    public static boolean isLastNormal(CooaaMixOSScene lastScene) {
        return CoocaaOSTypeChecker.isCurrentNormalScene(lastScene);
    }

    public static void setSceneByApp(String from) {
        // A null or unmatched string leaves the scene unchanged. Two package prefixes map to
        // SCENE_OLD and SCENE_NORMAL, and each still passes through update's rules.
        if (from != null) {
            if (from.contains("com.qiyi.obbetia")) {
                update(CooaaMixOSScene.SCENE_OLD);
            } else if (from.contains("com.coocaa")) {
                update(CooaaMixOSScene.SCENE_NORMAL);
            }
        }
    }

    public interface SceneChangeListener {
        void onSceneChanged(CooaaMixOSScene scene);
    }

}
