/*
 * Carries one outgoing message from the code that fills templates to CfgMessageService. That
 * service reads the channel, receivers, title and content, plus the cc, bcc and attachment when
 * the channel is email. After sending, it sets msgId. The class holds plain fields with getters
 * and setters and does no validation or defaulting, so any field left unset stays null.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

/**
 * One message ready to send (variables replaced) to one receiver on one channel.
 */
public class MessageContentDO {

    /**
     * CfgMessageService compares this with "email" to decide whether cc, bcc and the attachment
     * are sent.
     */
    private String channelType;
    private String channelNumber;
    /**
     * This becomes the MessageInfo title on every channel, not just on email.
     */
    private String emailTitle;
    /**
     * Expected to be already filled; CfgMessageService passes it to the message centre unchanged.
     */
    private String messageContent;
    private String receiverPhone;
    private String receiverEmail;
    /**
     * Copied as cc addresses, and only when channelType is "email".
     */
    private List<String> emailCrList;
    /**
     * Copied as bcc addresses, and only when channelType is "email".
     */
    private List<String> emailSrList;
    /**
     * Attached only when channelType is "email"; on other channels it is ignored.
     */
    private MessageAttachment messageAttachment;
    private String boType;
    private MsgTrackDTO msgTrackDTO;
    /** The message centre's id, set once sent. */
    private Long msgId;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getReceiverPhone() {
        return receiverPhone;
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

    public List<String> getEmailCrList() {
        return emailCrList;
    }

    public void setEmailCrList(List<String> emailCrList) {
        this.emailCrList = emailCrList;
    }

    public List<String> getEmailSrList() {
        return emailSrList;
    }

    public void setEmailSrList(List<String> emailSrList) {
        this.emailSrList = emailSrList;
    }

    public MessageAttachment getMessageAttachment() {
        return messageAttachment;
    }

    public void setMessageAttachment(MessageAttachment messageAttachment) {
        this.messageAttachment = messageAttachment;
    }

    public void setBoType(String boType) {
        this.boType = boType;
    }

    public MsgTrackDTO getMsgTrackDTO() {
        return msgTrackDTO;
    }

    public void setMsgTrackDTO(MsgTrackDTO msgTrackDTO) {
        this.msgTrackDTO = msgTrackDTO;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }
}
