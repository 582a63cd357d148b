package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads application files.
 */
public final class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    /**
     * The file with that id (a Long or a numeric String), null when absent.
     */
    public static DynamicObject queryAppFileById(Object appFileId) {
        if (appFileId == null) {
            return null;
        }
        return new HRBaseServiceHelper("tspr_appfile").queryOne(Long.valueOf(appFileId.toString()));
    }
}
