package kd.tsc.tsrsc.business.domain.databaselink;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Organisation data the partner tenant configuration starts from.
 */
public class DatabaseLinkHelper {

    private static final DatabaseLinkHelper INSTANCE = new DatabaseLinkHelper();

    private final HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("bos_adminorg");

    private DatabaseLinkHelper() {
    }

    public static DatabaseLinkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The id of the top (level 1) organisation, 0 when there is none.
     */
    public long getTopOrgId() {
        DynamicObject topOrg = adminOrgHelper.queryOne("id", new QFilter[]{new QFilter("level", "=", 1)});
        return topOrg == null ? 0L : topOrg.getLong("id");
    }
}
