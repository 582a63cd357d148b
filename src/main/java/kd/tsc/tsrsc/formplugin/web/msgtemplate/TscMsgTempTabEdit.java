/*
 * Edits one message template tab, either email or SMS, inside a form opened with custom parameters
 * for scene type, receiver type, channel, channel category and send type. After data binding it
 * fills the subject and rich text, or the SMS text, from those parameters. It then rebuilds a
 * panel of clickable variable labels whose keys are "label" plus the category, "_" and the field
 * name. The scene type and category are kept in the page cache so that a later label click, served
 * by the Vector controls that onGetControl creates for those keys, can look up the variable name
 * and add "{name}" to the rich text or append it to the SMS text. Email subjects are HTML-encoded
 * after each edit, and model init blocks stop that write from re-triggering itself.
 */
package kd.tsc.tsrsc.formplugin.web.msgtemplate;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.util.SecurityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;

public class TscMsgTempTabEdit extends HRDataBaseEdit implements InputFocusListener {

    private static Log logger = LogFactory.getLog(TscMsgTempTabEdit.class);

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        //消息场景类型
        Long msgSceneTypeId = Long.valueOf(String.valueOf(customParams.get("msgSceneType")));
        // Cached because click runs in a later request and needs the scene type to look up the
        // variable by its field name.
        getView().getPageCache().put("msgSceneType", msgSceneTypeId.toString());

        //消息接收人类型
        Long msgReceiverTypeId = Long.valueOf(String.valueOf(customParams.get("msgReceiverType")));

