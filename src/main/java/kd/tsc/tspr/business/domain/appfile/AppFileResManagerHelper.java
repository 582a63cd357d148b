package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the application file pages.
 */
public final class AppFileResManagerHelper {

    private AppFileResManagerHelper() {
    }

    /**
     * The caption of a file's tab; %s is the candidate's name.
     */
    public static String getAppFileTabName() {
        return ResManager.loadKDString("候选人档案-%s", "AppFileResManagerHelper_0", "tsc-tspr-business");
    }
}
