/*
 * Sends messages one at a time through MessageCenterServiceHelper. Each MessageContentDO is turned
 * into a MessageInfo, and the returned id is written back onto that message and added to the
 * result list.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Hands messages to the message centre.
 */
public final class CfgMessageService {

    private CfgMessageService() {
    }

    /** Sends each message (cc, bcc and attachments on email only) and returns the message ids. */
    public static List<Long> sendMessage(List<MessageContentDO> messages) {
        List<Long> ids = new ArrayList<>(messages.size());
        for (MessageContentDO message : messages) {
            MessageInfo info = new MessageInfo();
            info.setTitle(message.getEmailTitle());
            info.setContent(message.getMessageContent());
            info.setChannelType(message.getChannelType());
            info.setChannelNumber(message.getChannelNumber());
            info.setReceiverPhone(message.getReceiverPhone());
            info.setReceiverEmail(message.getReceiverEmail());
            // Cc, bcc and the attachment are copied only when channelType equals "email" exactly.
            // Messages on other channels go out without them.
            if ("email".equals(message.getChannelType())) {
                info.setCcEmails(message.getEmailCrList());
                info.setBccEmails(message.getEmailSrList());
                info.setAttachment(message.getMessageAttachment());
            }
            Long id = MessageCenterServiceHelper.sendMessage(info);
            // The ids list follows the input order, one id per message, and the same id is stored
            // on each message object.
            message.setMsgId(id);
            ids.add(id);
        }
        return ids;
    }
}
