package kd.tsc.tso.business.domain.offer.service.paramconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The offer settings (tso_offerparamconfig).
 */
public final class OfferParamConfigService {

    private static final OfferParamConfigService INSTANCE = new OfferParamConfigService();

    private OfferParamConfigService() {
    }

    public static OfferParamConfigService getInstance() {
        return INSTANCE;
    }

    /**
     * The salary detail type of the offer settings ("2" needs the salary permission to apply
     * offers); "" when nothing is set.
     */
    public String getSalaryDetType() {
        DynamicObject config = new HRBaseServiceHelper("tso_offerparamconfig").queryOne("salarydettype", new QFilter[0]);
        return config == null ? "" : config.getString("salarydettype");
    }
}
