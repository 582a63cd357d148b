/*
 * Holds one channel's composed content, keyed by channel id. It keeps the email title and body and
 * the SMS body as template text with their "{label}" placeholders still in place. Filling those
 * placeholders is the job of CfgMessageParser and CfgMsgParserBizHelper, which produce a
 * MessageContentDO.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

/**
 * The content of one channel as composed, before its variables are replaced.
 */
public class MessageEntryDto {

    /**
     * This is the id of a channel record, of the kind CfgMsgTemplateHelper loads.
     */
    private Long channelId;
    private String category;
    private String emailTitle;
    private String emailTempContext;
    private String smsTempContext;

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getEmailTempContext() {
        return emailTempContext;
    }

    public void setEmailTempContext(String emailTempContext) {
        this.emailTempContext = emailTempContext;
    }

    public String getSmsTempContext() {
        return smsTempContext;
    }

    public void setSmsTempContext(String smsTempContext) {
        this.smsTempContext = smsTempContext;
    }
}
