package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;

/**
 * The latest template of a scene and receiver type, kept in the app cache.
 */
public final class CfgMessageCacheService {

    private static final String APP_NUMBER = "tsrbd";

    private CfgMessageCacheService() {
    }

    /** The id of the newest template of the scene and receiver type, null when there is none. */
    public static String getLatestMsgTemplateId(Long msgPushSceneId, Long msgRecvTypeId) {
        IAppCache cache = AppCache.get(APP_NUMBER);
        String key = "latestMsgTemplateId_" + msgPushSceneId + "_" + msgRecvTypeId;
        String templateId = cache.get(key, String.class);
        if (templateId == null) {
            DynamicObject[] templates = CfgMsgTemplateHelper.queryLatestMsgTemplate(msgPushSceneId, msgRecvTypeId, null);
            if (templates.length > 0) {
                templateId = String.valueOf(templates[0].getPkValue());
                cache.put(key, templateId);
            }
        }
        return templateId;
    }
}
