package kd.tsc.tsrbd.common.enums;

/**
 * Receiver types of messages, by their preset base data id.
 */
public enum CfgMsgRecvType {

    CANDIDATE("1010");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
