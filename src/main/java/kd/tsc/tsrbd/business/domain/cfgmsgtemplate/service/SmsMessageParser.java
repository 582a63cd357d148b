package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

/**
 * SMS and app messages are plain text: HTML tags are dropped.
 */
public class SmsMessageParser extends CfgMessageParser {

    @Override
    protected String format(String content) {
        return content.replaceAll("<[^>]*>", "");
    }
}
