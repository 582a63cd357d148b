/*
 * Tests of the candidate file edit form, tspr_appfile. Each test resets Host, seeds the statuses
 * and one organisation, builds a file and any linked offer, letter and induction rows, opens the
 * form through open, and checks the caption, page cache, shown subforms, button visibility and
 * notifications. Together they cover how the resume, talent pool and offer subviews depend on the
 * file's state, the visibility table of the two apply buttons, and applyoffer and applyemp with
 * their lock, deletion and tab-reuse rules.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.insert;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.page;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.set;
import static kd.tsc.tsrsc.formplugin.web.appfile.AppFileData.shown;
import static kd.tsc.tso.common.enums.offer.status.OfferStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.form.operate.MutexHelper;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.form.FormView;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

class AppFileEditTest {

    /**
     * Organisation seeded for each test. Every file's createorg points at it, and its name is what
     * the apply forms must receive as busunit.name.
     */
    private long org;

    @BeforeEach
    void seed() {
        // Reset runs first, so rows and views from the previous test are gone before the status
        // base data is inserted again.
        Host.reset();
        AppFileData.statuses();
        org = insert("bos_adminorg", "name", "华南事业部");
    }

    /**
     * more is read as name/value pairs applied with set after the insert, so they override the
     * defaults; passing "name" replaces the default name.
     */
    private long file(String status, Object... more) {
        long file = insert("tspr_appfile", "number", "AF001", "name", "张三", "filestatus", status, "createorg", org);
        for (int i = 0; i < more.length; i += 2) {
            set("tspr_appfile", file, (String) more[i], more[i + 1]);
        }
        return file;
    }

    /**
     * With no parent view, the bill opens as a top-level page. Otherwise it is shown from that
     * view, and its child view is fetched by the parameter's page id. A null key adds no extra
     * custom parameter.
     */
    private static FormView open(FormView from, long file, OperationStatus status, String key, Object value) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tspr_appfile");
        p.setCustomParam("id", String.valueOf(file));
        p.setStatus(status);
        if (key != null) {
            p.setCustomParam(key, value);
        }
        if (from == null) {
            return Host.open(p);
        }
        from.showForm(p);
        return (FormView) from.getView(p.getPageId());
    }

    @Test
    void fileOpensWithCaptionHeaderTabsAndOfferTab() {
        long typ = insert("tsrbd_recrutyp", "name", "社招");
        // Enabled metadata for scene "5" and this recruitment type. The test expects tspr_rsmview
        // as the form shown in flexapprsm.
        insert("tsrbd_rsmmetadata", "bizscene", "5", "recrutyp", typ, "mainentity", "tspr_rsmview", "enable", true);
        long res = insert("tspr_appres", "filepath", "/rsm/1.pdf");
        long arf = insert("tstpm_srscarfmrsm", "name", "人才库简历");
        // The name has ten characters. The caption asserted below keeps the first eight and adds
        // "...".
        long file = file("1", "name", "欧阳娜娜张三李四王五", "recrutyp", typ, "appres", res, "arfrsm", arf);
        insert("tso_somk_offerbase", "appfile", file, "status", APPLYING.getCode());

        FormView v = open(null, file, OperationStatus.EDIT, null, null);
        assertEquals("候选人档案-欧阳娜娜张三李四...", v.getFormShowParameter().getCaption());
        assertEquals("AF001", v.getModel().getValue("number"));
        // Opened without a parent_key parameter, so the cache must hold "main".
        assertEquals("main", v.getPageCache().get("parent_key"));
        assertEquals((Object) file, shown(v, "tspr_appfilehead").getCustomParam("appfile"));
        assertEquals("档案信息", shown(v, "tspr_appfilehead").getCaption());
        FormView preview = page(v, "originresflex");
        // The preview iframe src must carry the file path URL-encoded, with each "/" as %2F.
        assertTrue(((IFrame) preview.getControl("resumeiframe")).getSrc().contains("path=%2Frsm%2F1.pdf"));
        FormShowParameter rsm = shown(v, "flexapprsm");
        assertEquals("tspr_rsmview", rsm.getFormId());
        // The resume view's page id is cached under apprespageid, so it can be found again later.
        assertEquals(rsm.getPageId(), v.getPageCache().get("apprespageid"));
        BillShowParameter arfPage = (BillShowParameter) shown(v, "flexarfrsm");
        assertEquals(arf, arfPage.getPkId());
        assertEquals(OperationStatus.EDIT, arfPage.getStatus());
        assertEquals((Object) file, shown(v, "panel_interview").getCustomParam("appfile"));
        assertEquals("面试测评", shown(v, "panel_interview").getCaption());
        assertEquals("tso_somk_offerinfonoact", shown(v, "taboffer").getFormId());
        assertEquals("Offer信息", shown(v, "taboffer").getCaption());
    }

    @Test
    void subViewsAndTabsFollowTheFileState() {
        long typ = insert("tsrbd_recrutyp", "name", "校招");
        // The same metadata but disabled, and an appres with no file path, for a file in status
        // "2".
        insert("tsrbd_rsmmetadata", "bizscene", "5", "recrutyp", typ, "mainentity", "tspr_rsmview", "enable", false);
        long res = insert("tspr_appres", "name", "无附件");
        long arf = insert("tstpm_srscarfmrsm", "name", "人才库简历");
        long out = file("2", "appres", res, "arfrsm", arf, "recrutyp", typ);
        // This file's offer row is flagged isdelete.
        insert("tso_somk_offerbase", "appfile", out, "status", APPLYING.getCode(), "isdelete", true);
        FormView v = open(null, out, OperationStatus.EDIT, "parent_key", "tsrsc_apphome");
        // For this file, the talent pool resume is shown read-only even though the form was opened
        // in EDIT.
        assertEquals(OperationStatus.VIEW, shown(v, "flexarfrsm").getStatus());
        assertEquals("tsrsc_apphome", v.getPageCache().get("parent_key"));
        // Both tabs are hidden, and none of the three subforms is shown at all.
        assertFalse(v.isVisible("taboriginrsm") || v.isVisible("taboffer"));
        for (String key : new String[] {"originresflex", "flexapprsm", "taboffer"}) {
            assertNull(shown(v, key), key);
        }

        // A status "1" file opened with isOnlyView "1" is also forced to VIEW. Without a
        // parent_key, the cache then holds tsrbs_commrec.
        long inProcess = file("1", "arfrsm", arf);
        FormView onlyView = open(null, inProcess, OperationStatus.EDIT, "isOnlyView", "1");
        assertEquals(OperationStatus.VIEW, shown(onlyView, "flexarfrsm").getStatus());
        assertEquals("tsrbs_commrec", onlyView.getPageCache().get("parent_key"));
    }

    @Test
    void applyButtonsFollowOfferLetterAndInductionStates() {
        OfferLetterStatus sent = OfferLetterStatus.ALR_SEND;
        OfferLetterReplyStatus ok = OfferLetterReplyStatus.ALR_ACCEPT;
        // Each row is one scenario, where null means no record is linked (id 0). For example, an
        // APPLY_TERM offer alone leaves applyoffer visible and applyemp hidden, while an
        // APPLY_PASS offer with an ALR_SEND letter replied ALR_ACCEPT shows only applyemp.
        Object[][] cases = {
            // offer status, letter status, reply status, induction status, fromPage, applyoffer, applyemp
            {null, null, null, null, null, true, true},
            {APPLYING, null, null, null, null, false, false},
            {APPLY_TERM, null, null, null, null, true, false},
            {ALR_DISCARD, null, null, null, null, true, false},
            {APPLY_PASS, sent, ok, null, null, false, true},
            {APPLY_PASS, sent, OfferLetterReplyStatus.PRE_REPLY, null, null, false, false},
            {APPLY_PASS, sent, ok, "1", null, false, false},
            {null, null, null, "1", null, false, false},
            {null, null, null, null, "createInducInfoPage", false, false},
        };
        for (Object[] c : cases) {
            // A row with a letter status must also give a reply status, because both are read
            // together here.
            long letter = c[1] == null ? 0L : insert("tso_somk_offerletter",
                    "datastatus", ((OfferLetterStatus) c[1]).getCode(), "replystatus", ((OfferLetterReplyStatus) c[2]).getCode());
            long offer = c[0] == null ? 0L : insert("tso_somk_offerbase", "status", ((OfferStatus) c[0]).getCode());
            long induction = c[3] == null ? 0L : insert("tso_inductioninfo", "inductionstatus", c[3]);
            long file = file("1", "offer", offer, "offerletter", letter, "inductioninfo", induction);
            // Opened in VIEW. The fromPage parameter is always set, and is null in most rows.
            FormView v = open(null, file, OperationStatus.VIEW, "fromPage", c[4]);
            // The row's text labels each assertion, so a failing case can be identified.
            String name = Arrays.toString(c);
            assertEquals(c[5], v.isVisible("btn_applyoffer"), name);
            assertEquals(c[6], v.isVisible("btn_applyemp"), name);
        }
    }

    @Test
    void applyOfferLinksTheLiveOfferAndOpensTheWaitingOffer() {
        long file = file("1");
        // The file has a deleted APPLYING offer, an ALR_DISCARD offer and an APPLY_PASS offer with
        // a letter. applyoffer must link the last offer and its letter onto the file.
        insert("tso_somk_offerbase", "appfile", file, "status", APPLYING.getCode(), "isdelete", true);
        insert("tso_somk_offerbase", "appfile", file, "status", ALR_DISCARD.getCode());
        long letter = insert("tso_somk_offerletter", "number", "L1");
        long live = insert("tso_somk_offerbase", "appfile", file, "status", APPLY_PASS.getCode(), "offerletter", letter);
        FormView v = open(null, file, OperationStatus.VIEW, null, null);

        assertTrue(Host.operate(v, "applyoffer").isSuccess());
        DynamicObject stored = DataStore.load("tspr_appfile", file);
        assertEquals(live, stored.getLong("offer.id"));
        assertEquals(letter, stored.getLong("offerletter.id"));
        // The waiting offer form opens as a new main tab in ADDNEW, prefilled from the file's
        // organisation and name, with fromPage appFilePage.
        FormShowParameter wait = shown(v, "tso_somk_waitofferbase");
        assertEquals(OperationStatus.ADDNEW, wait.getStatus());
        assertEquals(ShowType.MainNewTabPage, wait.getOpenStyle().getShowType());
        assertEquals("待发起Offer", wait.getCaption());
        assertEquals("华南事业部", wait.getCustomParam("busunit.name"));
        assertEquals("张三", wait.getCustomParam("name"));
        assertEquals((Object) file, wait.getCustomParam("appfile"));
        assertEquals("appFilePage", wait.getCustomParam("fromPage"));
    }

    @Test
    void applyOfferIsRefusedWhileLockedElsewhereOrWhenTheFileWasDeleted() {
        long file = file("1");
        FormView v = open(null, file, OperationStatus.VIEW, null, null);
        // The lock is taken as user 99 and then the current user is restored, so the form's own
        // applyoffer finds the data held by another user.
        MutexLockInfo lock = new MutexLockInfo();
        lock.setEntityNumber("tso_somk_waitofferbase");
        lock.setDataObjId(String.valueOf(file));
        lock.setOperationKey("applyoffer");
        long me = RequestContext.get().getCurrUserId();
        RequestContext.get().setCurrUserId(99L);
        MutexHelper.require(lock, new StringBuilder());
        RequestContext.get().setCurrUserId(me);
        // Shown-form count taken before the calls, so the test can prove the refused operations
        // open nothing.
        int shownBefore = v.getShownForms().size();

        Host.operate(v, "applyoffer");
        // Only the tip prefix of the lock message is checked.
        assertTrue(v.getNotifications().get(0).startsWith("tip: "));
        assertEquals(shownBefore, v.getShownForms().size());

        set("tspr_appfile", file, "isdelete", true);
        // The file is flagged deleted after it was opened. applyemp then fails with the refresh
        // tip instead of opening the induction form.
        assertFalse(Host.operate(v, "applyemp").isSuccess());
        assertEquals("tip: 候选人数据已删除，请刷新数据。", v.getNotifications().get(1));
        assertEquals(shownBefore, v.getShownForms().size());
    }

    @Test
    void underAppHomeASecondApplyReusesTheOpenNewPage() {
        long file = file("1");
        FormShowParameter home = new FormShowParameter();
        home.setFormId("tsrsc_apphome");
        FormView top = Host.open(home);
        FormShowParameter mid = new FormShowParameter();
        mid.setFormId("tsrsc_appfilepanel");
        top.showForm(mid);
        // The file form is nested two levels below tsrsc_apphome, under tsrsc_appfilepanel.
        FormView v = open((FormView) top.getView(mid.getPageId()), file, OperationStatus.VIEW, null, null);

        Host.operate(v, "applyoffer");
        String first = shown(v, "tso_somk_waitofferbase").getPageId();
        // The new page id is stored on the home form's parameter under "applyoffer-" plus the file
        // id, so file 5 uses applyoffer-5.
        assertEquals(first, home.getCustomParam("applyoffer-" + file));
        Host.operate(v, "applyoffer");
        // The second applyoffer reuses the stored page: the page id is unchanged, and the last
        // client call is activate.
        assertEquals(first, shown(v, "tso_somk_waitofferbase").getPageId());
        assertEquals("activate", v.getClientCalls().get(v.getClientCalls().size() - 1).get("method"));
    }

    @Test
    void applyEmploymentPassesTheOfferOnlyWhenTheFileLinksOne() {
        long file = file("1");
        FormView v = open(null, file, OperationStatus.VIEW, null, null);
        assertTrue(Host.operate(v, "applyemp").isSuccess());
        FormShowParameter induction = shown(v, "tso_inductioninfo");
        assertEquals(OperationStatus.ADDNEW, induction.getStatus());
        assertEquals("华南事业部", induction.getCustomParam("busunit.name"));
        // With no offer for the file, the induction form gets no offerId. Once an APPLY_TERM offer
        // for the file exists, the next applyemp passes its id.
        assertFalse(induction.getCustomParams().containsKey("offerId"));
        long offer = insert("tso_somk_offerbase", "appfile", file, "status", APPLY_TERM.getCode());
        Host.operate(v, "applyemp");
        assertEquals((Object) offer, shown(v, "tso_inductioninfo").getCustomParam("offerId"));
    }
}
