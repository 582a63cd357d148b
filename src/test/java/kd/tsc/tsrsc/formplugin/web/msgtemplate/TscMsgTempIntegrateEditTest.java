/*
 * Drives the message-template compose form through the Host harness, from template choice to
 * sending. The form opens as the grandchild of an offer bill page. seed() stores two channels,
 * four variables and two matching templates. The newer template has email and SMS rows and an
 * attachment served by a local HTTP server, and seed() also adds an applicant, an offer and the cc
 * and bcc users. The tests check template preselection, the per-channel tab forms, preview output,
 * sent messages with their tracking and instance records, channel toggling, reopening in view
 * status, resend and missing-phone handling, receiver lists with a copy flag, and F7 template
 * filtering. Each test starts with Host.reset() and a new server on a free port, and the server is
 * stopped after each test.
 */
package kd.tsc.tsrsc.formplugin.web.msgtemplate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

class TscMsgTempIntegrateEditTest {

    /**
     * Scene and receiver base-data ids go into both the seeded variables and templates and the
     * form's custom params, so the seeded rows match what the form asks for.
     */
    private static final String SCENE = CfgMsgScenes.OFFER_NOTIFY.getBaseDataId();
    private static final String RECEIVER = CfgMsgRecvType.CANDIDATE.getBaseDataId();
    /**
     * Channel primary keys; the tests expect msgchannellist values joined as EMAIL,SMS in that
     * order.
     */
    private static final Long EMAIL = MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY;
    private static final Long SMS = MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY;
    /**
     * Value of offerurl in every receiver map. Tests expect it in place of {Offer链接} in the main
     * receiver's sent messages. They expect the placeholder left as is in previews and in the copy
     * sent to a ccFlag receiver.
     */
    private static final String LINK = "https://offer.example/o/1";

