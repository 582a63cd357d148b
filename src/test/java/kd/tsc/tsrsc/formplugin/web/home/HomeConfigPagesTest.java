/*
 * Checks the recruitment configuration home pages. It covers the guide forms that open
 * configuration tabs, the container that embeds a guide, and the system-configuration menu that
 * loads each step into one panel. It also covers a database-link form that derives newpwd from
 * user, and a matters panel whose counts open filtered induction lists. Each test resets Host,
 * opens a form by id and asserts on the shown forms, control data, client calls and log lines that
 * Host records.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsrbd.common.entity.bizconfig.ConfigMenuDTO;

class HomeConfigPagesTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    static FormView open(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return Host.open(p);
    }

    /**
     * Finds the view of the i-th shown form through its page id; the cast is unchecked, so a wrong
     * target type fails only where the caller uses the result.
     */
    static <V extends FormView> V child(FormView v, int i) {
        @SuppressWarnings("unchecked")
        V c = (V) v.getView(v.getShownForms().get(i).getPageId());
        return c;
    }

    @Test
    void guideOpensConfigTabsAndBringsThemBack() {
        // Both guide forms must behave the same way.
        for (String guide : new String[]{"tsrsc_configguideform", "tsrsc_configguideview"}) {
            // Reset inside the loop so the second guide starts with empty shown forms and client
            // calls; the fixed indices below rely on that.
            Host.reset();
            FormView v = open(guide);
            Host.click(v, "connectionconfig");
            Host.click(v, "dataintegration");
            // The second click on connectionconfig adds a third entry with the first tab's page
            // id, and the first client call is activate, so the tab already open is brought back
            // instead of a new one.
            Host.click(v, "connectionconfig");
            List<FormShowParameter> shown = v.getShownForms();
            assertEquals("tsrsc_systemconfig", shown.get(0).getFormId());
            assertEquals("tsrsc_dataintegration", shown.get(1).getFormId());
            assertEquals(ShowType.MainNewTabPage, shown.get(0).getOpenStyle().getShowType());
            assertEquals(ShowType.MainNewTabPage, shown.get(1).getOpenStyle().getShowType());
            assertNotEquals(shown.get(0).getPageId(), shown.get(1).getPageId());
            assertEquals(shown.get(0).getPageId(), shown.get(2).getPageId());
            assertEquals("activate", v.getClientCalls().get(0).get("method"));
            // The reopened system-config tab has filled its menu control.
            assertNotNull(((CustomControl) child(v, 0).getControl("configmenu")).getData());
        }
    }

    @Test
    void homeContainerShowsGuideInPanel() {
        FormView home = open("tsrsc_homeconfigguide");
        // The home form embeds the guide in flexpanelap1 in view status.
        FormShowParameter guide = home.getShownForms().get(0);
        assertEquals("tsrsc_configguideform", guide.getFormId());
        assertEquals(ShowType.InContainer, guide.getOpenStyle().getShowType());
        assertEquals("flexpanelap1", guide.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.VIEW, guide.getStatus());
    }

    @Test
    void systemConfigMenuLoadsEachStep() {
        FormView v = open("tsrsc_systemconfig");
        // The overview is shown into flexpanelap6 on open, so the forms loaded by clicks start at
        // index 1.
        FormShowParameter overview = v.getShownForms().get(0);
        assertEquals("tsrsc_generaldescription", overview.getFormId());
        assertEquals("flexpanelap6", overview.getOpenStyle().getTargetKey());
        @SuppressWarnings("unchecked")
        List<ConfigMenuDTO> menu = (List<ConfigMenuDTO>) ((CustomControl) v.getControl("configmenu")).getData();
        String[] keys = {"rqmtpmainflex", "businessunitflex", "connectionflex", "tenantflex", "openapiflex"};
        String[] forms = {"tsrsc_generaldescription", "tsrsc_businessunitconfig", "tsrsc_connectionconfig",
                "tsrsc_tenantconfig", "tsrsc_openapiconfig"};
        assertEquals(5, menu.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(keys[i], menu.get(i).getKey());
            // Menu ids join the page id and the key, e.g. page id p1 gives p1_tenantflex.
            assertEquals(v.getPageId() + "_" + keys[i], menu.get(i).getId());
            // The event data is JSON with a key. Each click appends a shown form, even for the
            // overview key whose form is already shown from the open.
            Host.customEvent(v, "configmenu", "click", "{\"key\":\"" + keys[i] + "\"}");
            FormShowParameter step = v.getShownForms().get(i + 1);
            assertEquals(forms[i], step.getFormId());
            // Each menu name ends with the caption of the form it loads.
            assertTrue(menu.get(i).getName().endsWith(step.getCaption()));
            assertEquals("flexpanelap6", step.getOpenStyle().getTargetKey());
        }
    }

    @Test
    void systemConfigIgnoresUnknownKeyAndBadJson() {
        FormView v = open("tsrsc_systemconfig");
        // An unknown key logs no error.
        Host.customEvent(v, "configmenu", "click", "{\"key\":\"other\"}");
        assertFalse(LogFactory.getLines().toString().contains("customEvent.error"));
        // Data that is not JSON logs customEvent.error. Across both events the shown count stays
        // at 1, the overview from the open, so neither event loads a step.
        Host.customEvent(v, "configmenu", "click", "not json");
        assertEquals(1, v.getShownForms().size());
        assertTrue(LogFactory.getLines().toString().contains("customEvent.error"));
    }

    @Test
    void databaseLinkKeepsNewpwdInStepWithUser() {
        FormView v = open("tsrsc_databaselink");
        // Setting user writes newpwd as the Base64 serialization of that value, not the plain
        // text.
        Host.setValue(v, "user", "admin");
        String pwd = (String) v.getModel().getValue("newpwd");
        assertNotEquals("admin", pwd);
        assertEquals(SerializationUtils.serializeToBase64("admin"), pwd);
        // Clearing user clears newpwd to an empty string.
        Host.setValue(v, "user", "");
        assertEquals("", v.getModel().getValue("newpwd"));
    }

    @Test
    void mattersFollowedCountsAndOpensFilteredInductionList() {
        // Six rows: three with status 1, two with status 10 and one with status 2, which neither
        // label counts.
        String[] statuses = {"1", "10", "1", "2", "10", "1"};
        for (int i = 0; i < statuses.length; i++) {
            DataStore.insert("tso_inductioninfo", "number", "IND" + i, "inductionstatus", statuses[i]);
        }
        FormView v = open("tsrsc_mattersfollowed");
        assertEquals("3", ((Label) v.getControl("onboarding")).getText());
        assertEquals("2", ((Label) v.getControl("boardingabnormal")).getText());
        // The clicks open the two lists in this order, so child 0 is the status 1 list and child 1
        // the status 10 list.
        Host.click(v, "onboarding");
        Host.click(v, "boardingabnormal");
        assertStatuses(child(v, 0), "1", 3);
        assertStatuses(child(v, 1), "10", 2);
        // An unfiltered list still shows all six rows, so the filters belong only to the lists
        // opened from the labels.
        ListShowParameter all = new ListShowParameter();
        all.setBillFormId("tso_inductioninfo");
        assertEquals(6, ((ListView) Host.open(all)).getRows().size());
    }

    private static void assertStatuses(ListView list, String status, int count) {
        assertEquals(count, list.getRows().size());
        for (Map<String, Object> row : list.getRows()) {
            assertEquals(status, row.get("inductionstatus"));
        }
    }
}
