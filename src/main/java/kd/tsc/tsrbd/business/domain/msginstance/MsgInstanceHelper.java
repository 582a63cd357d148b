/*
 * Writes one tsrbd_cfgmsginstance row for each distinct channel of a composed send. Each row gets
 * the template, channel list and receiver type. Entries are walked in list order, and all rows are
 * saved together in a single save call.
 */
package kd.tsc.tsrbd.business.domain.msginstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageEntryDto;

/**
 * Message instances: what was sent for a business record, one row per channel of a send, all rows
 * of one send sharing its send time.
 */
public final class MsgInstanceHelper {

    private MsgInstanceHelper() {
    }

    /** Saves the first composed content of each channel. */
    public static void batchSaveMsgObj(List<MessageEntryDto> entries, String billId, Long msgTemplateId,
                                       String msgChannelList, Long msgRecvTypeId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_cfgmsginstance");
        // Taken once before the loop, so every row of this call has the same send time.
        Date sendTime = new Date();
        Set<Long> channelIds = new HashSet<>(4);
        List<DynamicObject> instances = new ArrayList<>(entries.size());
        for (MessageEntryDto entry : entries) {
            // HashSet.add returns false for a channel id that was already seen, so entries for
            // channels A, A, B give rows for the first A and for B only. A null channel id also
            // counts as one channel.
            if (!channelIds.add(entry.getChannelId())) {
                continue;
            }
            DynamicObject instance = helper.generateEmptyDynamicObject();
            instance.set("billid", billId);
            instance.set("template", msgTemplateId);
            instance.set("msgchannellist", msgChannelList);
            instance.set("receivertype", msgRecvTypeId);
            instance.set("channelid", entry.getChannelId());
            instance.set("category", entry.getCategory());
            instance.set("emailtitle", entry.getEmailTitle());
            instance.set("emailtempcontext", entry.getEmailTempContext());
            instance.set("smstempcontext", entry.getSmsTempContext());
            instance.set("sendtime", sendTime);
            instances.add(instance);
        }
        // When entries is empty, the array passed to save is empty.
        helper.save(instances.toArray(new DynamicObject[0]));
    }
}
