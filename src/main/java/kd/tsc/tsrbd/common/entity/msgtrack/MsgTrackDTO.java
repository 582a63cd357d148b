/*
 * Mutable bean holding what one tsrbd_msgtrack row and its tsrbd_msgtrackobj row are filled from:
 * receiver, notify method, content, sender and the operation record, plus the business entity and
 * object id for the object row. It has paired getters and setters with no checks, so fields not
 * set keep their defaults.
 */
package kd.tsc.tsrbd.common.entity.msgtrack;

import java.io.Serializable;

/**
 * What a message tracking record keeps of one sent message.
 */
public class MsgTrackDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * The ids held as primitive long (push scene, receiver type, notify method, sender) default to
     * 0 when never set. opRecordID and bizObj are boxed, so they stay null.
     */
    private long pushScene;
    private long recType;
    private String recName;
    private String recEmail;
    private String recPhone;
    private long notMethod;
    private String emailTitle;
    /**
     * The sender is held as a numeric id, while the receiver is held as name, email and phone
     * strings.
     */
    private long sender;
    private String msgContent;
    /**
     * Boxed, so an operation record id that was never set reaches the track row as null rather
     * than 0.
     */
    private Long opRecordID;
    /**
     * bizEntity and bizObj go to the object row that MsgTrackHelper saves, not to the track row.
     */
    private String bizEntity;
    private Long bizObj;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPushScene() {
        return pushScene;
    }

    public void setPushScene(long pushScene) {
        this.pushScene = pushScene;
    }

    public long getRecType() {
        return recType;
    }

    public void setRecType(long recType) {
        this.recType = recType;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getRecEmail() {
        return recEmail;
    }

    public void setRecEmail(String recEmail) {
        this.recEmail = recEmail;
    }

    public String getRecPhone() {
        return recPhone;
    }

    public void setRecPhone(String recPhone) {
        this.recPhone = recPhone;
    }

    public long getNotMethod() {
        return notMethod;
    }

    public void setNotMethod(long notMethod) {
        this.notMethod = notMethod;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public long getSender() {
        return sender;
    }

    public void setSender(long sender) {
        this.sender = sender;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public Long getOpRecordID() {
        return opRecordID;
    }

    public void setOpRecordID(Long opRecordID) {
        this.opRecordID = opRecordID;
    }

    public String getBizEntity() {
        return bizEntity;
    }

    public void setBizEntity(String bizEntity) {
        this.bizEntity = bizEntity;
    }

    public Long getBizObj() {
        return bizObj;
    }

    public void setBizObj(Long bizObj) {
        this.bizObj = bizObj;
    }
}
