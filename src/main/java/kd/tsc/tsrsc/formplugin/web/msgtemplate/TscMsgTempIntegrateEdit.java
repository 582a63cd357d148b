/*
 * Lets a user pick a message template for an offer, edit its text in one tab per notification
 * channel, attach files, preview the result and send it. beforeBindData copies values from the
 * parent form into the custom params and caches a map from variable to label. It then chooses a
 * starting template, either from the last send or from the latest configured one, and
 * handleNotificationTemplate fills the channel combo and opens the tabs. The page cache holds the
 * shared state: CHANNEL_PAGE_JSON maps channel id to tab page id, each channel id maps to that
 * tab's cached template text, attachmentCache lists files to attach, and addTab marks a channel
 * the user added by hand. Preview and the sendmessage operation read a tab's live fields when the
 * tab is loaded and fall back to the cached text otherwise.
 */
package kd.tsc.tsrsc.formplugin.web.msgtemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageCacheService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgParserBizHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageContentDO;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.MessageEntryDto;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.SmsMessageParser;
import kd.tsc.tsrbd.business.domain.msginstance.MsgInstanceHelper;
import kd.tsc.tsrbd.business.domain.msgtrack.service.MsgTrackHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.entity.msgtrack.MsgTrackDTO;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Serves as the F7 listener for the template field and as the upload listener for the attachment
 * panel; registerListener attaches both.
 */
public class TscMsgTempIntegrateEdit extends HRDataBaseEdit implements BeforeF7SelectListener, UploadListener {

    private static final Log logger = LogFactory.getLog(TscMsgTempIntegrateEdit.class);

    /**
     * Holds scene base-data ids as strings. For these scenes the attachment panel stays visible
     * and the template's attachments are loaded. The static block adds only the offer-notify
     * scene, and callers test membership with msgSceneType.toString().
     */
    private static final Set<String> EMAIL_ATTACHMENT_SERVICE_NEEDED_SCENE_LIST = Sets.newHashSetWithExpectedSize(16);


    /**
     * Page-cache key for a JSON array of objects with uid, name and url. upload, remove and
     * handleNotificationTemplate write it, and wrapMessageAttachment reads it when a message is
     * built.
     */
    private static final String ATTACHMENT_PAGE_CACHE = "attachmentCache";
    /**
     * 录用函链接-控件key
     */
    private static final String LETTER_LINK = "offerurl";

    /**
     * 申请人手机-控件key
     */
    private static final String APPLICANT_PHONE = "applyphone";
    /**
     * Serves as the key for the phone in each receiver map and as the operation-option variable
     * name that can override it.
     */
    private static final String PHONE = "phone";

    /**
     * Chooses the parser for the final message content by channel category. Mobile app channels
     * use the SMS parser as well. The lookup result is called with no null check, so every channel
     * being sent needs one of these three categories.
     */
    private static final Map<String, CfgMessageParser> CFG_MSG_PARSER_MAP = new HashMap<>(16);


    static {
        CFG_MSG_PARSER_MAP.put("email", new EmailMessageParser());
        CFG_MSG_PARSER_MAP.put("shortMsg", new SmsMessageParser());
        CFG_MSG_PARSER_MAP.put("mobileApp", new SmsMessageParser());

        //offer下发的场景需要邮件附件
        EMAIL_ATTACHMENT_SERVICE_NEEDED_SCENE_LIST.add(CfgMsgScenes.OFFER_NOTIFY.getBaseDataId());
    }

