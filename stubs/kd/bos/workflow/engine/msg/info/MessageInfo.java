// Stand-in for the host platform: a message handed to the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {

    private Long id;
    private String title;
    private String content;
    private String channelType;
    private String channelNumber;
    private String receiverPhone;
    private String receiverEmail;
    private List<String> ccEmails;
    private List<String> bccEmails;
    private MessageAttachment attachment;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    /**
     * Channel number and receiver phone have only setters here, while the platform's message info
     * also has getters for them.
     */
    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public List<String> getCcEmails() {
        return ccEmails;
    }

    public void setCcEmails(List<String> ccEmails) {
        this.ccEmails = ccEmails;
    }

    public List<String> getBccEmails() {
        return bccEmails;
    }

    public void setBccEmails(List<String> bccEmails) {
        this.bccEmails = bccEmails;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }
}
