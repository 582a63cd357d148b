/*
 * Counts induction records for the home pages. One query selects the records whose inductionstatus
 * is "1" or "10", and a single pass splits them into two counts. These come back under the fixed
 * keys PRE_INDUCTION and LAUNCH_ERROR. The Singleton enum hands out one shared instance, so its
 * helper is reused across calls.
 */
package kd.tsc.tso.business.domain.induction.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Figures of the induction records shown on the home pages.
 */
public class InductionFormService {

    public static final String STATUS_PRE_INDUCTION = "1";

    public static final String STATUS_LAUNCH_ERROR = "10";

    private final HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");

    /**
     * Counts of inductions waiting for onboarding (PRE_INDUCTION) and of failed launches
     * (LAUNCH_ERROR); both keys are always present.
     */
    public Map<String, Integer> getInductionStatisticInfo() {
        // The query returns only the two statuses that are counted, so no other status reaches the
        // loop.
        QFilter filter = new QFilter("inductionstatus", "in", new String[]{STATUS_PRE_INDUCTION, STATUS_LAUNCH_ERROR});
        int preInduction = 0;
        int launchError = 0;
        for (DynamicObject induction : inductionHelper.query("id,inductionstatus", new QFilter[]{filter})) {
            if (STATUS_PRE_INDUCTION.equals(induction.getString("inductionstatus"))) {
                preInduction++;
            } else {
                launchError++;
            }
        }
        // Both keys are put even when their count is 0, so callers can read either key without a
        // null check.
        Map<String, Integer> result = new HashMap<>(2);
        result.put("PRE_INDUCTION", preInduction);
        result.put("LAUNCH_ERROR", launchError);
        return result;
    }

    public enum Singleton {
        INSTANCE;

        private final InductionFormService instance = new InductionFormService();

        public InductionFormService getInstance() {
            return instance;
        }
    }
}