    private HttpServer server;
    /**
     * URL of the template attachment on the local server, built in seed() from the port the server
     * actually got.
     */
    private String templateFileUrl;
    /**
     * Primary key of the newer "Offer模板" template that the compose form is expected to preselect.
     */
    private Object templateId;
    private Object offerId;
    private Object ccUser;
    private Object bccUser;

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        // Port 0 lets the OS pick a free port, so parallel or repeated runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the three UTF-8 bytes of "PDF" with status 200. composePreviewSendAndReopen
        // asserts these bytes as the first mail attachment, so sending must read the template
        // attachment from this URL.
        server.createContext("/offer.pdf", exchange -> {
            byte[] body = "PDF".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        templateFileUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/offer.pdf";
        // The category values "email" and "shortMsg" come back later as message channel types in
        // sent() and inside the tab label ids.
        DataStore.insert("tsrbd_cfgmsgchannel", "id", EMAIL, "number", "email", "name", "邮件", "category", "email");
        DataStore.insert("tsrbd_cfgmsgchannel", "id", SMS, "number", "sms", "name", "短信", "category", "shortMsg");
        // Field name and display name pairs. Template bodies use the display names in braces, and
        // preview replaces them with receiver, offer-page or applicant values.
        String[][] variables = {{"candidatename", "候选人姓名"}, {"contactphone", "联系电话"},
            {"applyphone", "申请人手机"}, {"offerurl", "Offer链接"}};
        for (String[] v : variables) {
            DataStore.insert("tsrbd_cfgmsgvariable", "fieldname", v[0], "name", v[1], "msgpushscene", SCENE,
                    "msgreceiver", RECEIVER, "msgchannel", new Object[]{EMAIL, SMS});
        }
        // An older matching template, email only, with modifytime at 1 second after the epoch. The
        // compose test expects the newer template below to be preselected instead of this one.
        DataStore.insert("tsrbd_cfgmsgtemplate", "name", "旧模板", "msgpushscene", SCENE, "msgreceiver", RECEIVER,
                "sendtype", "1", "modifytime", new Date(1000L), "msgchannellist", EMAIL.toString());
        DynamicObject template = DataStore.newObject("tsrbd_cfgmsgtemplate");
        template.set("name", "Offer模板");
        template.set("msgpushscene", SCENE);
        template.set("msgreceiver", RECEIVER);
        template.set("sendtype", "1");
        template.set("modifytime", new Date());
        // Channel ids joined by a comma, the same format that the form's msgchannellist value is
        // compared with.
        template.set("msgchannellist", EMAIL + "," + SMS);
        // One entry row per channel, keyed by channelid and category. The email row holds the
        // title and rich body, and the SMS row holds the text body.
        DynamicObject emailRow = template.getDynamicObjectCollection("entryentity").addNew();
        emailRow.set("channelid", EMAIL);
        emailRow.set("category", "email");
        emailRow.set("emailtitle", "{候选人姓名}的Offer");
        emailRow.set("emailtempcontext", "<p>{候选人姓名}，电话{联系电话}，手机{申请人手机}，{Offer链接}</p>");
        DynamicObject smsRow = template.getDynamicObjectCollection("entryentity").addNew();
        smsRow.set("channelid", SMS);
        smsRow.set("category", "shortMsg");
        smsRow.set("smstempcontext", "<p>{候选人姓名}请查收{Offer链接}</p>"); // SMS goes out as plain text
        templateId = DataStore.save(template);
        // Attaches offer.pdf to the template's attachment panel. It shows as the panel's first
        // file and as the first sent attachment.
        AttachmentServiceHelper.addAttachment("tsrbd_cfgmsgtemplate", templateId, "attachmentpanelap", "offer.pdf", templateFileUrl);
        // The "+86-" prefix matters: the preview expects the {申请人手机} value as 13800000000, without
        // the prefix.
        Object applicant = DataStore.insert("tspr_applicant", "name", "李雷", "phone", "+86-13800000000").getPkValue();
        offerId = DataStore.insert("tso_somk_offerbase", "applicant", applicant).getPkValue();
        // ccUser is passed both as mkuser and as the offer page's contact. Its email and bccUser's
        // email become the sent mail's cc and bcc lists.
        ccUser = DataStore.insert("bos_user", "name", "抄送人", "email", "cc@corp.example").getPkValue();
        bccUser = DataStore.insert("bos_user", "name", "密送人", "email", "bcc@corp.example").getPkValue();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private Map<String, Object> receiver(String name, long bizObj, String phone) {
        Map<String, Object> r = new HashMap<>();
        r.put("candidatename", name);
        r.put("email", name + "@mail.example");
        r.put("phone", phone);
        r.put("bizobj", bizObj);
        r.put("oprecordid", bizObj + 100L);
        r.put("offerurl", LINK);
        return r;
    }

    /** The compose form as the child of an offer page, itself the child of the offer bill page. */
    private FormView compose(String scene, boolean letterStatus, Map<String, Object> params, OperationStatus status) {
        // Opens the offer bill, then tso_sendofferletter from it, then the compose form from that
        // page. The page cache verifycode and the offer page's contactphone and contact values are
        // set here before the compose form opens.
        FormShowParameter top = new FormShowParameter();
        top.setFormId("tso_somk_offerbase");
        FormView bill = Host.open(top);
        bill.getPageCache().put("verifycode", "V-9");
        FormShowParameter page = new FormShowParameter();
        page.setFormId("tso_sendofferletter");
        bill.showForm(page);
        FormView offerPage = (FormView) bill.getView(page.getPageId());
        // 0755-1234 is the value the preview shows for {联系电话}.
        offerPage.getModel().setValue("contactphone", "0755-1234");
        offerPage.getModel().setValue("contact", ccUser);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tsrsc_msgtempintegrate");
        p.setStatus(status);
        p.setCustomParam("msgSceneType", scene);
        p.setCustomParam("msgReceiverType", RECEIVER);
        p.setCustomParam("sendtype", "1");
        p.setCustomParam("letterstatus", letterStatus);
        p.setCustomParam("offerid", offerId);
        p.setCustomParam("bizentity", "tso_somk_offerbase");
        // mkuser and bccuser are passed as bracketed id lists. The bcc field's first row is
        // expected to hold bccUser's id.
        p.setCustomParam("mkuser", "[" + ccUser + "]");
        p.setCustomParam("bccuser", "[" + bccUser + "]");
        // Runs after the defaults, so caller params such as receiver fields or receiver_list are
        // added and can override any default above.
        p.getCustomParams().putAll(params);
        offerPage.showForm(p);
        // The compose view is found under the offer page by the page id that showForm assigned.
        return (FormView) offerPage.getView(p.getPageId());
    }

    private FormView compose(Map<String, Object> params) {
        // The usual case: the test scene, letterstatus false, ADDNEW status.
        return compose(SCENE, false, params, OperationStatus.ADDNEW);
    }

    /**
     * Takes the last shown form with the given form id. After a channel is removed and added back,
     * this returns the new tab rather than the closed one. It throws if no such form was shown.
     */
    private static FormView tab(FormView compose, String formId) {
        List<FormShowParameter> tabs = compose.getShownForms().stream()
                .filter(p -> formId.equals(p.getFormId())).collect(Collectors.toList());
        return (FormView) compose.getView(tabs.get(tabs.size() - 1).getPageId());
    }

    /**
     * First outbox message with the given channel type and receiver email, or null if there is
     * none. SMS messages are also matched by the receiver's email address.
     */
    private static MessageInfo sent(String channelType, String email) {
        return MessageCenterServiceHelper.getOutbox().stream()
                .filter(m -> m.getChannelType().equals(channelType) && m.getReceiverEmail().equals(email))
                .findFirst().orElse(null);
    }

    /**
     * Upload descriptor whose url points at the file name's own UTF-8 bytes, kept in the temp file
     * cache with a 600-second timeout. Each call stores a new copy, so two calls with the same uid
     * and name give different urls.
     */
    private static Map<String, Object> file(String uid, String name) {
        Map<String, Object> file = new HashMap<>();
        file.put("uid", uid);
        file.put("name", name);
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(name, name.getBytes(StandardCharsets.UTF_8), 600));
        return file;
    }

    @Test
    void composePreviewSendAndReopen() {
        // The compose form gets letter attachments through offerattachobjid "letter-1". letter.pdf
        // is expected last among the sent attachments.
        AppCache.get("offerattach").put("letter-1", Collections.singletonList(file("l1", "letter.pdf")));
        Map<String, Object> params = receiver("韩梅梅", 77L, "13900000000");
        params.put("offerattachobjid", "letter-1");
        FormView compose = compose(params);

        assertEquals(templateId, compose.getModel().getDataEntity().getDynamicObject("msgtemplate").getPkValue());
        assertEquals(EMAIL + "," + SMS, compose.getModel().getValue("msgchannellist"));
        FormView email = tab(compose, "tsrsc_emailmsgtemp");
        FormView sms = tab(compose, "tsrsc_smsmsgtemp");
        // Channel tabs open into the "tsctabap" target.
        assertEquals("tsctabap", email.getFormShowParameter().getOpenStyle().getTargetKey());
        // Tabs show the raw template text, with placeholders not yet replaced.
        assertEquals("{候选人姓名}的Offer", email.getModel().getValue("emailtheme"));
        assertEquals("<p>{候选人姓名}请查收{Offer链接}</p>", sms.getModel().getValue("smstemplate"));
        assertTrue(sms.getControlMetadata("smsvariablesap") != null);
        assertEquals(Arrays.asList(EMAIL.toString(), SMS.toString()), ((ComboEdit) compose.getControl("msgchannellist"))
                .getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList()));
        // With the offer-notify scene, the cc, bcc and attachment controls are visible.
        // templateChoiceF7AndHiddenPanels shows the attachment panel hidden for scene "2000".
        assertTrue(compose.isVisible("mkuser") && compose.isVisible("bccuser") && compose.isVisible("attachmentpanelap"));
        assertFalse(((FieldEdit) compose.getControl("bccuser")).getTips().isEmpty());
        assertEquals(bccUser, compose.getModel().getDataEntity().getDynamicObjectCollection("bccuser").get(0).getLong("fbasedataid_id"));
        AttachmentPanel panel = compose.getControl("attachmentpanelap");
        assertEquals("offer.pdf", panel.getData().get(0).get("name"));

        // Preview stores one JSON item per channel tab in AppCache under tabItems and opens the
        // preview form last. Tracing the email item: {候选人姓名} becomes 韩梅梅 from the params, and
        // {联系电话} becomes 0755-1234 from the offer page. {申请人手机} becomes 13800000000 from the
        // applicant, not the receiver's 13900000000. {Offer链接} is left as is.
        Host.click(compose, "previewlbl");
        JSONArray items = AppCache.get("tsc_tsrbd_msgtemplate").get("tabItems", JSONArray.class);
        assertEquals("<p>韩梅梅，电话0755-1234，手机13800000000，{Offer链接}</p>", items.getJSONObject(0).getString("content"));
        // The SMS preview drops the <p> tags.
        assertEquals("韩梅梅请查收{Offer链接}", items.getJSONObject(1).getString("content"));
        assertEquals("短信", items.getJSONObject(1).getString("tabName"));
        assertEquals(CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2,
                compose.getShownForms().get(compose.getShownForms().size() - 1).getFormId());

        // Upload a.txt and b.txt, then remove a.txt. Together with the template file and the
        // letter, the sent attachments are expected as offer.pdf, b.txt, letter.pdf.
        Host.upload(compose, "attachmentpanelap", file("u1", "a.txt"));
        Host.upload(compose, "attachmentpanelap", file("u2", "b.txt"));
        Host.removeFile(compose, "attachmentpanelap", file("u1", "a.txt"));
        ((RichTextEditor) email.getControl("emailrichtext")).setText("<p>{候选人姓名}，见{Offer链接}</p>");

        // The send uses the edited email text, not the template row. Its body becomes
        // <p>韩梅梅，见LINK</p>, while the title still comes from the template.
        OperationResult result = Host.operate(compose, "sendmessage");
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        // The operation's success ids equal the outbox message ids, in the same order.
        assertEquals(outbox.stream().map(MessageInfo::getId).collect(Collectors.toList()), result.getSuccessPkIds());
        MessageInfo mail = sent("email", "韩梅梅@mail.example");
        assertEquals("韩梅梅的Offer", mail.getTitle());
        assertEquals("<p>韩梅梅，见" + LINK + "</p>", mail.getContent());
        assertEquals(Collections.singletonList("cc@corp.example"), mail.getCcEmails());
        assertEquals(Collections.singletonList("bcc@corp.example"), mail.getBccEmails());
        assertEquals(Arrays.asList("offer.pdf", "b.txt", "letter.pdf"), mail.getAttachment().getAttachmentNames());
        assertArrayEquals("PDF".getBytes(StandardCharsets.UTF_8), mail.getAttachment().getAttachments().get(0));
        // The SMS is found by the receiver's email address too. Its tags are stripped and the link
        // is filled in.
        assertEquals("韩梅梅请查收" + LINK, sent("shortMsg", "韩梅梅@mail.example").getContent());
        // One send to one receiver over two channels gives two messages and two track rows. The
        // track object carries bizobj 77, and the two instance rows, one per channel, share one
        // sendtime.
        assertEquals(2, outbox.size());
        assertEquals(2, DataStore.query("tsrbd_msgtrack", null, null).size());
        assertEquals(77L, DataStore.query("tsrbd_msgtrackobj", null, null).get(0).getLong("bizobj"));
        List<DynamicObject> instances = DataStore.query("tsrbd_cfgmsginstance", null, null);
        assertEquals(2, instances.size());
        assertEquals(instances.get(0).getDate("sendtime"), instances.get(1).getDate("sendtime"));

        // channels: removing SMS closes its tab, adding it back opens a new one
        Host.setValue(compose, "msgchannellist", EMAIL.toString());
        // The old SMS tab view is closed, not just hidden.
        assertTrue(sms.isClosed());
        Host.setValue(compose, "msgchannellist", EMAIL + "," + SMS);
        // The new SMS tab reloads the template's SMS content.
        assertEquals("<p>{候选人姓名}请查收{Offer链接}</p>", tab(compose, "tsrsc_smsmsgtemp").getModel().getValue("smstemplate"));

        // Reopening in VIEW for the same receiver restores the template and channels. It shows the
        // edited email body with its placeholders still in it, rather than the template body or
        // the filled-in text that was sent.
        FormView reopened = compose(SCENE, false, receiver("韩梅梅", 77L, "13900000000"), OperationStatus.VIEW);
        assertEquals(templateId, reopened.getModel().getDataEntity().getDynamicObject("msgtemplate").getPkValue());
        assertEquals(EMAIL + "," + SMS, reopened.getModel().getValue("msgchannellist"));
        assertEquals("<p>{候选人姓名}，见{Offer链接}</p>",
                ((RichTextEditor) tab(reopened, "tsrsc_emailmsgtemp").getControl("emailrichtext")).getText());
    }

