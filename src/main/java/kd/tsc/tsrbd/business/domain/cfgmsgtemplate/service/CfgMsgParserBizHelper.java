package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * Parsing of the email subject.
 */
public final class CfgMsgParserBizHelper {

    private CfgMsgParserBizHelper() {
    }

    /** The subject with its variables filled (the offer link only when URL_REPLACE_FLAG is true). */
    public static String parseEmailTheme(String theme, Map<String, String> labelMap, Map<String, Object> params) {
        return theme == null ? "" : CfgMessageParser.replaceVariables(theme, params, labelMap);
    }
}
