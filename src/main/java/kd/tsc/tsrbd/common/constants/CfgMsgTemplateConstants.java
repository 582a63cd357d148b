package kd.tsc.tsrbd.common.constants;

/**
 * Entity and form ids of the message templates.
 */
public final class CfgMsgTemplateConstants {

    public static final String MSG_TEMPLATE_ENTITY = "tsrbd_cfgmsgtemplate";

    /** The preview form of the parsed contents. */
    public static final String MSG_TEMPLATE_ENTITY2 = "tsrbd_cfgmsgpreview";

    public static final String MSG_CHANNEL_ENTITY = "tsrbd_cfgmsgchannel";

    public static final String MSG_VARIABLE_ENTITY = "tsrbd_cfgmsgvariable";

    private CfgMsgTemplateConstants() {
    }
}