    @Test
    void resendWithinAMinuteSkippedAndSmsNeedsPhone() {
        // The receiver has no phone, so only the email is sent and the SMS is skipped.
        FormView compose = compose(receiver("韩梅梅", 77L, null));
        // the email tab's page is not loaded on the server: its cached template is sent
        SessionManager.getCurrent().remove(tab(compose, "tsrsc_emailmsgtemp").getPageId());
        assertEquals(1, Host.operate(compose, "sendmessage").getSuccessPkIds().size());
        assertNull(sent("shortMsg", "韩梅梅@mail.example"));
        assertEquals("韩梅梅的Offer", sent("email", "韩梅梅@mail.example").getTitle());
        // An immediate second send to the same receiver succeeds for nothing and adds no message
        // to the outbox.
        assertTrue(Host.operate(compose, "sendmessage").getSuccessPkIds().isEmpty());
        assertEquals(1, MessageCenterServiceHelper.getOutbox().size());
    }

    @Test
    void receiverListOfTwoWithCcCopy() {
        // ccFlag "1" marks the second receiver as a copy.
        Map<String, Object> cc = receiver("李四", 2L, "13700000000");
        cc.put("ccFlag", "1");
        Map<String, Object> params = new HashMap<>();
        params.put("receiver_list", new ArrayList<>(Arrays.asList(receiver("张三", 1L, "13600000000"), cc)));
        Host.operate(compose(params), "sendmessage");
        // Two receivers times two channels gives four messages.
        assertEquals(4, MessageCenterServiceHelper.getOutbox().size());
        assertTrue(sent("email", "张三@mail.example").getContent().contains(LINK));
        MessageInfo copy = sent("email", "李四@mail.example");
        // The copy's email title gets the "抄送-" prefix, and its email and SMS keep {Offer链接}
        // unreplaced.
        assertEquals("抄送-李四的Offer", copy.getTitle());
        assertTrue(copy.getContent().startsWith("<p>李四，") && copy.getContent().endsWith("{Offer链接}</p>"));
        assertEquals("李四请查收{Offer链接}", sent("shortMsg", "李四@mail.example").getContent());
        // Four track objects, one per message, but only two instances, one per channel rather than
        // one per receiver.
        assertEquals(4, DataStore.query("tsrbd_msgtrackobj", null, null).size());
        assertEquals(2, DataStore.query("tsrbd_cfgmsginstance", null, null).size());
    }

