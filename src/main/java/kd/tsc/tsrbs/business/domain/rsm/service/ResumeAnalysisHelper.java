package kd.tsc.tsrbs.business.domain.rsm.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * Display forms of parsed resume values.
 */
public final class ResumeAnalysisHelper {

    private ResumeAnalysisHelper() {
    }

    /**
     * Working years as shown to users, e.g. "3年"; none or fewer shows no experience.
     */
    public static String getWorkYearShow(int workYears) {
        if (workYears <= 0) {
            return ResManager.loadKDString("无工作经验", "ResumeAnalysisHelper_0", "tsc-tsrbs-business");
        }
        return String.format(ResManager.loadKDString("%s年", "ResumeAnalysisHelper_1", "tsc-tsrbs-business"), workYears);
    }
}
