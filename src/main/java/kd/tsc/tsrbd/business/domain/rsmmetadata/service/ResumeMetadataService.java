package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The resume metadata configured per scene, recruitment type and source system.
 */
public final class ResumeMetadataService {

    private ResumeMetadataService() {
    }

    /**
     * The main entity (form id) resumes are shown with, "" when nothing is configured.
     */
    public static String getMainEntityKey(String bizScene, Long recruTypeId, String tpSys, boolean enabledOnly) {
        QFilter filter = new QFilter("bizscene", "=", bizScene).and("recrutyp", "=", recruTypeId);
        if (enabledOnly) {
            filter.and("enable", "=", Boolean.TRUE);
        }
        String sys = tpSys == null ? "" : tpSys;
        DynamicObject[] configs = new HRBaseServiceHelper("tsrbd_rsmmetadata").query("mainentity,tpsys", new QFilter[] {filter});
        for (DynamicObject config : configs) {
            if (HRStringUtils.equals(config.getString("tpsys"), sys)) {
                return config.getString("mainentity");
            }
        }
        return "";
    }
}