    @Test
    void templateChoiceF7AndHiddenPanels() {
        // For scene "2000" the attachment panel is hidden.
        assertFalse(compose("2000", false, new HashMap<>(), OperationStatus.ADDNEW).isVisible("attachmentpanelap"));
        // A system-preset, email-only template with the oldest modifytime. Its body sits in the
        // header fields emailtheme and emailtemplate.
        Object preset = DataStore.insert("tsrbd_cfgmsgtemplate", "msgpushscene", SCENE, "msgreceiver", RECEIVER,
                "recrutype", 5L, "sendtype", "1", "issyspreset", true, "modifytime", new Date(1L),
                "intvmethod", new Object[]{7L}, "recruscene", new Object[]{9L}, "msgchannellist", EMAIL.toString(),
                "emailtheme", "预置主题", "emailtemplate", "<p>预置</p>").getPkValue();
        // Each of these copies the preset's filter fields and then changes one of them. Only the
        // first one, intvcategory 8, still matches the params below. The other three differ in
        // intvcategory 3, sendtype 2 and recrutype 6 and are expected to be filtered out.
        Object[][] others = {{"intvcategory", new Object[]{8L}}, {"intvcategory", new Object[]{3L}},
            {"sendtype", "2"}, {"recrutype", 6L}};
        List<Object> expected = new ArrayList<>(Collections.singletonList(preset));
        for (Object[] other : others) {
            DynamicObject t = DataStore.insert("tsrbd_cfgmsgtemplate", "msgpushscene", SCENE, "msgreceiver", RECEIVER,
                    "recrutype", 5L, "sendtype", "1", "modifytime", new Date(), "intvmethod", new Object[]{7L});
            t.set((String) other[0], other[1]);
            DataStore.save(t);
            // True only on the first pass, so the expected list is the preset followed by the
            // intvcategory-8 template.
            if (expected.size() == 1) {
                expected.add(t.getPkValue());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("recruitmentType", 5L);
        params.put("intvmethod", 7L);
        params.put("intvcategory", 8L);
        params.put("recruscene", 9L);
        FormView compose = compose(SCENE, true, params, OperationStatus.ADDNEW);
        // With letterstatus true, no template is preselected and flexpanelap2 stays hidden.
        assertNull(compose.getModel().getValue("msgtemplate"));
        assertFalse(compose.isVisible("flexpanelap2"));
        ListShowParameter f7 = Host.f7(compose, "msgtemplate");
        // The preset template sorts first, then newer templates.
        assertEquals("issyspreset desc,modifytime desc", f7.getListFilterParameter().getOrderBy());
        assertEquals(expected, Host.f7Rows(compose, "msgtemplate").stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));

        // Sets the two-channel template directly, which opens an SMS tab. Switching to the
        // email-only preset then closes that tab and shows flexpanelap2.
        Host.setValue(compose, "msgtemplate", templateId);
        FormView sms = tab(compose, "tsrsc_smsmsgtemp");
        Host.setValue(compose, "msgtemplate", preset);
        assertTrue(compose.isVisible("flexpanelap2") && sms.isClosed());
        // The email tab takes the preset's emailtemplate header field.
        assertEquals("<p>预置</p>", ((RichTextEditor) tab(compose, "tsrsc_emailmsgtemp").getControl("emailrichtext")).getText());
        assertEquals(EMAIL.toString(), compose.getModel().getValue("msgchannellist"));
    }
}
