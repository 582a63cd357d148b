package kd.tsc.tso.mservice;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * The offer service other apps call (offerBaseServiceApi).
 */
public class OfferBaseServiceApiImpl {

    /**
     * Whether the application file has an offer that is not deleted.
     */
    public Boolean hasOfferData(Long appFileId) {
        return new HRBaseServiceHelper("tso_somk_offerbase").isExists(new QFilter[] {
            new QFilter("appfile", "=", appFileId), new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode())});
    }
}
