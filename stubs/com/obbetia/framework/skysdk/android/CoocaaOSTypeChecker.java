/* Stand-in for the platform's OS scene checker: the current scene is plain state a run can set. */
package com.obbetia.framework.skysdk.android;

public class CoocaaOSTypeChecker {

    public enum CooaaMixOSScene {
        SCENE_OLD, SCENE_NORMAL
    }

    /** The OS's current scene. */
    public static volatile CooaaMixOSScene scene = CooaaMixOSScene.SCENE_NORMAL;

    public static CooaaMixOSScene getCoocaaMixOSScene() {
        return scene;
    }

    /** The scene of that name (any case); a name that is no scene (null, "idle", ...) means the
     * current scene. */
    public static CooaaMixOSScene getCoocaaMixOSScene(String name) {
        if (name != null) {
            for (CooaaMixOSScene s : CooaaMixOSScene.values()) {
                if (s.name().equalsIgnoreCase(name.trim())) {
                    return s;
                }
            }
        }
        return scene;
    }

    public static boolean isCurrentNormalScene() {
        return scene == CooaaMixOSScene.SCENE_NORMAL;
    }

    public static boolean isCurrentNormalScene(CooaaMixOSScene s) {
        return s == CooaaMixOSScene.SCENE_NORMAL;
    }
}
