/*
 * Looks up offers in tso_somk_offerbase through one helper that belongs to an eagerly created
 * singleton.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Reads offers (tso_somk_offerbase).
 */
public final class OfferServiceHelper {

    private static final OfferServiceHelper INSTANCE = new OfferServiceHelper();

    private final HRBaseServiceHelper offerHelper = new HRBaseServiceHelper("tso_somk_offerbase");

    private OfferServiceHelper() {
    }

    public static OfferServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The offer unless it is gone or logically deleted.
     */
    public DynamicObject queryOne(long offerId) {
        // Both filters must match: the id, and isdelete equal to the NO_DELETE code. A logically
        // deleted offer therefore comes back the same way as a missing one.
        return offerHelper.queryOne("id,status,appfile,offerletter,isdelete", new QFilter[] {
            new QFilter("id", "=", offerId), new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode())});
    }

    /**
     * The offer with its applicant, null when absent.
     */
    public DynamicObject getOfferById(long offerId) {
        // This lookup has no isdelete filter, so it also finds logically deleted offers.
        return offerHelper.queryOne("id,applicant", offerId);
    }
}
