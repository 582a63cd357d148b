package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * Fills a message template: each "{label}" of the label map (field name -> label) becomes the value
 * of that field in the parameters. The offer link is filled only when URL_REPLACE_FLAG is true; a
 * field with no value leaves its "{label}" in place.
 */
public abstract class CfgMessageParser {

    public static final String OFFER_URL = "offerurl";

    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labelMap) {
        if (template == null) {
            return "";
        }
        String content = template;
        if ("true".equals(String.valueOf(params.get("replaceVar")))) {
            content = replaceVariables(template, params, labelMap);
        }
        return format(content);
    }

    /** The final form of the content on this parser's channel. */
    protected abstract String format(String content);

    static String replaceVariables(String text, Map<String, Object> params, Map<String, String> labelMap) {
        boolean replaceUrl = Boolean.parseBoolean(String.valueOf(params.get("URL_REPLACE_FLAG")));
        String result = text;
        for (Map.Entry<String, String> label : labelMap.entrySet()) {
            Object value = params.get(label.getKey());
            if (value != null && (replaceUrl || !OFFER_URL.equals(label.getKey()))) {
                result = result.replace("{" + label.getValue() + "}", String.valueOf(value));
            }
        }
        return result;
    }
}
