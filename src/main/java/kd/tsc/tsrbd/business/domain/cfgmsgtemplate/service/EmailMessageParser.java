package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

/**
 * Email content keeps its HTML.
 */
public class EmailMessageParser extends CfgMessageParser {

    @Override
    protected String format(String content) {
        return content;
    }
}
