package kd.tsc.tsrbd.common.constants;

/**
 * Ids of the preset message channels.
 */
public final class MsgTplConstants {

    public static final Long EMAIL_CHANNEL_PRIMARY_KEY = 1001L;

    public static final Long SMS_CHANNEL_PRIMARY_KEY = 1002L;

    private MsgTplConstants() {
    }
}
