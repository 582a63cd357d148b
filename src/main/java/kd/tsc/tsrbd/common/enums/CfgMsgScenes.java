package kd.tsc.tsrbd.common.enums;

/**
 * Push scenes of messages, by their preset base data id.
 */
public enum CfgMsgScenes {

    OFFER_NOTIFY("1050", "Offer通知");

    private final String baseDataId;

    private final String sceneName;

    CfgMsgScenes(String baseDataId, String sceneName) {
        this.baseDataId = baseDataId;
        this.sceneName = sceneName;
    }

    public String getBaseDataId() {
        return baseDataId;
    }

    /** The scene's name, "" for an unknown id. */
    public static String getSceneNameById(String baseDataId) {
        for (CfgMsgScenes scene : values()) {
            if (scene.baseDataId.equals(baseDataId)) {
                return scene.sceneName;
            }
        }
        return "";
    }
}