    /**
     * Runs before data binding. Copy and blind-copy pickers start hidden and are shown later by
     * activeNotificationMethods only when an email channel is selected. Parent values are copied
     * into the custom params before anything reads them. The final setDataChanged(false) stops the
     * values set during setup from marking the form as edited.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        //默认隐藏密送人，抄送人
        this.getView().setVisible(Boolean.FALSE, "mkuser", "bccuser");

        // 父页面的参数
        getParentParam();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // msgSceneType and msgReceiverType must be present and numeric; calling toString on a
        // missing value or Long.valueOf on non-numeric text throws.
        Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
        Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());

        String sendType = (String) customParams.get("sendtype");
        // 构建label变量->中文名称的map
        Map<String, String> labelVariableMap = this.constructLabelVariablesMap(msgSceneTypeId, msgReceiverTypeId, sendType);
        // Stores the map as Map.toString text, for example {offerurl=Offer link, phone=Phone}.
        // Other methods read it back with mapStringToMap, so field names and labels must not
        // contain commas, equals signs or braces.
        this.getView().getPageCache().put("LABEL_VARIABLE_MAP", labelVariableMap.toString());
        // 初始化通知模板
        this.initMsgTemplate(customParams);

        // Compares the scene id as a string because the set holds string ids. Every other scene
        // hides the attachment panel.
        if (!EMAIL_ATTACHMENT_SERVICE_NEEDED_SCENE_LIST.contains(customParams.get("msgSceneType").toString())) {
            this.getView().setVisible(Boolean.FALSE, "attachmentpanelap");
        }
        this.getModel().setDataChanged(false);
    }

    /**
     * 初始化通知模板带出下的控件信息
     */
    private void initMsgTemplate(Map<String, Object> customParams) {

        // When letterstatus is true, the template field is cleared and the channel panel hidden,
        // so no tabs are built until the user picks a template. Otherwise the template comes from
        // the newest notification instance sent for this offer and receiver type, or else from the
        // configured templates. letterstatus must be present, because toString is called on it.
        if (Boolean.parseBoolean(customParams.get("letterstatus").toString())) {
            this.getModel().setValue("msgtemplate", null);
            this.getView().setVisible(Boolean.FALSE, "flexpanelap2");
        } else {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_cfgmsginstance");
            QFilter offerFilter = new QFilter("billid", "=", customParams.get("offerid"));
            QFilter receiverTypeFilter = new QFilter("receivertype", "=", customParams.get("msgReceiverType").toString());
            // Sorts instances newest first, so index 0 is the latest send. Several rows can share
            // that send time, one for each channel sent together.
            DynamicObject[] msgInstanceDym = helper.query("template,msgchannellist,channelid,category,emailtitle,"
                            + "emailtempcontext,smstempcontext,sendtime",
                    new QFilter[]{offerFilter, receiverTypeFilter}, "sendtime desc");
            //没有发送过的通知实例时，取最新的通知模板
            Long initMsgTemplateId = null;
            // With no earlier instance, the cached latest template id is tried first, then the
            // first row of queryLatestMsgTemplate. If both are empty, the id stays null and
            // handleNotificationTemplate clears the channels and hides the panel.
            if (0 == msgInstanceDym.length) {
                Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
                Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());
                String latestMsgTemplateId = CfgMessageCacheService.getLatestMsgTemplateId(msgSceneTypeId, msgReceiverTypeId);
                initMsgTemplateId = (latestMsgTemplateId == null) ? null : Long.valueOf(latestMsgTemplateId);
                if (null == initMsgTemplateId) {
                    Object recruitmentTypeId = customParams.get("recruitmentType");
                    DynamicObject[] templeteList = this.getTempleteList(msgSceneTypeId, msgReceiverTypeId, recruitmentTypeId);
                    if (templeteList != null && templeteList.length > 0) {
                        initMsgTemplateId = templeteList[0].getLong("id");
                    }
                }
            } else {
                initMsgTemplateId = msgInstanceDym[0].getLong("template");
            }
            // Sets the template id inside the init bracket. The template handling that
            // propertyChanged does for msgtemplate is then run by the direct call at the end of
            // this branch.
            this.getModel().beginInit();
            this.getModel().setValue("msgtemplate", initMsgTemplateId);
            this.getModel().endInit();
            // Reads back the template object resolved from the id. It is null when no id was
            // found, and the block below runs only when an instance exists, so in that case a
            // template object is expected.
            DynamicObject msgTemplateDym = this.getView().getModel().getDataEntity().getDynamicObject("msgtemplate");

            // 沿用上次发送的通知内容
            if (0 != msgInstanceDym.length) {
                // Replaces the channel list on the in-memory template object with the last sent
                // one. The combo and tabs then show the channels of the previous send rather than
                // the template's defaults.
                msgTemplateDym.set("msgchannellist", msgInstanceDym[0].get("msgchannellist"));
                DynamicObjectCollection collection = msgTemplateDym.getDynamicObjectCollection("entryentity");
                //如果单据为查看状态，则清空一下子单据体数据
                if (OperationStatus.VIEW == this.getView().getFormShowParameter().getStatus()) {
                    // In view status the template's own entry rows are dropped, so only the rows
                    // rebuilt below from the last send remain. In other statuses the copied rows
                    // are appended after the template's rows, and createTab uses the first row
                    // whose channel id matches.
                    collection.clear();
                }
                //如果是用上一次的通知模板，构造模板子单据体
                Date sendTime = msgInstanceDym[0].getDate("sendtime");
                // Copies every row that shares the newest send time; for example, an email and an
                // SMS sent together give two rows. The first row with an older time ends the loop.
                // Reassigning sendTime inside the loop keeps the same value, because the loop only
                // continues while times are equal.
                for (DynamicObject dynamicObject : msgInstanceDym) {
                    //只取最近一次发送的记录
                    if (sendTime.getTime() != dynamicObject.getDate("sendtime").getTime()) {
                        break;
                    }
                    // Creates the row from the collection's own entry type so that it can be added
                    // to that collection.
                    DynamicObject dynamic = new DynamicObject(collection.getDynamicObjectType());
                    dynamic.set("channelid", dynamicObject.get("channelid"));
                    dynamic.set("category", dynamicObject.get("category"));
                    dynamic.set("emailtitle", dynamicObject.get("emailtitle"));
                    dynamic.set("emailtempcontext", dynamicObject.get("emailtempcontext"));
                    dynamic.set("smstempcontext", dynamicObject.get("smstempcontext"));
                    sendTime = dynamicObject.getDate("sendtime");
                    collection.add(dynamic);
                }
            }

            // Builds the channel combo, the tabs and the attachments for the resolved template.
            // msgTemplateDym may be null here, and the callee handles that case.
            this.handleNotificationTemplate(customParams, msgTemplateDym);
        }

    }

    /**
     * 查询有效通知模板列表
     */
    private DynamicObject[] getTempleteList(Long msgSceneTypeId, Long msgReceiverTypeId, Object recruitmentTypeId) {
        // Returns the helper's result unchanged; the caller treats null or an empty array as "no
        // template".
        return CfgMsgTemplateHelper.queryLatestMsgTemplate(msgSceneTypeId, msgReceiverTypeId, recruitmentTypeId);
    }

    /**
     * 情况二：点击的是通知模板的场景状态，这里是选中全部或者选中部分通知方式
     * 点击选中某个状态，根据字符串转化成列表，查询出对应的文案消息，直接构造Tabpage
     */
    private void buildChannelsTabs(DynamicObject[] channelObjects, Long msgSceneTypeId, Long msgReceiverTypeId, String sendType) {
        // CHANNEL_PAGE_JSON maps each channel id to the page id of its tab. Existing entries are
        // kept and entries for the same channel are overwritten, so tabs added later by
        // buildTabPage extend the same map.
        JSONObject channelPageJson = (null != this.getView().getPageCache().get("CHANNEL_PAGE_JSON")) ?
                JSONObject.parseObject(this.getView().getPageCache().get("CHANNEL_PAGE_JSON")) : new JSONObject();
        // addTab is non-empty only after the user has added a channel in buildTabPage. In
        // createTab it prevents the fallback to a same-category row and to the template header
        // fields.
        String addTab = this.getView().getPageCache().get("addTab");
        //邮件使用邮件模板页，其余使用短信模板页
        for (DynamicObject channelObject : channelObjects) {
            if ("email".equals(channelObject.getString("category"))) {
                createTab("tsrsc_emailmsgtemp", channelObject, channelPageJson, msgSceneTypeId, msgReceiverTypeId, sendType, addTab);
            } else {
                createTab("tsrsc_smsmsgtemp", channelObject, channelPageJson, msgSceneTypeId, msgReceiverTypeId, sendType, addTab);
            }
        }
        // Writes the map back once, after all tabs in this call have recorded their page ids.
        this.getView().getPageCache().put("CHANNEL_PAGE_JSON", channelPageJson.toString());

    }

    /**
     * Opens one channel's template form as a new tab inside tsctabap. Its page id is stored in
     * json under the channel id, and its text context is cached under the channel id before the
     * form is shown.
     */
    private void createTab(String formId, DynamicObject channelObject, JSONObject json, Long msgSceneTypeId,
                           Long msgReceiverTypeId, String sendType, String addTab) {
        FormShowParameter parameter = new FormShowParameter();
        // Reads the page id from the new parameter before showForm, so the stored entry points at
        // the tab this call opens.
        String pageId = parameter.getPageId();
        json.put(channelObject.getString("id"), pageId);
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        parameter.getOpenStyle().setTargetKey("tsctabap");
        parameter.setCaption(channelObject.getString("name"));
        parameter.setCustomParam("msgSceneType", msgSceneTypeId);
        parameter.setCustomParam("msgReceiverType", msgReceiverTypeId);
        parameter.setCustomParam("sendtype", sendType);
        parameter.setCustomParam("msgChannelId", channelObject.getString("id"));
        parameter.setCustomParam("msgChannelNumber", channelObject.getString("number"));
        parameter.setCustomParam("category", channelObject.getString("category"));
        // Opens the tab in this form's status, so a view-status form opens its tabs in view status
        // too.
        parameter.setStatus(this.getView().getFormShowParameter().getStatus());
        DynamicObject msgtemplate = (DynamicObject) this.getModel().getValue("msgtemplate");
        DynamicObjectCollection dynamicObjectCollection;
        // When letterstatus is true, the entry rows are loaded from tsrbd_cfgmsgtemplate by the
        // selected template id, fetching only category, channel and text fields. Otherwise the
        // rows on the in-memory template object are used, including any copied from the last send
        // by initMsgTemplate.
        if (Boolean.parseBoolean(this.getView().getFormShowParameter().getCustomParams().get("letterstatus").toString())) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
            DynamicObject dynamicObject = helper.queryOne("entryentity.category, entryentity.channelid, " +
                    "entryentity.emailtitle, entryentity.smstempcontext, entryentity.emailtempcontext", msgtemplate.getLong("id"));
            dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        } else {
            dynamicObjectCollection = msgtemplate.getDynamicObjectCollection("entryentity");
        }
        // 邮件标题
        String emailTheme = "";
        // 短信模板
        String smsTemplate = "";
        String emailRichText = "";
        //是否已从模板分录取到内容
        boolean contentFound = false;
        // Looks for text in this order: a row with the same channel id; then, only when no tab was
        // added by hand, a row of the same category; then, under the same condition, the template
        // header. For example, after a template switch, a new email channel with no row of its own
        // takes the text of the template's first email row.
        if (0 != dynamicObjectCollection.size()) {
            //判断模板内容是否有当前渠道
            for (DynamicObject dyn : dynamicObjectCollection) {
                // Calls equals on each row's channelid, so every row must carry one.
                if (dyn.getString("channelid").equals(channelObject.getString("id"))) {
                    // 邮件标题
                    parameter.setCustomParam("emailtheme", dyn.getString("emailtitle"));
                    // 短信模板
                    parameter.setCustomParam("smstemplate", dyn.getString("smstempcontext"));
                    // 邮件文案
                    parameter.setCustomParam("emailrichtext", dyn.getString("emailtempcontext"));
                    contentFound = true;
                    break;
                }
            }
            // 切换模板时加上判断是否是新增tab
            if (HRStringUtils.isEmpty(addTab) && !contentFound) {
                for (DynamicObject dyn : dynamicObjectCollection) {
                    if (dyn.getString("category").equals(channelObject.getString("category"))) {
                        // 邮件标题
                        parameter.setCustomParam("emailtheme", dyn.getString("emailtitle"));
                        // 短信模板
                        parameter.setCustomParam("smstemplate", dyn.getString("smstempcontext"));
                        // 邮件文案
                        parameter.setCustomParam("emailrichtext", dyn.getString("emailtempcontext"));
                        contentFound = true;
                        break;
                    }
                }
            }
        }
        // 单据上初始化模板信息
        if (HRStringUtils.isEmpty(addTab) && !contentFound) {
            // 邮件标题
            emailTheme = this.getView().getModel().getDataEntity().getString("msgtemplate.emailtheme");
            parameter.setCustomParam("emailtheme", emailTheme);
            // 短信模板
            smsTemplate = this.getView().getModel().getDataEntity().getString("msgtemplate.smstemplate");
            parameter.setCustomParam("smstemplate", smsTemplate);
            // 邮件文案
            DynamicObject msgTemplate = this.getModel().getDataEntity().getDynamicObject("msgtemplate");
            emailRichText = CfgMsgTemplateHelper.queryMsgTemplateEmail(msgTemplate.getLong("id"));
            parameter.setCustomParam("emailrichtext", emailRichText);
        }

        // 每个tab页对应的上下文信息:邮件标题、短信模板、邮件文案、渠道类型
        JSONObject contextJson = new JSONObject();
        contextJson.put("emailtheme", parameter.getCustomParam("emailtheme"));
        contextJson.put("smstemplate", parameter.getCustomParam("smstemplate"));
        contextJson.put("emailrichtext", parameter.getCustomParam("emailrichtext"));
        contextJson.put("category", parameter.getCustomParam("category"));
        this.getView().getPageCache().put(parameter.getCustomParam("msgChannelId"),
                contextJson.toString());

        // Shown last, after the page id and the context have both been cached.
        this.getView().showForm(parameter);
    }

    /**
     * Adds the candidate tips, then fills the copy and blind-copy fields from JSON id lists in the
     * custom params. activeNotificationMethods calls this whenever an email channel is selected,
     * so the preset ids are applied again on each call.
     */
    private void initEmailUser(Map<String, Object> customParams) {
        setTips(customParams);
        Object mkUserObj = customParams.get("mkuser");
        if (null != mkUserObj) {
            // mkuser arrives as a JSON list string, for example [1001,1002]. Its elements are
            // passed as an array to the multi-basedata field.
            List<Long> mkUser = (List<Long>) SerializationUtils.fromJsonString(mkUserObj.toString(), List.class);
            this.getModel().setValue("mkuser", mkUser.toArray());
        }
        Object bccUserObj = customParams.get("bccuser");
        if (null != bccUserObj) {
            List<Long> bccUser = (List<Long>) SerializationUtils.fromJsonString(bccUserObj.toString(), List.class);
            this.getModel().setValue("bccuser", bccUser.toArray());
        }
    }

    /**
     * Adds tips only for the candidate receiver type. String.valueOf turns a missing type into the
     * text null, which matches no id, so no tips are added.
     */
    private void setTips(Map<String, Object> customParams) {
        String type = String.valueOf(customParams.get("msgReceiverType"));
        if (CfgMsgRecvType.CANDIDATE.getBaseDataId().equals(type)) {
            MulBasedataEdit mkUserEdit = this.getControl("mkuser");
            Tips tips = new Tips();
            String mkUserTips = ResManager.loadKDString("1.不开启Offer Letter附件加密，抄送人可直接查看Offer Letter附件内容；"
                            + "\\r\\n 2.开启Offer Letter附件加密，建议“固定密码”不要随正文发送，否则抄送人将能够直接查看Offer Letter附件内容。"
                    , "MsgTemplateIntegrateEdit_2", "tsc-tso-formplugin");
            tips.setContent(new LocaleString(mkUserTips));
            tips.setType("text");
            mkUserEdit.addTips(tips);

            MulBasedataEdit bccUserEdit = this.getControl("bccuser");
            Tips tips2 = new Tips();
            String bccUserTips = ResManager.loadKDString("1.不开启Offer Letter附件加密，密送人可直接查看Offer Letter附件内容；"
                            + "\\r\\n 2.开启Offer Letter附件加密，建议“固定密码”不要随正文发送，否则密送人将能够直接查看Offer Letter附件内容。"
                    , "MsgTemplateIntegrateEdit_3", "tsc-tso-formplugin");
            tips2.setContent(new LocaleString(bccUserTips));
            tips2.setType("text");
            bccUserEdit.addTips(tips2);
        }
    }

    /**
     * 构造变量字段名与变量名称的映射
     */
    private Map<String, String> constructLabelVariablesMap(Long msgPushSceneId, Long msgRecvTypeId, String sendType) {
        // Maps each variable's field name to its display name for the scene and receiver type. The
        // result is cached as text by beforeBindData and parsed by preview and sending.
        DynamicObject[] msgTempVariables = CfgMsgTemplateHelper.getMsgTempVariables(msgPushSceneId, msgRecvTypeId);
        // Sizes the map for the full variable count, even though one variable may be left out
        // below.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(msgTempVariables.length);
        for (DynamicObject msgTempVariable : msgTempVariables) {
            // Keeps a variable unless sendType is 2 and its field name is offerurl. With any other
            // sendType, including null, every variable is kept.
            if ((!"2".equals(sendType))
                    || (!LETTER_LINK.equals(msgTempVariable.getString("fieldname")))) {
                map.put(msgTempVariable.getString("fieldname"), msgTempVariable.getString("name"));
            }
        }
        return map;
    }

    /**
     * 注册控件监听
     */
    @Override
    public void registerListener(EventObject event) {
        // The template field gets this class as its F7 listener for filtering, the preview label
        // and vector icon get click handling, and the attachment panel reports uploads and
        // removals back here.
        super.registerListener(event);
        BasedataEdit msgTemplate = this.getControl("msgtemplate");
        msgTemplate.addBeforeF7SelectListener(this);
        super.addClickListeners("previewlbl", "vectorap");
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    /**
     * Handles only the sendmessage operation, after the framework has run it.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption operateOption = formOperate.getOption();
        String operateKey = formOperate.getOperateKey();
        if ("sendmessage".equals(operateKey)) {
            // Logs the current user id for each send.
            logger.info("{} send message", RequestContext.get().getCurrUserId());
            //父页面的参数
            this.getParentParam();
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // 批量下发时会传多个接收人
            List<Map<String, Object>> receiverList = (List<Map<String, Object>>) customParams.get("receiver_list");
            if (null == receiverList) {
                receiverList = new ArrayList<>(1);
                receiverList.add(customParams);
            }
            String msgChannelList = this.getModel().getDataEntity().getString("msgchannellist");
            logger.info("the message Channel List:{}", msgChannelList);
            // With no channel selected, nothing is sent and no success ids are reported.
            if (null == msgChannelList || HRStringUtils.isEmpty(msgChannelList)) {
                return;
            }
            DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
            // 替换以后的消息实体
            List<MessageContentDO> afterParseMessageContentDOList = new ArrayList<>(10);
            // 替换以前的消息实体
            List<MessageEntryDto> beforeParseMessageEntryList = new ArrayList<>(10);
            // 判断一分钟内是否已成功发送过
            List<String> sendRecentlyIds = this.isSendSuccessfulRecently(customParams, receiverList);
            // Stores the ids of receivers sent to recently as a comma list, for example 101,102,
            // or an empty string when there are none.
            this.getView().getPageCache().put("sendRecently", String.join(",", sendRecentlyIds));
            // Returns only when every receiver was sent to within the last minute. If only some
            // were, the loop below still builds messages for all receivers, including those.
            if ((!sendRecentlyIds.isEmpty()) && sendRecentlyIds.size() == receiverList.size()) {
                logger.info("TscMsgTempIntegrateEdit.afterDoOperation.:SendSuccessfulRecently");
                return;
            }
            // CHANNEL_PAGE_JSON must already be in the cache; the tab builders write it.
            JSONObject pageJson = JSONObject.parseObject(this.getView().getPageCache().get("CHANNEL_PAGE_JSON"));
            for (DynamicObject channel : dynamicObjects) {
                for (Map<String, Object> receiverParam : receiverList) {
                    // Skips SMS for a receiver without a phone. With two channels, SMS and email,
                    // and three receivers of whom one has no phone, five messages are built.
                    if ("shortMsg".equals(channel.getString("category")) &&
                            ObjectUtils.isEmpty(receiverParam.get(PHONE))) {
                        continue;
                    }
                    MessageEntryDto messageEntryDto = new MessageEntryDto();
                    // Fills messageEntryDto with the unparsed text and returns the parsed message.
                    // It also writes emailtheme, replaceVar and URL_REPLACE_FLAG into
                    // receiverParam.
                    MessageContentDO afterParseMessageContentDO = this.constructMessageContentDOFromView(messageEntryDto, pageJson, channel, operateOption, receiverParam);
                    // 设置“通知跟踪”的参数
                    if (null != (receiverParam.get("oprecordid"))) {
                        this.setMsgTrackDTO(customParams, receiverParam, afterParseMessageContentDO, channel.getString("id"));
                    }
                    // Both lists grow together, so entry i of one belongs to entry i of the other.
                    beforeParseMessageEntryList.add(messageEntryDto);
                    afterParseMessageContentDOList.add(afterParseMessageContentDO);
                }
            }
            // Reports the ids returned by the send as the operation's successful primary keys.
            List<Long> msgIds = CfgMessageService.sendMessage(afterParseMessageContentDOList);
            List<Object> objMsgIds = new ArrayList<>(msgIds);
            args.getOperationResult().setSuccessPkIds(objMsgIds);
            //保存“通知跟踪”单据
            MsgTrackHelper.batchSaveMsgTrackAndObj(afterParseMessageContentDOList);
            // 保存通知实例
            MsgInstanceHelper.batchSaveMsgObj(beforeParseMessageEntryList, customParams.get("offerid").toString(),
                    this.getModel().getDataEntity().getDynamicObject("msgtemplate").getLong("id"),
                    msgChannelList, Long.valueOf(customParams.get("msgReceiverType").toString()));
        }
    }

    /**
     * 获取父页面参数
     */
    private void getParentParam() {
        //父页面的参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Reads values from the parent form's model, so this form must be opened from a parent
        // that has contactphone, contactemail, reportaddress and contact fields. The address and
        // contact names are added only when those fields are set.
        customParams.put("contactphone", this.getView().getParentView().getModel().getValue("contactphone"));
        customParams.put("contactemail", this.getView().getParentView().getModel().getValue("contactemail"));
        DynamicObject address = (DynamicObject) this.getView().getParentView().getModel().getValue("reportaddress");
        if (!HRObjectUtils.isEmpty(address)) {
            customParams.put("reportaddress", address.getString("name"));
        }
        DynamicObject contact = (DynamicObject) this.getView().getParentView().getModel().getValue("contact");
        if (!HRObjectUtils.isEmpty(contact)) {
            customParams.put("contact", contact.getString("name"));
        }
        // Reads the verify code from the grandparent page's cache, so two levels of parent view
        // must exist.
        IPageCache cache = this.getView().getParentView().getParentView().getPageCache();
        String verifyCode = OfferAdviceBizHelper.getParentCache(cache, "verifycode");
        customParams.put("verifycode", verifyCode);
    }

    /**
     * 判断一分钟内是否已成功发送过通知
     */
    private List<String> isSendSuccessfulRecently(Map<String, Object> customParams, List<Map<String, Object>> receiverList) {
        // Returns the bizobj ids, as strings, of receivers the current user sent to successfully
        // in this scene during the last minute. It finds such tracks by sender, scene, status and
        // time, loads their object rows, and keeps the receiver ids that appear among those rows'
        // bizobj values.
        List<String> sendRecentlyIds = new ArrayList<>(receiverList.size());
        // Casts msgSceneType to String here, unlike other methods, which call toString on it.
        long pushScene = Long.parseLong((String) customParams.get("msgSceneType"));
        // Each receiver map is expected to hold bizobj as a Long, because of the cast.
        List<Long> bizObjIdList = receiverList.stream()
                .map((bizObj) -> (Long) bizObj.get("bizobj")).collect(Collectors.toList());
        HRBaseServiceHelper msgTrackHelper = new HRBaseServiceHelper("tsrbd_msgtrack");
        QFilter msgTrackQFilter = new QFilter("sender", "=", RequestContext.get().getCurrUserId());
        msgTrackQFilter.and("pushscene", "=", pushScene);
        msgTrackQFilter.and("sendstatus", "=", MsgTrackHelper.SEND_SUCCESS);
        // Sets the window to start one minute before now: a track sent 59 seconds ago matches, and
        // one sent 61 seconds ago does not.
        Date oneMinuteBefore = HRDateTimeUtils.addMinute(new Date(), -1L);
        msgTrackQFilter.and("sendtime", ">=", oneMinuteBefore);
        DynamicObject[] msgTrackDys = msgTrackHelper.query(new QFilter[]{msgTrackQFilter});
        // With no matching tracks, the object rows are not queried and an empty list is returned.
        if (null != msgTrackDys && msgTrackDys.length > 0) {
            HRBaseServiceHelper msgTrackObjHelper = new HRBaseServiceHelper("tsrbd_msgtrackobj");
            List<Long> msgTrackIdsList = Arrays.stream(msgTrackDys)
                    .map((msgTrackDy) -> msgTrackDy.getLong("id")).collect(Collectors.toList());
            QFilter msgTrackObjQFilter = new QFilter("msgtrackid", "in", msgTrackIdsList);
            DynamicObject[] msgTrackObjDys =
                    msgTrackObjHelper.query("msgtrackid,bizobj", new QFilter[]{msgTrackObjQFilter});
            // distinct keeps each tracked bizobj once, even when several tracks point at the same
            // object. A bizobj repeated in receiverList is still added once per repetition.
            List<Long> msgTrackObjIdList =
                    Arrays.stream(msgTrackObjDys)
                            .map((msgTrackObjDy) -> msgTrackObjDy.getLong("bizobj"))
                            .distinct().collect(Collectors.toList());
            for (Long msgTrackObjId : msgTrackObjIdList) {
                for (Long bizObjId : bizObjIdList) {
                    if (bizObjId.equals(msgTrackObjId)) {
                        sendRecentlyIds.add(bizObjId.toString());
                    }
                }
            }
        }
        return sendRecentlyIds;
    }

    /**
     * 构造messageContentDO实体类，此处因为消息能够在页面上直接进行发送，所以需要获取界面上的Tab页中的相关信息来赋值
     */
    private MessageContentDO constructMessageContentDOFromView(MessageEntryDto messageEntryDto,
                                                              JSONObject pageJson, DynamicObject channel, OperateOption operateOption,
                                                              Map<String, Object> customParams) {

        // theme starts as the localized SMS title and is replaced for email channels.
        // labelVariableMap is parsed from the page cache on each call, so beforeBindData must have
        // stored it first.
        String messageTemplate = "";
        String theme = ResManager.loadKDString("短信通知", "MsgTemplateIntegrateEdit_4", "tsc-tso-formplugin");
        Map<String, String> labelVariableMap = mapStringToMap(this.getView().getPageCache().get("LABEL_VARIABLE_MAP"));
        // Finds the tab through the page id stored for this channel. It is null when the tab was
        // never opened or has been closed.
        IFormView tabView = this.getView().getView(pageJson.getString(channel.getString("id")));
        // 子页面未加载时，取缓存的模板内容
        if (null == tabView || HRStringUtils.isEmpty(tabView.getPageCache().get("category"))) {
            String contextJsonStr = this.getView().getPageCache().get(channel.getString("id"));
            JSONObject contextJson = JSONObject.parseObject(contextJsonStr);
            // 邮件通知
            if ("email".equals(contextJson.getString("category"))) {
                // Parses the email title with the label map and receiver values. The body is
                // parsed here and then passed through the category's parser again below.
                theme = CfgMsgParserBizHelper.parseEmailTheme(contextJson.getString("emailtheme"), labelVariableMap, customParams);
                customParams.put("emailtheme", theme);
                CfgMessageParser emailMessageParse = new EmailMessageParser();
                String emailTemplate = contextJson.getString("emailrichtext");
                messageEntryDto.setEmailTempContext(emailTemplate);
                messageTemplate = emailMessageParse.parseMessage(emailTemplate, customParams, labelVariableMap);
            } else if ("shortMsg".equals(contextJson.getString("category")) || "shortMsg".equals(channel.getString("category"))) {
                //短信通知
                String template = contextJson.getString("smstemplate");
                // Reached when either the cached category or the channel's category is shortMsg. A
                // mobile app channel without a loaded tab matches neither branch and keeps an
                // empty template.
                messageEntryDto.setSmsTempContext(template);
                CfgMessageParser smsMessageParse = new SmsMessageParser();
                messageTemplate = smsMessageParse.parseMessage(template, customParams, labelVariableMap);
            }
        } else {
            // 子页面已加载，取页面上的内容
            if ("email".equals(channel.getString("category"))) {
                // Takes the title and rich-text body live from a loaded email tab. The body is
                // stored unparsed and is parsed only once, below.
                theme = CfgMsgParserBizHelper.parseEmailTheme(String.valueOf(tabView.getModel().getValue("emailtheme")),
                        labelVariableMap, customParams);
                RichTextEditor emailRichText = tabView.getControl("emailrichtext");
                messageTemplate = emailRichText.getText();
                messageEntryDto.setEmailTempContext(messageTemplate);
            } else {
                // Any channel that is not email, mobile app included, reads the tab's smstemplate
                // field. String.valueOf turns a null field into the text null.
                messageTemplate = String.valueOf(tabView.getModel().getValue("smstemplate"));
                messageEntryDto.setSmsTempContext(messageTemplate);
            }
        }
        // A non-empty ccFlag marks a copy recipient, whose title gets the localized copy prefix.
        if (ObjectUtils.isNotEmpty(customParams.get("ccFlag"))) {
            theme = ResManager.loadKDString("抄送-", "MsgTemplateIntegrateEdit_1", "tsc-tso-formplugin")
                    + theme;
        }
        // Stores the final theme and replaceVar on the receiver map before parsing, so the parser
        // sees them.
        customParams.put("emailtheme", theme);
        customParams.put("replaceVar", "true");
        // Lets operation-option variables phone and email, when set, take precedence over the
        // receiver map's values.
        String receiverPhone = operateOption.getVariableValue(PHONE, (String) customParams.get(PHONE));
        String receiverEmail = operateOption.getVariableValue("email", (String) customParams.get("email"));

        MessageContentDO afterMessageContentDO = new MessageContentDO();
        afterMessageContentDO.setChannelType(channel.getString("category"));
        afterMessageContentDO.setChannelNumber(channel.getString("number"));

        // Sets URL_REPLACE_FLAG to true for a main receiver and false for a copy recipient.
        if (ObjectUtils.isEmpty(customParams.get("ccFlag"))) {
            customParams.put("URL_REPLACE_FLAG", Boolean.TRUE);
        } else {
            customParams.put("URL_REPLACE_FLAG", Boolean.FALSE);
        }

        messageEntryDto.setEmailTitle(theme);
        messageEntryDto.setCategory(channel.getString("category"));
        // Records the title, category and channel id next to the unparsed text; the notification
        // instance is later saved from these entries.
        messageEntryDto.setChannelId(channel.getLong("id"));
        //消息template具体内容
        String messageContent = CFG_MSG_PARSER_MAP.get(channel.getString("category"))
                .parseMessage(messageTemplate, customParams, labelVariableMap);
        afterMessageContentDO.setMessageContent(messageContent);
        afterMessageContentDO.setReceiverPhone(receiverPhone);
        afterMessageContentDO.setReceiverEmail(receiverEmail);

        // Rebuilds attachments for every message, so each uploaded or offer file is read again for
        // each channel and receiver.
        afterMessageContentDO.setMessageAttachment(this.wrapMessageAttachment());
        afterMessageContentDO.setEmailTitle(theme);
        // Copies boType only when the receiver map has one.
        if (null != customParams.get("boType")) {
            String boType = customParams.get("boType").toString();
            afterMessageContentDO.setBoType(boType);
        }
        // Takes copy and blind-copy addresses from this form's fields, the same for every
        // receiver.
        this.setEmailInfo(afterMessageContentDO);
        return afterMessageContentDO;
    }

    /**
     * 封装Message附件
     */
    private MessageAttachment wrapMessageAttachment() {
        // Starts from uploaded files in the page cache, then appends offer letter files. Returns
        // null when neither source set any names. An empty cached array adds no names.
        IPageCache pageCache = getPageCache();
        MessageAttachment messageAttachments = new MessageAttachment();
        String attachmentCache = pageCache.get(ATTACHMENT_PAGE_CACHE);
        if (!HRStringUtils.isEmpty(attachmentCache)) {
            JSONArray attachments = JSON.parseArray(attachmentCache);

            if (attachments.size() > 0) {
                List<String> attachmentNameList = new ArrayList<>(attachments.size());
                List<byte[]> attachmentDataList = new ArrayList<>(attachments.size());

                for (int i = 0; i < attachments.size(); i++) {
                    JSONObject attachment = attachments.getJSONObject(i);
                    String attachmentName = attachment.getString("name");
                    byte[] attachmentData = null;
                    String fileUrl = attachment.getString("url");
                    // Reads URLs containing redis from the temporary file cache and downloads
                    // every other URL over HTTP. A failed download adds null data while the name
                    // is still added, so names and data stay the same length.
                    if (fileUrl.contains("redis")) {
                        attachmentData = this.getAttachmentByteData(attachment.getString("url"));
                    } else {
                        attachmentData = this.getFileBytes(attachment.getString("url"));
                    }
                    attachmentNameList.add(attachmentName);
                    attachmentDataList.add(attachmentData);
                }

                messageAttachments.setAttachmentNames(attachmentNameList);
                messageAttachments.setAttachments(attachmentDataList);
            }
        }
        // 追加Offer Letter附件
        this.setOfferAttach(messageAttachments);
        logger.info("messageAttachments:{}", messageAttachments.getAttachmentNames());
        // Logs only the file names; the byte arrays are not written to the log.
        return messageAttachments.getAttachmentNames() == null ? null : messageAttachments;
    }

    /**
     * 从应用缓存中读取Offer附件，追加到消息附件中
     */
    private void setOfferAttach(MessageAttachment messageAttachments) {

        // offerattachobjid keys an entry in the offerattach app cache holding a list of maps with
        // uid, name and url. Without it, nothing is added.
        String objId = this.getView().getFormShowParameter().getCustomParam("offerattachobjid");
        if (HRStringUtils.isEmpty(objId)) {
            return;
        }
        logger.info("kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate.MsgTemplateAttachmentEdit objId is {}", objId);
        IAppCache appCache = AppCache.get("offerattach");
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) appCache.get(objId, List.class);
        logger.info("kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate.MsgTemplateAttachmentEdit attachments is {}", attachments);
        if (CollectionUtils.isEmpty(attachments)) {
            return;
        }
        // Copies the cached maps into JSON objects and reads name and url back from them, so the
        // values used are the same strings as in the cache.
        JSONArray attachmentArray = new JSONArray();
        for (Map<String, Object> attachment : attachments) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", (String) attachment.get("uid"));
            jsonObject.put("name", (String) attachment.get("name"));
            jsonObject.put("url", (String) attachment.get("url"));
            attachmentArray.add(jsonObject);
        }
        List<String> attachmentNameList = new ArrayList<>(attachments.size());
        List<byte[]> attachmentDataList = new ArrayList<>(attachments.size());
        for (int i = 0; i < attachmentArray.size(); i++) {
            JSONObject attachment = attachmentArray.getJSONObject(i);
            String attachmentName = attachment.getString("name");
            byte[] attachmentData;
            String fileUrl = attachment.getString("url");
            if (fileUrl.contains("redis")) {
                attachmentData = this.getAttachmentByteData(attachment.getString("url"));
            } else {
                attachmentData = this.getFileBytes(attachment.getString("url"));
            }
            attachmentNameList.add(attachmentName);
            attachmentDataList.add(attachmentData);
        }
        // Appends to the lists already set from uploads, or installs new lists when there were
        // none. Offer files therefore always come after uploaded files.
        if (messageAttachments.getAttachmentNames() == null) {
            messageAttachments.setAttachmentNames(attachmentNameList);
        } else {
            messageAttachments.getAttachmentNames().addAll(attachmentNameList);
        }
        if (messageAttachments.getAttachments() == null) {
            messageAttachments.setAttachments(attachmentDataList);
        } else {
            messageAttachments.getAttachments().addAll(attachmentDataList);
        }
    }

    /**
     * 获取文件的字节流
     */
    private byte[] getFileBytes(String url) {
        // Downloads with GET and a five-second connect timeout, 5 * 1000 milliseconds. Any
        // exception, including a non-success response raised by getInputStream, is logged and null
        // is returned. The stream is closed in finally.
        InputStream inputStream = null;
        try {
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            inputStream = conn.getInputStream();
            return input2byte(inputStream);
        } catch (Exception e) {
            logger.info("IO Exception:{}", e.getMessage());
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * 获取上传附件字节流
     */
    private byte[] getAttachmentByteData(String url) {
        // Reads an uploaded file from the temporary file cache by its URL. On a read error it
        // returns an empty array, not null.
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        InputStream stream = cache.getInputStream(url);
        byte[] attachmentData = new byte[0];
        try {
            attachmentData = this.input2byte(stream);
        } catch (IOException e) {
            logger.info("IO Exception:{}", e.getMessage());
        } finally {
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (IOException e) {
                logger.error(WfUtils.getExceptionStacktrace(e));
            }
        }
        return attachmentData;
    }

    /**
     * 流转换成byte[]
     */
    private byte[] input2byte(InputStream inStream) throws IOException {
        // Copies the stream in chunks of up to 1024 bytes until read returns no bytes; for
        // example, a 2500-byte file takes reads of 1024, 1024 and 452. The caller closes the input
        // stream.
        try (ByteArrayOutputStream swapStream = new ByteArrayOutputStream()) {
            byte[] buff = new byte[1024];
            int rc;
            while ((rc = inStream.read(buff, 0, 1024)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            return swapStream.toByteArray();
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        // Appends the uid, name and url of each uploaded file to the cached array, starting a new
        // array when the cache is empty, and writes the whole array back.
        Object[] urls = evt.getUrls();
        IPageCache pageCache = getPageCache();
        JSONArray attachments = new JSONArray();
        String attachmentCache = pageCache.get(ATTACHMENT_PAGE_CACHE);
        if (!HRStringUtils.isEmpty(attachmentCache)) {
            attachments = JSON.parseArray(attachmentCache);
        }
        for (int i = 0; i < urls.length; i++) {
            // Each URL element is a map holding uid, name and url.
            Map<String, Object> url = (Map<String, Object>) evt.getUrls()[i];
            JSONObject attachment = new JSONObject();
            attachment.put("uid", (String) url.get("uid"));
            attachment.put("name", (String) url.get("name"));
            attachment.put("url", (String) url.get("url"));
            attachments.add(attachment);
        }
        pageCache.put(ATTACHMENT_PAGE_CACHE, attachments.toJSONString());
    }

    @Override
    public void remove(UploadEvent evt) {
        // Handles only the first URL in the event. The entry whose uid matches, ignoring case, is
        // dropped and the array written back. With an empty cache nothing is written.
        Map<String, Object> url = (Map<String, Object>) evt.getUrls()[0];
        String uid = (String) url.get("uid");
        IPageCache pageCache = getPageCache();
        String attachmentCache = pageCache.get(ATTACHMENT_PAGE_CACHE);
        if (!HRStringUtils.isEmpty(attachmentCache)) {
            JSONArray attachments = JSON.parseArray(attachmentCache);
            for (int i = 0; i < attachments.size(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);
                if (attachment.getString("uid").equalsIgnoreCase(uid)) {
                    attachments.remove(attachment);
                    break;
                }
            }
            pageCache.put(ATTACHMENT_PAGE_CACHE, attachments.toJSONString());
        }
    }


    private void setEmailInfo(MessageContentDO messageContentDO) {
        // Collects the non-empty emails of the selected copy users; an empty result is stored as
        // null rather than an empty list.
        DynamicObjectCollection mkUserCollection = this.getModel().getDataEntity().getDynamicObjectCollection("mkuser");
        List<String> emailCrList = mkUserCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("email"))
                .filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        messageContentDO.setEmailCrList(!emailCrList.isEmpty() ? emailCrList : null);
        DynamicObjectCollection bccUserCollection = this.getModel().getDataEntity().getDynamicObjectCollection("bccuser");
        // Collects blind-copy emails by the same rule as copy emails.
        List<String> emailSrList = bccUserCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("email"))
                .filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        messageContentDO.setEmailSrList(!emailSrList.isEmpty() ? emailSrList : null);
    }

    /**
     * 把String类型的map数据转化为map
     */
    public static Map<String, String> mapStringToMap(String str) {
        // Parses Map.toString text: {a=X, b=Y} becomes a mapped to X and b mapped to Y. Braces are
        // removed, pairs are split on commas and keys from values on equals, and both parts are
        // trimmed. {} gives one empty pair, which is skipped. For a=b=c the value kept is b.
        Map<String, String> map = new HashMap<>(16);
        str = str.replaceAll("\\{", "").replaceAll("\\}", "");
        String[] strings = str.split(",");
        for (String pair : strings) {
            String[] keyValue = pair.split("=");
            // 空map或无值的项没有"="分隔的两段
            if (keyValue.length < 2) {
                continue;
            }
            map.put(keyValue[0].trim(), keyValue[1].trim());
        }
        return map;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Filters only the msgtemplate field. The filter always requires the scene, the receiver
        // type and, when returned, the base-data filter for the current org. Recruitment type,
        // interview method, interview category and recruitment scene are added when present.
        String property = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        //按场景、接收对象等过滤可选的通知模板
        if ("msgtemplate".equals(property)) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
            Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());
            Object recruitmentTypeId = customParams.get("recruitmentType");
            QFilter msgTemplateFilter = new QFilter("msgpushscene", "=", msgSceneTypeId)
                    .and(new QFilter("msgreceiver", "=", msgReceiverTypeId));
            QFilter baseDataQFilter = BaseDataServiceHelper.getBaseDataFilter(
                    "tsrbd_cfgmsgtemplate", RequestContext.get().getOrgId());
            if (null != baseDataQFilter) {
                msgTemplateFilter.and(baseDataQFilter);
            }

            if (recruitmentTypeId != null) {
                msgTemplateFilter.and("recrutype", "=", recruitmentTypeId);
            }

            String sendType = (String) customParams.get("sendtype");
            if (!HRStringUtils.isEmpty(sendType)) {
                // Applies sendtype with setFilter on the list filter parameter, separately from
                // the QFilter list added at the end.
                formShowParameter.getListFilterParameter().setFilter(new QFilter("sendtype", "=", sendType));
            }
            Object interviewMethod = customParams.get("intvmethod");
            if (ObjectUtils.isNotEmpty(interviewMethod)) {
                msgTemplateFilter.and("intvmethod.fbasedataid_id", "=", interviewMethod);
            }
            Object intvcategory = customParams.get("intvcategory");
            if (ObjectUtils.isNotEmpty(intvcategory)) {
                // Interview category also matches templates with no category, so a template
                // without one is offered for any category.
                msgTemplateFilter.and(new QFilter("intvcategory.fbasedataid_id", "=", intvcategory)
                        .or("intvcategory.fbasedataid_id", "=", null));
            }
            Object recruscene = customParams.get("recruscene");
            // A recruitment scene id of 0 counts as none and adds no filter; otherwise templates
            // with no scene also match.
            if (ObjectUtils.isNotEmpty(recruscene) && Long.parseLong(recruscene.toString()) != 0L) {
                msgTemplateFilter.and(new QFilter("recruscene.fbasedataid_id", "=", recruscene)
                        .or("recruscene.fbasedataid_id", "=", null));
            }
            formShowParameter.getListFilterParameter().getQFilters().add(msgTemplateFilter);
            logger.info("TscMsgTempIntegrateEdit.beforeF7Select.msgTemplateFilter->{}", msgTemplateFilter);
            // Lists system-preset templates first, then the most recently modified.
            formShowParameter.getListFilterParameter().setOrderBy("issyspreset desc,modifytime desc");
        }
    }

    /**
     * 根据通知模板值处理通知模板相关信息
     */
    private void handleNotificationTemplate(Map<String, Object> customParams, DynamicObject msgTemplateDym) {
        //如果通知模板没有默认值，或没选择通知模板，则清空通知渠道的字段
        if (msgTemplateDym == null) {
            // With no template, the channel value is cleared, the panel hidden and the combo
            // emptied. Otherwise the old tabs are closed, the combo loaded, the template's
            // channels selected, new tabs built and the first one activated. For the offer scene
            // the template's attachments also replace the attachment cache.
            this.getModel().setValue("msgchannellist",  null);
            this.getView().setVisible(Boolean.FALSE, "flexpanelap2");
            ComboEdit comboEdit = this.getControl("msgchannellist");
            List<ComboItem> data = new ArrayList<>(1);
            comboEdit.setComboItems(data);
        } else {
            this.getView().setVisible(Boolean.TRUE, "flexpanelap2");
            Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
            Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());
            String sendType = (String) customParams.get("sendtype");
            String msgChannelList = msgTemplateDym.getString("msgchannellist");
            //先把原来的Tab组件关闭
            JSONObject pageJson = JSONObject.parseObject(this.getView().getPageCache()
                    .get("CHANNEL_PAGE_JSON"));
            // Closes every tab recorded in CHANNEL_PAGE_JSON. The map is not rewritten here, and
            // entries for channels missing from the new template stay in it.
            if (null != pageJson) {
                for (Map.Entry<String, Object> entry : pageJson.entrySet()) {
                    if (null != this.getView().getView(String.valueOf(entry.getValue()))) {
                        this.getView().getView(String.valueOf(entry.getValue())).close();
                        // Sends the closed view's pending actions to the client.
                        this.getView().sendFormAction(this.getView().getView(String.valueOf(entry.getValue())));
                    }
                }
            }
            // 查询通知方式信息
            DynamicObject[] channelObjects = CfgMsgTemplateHelper.queryCfgMsgChannels(null);
            // 加载到通知方式中，选中通知方式
            if (OperationStatus.VIEW != this.getView().getFormShowParameter().getStatus()) {
                CfgMsgFormService.loadComboItemsInMultiComboEdit(this.getView(), channelObjects, "msgchannellist");
                // Outside view status the combo offers all loaded channels. The selection keeps
                // those whose id occurs in the template's comma string, tested as a substring with
                // contains.
                channelObjects = Arrays.stream(channelObjects).filter((channel) -> msgChannelList
                        .contains(channel.getString("id"))).toArray(DynamicObject[]::new);
            } else {
                // In view status the combo offers only the template's own channels.
                channelObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
                CfgMsgFormService.loadComboItemsInMultiComboEdit(this.getView(), channelObjects, "msgchannellist");
            }
            this.getModel().beginInit();
            // Sets the joined ids, for example 11,12, inside the init bracket, and updateView
            // refreshes the field on the client.
            this.getModel().setValue("msgchannellist",  Arrays.stream(channelObjects).map
                    ((channel) -> channel.getString("id")).collect(Collectors.joining(",")));
            this.getModel().endInit();
            this.getView().updateView("msgchannellist");
            // Builds the tabs before activeNotificationMethods, because activation looks tabs up
            // by the page ids written here.
            this.buildChannelsTabs(channelObjects, msgSceneTypeId, msgReceiverTypeId, sendType);
            this.activeNotificationMethods();
            // offer下发的场景需要带出通知模板的附件
            if (EMAIL_ATTACHMENT_SERVICE_NEEDED_SCENE_LIST.contains(this
                    .getView().getFormShowParameter().getCustomParams().get("msgSceneType").toString())) {
                // Binds the template's attachments to the panel; they become the whole attachment
                // cache, and files uploaded for the previous template are dropped.
                long msgTemplateId = msgTemplateDym.getLong("id");
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(
                        "tsrbd_cfgmsgtemplate", msgTemplateId, "attachmentpanelap");
                AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
                attachmentPanel.bindData(attachments);
                // 切换模板时先清除原有的附件缓存
                String cache = this.getPageCache().get(ATTACHMENT_PAGE_CACHE);
                if (!HRStringUtils.isEmpty(cache)) {
                    this.getPageCache().remove(ATTACHMENT_PAGE_CACHE);
                }
                JSONArray attachmentArray = new JSONArray();
                for (Map<String, Object> attachment : attachments) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", (String) attachment.get("uid"));
                    jsonObject.put("name", (String) attachment.get("name"));
                    jsonObject.put("url", (String) attachment.get("url"));
                    attachmentArray.add(jsonObject);
                }
                IPageCache pageCache = this.getPageCache();
                pageCache.put(ATTACHMENT_PAGE_CACHE, attachmentArray.toJSONString());
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // Runs getParentParam on every click, before the control key is checked.
        super.click(evt);
        Control control = (Control) evt.getSource();
        // 父页面的参数
        this.getParentParam();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 点击预览按钮，弹出预览页面
        if ("previewlbl".equals(control.getKey()) || "vectorap".equals(control.getKey())) {
            // Adds the applicant's phone from the offer to the params before parsing.
            updateCustomParams(customParams);
            Map<String, String> labelVariableMap = TscMsgTempIntegrateEdit.mapStringToMap(this.getView().getPageCache().get("LABEL_VARIABLE_MAP"));
            IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            // Sets replaceVar on the form parameter and URL_REPLACE_FLAG to false, as sending does
            // for a copy recipient.
            this.getView().getFormShowParameter().setCustomParam("replaceVar", "true");
            customParams.put("URL_REPLACE_FLAG", Boolean.FALSE);
            String msgChannelStr = this.getModel().getDataEntity().getString("msgchannellist");
            // With no channel selected, no preview is shown.
            if (null == msgChannelStr || HRStringUtils.isEmpty(msgChannelStr)) {
                return;
            }
            DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelStr));
            //汇总各通知方式的预览内容
            JSONObject pageJson = JSONObject.parseObject(this.getView().getPageCache()
                    .get("CHANNEL_PAGE_JSON"));
            // Each element holds tabName, category and content; mobile app content is null.
            JSONArray jsonArray = new JSONArray();
            for (DynamicObject dyn : dynamicObjects) {
                IFormView tabView = this.getView().getView(pageJson.getString(dyn.getString("id")));
                HashMap<String, Object> map = new HashMap<>(3);
                //子页面未加载时，取缓存的模板内容
                if (null == tabView || HRStringUtils.isEmpty(tabView.getPageCache().get("category"))) {
                    String contextJsonStr = this.getView().getPageCache().get(dyn.getString("id"));
                    JSONObject contextJson = JSONObject.parseObject(contextJsonStr);
                    // Uses the cached context when the tab is not loaded, the same rule as
                    // sending.
                    if ("email".equals(contextJson
                            .getString("category"))) {
                        String theme = contextJson.getString("emailtheme");
                        customParams.put("emailtheme", CfgMsgParserBizHelper.parseEmailTheme(theme, labelVariableMap, customParams));
                        CfgMessageParser emailMessageParse = new EmailMessageParser();
                        String emailTemplate = contextJson.getString("emailrichtext");
                        String emailContent = emailMessageParse.parseMessage(emailTemplate, customParams, labelVariableMap);
                        map.put("content", emailContent);
                    } else if ("shortMsg".equals(contextJson.getString("category"))) {
                        String smsTemplate = contextJson.getString("smstemplate");
                        CfgMessageParser smsMessageParse = new SmsMessageParser();
                        String smsContent = smsMessageParse.parseMessage(smsTemplate, customParams, labelVariableMap);
                        map.put("content", smsContent);
                    } else if ("mobileApp".equals(contextJson.getString("category"))) {
                        map.put("content", null);
                    }
                } else {
                    if ("email".equals(dyn.getString("category"))) {
                        String theme = String.valueOf(tabView.getModel().getValue("emailtheme"));
                        customParams.put("emailtheme", CfgMsgParserBizHelper.parseEmailTheme(theme, labelVariableMap, customParams));
                        RichTextEditor emailRichText = tabView.getControl("emailrichtext");
                        String emailTemplate = emailRichText.getText();
                        String emailContent = new EmailMessageParser().parseMessage(emailTemplate, customParams, labelVariableMap);
                        map.put("content", emailContent);
                    } else if ("shortMsg".equals(dyn.getString("category"))) {
                        String smsTemplate = String.valueOf(tabView.getModel().getValue("smstemplate"));
                        String smsContent = new SmsMessageParser().parseMessage(smsTemplate, customParams, labelVariableMap);
                        map.put("content", smsContent);
                    } else if ("mobileApp".equals(dyn.getString("category"))) {
                        map.put("content", null);
                    }
                }
                map.put("tabName", dyn.getString("name"));
                map.put("category", dyn.getString("category"));
                jsonArray.add(map);
            }
            // Passes the items to the preview form through the tsc_tsrbd_msgtemplate app cache
            // under the key tabItems.
            iAppCache.put("tabItems", jsonArray);
            CfgMsgFormService.slidePreviewForm(this.getView(), CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2);
        }
    }

    /**
     * 更新自定义参数信息
     */
    private void updateCustomParams(Map<String, Object> customParams) {
        // offerid must be present as a Long, because it is unboxed for the comparison with 0. For
        // a non-zero id the applicant's converted phone is stored under applyphone.
        Long offerId = (Long) customParams.get("offerid");
        if (offerId != 0L) {
            DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
            if (HRObjectUtils.isEmpty(offer)) {
                return;
            }
            DynamicObject applicant = offer.getDynamicObject("applicant");
            if (!HRObjectUtils.isEmpty(applicant)) {
                customParams.put(APPLICANT_PHONE, TerracePhoneFormChangeUtil.getFormChangePhone(applicant.getString("phone")));
            }
        }
    }

    /**
     * 监听属性变化
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // A template change clears addTab, so the new template's tabs may fall back by category. A
        // channel-list change opens or closes tabs for the difference and activates the first tab.
        String propertyName = args.getProperty().getName();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        //刷新界面
        if ("msgtemplate".equals(propertyName)) {
            // Uses only the first change row; its new value is the chosen template, or null when
            // cleared.
            DynamicObject msgTemplateDym = (DynamicObject) args.getChangeSet()[0].getNewValue();
            this.getView().getPageCache().remove("addTab");
            this.handleNotificationTemplate(customParams, msgTemplateDym);
        }
        if ("msgchannellist".equals(propertyName)) {
            this.buildTabPage(customParams, args);
            this.activeNotificationMethods();
        }
    }

    /**
     * 情况一：点击了选择通知方式，那么需要删除或者添加对应的tab页
     */
    private void buildTabPage(Map<String, Object> customParams, PropertyChangedArgs args) {
        // Compares the old and new comma lists: an id only in the new list opens its tab and sets
        // addTab, and an id only in the old list closes its tab. For example, old 11,12 and new
        // 12,13 opens tab 13 and closes tab 11.
        ChangeData changeData = args.getChangeSet()[0];
        List<String> newNotifications = (null == changeData.getNewValue()) ? new ArrayList<>() :
                Arrays.asList(String.valueOf(changeData.getNewValue()).split(","));
        List<String> oldNotifications = (null == changeData.getOldValue()) ? new ArrayList<>() :
                Arrays.asList(String.valueOf(changeData.getOldValue()).split(","));
        for (String newNotification : newNotifications) {
            if (!HRStringUtils.isEmpty(newNotification) && !oldNotifications.contains(newNotification)) {
                // addTab stays set until the template changes, so later tabs built in this form
                // also skip the category fallback.
                this.getView().getPageCache().put("addTab", "1");
                Long msgSceneTypeId = Long.valueOf(customParams.get("msgSceneType").toString());
                Long msgReceiverTypeId = Long.valueOf(customParams.get("msgReceiverType").toString());
                String sendType = (String) customParams.get("sendtype");
                this.buildChannelsTabs(CfgMsgTemplateHelper.queryCfgMsgChannels(Collections.singletonList(Long.valueOf(newNotification))),
                        msgSceneTypeId, msgReceiverTypeId, sendType);
            }
        }
        for (String oldNotification : oldNotifications) {
            if (!newNotifications.contains(oldNotification) && !HRStringUtils.isEmpty(oldNotification)) {
                // Removes the closed entry from a parsed local copy only; the CHANNEL_PAGE_JSON
                // text in the page cache still holds it afterwards.
                JSONObject pageJson = JSONObject.parseObject(this.getView().getPageCache()
                        .get("CHANNEL_PAGE_JSON"));
                if (null != this.getView().getView(pageJson.getString(oldNotification))) {
                    this.getView().getView(pageJson.getString(oldNotification)).close();
                    this.getView().sendFormAction(this.getView().getView(pageJson.getString(oldNotification)));
                    pageJson.remove(oldNotification);
                }
            }
        }
    }

    /**
     * 活跃 发送邮件 发送短信 这几个模块
     */
    private void activeNotificationMethods() {
        // With an empty channel list, the panel and the copy fields are hidden. Otherwise the copy
        // fields show only when a selected channel is email, and the tab of the first non-empty id
        // in the list is activated.
        String msgChannelList = this.getModel().getDataEntity().getString("msgchannellist");
        if (null == msgChannelList || HRStringUtils.isEmpty(msgChannelList)) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap2", "mkuser", "bccuser");
            return;
        }
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
        boolean hasEmailChannel = Arrays.stream(dynamicObjects).anyMatch((dyn) -> "email"
                .equals(dyn.getString("category")));
        if (!hasEmailChannel) {
            this.getView().setVisible(Boolean.FALSE, "mkuser", "bccuser");
        } else {
            this.getView().setVisible(Boolean.TRUE, "mkuser", "bccuser");
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // Refills the copy users and tips on each call that finds an email channel.
            this.initEmailUser(customParams);
        }
        JSONObject pageJson = JSONObject.parseObject(this.getView().getPageCache()
                .get("CHANNEL_PAGE_JSON"));
        this.getView().setVisible(Boolean.TRUE, "flexpanelap2");
        String[] msgChannels = msgChannelList.split(",");
        Tab tab = this.getControl("tsctabap");
        for (String msgChannel : msgChannels) {
            if (!HRStringUtils.isEmpty(msgChannel)) {
                // Activates by the page id mapped to the channel; the break limits activation to
                // the first id.
                tab.activeTab(pageJson.getString(msgChannel));
                break;
            }
        }
    }

    /**
     * 设置“通知跟踪”的参数
     */
    private void setMsgTrackDTO(Map<String, Object> customParams, Map<String, Object> receiverParam, MessageContentDO
            messageContentDO, String msgChannel) {
        // Reads the receiver email, phone, title and content from messageContentDO, so it must run
        // after that object is built. The record name fills the localized pattern with the
        // candidate name and scene name.
        MsgTrackDTO msgTrackDTO = new MsgTrackDTO();
        String recName = (String) receiverParam.get("candidatename");
        // 场景
        String sceneName = CfgMsgScenes.getSceneNameById((String) customParams.get("msgSceneType"));
        msgTrackDTO.setName(String.format(ResManager.loadKDString("%s的%s消息",
                "MsgTemplateIntegrateEdit_0", "tsc-tso-formplugin"), recName, sceneName));
        // Scene and receiver type must be String values in the custom params because of the casts,
        // and oprecordid and bizobj must be Long values in the receiver map.
        msgTrackDTO.setPushScene(Long.parseLong((String) customParams.get("msgSceneType")));
        // 接收对象
        msgTrackDTO.setRecType(Long.parseLong((String) customParams.get("msgReceiverType")));
        // 接收人
        msgTrackDTO.setRecName(recName);
        msgTrackDTO.setRecEmail(messageContentDO.getReceiverEmail());
        msgTrackDTO.setRecPhone(messageContentDO.getReceiverPhone());
        // Parses the channel id string into the notification method id.
        msgTrackDTO.setNotMethod(Long.parseLong(msgChannel));
        // 邮件标题
        msgTrackDTO.setEmailTitle(messageContentDO.getEmailTitle());
        // 发送人
        msgTrackDTO.setSender(RequestContext.get().getCurrUserId());
        // 通知内容
        msgTrackDTO.setMsgContent(messageContentDO.getMessageContent());
        // 操作记录
        msgTrackDTO.setOpRecordID((Long) receiverParam.get("oprecordid"));
        // 业务场景
        msgTrackDTO.setBizEntity(customParams.get("bizentity").toString());
        // 业务对象
        msgTrackDTO.setBizObj((Long) receiverParam.get("bizobj"));
        // Attaches the record to the message; MsgTrackHelper saves it after the send.
        messageContentDO.setMsgTrackDTO(msgTrackDTO);
    }
}
