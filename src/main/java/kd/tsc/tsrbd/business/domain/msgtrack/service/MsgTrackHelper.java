/*
 * Saves tracking for sent messages. For each MessageContentDO that carries a MsgTrackDTO, it
 * builds a tsrbd_msgtrack row from the DTO and saves it. It then saves a tsrbd_msgtrackobj row
 * that points at the returned id and holds the business entity and object. The two saves run one
 * after the other for each message, because the second row needs the id of the first. All tracks
 * of one call share one send time, taken before the loop.
 */
package kd.tsc.tsrbd.business.domain.msgtrack.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;

/**
 * Message tracking records: one tsrbd_msgtrack per tracked message and one tsrbd_msgtrackobj
 * naming its business object.
 */
public final class MsgTrackHelper {

    /** sendstatus of a message the message centre took. */
    public static final String SEND_SUCCESS = "1";

    /**
     * sendstatus of a message that came back without a message id.
     */
    public static final String SEND_FAILED = "0";

    private MsgTrackHelper() {
    }

    /** Saves the tracking of each message that carries a MsgTrackDTO. */
    public static void batchSaveMsgTrackAndObj(List<MessageContentDO> messages) {
        HRBaseServiceHelper trackHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        HRBaseServiceHelper trackObjHelper = new HRBaseServiceHelper("tsrbd_msgtrackobj");
        Date sendTime = new Date();
        for (MessageContentDO message : messages) {
            MsgTrackDTO dto = message.getMsgTrackDTO();
            // Messages without tracking data are skipped, so they get neither a track row nor an
            // object row.
            if (dto == null) {
                continue;
            }
            DynamicObject track = trackHelper.generateEmptyDynamicObject();
            track.set("name", dto.getName());
            track.set("pushscene", dto.getPushScene());
            track.set("rectype", dto.getRecType());
            track.set("recname", dto.getRecName());
            track.set("recemail", dto.getRecEmail());
            track.set("recphone", dto.getRecPhone());
            track.set("notmethod", dto.getNotMethod());
            track.set("emailtitle", dto.getEmailTitle());
            track.set("sender", dto.getSender());
            track.set("msgcontent", dto.getMsgContent());
            track.set("oprecordid", dto.getOpRecordID());
            track.set("msgid", message.getMsgId());
            // A null message id stores SEND_FAILED. Any other id stores SEND_SUCCESS, so id 42
            // stores "1".
            track.set("sendstatus", message.getMsgId() == null ? SEND_FAILED : SEND_SUCCESS);
            track.set("sendtime", sendTime);
            // The value saveOne returns becomes msgtrackid below; saving each message on its own
            // is what makes this id available before the object row is built.
            Object trackId = trackHelper.saveOne(track);
            DynamicObject trackObj = trackObjHelper.generateEmptyDynamicObject();
            trackObj.set("msgtrackid", trackId);
            trackObj.set("bizentity", dto.getBizEntity());
            trackObj.set("bizobj", dto.getBizObj());
            trackObjHelper.saveOne(trackObj);
        }
    }
}
