package kd.tsc.tso.business.domain.offer.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Access to the salary part of offers.
 */
public class OfferSalaryService {

    public static final String PERM_VIEW_SALARY = "viewsalary";

    /**
     * "" when the user (0 for the current one) may see offer salaries on the form, else the
     * message to show.
     */
    public String verifyHasPerm(long userId, String formId) {
        long user = userId != 0L ? userId : RequestContext.get().getCurrUserId();
        String appId = AppMetadataCache.getAppInfo("tso").getId();
        if (PermissionServiceHelper.checkPermission(user, appId, formId, PERM_VIEW_SALARY)) {
            return "";
        }
        return ResManager.loadKDString("您没有查看Offer薪酬的权限，请联系管理员。", "OfferSalaryService_0", "tsc-tso-business");
    }
}
