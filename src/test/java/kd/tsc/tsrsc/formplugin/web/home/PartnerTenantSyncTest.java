/*
 * Checks the partner-tenant form, its list and the org-sync popup. Tests seed a top-level admin
 * org and tenants bound to it, each with two recruitment-type rows. They then drive the form, the
 * list hyperlinks and the popup save through Host, and read back saved tenants and
 * tsrsc_orgsyncnode rows from DataStore. In the list, a tenant's enable flag and whether a sync
 * node exists for it decide which form opens. A disabled tenant without a node gets the notice
 * instead.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrsc.formplugin.web.home.list.TsrscTetantListPlugin;

class PartnerTenantSyncTest {

    /**
     * Notice expected both from the list link and from a popup save for a disabled tenant.
     */
    private static final String DISABLED = "error: 生态伙伴租户已禁用，不允许操作。";

    /**
     * Level-1 org with no createorg; new tenants default to it, and the popup offers level-2 orgs
     * created under it.
     */
    private long hr;

    @BeforeEach
    void setUp() {
        Host.reset();
        hr = org("hr", 1, null);
    }

    /**
     * The number doubles as the name; a null createorg makes a top-level org.
     */
    private static long org(String number, int level, Long createorg) {
        return (Long) DataStore.insert("bos_adminorg", "number", number, "name", number, "level", level,
                "createorg", createorg).getPkValue();
    }

    /**
     * Numbers come from the flag, so two disabled tenants share T0 and tests find rows by pk
     * instead. Row 0 has recruittype 2, servicemode 3 and trigger 0; row 1 has recruittype 1,
     * servicemode 2 and trigger 1; both start with entityenable true.
     */
    private long tenant(String enable) {
        DynamicObject t = DataStore.newObject("tsrsc_partner_tenant");
        t.set("number", "T" + enable);
        t.set("enable", enable);
        t.set("hrorgfield", hr);
        DynamicObjectCollection rows = t.getDynamicObjectCollection("entryentity");
        String[][] values = {{"2", "3", "0"}, {"1", "2", "1"}};
        for (String[] v : values) {
            DynamicObject row = rows.addNew();
            row.set("recruittype", v[0]);
            row.set("entityenable", true);
            row.set("servicemode", v[1]);
            row.set("triggermodeone", v[2]);
        }
        return (Long) DataStore.save(t);
    }

    private static FormView tenantForm(Long pk, OperationStatus status) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("tsrsc_partner_tenant");
        p.setPkId(pk);
        p.setStatus(status);
        return Host.open(p);
    }

    private static ListView tenantList() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tsrsc_partner_tenant");
        return Host.open(p);
    }

    /**
     * Returns the tenant's index in the current page data, or fails the test if the list does not
     * show it.
     */
    private static int row(ListView lv, long pk) {
        DynamicObjectCollection data = lv.getPageData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPkValue().equals(pk)) {
                return i;
            }
        }
        throw new AssertionError("no row " + pk);
    }

    private static FormShowParameter last(FormView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1);
    }

    private static FormView popup(long tenantId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tsrsc_extorgconfigpop");
        p.setCustomParam("pkId", tenantId);
        return Host.open(p);
    }

    /**
     * All sync nodes, with no filter.
     */
    private static List<DynamicObject> nodes() {
        return DataStore.query("tsrsc_orgsyncnode", null, null);
    }

    @Test
    void newTenantGetsTopOrgAndSocialRow() {
        // A level-2 org exists too, but the new tenant must still get the level-1 org.
        org("sub", 2, hr);
        FormView v = tenantForm(null, OperationStatus.ADDNEW);
        IDataModel m = v.getModel();
        assertEquals(hr, ((DynamicObject) m.getValue("hrorgfield")).getPkValue());
        // A new tenant starts with one entry row, of recruittype 1.
        assertEquals(1, m.getEntryRowCount("entryentity"));
        assertEquals("1", m.getValue("recruittype", 0));
        // Switching issocialret on sets entityenable on that row.
        Host.setValue(v, "issocialret", true);
        assertEquals(true, m.getValue("entityenable", 0));
    }

    @Test
    void openedTenantCopiesSocialRowAndPushesLaterChange() {
        long pk = tenant("1");
        FormView v = tenantForm(pk, OperationStatus.EDIT);
        // The header copies the recruittype 1 row (index 1): entityenable true gives issocialret,
        // servicemode 2 gives servicemodegroup and trigger 1 gives partnerimport. The copy does
        // not mark the model as changed.
        assertEquals(true, v.getModel().getValue("issocialret"));
        assertEquals("2", v.getModel().getValue("servicemodegroup"));
        assertEquals("1", v.getModel().getValue("partnerimport"));
        assertFalse(v.getModel().getDataChanged());
        // Turning issocialret off changes only the recruittype 1 row; row 0, of recruittype 2,
        // keeps true.
        Host.setValue(v, "issocialret", false);
        assertEquals(true, v.getModel().getValue("entityenable", 0));
        assertEquals(false, v.getModel().getValue("entityenable", 1));
        // The save persists that one-row change.
        Host.operate(v, "save");
        DynamicObjectCollection rows = DataStore.load("tsrsc_partner_tenant", pk).getDynamicObjectCollection("entryentity");
        assertTrue(rows.get(0).getBoolean("entityenable"));
        assertFalse(rows.get(1).getBoolean("entityenable"));
    }

    @Test
    void tenantListLinksAndNew() {
        // Three tenants: enabled, disabled, and disabled with a sync node.
        long on = tenant("1");
        long off = tenant("0");
        long synced = tenant("0");
        DataStore.insert("tsrsc_orgsyncnode", "tenant", synced, "adminorg", hr);
        ListView lv = tenantList();
        assertEquals(3, lv.getRows().size());
        lv.getRows().forEach(r -> assertEquals("组织主数据对接", r.get("operatetext")));
        // Before the grant the number link opens the tenant in view status; after MODIFY_PERM is
        // granted, the same link opens it for edit. These are shown forms 0 and 1.
        Host.hyperlink(lv, "number", row(lv, on));
        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tsrsc").getId(),
                "tsrsc_partner_tenant", TsrscTetantListPlugin.MODIFY_PERM);
        Host.hyperlink(lv, "number", row(lv, on));
        for (int i = 0; i < 2; i++) {
            BaseShowParameter p = (BaseShowParameter) lv.getShownForms().get(i);
            assertEquals("tsrsc_partner_tenant", p.getFormId());
            assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
            assertEquals(on, p.getPkId());
            assertEquals(i == 0 ? OperationStatus.VIEW : OperationStatus.EDIT, p.getStatus());
        }
        // A disabled tenant with no node opens nothing (the count stays 2) and gets the notice.
        Host.hyperlink(lv, "operatetext", row(lv, off));
        assertEquals(2, lv.getShownForms().size());
        assertEquals(DISABLED, lv.getNotifications().get(0));
        // A disabled tenant with a node opens the sync tree, passing enable 0.
        Host.hyperlink(lv, "operatetext", row(lv, synced));
        FormShowParameter tree = last(lv);
        assertEquals("tsrsc_orgsynctree", tree.getFormId());
        assertEquals(ShowType.Modal, tree.getOpenStyle().getShowType());
        assertEquals(synced, (Long) tree.getCustomParam("tenantId"));
        assertEquals("0", tree.getCustomParam("enable"));
        // An enabled tenant without a node opens the popup, whose close callback is back.
        Host.hyperlink(lv, "operatetext", row(lv, on));
        FormShowParameter pop = last(lv);
        assertEquals("tsrsc_extorgconfigpop", pop.getFormId());
        assertEquals(ShowType.Modal, pop.getOpenStyle().getShowType());
        assertEquals(on, (Long) pop.getCustomParam("pkId"));
        assertEquals("back", pop.getCloseCallBack().getActionId());
        Host.operate(lv, "new");
        FormShowParameter created = last(lv);
        assertEquals("tsrsc_partner_tenant", created.getFormId());
        assertEquals(OperationStatus.ADDNEW, created.getStatus());
        assertEquals(ShowType.Modal, created.getOpenStyle().getShowType());
    }

    @Test
    void syncPopupOffersLevelTwoOrgsAndBindsRootNode() {
        // Of three candidates only a is level 2 and created under the tenant's org; deep is level
        // 3 and foreign belongs to another top org.
        long picked = org("a", 2, hr);
        org("deep", 3, hr);
        org("foreign", 2, org("other", 1, null));
        long on = tenant("1");
        ListView lv = tenantList();
        Host.hyperlink(lv, "operatetext", row(lv, on));
        FormView pop = (FormView) lv.getView(last(lv).getPageId());
        List<DynamicObject> offered = Host.f7Rows(pop, "basedatafield");
        assertEquals(1, offered.size());
        assertEquals(picked, offered.get(0).getPkValue());
        Host.setValue(pop, "basedatafield", picked);
        // The save writes one node binding the tenant to the picked org. Afterwards the list's
        // latest shown form is the sync tree for that tenant with enable 1.
        assertTrue(Host.operate(pop, "save").isSuccess());
        assertEquals(1, nodes().size());
        assertEquals(on, nodes().get(0).getLong("tenant"));
        assertEquals(picked, nodes().get(0).getLong("adminorg"));
        FormShowParameter tree = last(lv);
        assertEquals("tsrsc_orgsynctree", tree.getFormId());
        assertEquals(on, (Long) tree.getCustomParam("tenantId"));
        assertEquals("1", tree.getCustomParam("enable"));
    }

    @Test
    void syncPopupSaveRules() {
        long first = org("a", 2, hr);
        long second = org("b", 2, hr);
        // For a disabled tenant the save fails with the notice.
        FormView pop = popup(tenant("0"));
        Host.setValue(pop, "basedatafield", first);
        assertFalse(Host.operate(pop, "save").isSuccess());
        assertEquals(DISABLED, pop.getNotifications().get(0));
        long on = tenant("1");
        pop = popup(on);
        Host.setValue(pop, "basedatafield", first);
        // A failing save leaves no node behind; the next save writes one.
        Host.operateFailing(pop, "save");
        assertTrue(nodes().isEmpty());
        Host.operate(pop, "save");
        // Reopening and saving another org still leaves one node, now pointing at the second org,
        // so a save replaces the binding rather than adding one.
        pop = popup(on);
        Host.setValue(pop, "basedatafield", second);
        Host.operate(pop, "save");
        assertEquals(1, nodes().size());
        assertEquals(second, nodes().get(0).getLong("adminorg"));
    }
}
