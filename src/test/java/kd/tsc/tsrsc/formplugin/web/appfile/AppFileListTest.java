/*
 * Tests of the tspr_appfile list. Each test resets Host, seeds the statuses and an organisation,
 * creates files with optional linked offers through file, opens the list, and drives row
 * selection, operations, hyperlinks and F7 filters through Host. The checks read list rows, page
 * data, the forms the list has shown and the last notification, which starts with a tip, error or
 * success prefix. They cover hiding deleted rows, computed columns, the apply checks, the 20-row
 * delete limit, and which form an offer link opens for each offer state.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.insert;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.set;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.shown;
import static kd.tsc.tso.common.enums.offer.status.OfferStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;

class AppFileListTest {

    /**
     * Tip text expected after the "tip: " prefix whenever the file acted on is flagged deleted.
     */
    private static final String DELETED = "候选人数据已删除，请刷新数据。";
    private static final String OFFER_GONE = "Offer已删除，请刷新数据。";

    private long org;

    @BeforeEach
    void seed() {
        Host.reset();
        AppFileData.statuses();
        org = insert("bos_adminorg", "name", "华南事业部");
    }

    /**
     * offerFields are name/value pairs for the offer row. appfile, status and the file's offer
     * link are set afterwards. A null status gives a file with no offer.
     */
    private long file(String number, OfferStatus offerStatus, Object... offerFields) {
        long file = insert("tspr_appfile", "number", number, "name", "候选人" + number, "createorg", org);
        if (offerStatus != null) {
            long offer = insert("tso_somk_offerbase", offerFields);
            set("tso_somk_offerbase", offer, "appfile", file);
            set("tso_somk_offerbase", offer, "status", offerStatus.getCode());
            set("tspr_appfile", file, "offer", offer);
        }
        return file;
    }

    private static ListView openList() {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("tspr_appfile");
        return Host.open(p);
    }

    /**
     * Index of the record in the page data, which hyperlink calls need. It is -1 when the record
     * is not on the page.
     */
    private static int row(ListView lv, long pk) {
        return lv.getPageData().stream().map(r -> r.getLong("id")).collect(Collectors.toList()).indexOf(pk);
    }

    private static String lastNotice(ListView lv) {
        return lv.getNotifications().get(lv.getNotifications().size() - 1);
    }

    @Test
    void listHidesDeletedFilesShowsColumnsAndAppliesOffer() {
        long res = insert("tspr_appres", "workingyears", 3);
        // This file gets working years 3, shown in workage as "3年", and an induction whose number
        // is shown next to the offer number.
        long a = file("AF-A", APPLYING, "number", "OF-1");
        set("tspr_appfile", a, "appres", res);
        set("tspr_appfile", a, "inductioninfo", insert("tso_inductioninfo", "number", "RZ-1"));
        long gone = file("AF-B", null);
        set("tspr_appfile", gone, "isdelete", true);

        ListView lv = openList();
        // The isdelete file is filtered out, leaving one row.
        assertEquals(1, lv.getRows().size());
        assertEquals("AF-A", lv.getRows().get(0).get("number"));
        assertEquals("3年", lv.getRows().get(0).get("workage"));
        assertEquals("OF-1", lv.getRows().get(0).get("offer_number"));
        assertEquals("RZ-1", lv.getRows().get(0).get("inductioninfo_number"));

        Host.selectRows(lv, a);
        assertTrue(Host.operate(lv, "applyoffer").isSuccess());
        FormShowParameter wait = shown(lv, "tso_somk_waitofferbase");
        assertEquals(OperationStatus.ADDNEW, wait.getStatus());
        assertEquals("华南事业部", wait.getCustomParam("busunit.name"));
        assertEquals((Object) a, wait.getCustomParam("appfile"));
    }

    @Test
    void applyChecksSelectionSalaryPermissionAndDeletion() {
        long a = file("AF-A", null);
        long b = file("AF-B", null);
        ListView lv = openList();
        // With two rows selected, both apply operations fail with a tip asking for a single
        // candidate.
        Host.selectRows(lv, a, b);
        assertFalse(Host.operate(lv, "applyoffer").isSuccess());
        assertEquals("tip: 请选择单个候选人申请Offer。", lastNotice(lv));
        assertFalse(Host.operate(lv, "applyemp").isSuccess());
        assertEquals("tip: 请选择单个候选人申请入职。", lastNotice(lv));

        // Salary detail type "2" makes applyoffer fail with an error until the user is granted the
        // salary view permission on the waiting offer form. Type "1" succeeds with no permission,
        // which is checked after the grant is cleared.
        long config = insert("tso_offerparamconfig", "salarydettype", "2");
        Host.selectRows(lv, a);
        assertFalse(Host.operate(lv, "applyoffer").isSuccess());
        assertTrue(lastNotice(lv).startsWith("error: "));
        PermissionServiceHelper.grant(RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tso").getId(),
                "tso_somk_waitofferbase", OfferSalaryService.PERM_VIEW_SALARY);
        assertTrue(Host.operate(lv, "applyoffer").isSuccess());
        PermissionServiceHelper.clear();
        set("tso_offerparamconfig", config, "salarydettype", "1");
        assertTrue(Host.operate(lv, "applyoffer").isSuccess());

        set("tspr_appfile", a, "isdelete", true);
        // Count taken so the test can prove the refused apply opened nothing.
        int shown = lv.getShownForms().size();
        assertFalse(Host.operate(lv, "applyoffer").isSuccess());
        assertEquals("tip: " + DELETED, lastNotice(lv));
        assertEquals(shown, lv.getShownForms().size());
    }

    @Test
    void applyEmploymentPassesOnlyALinkedOfferThatIsNotDiscarded() {
        // A linked ALR_DISCARD offer is not passed as offerId. For the unlinked file, its
        // APPLY_PASS offer is found through appfile, passed on and written back as the file's
        // offer.
        long discarded = file("AF-D", ALR_DISCARD);
        long unlinked = file("AF-U", null);
        long live = insert("tso_somk_offerbase", "appfile", unlinked, "status", APPLY_PASS.getCode());
        ListView lv = openList();

        Host.selectRows(lv, discarded);
        assertTrue(Host.operate(lv, "applyemp").isSuccess());
        assertFalse(shown(lv, "tso_inductioninfo").getCustomParams().containsKey("offerId"));
        Host.selectRows(lv, unlinked);
        Host.operate(lv, "applyemp");
        FormShowParameter induction = shown(lv, "tso_inductioninfo");
        assertEquals((Object) live, induction.getCustomParam("offerId"));
        assertEquals(live, DataStore.load("tspr_appfile", unlinked).getLong("offer.id"));
    }

    @Test
    void deleteIsLimitedToTwentyBackFillsOffersAndRefreshes() {
        List<Object> pks = new ArrayList<>();
        // Creates 21 files, one more than the batch delete limit.
        for (int i = 0; i < 21; i++) {
            pks.add(file("AF" + i, null));
        }
        long offer = insert("tso_somk_offerbase", "appfile", pks.get(0), "status", PRE_APPLY.getCode());
        ListView lv = openList();
        Host.selectRows(lv, pks.toArray());
        assertFalse(Host.operate(lv, "delete").isSuccess());
        assertEquals("tip: 可批量删除最多20条数据。", lastNotice(lv));
        // The refused delete did not write the PRE_APPLY offer onto the first file.
        assertEquals(0L, DataStore.load("tspr_appfile", pks.get(0)).getLong("offer.id"));

        Host.selectRows(lv, pks.get(0), pks.get(1));
        // A failing delete of two rows still writes the offer link back, clears the selection and
        // adds no new notification.
        assertFalse(Host.operateFailing(lv, "delete").isSuccess());
        assertEquals(offer, DataStore.load("tspr_appfile", pks.get(0)).getLong("offer.id"));
        assertTrue(lv.getSelectedRows().isEmpty());
        assertEquals(1, lv.getNotifications().size());

        Host.selectRows(lv, pks.get(0), pks.get(1));
        assertTrue(Host.operate(lv, "delete").isSuccess());
        assertNull(DataStore.load("tspr_appfile", pks.get(1)));
        // Deleting two of the 21 leaves 19 rows after the refresh.
        assertEquals(19, lv.getRows().size());
        assertEquals("success: 删除成功。", lastNotice(lv));
    }

    @Test
    void offerLinkOpensTheFormTheStatusPicksOrTellsTheOfferIsGone() {
        long draft = file("F1", PRE_APPLY);
        // Offers that differ by audit number and bill status. The draft and the returned one
        // (billstatus F) open the waiting offer form. The audited one (B) and APPLY_PASS open the
        // offer info form. All open in VIEW on the file's offer id.
        long audited = file("F2", PRE_APPLY, "offerauditno", "SP01", "billstatus", "B");
        long returned = file("F3", PRE_APPLY, "offerauditno", "SP02", "billstatus", "F");
        long passed = file("F4", APPLY_PASS);
        long none = file("F5", null);
        long deleted = file("F6", APPLYING);
        long changed = file("F7", APPLYING);
        // The list opens before one offer is deleted and the other file's link is replaced, so the
        // links must re-check the offer when clicked.
        ListView lv = openList();
        set("tso_somk_offerbase", DataStore.load("tspr_appfile", deleted).getLong("offer.id"), "isdelete", true);
        set("tspr_appfile", changed, "offer", insert("tso_somk_offerbase", "appfile", changed, "status", APPLYING.getCode()));

        Object[][] opens = {{draft, "tso_somk_waitofferbase", "待发起Offer"}, {audited, "tso_somk_offerbaseinfo", "Offer基本信息"},
            {returned, "tso_somk_waitofferbase", "待发起Offer"}, {passed, "tso_somk_offerbaseinfo", "Offer基本信息"}};
        for (Object[] o : opens) {
            Host.hyperlink(lv, "offer_number", row(lv, (Long) o[0]));
            BillShowParameter p = (BillShowParameter) lv.getShownForms().get(lv.getShownForms().size() - 1);
            assertEquals(o[1], p.getFormId());
            assertEquals(o[2], p.getCaption());
            assertEquals(DataStore.load("tspr_appfile", o[0]).getLong("offer.id"), p.getPkId());
            assertEquals(OperationStatus.VIEW, p.getStatus());
        }
        for (long pk : new long[] {none, deleted, changed}) {
            Host.hyperlink(lv, "offer_number", row(lv, pk));
            assertEquals("tip: " + OFFER_GONE, lastNotice(lv));
        }
        // Only the four opens added forms; the three gone cases showed nothing.
        assertEquals(4, lv.getShownForms().size());
    }

    @Test
    void inductionAndNumberLinksCheckTheRecordFirst() {
        long withInduction = file("F1", null);
        long induction = insert("tso_inductioninfo", "number", "RZ-1");
        set("tspr_appfile", withInduction, "inductioninfo", induction);
        long without = file("F2", null);
        long deleted = file("F3", null);
        ListView lv = openList();
        set("tspr_appfile", deleted, "isdelete", true);

        Host.hyperlink(lv, "inductioninfo_number", row(lv, withInduction));
        BillShowParameter p = (BillShowParameter) shown(lv, "tso_inductioninfo");
        assertEquals(induction, p.getPkId());
        assertEquals(OperationStatus.VIEW, p.getStatus());
        Host.hyperlink(lv, "inductioninfo_number", row(lv, without));
        // A file without an induction gets the induction-deleted tip.
        assertEquals("tip: 入职协同已删除，请刷新数据。", lastNotice(lv));

        Host.hyperlink(lv, "number", row(lv, deleted));
        assertEquals("tip: " + DELETED, lastNotice(lv));
        // The deleted file's number link showed nothing, so only the induction form is shown. The
        // other number link opens the file with a caption that ends in the candidate name.
        assertEquals(1, lv.getShownForms().size());
        Host.hyperlink(lv, "number", row(lv, without));
        assertEquals("候选人档案-候选人F2", shown(lv, "tspr_appfile").getCaption());
    }

    @Test
    void statusPickersOfferTheirStatuses() {
        ListView lv = openList();
        // Each picker is limited to the listed status ids in that order. The offer status picker
        // leaves fromF7 unset, while the other two set it to their own field key.
        Object[][] pickers = {{"offer.status.name", new Long[] {1010010L, 1010020L, 1010030L, 1010040L, 1010050L}, null},
            {"offerletter.letterstatus.name", new Long[] {1030010L, 1030020L, 1030030L, 1030040L, 1030050L}, ""},
            {"offerletter.replystatus.name", new Long[] {1040010L, 1040030L, 1040020L, 1040040L}, ""}};
        for (Object[] f : pickers) {
            BeforeFilterF7SelectEvent e = Host.filterF7(lv, (String) f[0]);
            assertArrayEquals((Long[]) f[1], (Long[]) e.getCustomQFilters().get(0).getValue());
            assertEquals(f[2] == null ? null : f[0], e.getCustomParams().get("fromF7"));
        }
    }
}
