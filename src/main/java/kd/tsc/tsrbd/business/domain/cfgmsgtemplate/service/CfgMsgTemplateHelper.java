/*
 * Reads message templates, channels and template variables through three static
 * HRBaseServiceHelper instances, one for each entity named in CfgMsgTemplateConstants. The
 * scene-based queries start from sceneFilter, which joins msgpushscene and msgreceiver equality
 * with AND. Callers can narrow that further by channel or by recruitment type. Variable and
 * channel reads are ordered by ascending id. Templates are ordered by newest modifytime, so a
 * caller that takes element 0 gets the latest.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;

/**
 * Reads of message templates, their channels and variables.
 */
public final class CfgMsgTemplateHelper {

    /**
     * These are the columns loaded for channels; CfgMsgFormService reads name and id from them for
     * the combo items.
     */
    private static final String CHANNEL_FIELDS = "id,number,name,category";

    private static final String VARIABLE_FIELDS = "id,fieldname,name,msgpushscene,msgreceiver,msgchannel";

    private static final HRBaseServiceHelper TEMPLATE_HELPER =
            new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY);

    private static final HRBaseServiceHelper CHANNEL_HELPER =
            new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_CHANNEL_ENTITY);

    private static final HRBaseServiceHelper VARIABLE_HELPER =
            new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_VARIABLE_ENTITY);

    private CfgMsgTemplateHelper() {
    }

    /** Variables of a scene and receiver type, whatever their channel. */
    public static DynamicObject[] getMsgTempVariables(Long msgPushSceneId, Long msgRecvTypeId) {
        return VARIABLE_HELPER.query(VARIABLE_FIELDS, new QFilter[]{sceneFilter(msgPushSceneId, msgRecvTypeId)}, "id asc");
    }

    /** Variables of a scene and receiver type bound to the channel. */
    public static DynamicObject[] getMsgTempVariables(Long msgPushSceneId, Long msgRecvTypeId, Long msgChannelId) {
        // The channel condition is added to the scene filter through the msgchannel.fbasedataid_id
        // path.
        QFilter filter = sceneFilter(msgPushSceneId, msgRecvTypeId).and("msgchannel.fbasedataid_id", "=", msgChannelId);
        return VARIABLE_HELPER.query(VARIABLE_FIELDS, new QFilter[]{filter}, "id asc");
    }

    public static void save(DynamicObject[] msgTempVariables) {
        VARIABLE_HELPER.save(msgTempVariables);
    }

    /**
     * Filters on field name and push scene only, so rows of every receiver type match; only
     * fieldname and name are loaded.
     */
    public static DynamicObject[] queryVariablesNameByField(String fieldName, Long msgPushSceneId) {
        QFilter filter = new QFilter("fieldname", "=", fieldName).and("msgpushscene", "=", msgPushSceneId);
        return VARIABLE_HELPER.query("fieldname,name", new QFilter[]{filter}, "id asc");
    }

    /** Templates of a scene and receiver type (and recruitment type when given), newest first. */
    public static DynamicObject[] queryLatestMsgTemplate(Long msgPushSceneId, Long msgRecvTypeId, Object recruitTypeId) {
        QFilter filter = sceneFilter(msgPushSceneId, msgRecvTypeId);
        // A null recruitTypeId leaves templates of every recruitment type in the result.
        if (recruitTypeId != null) {
            filter.and("recrutype", "=", recruitTypeId);
        }
        // With modifytime descending, CfgMessageCacheService treats element 0 as the latest
        // template and caches its id.
        return TEMPLATE_HELPER.query("id,modifytime", new QFilter[]{filter}, "modifytime desc");
    }

    /** The template's email text, "" when there is none. */
    public static String queryMsgTemplateEmail(Long msgTemplateId) {
        DynamicObject template = TEMPLATE_HELPER.queryOne("emailtemplate", msgTemplateId);
        // A missing template gives "" rather than null.
        return template == null ? "" : template.getString("emailtemplate");
    }

    public static DynamicObject[] queryMsgChannels(List<Long> channelIds) {
        return CHANNEL_HELPER.query(CHANNEL_FIELDS, new QFilter[]{new QFilter("id", "in", channelIds)}, "id asc");
    }

    /** The channels of the ids, all channels for null. */
    public static DynamicObject[] queryCfgMsgChannels(List<Long> channelIds) {
        // Null loads every channel, while an empty list still goes through the "in" filter of
        // queryMsgChannels.
        return channelIds == null ? CHANNEL_HELPER.query(CHANNEL_FIELDS, new QFilter[0], "id asc") : queryMsgChannels(channelIds);
    }

    private static QFilter sceneFilter(Long msgPushSceneId, Long msgRecvTypeId) {
        return new QFilter("msgpushscene", "=", msgPushSceneId).and("msgreceiver", "=", msgRecvTypeId);
    }
}
