/*
 * Checks the email and SMS tab forms opened on their own, with show params giving the scene,
 * receiver, sendtype, channel id, category and starting contents. seed() links two variables to
 * both default channels. The email tab is checked for loading its content, building variable
 * labels with ids of the form "label" + category + "_" + field name, and copying variables onto a
 * new email channel. It is also checked for inserting placeholders on label clicks, encoding the
 * theme and copying rich text into richcontent_tag on focus. The SMS tab is checked for its labels
 * and for placeholder appending.
 */
package kd.tsc.tsrsc.formplugin.web.msgtemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.RichTextEditor;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;

class TscMsgTempTabEditTest {

    /**
     * Scene and receiver ids given as longs here.
     */
    private static final long SCENE = 1050L;
    private static final long RECEIVER = 1010L;

    @BeforeEach
    void seed() {
        Host.reset();
        DataStore.insert("tsrbd_cfgmsgchannel", "id", MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "name", "邮件", "category", "email");
        DataStore.insert("tsrbd_cfgmsgchannel", "id", MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "name", "短信", "category", "shortMsg");
        // Each seeded variable starts with two msgchannel rows, one per default channel.
        Object[] both = {MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY};
        DataStore.insert("tsrbd_cfgmsgvariable", "fieldname", "candidate_name", "name", "候选人姓名",
                "msgpushscene", SCENE, "msgreceiver", RECEIVER, "msgchannel", both);
        DataStore.insert("tsrbd_cfgmsgvariable", "fieldname", "offerurl", "name", "Offer链接",
                "msgpushscene", SCENE, "msgreceiver", RECEIVER, "msgchannel", both);
    }

    private static FormView openTab(String formId, Object channelId, String category, String sendType) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        p.setCustomParam("msgSceneType", SCENE);
        p.setCustomParam("msgReceiverType", RECEIVER);
        p.setCustomParam("sendtype", sendType);
        // The channel id is passed as a string.
        p.setCustomParam("msgChannelId", String.valueOf(channelId));
        p.setCustomParam("category", category);
        p.setCustomParam("emailtheme", "{候选人姓名}的Offer &amp; 合同"); // stored encoded
        p.setCustomParam("emailrichtext", "<p>您好</p>");
        p.setCustomParam("smstemplate", "您好");
        return Host.open(p);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> labelKeys(FormView view, String panel) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) view.getControlMetadata(panel).get("items");
        return items.stream().map(i -> i.get("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void emailAndSmsTabsShowContentAndVariableLabels() {
        // A new email channel that no variable is linked to yet.
        DynamicObject newChannel = DataStore.insert("tsrbd_cfgmsgchannel", "name", "企业邮箱", "category", "email");
        FormView email = openTab("tsrsc_emailmsgtemp", newChannel.getPkValue(), "email", "1");
        assertEquals("{候选人姓名}的Offer &amp; 合同", email.getModel().getValue("emailtheme"));
        assertEquals("<p>您好</p>", ((RichTextEditor) email.getControl("emailrichtext")).getText());
        assertEquals(Arrays.asList("labelemail_candidate_name", "labelemail_offerurl"), labelKeys(email, "emailvariablesap"));
        // Loading the show params does not mark the model as changed.
        assertFalse(email.getModel().getDataChanged());
        // the default email channel's variables were copied to the new channel and saved
        for (DynamicObject variable : DataStore.query("tsrbd_cfgmsgvariable", null, null)) {
            // 3 is the two default channels plus the new one.
            assertEquals(3, variable.getDynamicObjectCollection("msgchannel").size());
        }

        // With sendtype "2", only candidate_name gets a label. The count stays 3, so opening again
        // does not add the channel to the variables a second time.
        FormView again = openTab("tsrsc_emailmsgtemp", newChannel.getPkValue(), "email", "2");
        assertEquals(Arrays.asList("labelemail_candidate_name"), labelKeys(again, "emailvariablesap"));
        assertEquals(3, DataStore.query("tsrbd_cfgmsgvariable", null, null).get(0)
                .getDynamicObjectCollection("msgchannel").size());

        // A label click sends insertText with "{display name}" to the rich text editor on the
        // client, rather than changing the model.
        Host.click(email, "labelemail_candidate_name");
        Map<String, Object> call = email.getClientCalls().get(email.getClientCalls().size() - 1);
        assertEquals("emailrichtext", call.get("key"));
        assertEquals("insertText", call.get("method"));
        assertEquals(Arrays.asList("{候选人姓名}"), call.get("args"));

        // The theme is HTML-escaped on set, so "<" is stored as "&lt;". A null value stays null.
        Host.setValue(email, "emailtheme", "a<b");
        assertEquals("a&lt;b", email.getModel().getValue("emailtheme"));
        Host.setValue(email, "emailtheme", null);
        assertNull(email.getModel().getValue("emailtheme"));
        ((RichTextEditor) email.getControl("emailrichtext")).setText("<p>改过</p>");
        // Focusing the editor copies its current text into richcontent_tag.
        Host.focus(email, "emailrichtext");
        assertEquals("<p>改过</p>", email.getModel().getValue("richcontent_tag"));

        FormView sms = openTab("tsrsc_smsmsgtemp", MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "shortMsg", "1");
        // SMS label ids use the "shortMsg" category.
        assertEquals(Arrays.asList("labelshortMsg_candidate_name", "labelshortMsg_offerurl"), labelKeys(sms, "smsvariablesap"));
        Host.click(sms, "labelshortMsg_candidate_name");
        // A click appends the placeholder to the existing text, so "您好" becomes "您好{候选人姓名}". After
        // the text is set to null, the next click gives just the placeholder.
        assertEquals("您好{候选人姓名}", sms.getModel().getValue("smstemplate"));
        Host.setValue(sms, "smstemplate", null);
        Host.click(sms, "labelshortMsg_candidate_name");
        assertEquals("{候选人姓名}", sms.getModel().getValue("smstemplate"));
    }
}