        String sendType = String.valueOf(customParams.get("sendtype"));
        // 模板消息渠道
        Long msgChannelId = Long.valueOf(String.valueOf(customParams.get("msgChannelId")));
        //模板消息渠道类别
        String msgChannelCategory = String.valueOf(customParams.get("category"));
        getView().getPageCache().put("category", msgChannelCategory);
        getView().getPageCache().saveChanges();
        //初始化消息模板参数
        loadTabItems(customParams, msgChannelCategory);
        //设置标签窗格数据
        reloadMsgTempVariablesLabelData(msgSceneTypeId, msgReceiverTypeId, msgChannelId, msgChannelCategory, sendType);
        // Resets the dirty flag after the values above were loaded, so opening the tab alone does
        // not count as an unsaved change.
        getModel().setDataChanged(false);
    }


    @Override
    public void initialize() {
        super.initialize();
        RichTextEditor richText = getControl("emailrichtext" );
        if(null != richText) {
            // Only a layout containing this editor gets the listener; when the editor gains focus,
            // inputFocus copies its text to richcontent_tag.
            richText.addInputFocusListener(this);
        }
    }

    /**
     * 重置标签窗格参数
     *
     * @param msgPushSceneId  消息推送场景ID
     * @param msgRecvTypeId   消息接收类型ID
     * @param msgChannelId    模板消息渠道ID
     * @param msgChannelCategory    模板消息渠道类别
     * @param sendType        发送类型
     */
    public void reloadMsgTempVariablesLabelData(Long msgPushSceneId, Long msgRecvTypeId, Long msgChannelId, String msgChannelCategory, String sendType) {
        HashMap<String, Object> paramMap = Maps.newHashMap();
        //构造消息变量标签
        List<Map<String, String>> labelBOList = constructMsgTempVariables(msgChannelCategory, msgPushSceneId, msgRecvTypeId, msgChannelId);
        // With send type "2", any label whose id or name equals "email_offerurl" is dropped; given
        // the category prefix, that is the email variable with field name offerurl.
        if ("2".equals(sendType)) {
            labelBOList.removeIf(map->map.containsValue("email_offerurl"));
        }
        // Only the items of the built panel are sent, replacing the items of the existing flex
        // panel; the new panel's own key is never shown.
        paramMap.put("items", this.createLabelShowPanel(labelBOList).createControl().get("items"));
        String flexName = "";
        // Any category other than "email" is treated as SMS.
        if("email".equals(msgChannelCategory)){
            flexName = "emailvariablesap";
        }else{
            flexName = "smsvariablesap";
        }
        getView().updateControlMetadata(flexName, paramMap);
    }


    /**
     * 构建标签显示面板
     */
    public FlexPanelAp createLabelShowPanel(List<Map<String, String>> labelBOList) {
        FlexPanelAp labelShowPanelAp = new FlexPanelAp();
        labelShowPanelAp.setKey("ffffww");
        for (Map<String, String> labelBO : labelBOList) {
            LabelAp label = createLabel(labelBO.get("name"), labelBO.get("id"));
            labelShowPanelAp.getItems().add(label);
        }
        return labelShowPanelAp;
    }


    /**
     * 创建标签
     */
    public LabelAp createLabel(String labelName, String labelTagObjId) {
        LabelAp labelAp = new LabelAp();
        // The "label" prefix is what onGetControl and click use to recognise these controls; for
        // example, id "email_apply_phone" gives key "labelemail_apply_phone".
        labelAp.setKey("label" + labelTagObjId);
        labelAp.setName(new LocaleString(labelName));
        labelAp.setForeColor("#0E5FD8");
        labelAp.setFontSize(14);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("20px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        // Clicks on these labels reach click only through the Vector that onGetControl registers
        // for each key.
        labelAp.setClickable(true);
        return labelAp;
    }


    /**
     * 根据模板消息渠道ID获取消息模板标签（变量）
     */

    public List<Map<String, String>> constructMsgTempVariables(String msgChannelCategory, Long msgPushSceneId, Long msgRecvTypeId, Long msgChannelId) {
        DynamicObject[] msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId, msgRecvTypeId, msgChannelId);
        // When the channel has no variables of its own, those of the default email or SMS channel
        // are linked to it. Each variable gets the channel id added to its msgchannel entries and
        // is saved, so the next lookup for this channel finds them directly.
        if(0 == msgTempVariables.length){
            if("email".equals(msgChannelCategory)) {
                msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId, msgRecvTypeId, MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY);
            } else {
                msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId, msgRecvTypeId, MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY);
            }
            for(DynamicObject msgTempVariable: msgTempVariables) {
                DynamicObjectCollection msgchannel = msgTempVariable.getDynamicObjectCollection("msgchannel");
                DynamicObject dynamicObject = msgchannel.addNew();
                dynamicObject.set("fbasedataid", msgChannelId);
            }
            CfgMsgTemplateHelper.save(msgTempVariables);
        }
        List<Map<String, String>> msgTempVariablesList = Arrays.stream(msgTempVariables)
                .map(var -> constructLabelMap(var, msgChannelCategory +"_"))
                .collect(Collectors.toList());
        return msgTempVariablesList;
    }

    public Map<String, String> constructLabelMap(DynamicObject dynamicObject, String variablesPrefix) {
        Map<String, String> labelMap = Maps.newHashMap();
        labelMap.put("id", variablesPrefix +dynamicObject.getString("fieldname"));
        labelMap.put("name", dynamicObject.getString("name"));
        return labelMap;
    }


    /**
     * 初始化页签信息
     */
    private void loadTabItems(Map<String, Object> customParams, String msgChannelCategory) {
        if("email".equals(msgChannelCategory)) {
            // A stored subject is kept as this form encoded it, so loading it fires no change
            // event and it is not encoded twice.
            getModel().beginInit();
            getModel().setValue("emailtheme", customParams.get("emailtheme"));
            getModel().endInit();
            getView().updateView("emailtheme");
            //初始化模板消息内容参数
            String emailRichText = null == customParams.get("emailrichtext") ? null: customParams.get("emailrichtext").toString();
            logger.info("TscMsgTempTabEdit.loadTabItems.emailRichText：{}",emailRichText);
            RichTextEditor richTextEditor = getView().getControl("emailrichtext");
            richTextEditor.setText(emailRichText);
            getView().updateView("emailrichtext");
        } else {
            // The SMS text is set outside an init block, so it raises propertyChanged, which
            // emailThemeChange ignores for any field other than emailtheme.
            getModel().setValue("smstemplate", customParams.get("smstemplate"));
            getView().updateView("smstemplate");
        }

    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // The label controls exist only in the metadata sent by reloadMsgTempVariablesLabelData.
        // The server therefore builds a control for each such key on request and attaches this
        // plugin as its click listener.
        if (!HRStringUtils.isEmpty(key) && key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }


    @Override
    public void click(EventObject evt){
        Control control = (Control) evt.getSource();
        //消息场景类型
        Long msgSceneTypeId = Long.valueOf(getView().getPageCache().get("msgSceneType"));

        if (control.getKey().startsWith("label") && control.getKey().contains("_")) {
            // Everything after the first "_" is the field name: "labelemail_apply_phone" gives
            // "apply_phone".
            String [] splitString = control.getKey().split("_", 2);
            DynamicObject [] dynamicObjects = CfgMsgTemplateHelper.queryVariablesNameByField(splitString[1], msgSceneTypeId);
            String category = getView().getPageCache().get("category");
            if("email".equals(category)){
                // Only the first matching variable's name is used.
                setRichTextClickLabel(dynamicObjects[0].getString("name"));
            }else {
                setMultiTextClickLabel(dynamicObjects[0].getString("name"), "smstemplate");
            }
        }
    }

    private void setRichTextClickLabel(String variateName){
        // 变量名称
        String variableValue = "{" + variateName + "}";
        // 获取表单代理服务
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Asks the client editor to run insertText with the wrapped name, for example "{Phone}"
        // for name "Phone", rather than rewriting the stored text on the server.
        proxy.invokeControlMethod("emailrichtext","insertText",new Object[]{variableValue});
    }

    private void setMultiTextClickLabel(String variateName, String multiTextEdit){
        // 变量名称
        String variableValue = "{" + variateName + "}";
        String value = (String) getModel().getValue(multiTextEdit);
        // The variable is appended at the end of the text, and an empty field counts as "", so
        // "Hi" plus name "Phone" gives "Hi{Phone}".
        getModel().setValue(multiTextEdit,(value == null ? "" : value) + variableValue );
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // 邮件主题文本编码
        this.emailThemeChange(propertyName);
    }

    private void emailThemeChange(String propertyName) {
            // The null check skips a cleared subject, which would otherwise fail on toString.
            if("emailtheme".equals(propertyName) && getModel().getValue("emailtheme") != null) {
                // The subject is stored HTML-encoded after each change; beginInit/endInit keep
                // this setValue from firing propertyChanged again.
                getModel().beginInit();
                getModel().setValue("emailtheme", SecurityUtils.htmlEncode(getModel().getValue("emailtheme").toString()));
                getModel().endInit();
            }
    }

    @Override
    public void inputFocus(FireFocusEvent fireFocusEvent) {
        if( fireFocusEvent.getSource() instanceof RichTextEditor){
            RichTextEditor richTextEditor = ((RichTextEditor) fireFocusEvent.getSource());
            // Keeps richcontent_tag in step with the editor text as it stood when focus arrived.
            getModel().setValue("richcontent_tag",richTextEditor.getText());
        }
    }
}
