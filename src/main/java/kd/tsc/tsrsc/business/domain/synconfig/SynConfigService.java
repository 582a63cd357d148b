package kd.tsc.tsrsc.business.domain.synconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Partner tenants and the root node of each tenant's organisation sync tree.
 */
public final class SynConfigService {

    private static final HRBaseServiceHelper TENANT_HELPER = new HRBaseServiceHelper("tsrsc_partner_tenant");

    private static final HRBaseServiceHelper NODE_HELPER = new HRBaseServiceHelper("tsrsc_orgsyncnode");

    private SynConfigService() {
    }

    public static DynamicObject getTenantById(Long tenantId) {
        return TENANT_HELPER.queryOne(tenantId);
    }

    /**
     * The tenant's enable status, "1" or "0"; a tenant that does not exist counts as disabled.
     */
    public static String getTenantStatusById(Long tenantId) {
        DynamicObject tenant = getTenantById(tenantId);
        return tenant == null ? "0" : tenant.getString("enable");
    }

    public static boolean isHaveARootNode(Long tenantId) {
        return NODE_HELPER.isExists(tenantFilter(tenantId));
    }

    /**
     * Stores adminOrg as the root node of the tenant's sync tree, replacing an earlier one.
     */
    public static void bindRootNode(Long tenantId, DynamicObject adminOrg) {
        DynamicObject node = NODE_HELPER.queryOne("id,tenant,adminorg", tenantFilter(tenantId));
        if (node == null) {
            node = NODE_HELPER.generateEmptyDynamicObject();
            node.set("tenant", tenantId);
        }
        node.set("adminorg", adminOrg);
        NODE_HELPER.saveOne(node);
    }

    /**
     * The sync tree of the tenant, as a modal form.
     */
    public static FormShowParameter getSynedPopForm(Long tenantId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_orgsynctree");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("tenantId", tenantId);
        return showParameter;
    }

    private static QFilter[] tenantFilter(Long tenantId) {
        return new QFilter[]{new QFilter("tenant", "=", tenantId)};
    }
}
