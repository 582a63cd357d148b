/*
 * Runs the candidate file edit form. Before opening, it resolves the record id and sets a caption
 * from the candidate name. While binding, it reads the file status to decide the status of
 * embedded sub-forms; after binding, it fills the header panel and the resume, talent pool,
 * interview and offer tabs. After load, it shows or hides the apply-offer and apply-employment
 * buttons using offer, offer letter and induction data read from the tsrsc_appfile_viewmabr
 * entity. For those two operations it cancels when the stored file is flagged deleted, otherwise
 * back-fills offer links, then takes a mutex lock and opens the target form in a new main tab.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tspr.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * @desc 候选人档案编辑界面
 */
public class AppFileEdit extends HRDataBaseEdit {

    /**
     * Used only by initOfferTab, which is static, to log a failed remote hasOfferData call.
     */
    private static final Log LOG = LogFactory.getLog(AppFileEdit.class);

    // Tab：原始简历
    public static final String KEY_TABORIGINRSM = "taboriginrsm";

    // Fexlpanelap：原始简历
    private static final String KEY_ORIGINRESFLEX = "originresflex";

    // Fexlpanelap：简历查看
    private static final String KEY_FLEXAPPRSM = "flexapprsm";

    // Fexlpanelap：人才库 arf
    private static final String KEY_FLEXARFRSM = "flexarfrsm";

    // 简历查看页面的pageId缓存key
    private static final String KEY_APPRES_PAGE = "apprespageid";

    // Tab：录用信息
    private static final String KEY_TABOFFER = "taboffer";
    /**
     * 是否为 进行中的人选
     */
    private Boolean isInProcess = Boolean.FALSE;

    // 档案状态
    private String fileStatus = null;
    // 子页面状态
    private OperationStatus subViewStatus = OperationStatus.VIEW;

    /**
     * Operation keys checked in beforeDoOperation and afterDoOperation; the matching buttons use
     * the different keys btn_applyoffer and btn_applyemp.
     */
    private static final String KEY_APPLYOFFER = "applyoffer";
    private static final String KEY_APPLYEMP = "applyemp";

    /**
     * Accepts the record id either as the bill pkId or as a string custom param "id". The param is
     * used only when pkId is absent and must parse with Long.valueOf.
     */
    public void preOpenForm(PreOpenFormEventArgs args) {
        BillShowParameter showParameter = (BillShowParameter)args.getFormShowParameter();
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null){
            Long pkId = Long.valueOf((String)showParameter.getCustomParam("id"));
            showParameter.setPkId(pkId);
        }
        if (showParameter.getPkId() != null){
            // Going through toString turns any numeric primary key type into a Long before the
            // lookup.
            Long pkId = Long.valueOf(showParameter.getPkId().toString());
            DynamicObject appFile = AppFileDataHelper.queryAppFileById(pkId);
            if (appFile != null){
                String name = appFile.getString("name");
                if (HRStringUtils.isNotEmpty(name)){
                    // Names over 8 characters are cut, so a 10-character name shows its first 8
                    // characters followed by "...". Names of 8 or fewer characters are kept whole.
                    if (name.length()>8){
                        name =  name.substring(0, 8) + "...";
                    }
                    // The caption pattern comes from AppFileResManagerHelper with the name filled
                    // in. If the file is not found or the name is empty, the caption is left
                    // unchanged.
                    showParameter.setCaption(String.format(Locale.ROOT, AppFileResManagerHelper.getAppFileTabName(),name));
                }
            }
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // fileStatus and isInProcess are set here so the tab setup in afterBindData can use them.
        fileStatus = dataEntity.getString("filestatus");
        isInProcess = AppFileHelper.isInProcess(fileStatus);
        // An explicit parent_key custom param wins; otherwise the form id of the parent view is
        // cached under the same key.
        String parentKey = this.getView().getFormShowParameter().getCustomParam("parent_key");
        if (parentKey != null) {
            this.getView().getPageCache().put("parent_key", parentKey);
        } else {
            this.getView().getPageCache().put("parent_key", this.getView().getParentView().getFormShowParameter().getFormId());
        }

        // subViewStatus changes only for in-process files, so every other file keeps the VIEW
        // default. When isOnlyView is present with any value, the status is forced to VIEW and
        // parent_key is overwritten with tsrbs_commrec. Otherwise the status is copied from this
        // form's own show parameter, and it is later applied to the embedded talent pool resume.
        if (isInProcess) {
            Object isOnlyView = this.getView().getFormShowParameter().getCustomParam("isOnlyView");
            if (null != isOnlyView) {
                this.subViewStatus = OperationStatus.VIEW;
                this.getView().getPageCache().put("parent_key", "tsrbs_commrec");
            } else {
                this.subViewStatus = this.getView().getFormShowParameter().getStatus();
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The header panel is drawn before the tabs; both read the data entity already bound by
        // this point.
        this.initPanel(dataEntity);
        this.initTab();
    }

    @Override
    public void afterLoadData(EventObject evt) {
        super.afterLoadData(evt);
        // The button state is decided after the base class has loaded the data, because handleBtn
        // needs the entity id.
        handleBtn();
    }

    private void handleBtn() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String fromPage = (String) customParams.get("fromPage");
        // When opened from either creation page, both buttons are hidden without querying
        // anything.
        if (HRStringUtils.equals(fromPage, "createOfferPage") || HRStringUtils.equals(fromPage, "createInducInfoPage")) {
            this.getView().setVisible(Boolean.FALSE, "btn_applyoffer", "btn_applyemp");
        }else {
            // Offer, offer letter and induction fields are read from the view entity rather than
            // the form model. If no row is found, both buttons keep their default visibility.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            DynamicObject appfileDy = serviceHelper.queryOne(this.getModel().getDataEntity().getLong("id"));
            if (HRObjectUtils.isEmpty(appfileDy)) {
                return;
            }
            //发offer按钮：录用状态不为空且不是APPLY_TERM、ALR_DISCARD，或已有入职信息时隐藏
            long offerStatusId = appfileDy.getLong("offer.status.id");
            String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
            // applyoffer is hidden for any recorded offer status other than APPLY_TERM or
            // ALR_DISCARD. A status id of 0 means no offer, so it is not hidden on that ground.
            if (offerStatusId != 0L && offerStatusId != OfferStatus.APPLY_TERM.getCode()
                    && offerStatusId != OfferStatus.ALR_DISCARD.getCode()) {
                // Example: a status equal to APPLY_TERM skips this branch; if the induction status
                // is also empty, the button stays visible.
                this.getView().setVisible(Boolean.FALSE, "btn_applyoffer");
            } else if (!HRStringUtils.isEmpty(inductionStatus)) {
                this.getView().setVisible(Boolean.FALSE, "btn_applyoffer");
            }
            //发入职按钮：无录用且无入职信息，或录用函状态为ALR_SEND、回复状态为ALR_ACCEPT且无入职信息时才可见
            long offerLetterStatusId = appfileDy.getLong("offerletter.datastatus.id");
            long offerReplyStatusId = appfileDy.getLong("offerletter.replystatus.id");
            // applyemp stays visible in only two cases: no offer and no induction info, or letter
            // status ALR_SEND with reply status ALR_ACCEPT and no induction info. All other
            // combinations hide it.
            if ((offerStatusId == 0L && HRStringUtils.isEmpty(inductionStatus))
                || (offerLetterStatusId == OfferLetterStatus.ALR_SEND.getCode()
                    && offerReplyStatusId == OfferLetterReplyStatus.ALR_ACCEPT.getCode() && HRStringUtils.isEmpty(inductionStatus))) {
                // Example: an offer exists and its letter is ALR_SEND, but the reply is not
                // ALR_ACCEPT. Neither condition holds, so the else branch hides applyemp.
                return;
            }else {
                this.getView().setVisible(Boolean.FALSE, "btn_applyemp");
            }

        }
    }

    private void initPanel(DynamicObject dataEntity) {
        // Renders the header form for this file id into the flex_head container.
        AppFileFormHelper.showAppFileHeaderForm(this.getView(), dataEntity.getLong("id"), 
            "flex_head", 
                "5", null);
    }

    private void initTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long appFileId = dataEntity.getLong("id");

        // 原始简历
        DynamicObject appRes = dataEntity.getDynamicObject("appres");
        // The original resume preview and the resume view page are built only when an appres
        // record is linked.
        if (!HRObjectUtils.isEmpty(appRes)) {
            // 预览原始简历
            AppFileTabHelper.previewOriginalResume(dataEntity.getPkValue(), KEY_TABORIGINRSM, appRes, KEY_ORIGINRESFLEX, this.getView(), false);

            // 取简历主实体key
            Long recrutyp = Optional.ofNullable(dataEntity.getDynamicObject("recrutyp")).map(dynamicObject ->dynamicObject.getLong("id")).orElse(0L);
            String mainEntityKey = ResumeMetadataService.getMainEntityKey("5",recrutyp,dataEntity.getString("tpsys"),true);

            // 展示简历页面
            if (HRStringUtils.isNotEmpty(mainEntityKey)) {
                // The page is opened in view mode inside flexapprsm, with KEY_APPRES_PAGE passed
                // to the helper together with this plugin.
                AppFileTabHelper.showAppResPage(KEY_FLEXAPPRSM, KEY_APPRES_PAGE, this, appRes, OperationStatus.VIEW, mainEntityKey);
            }
        }

        // 人才库简历
        DynamicObject arf = dataEntity.getDynamicObject("arfrsm");
        if (!HRObjectUtils.isEmpty(arf)) {
            // The talent pool resume is embedded in the flexarfrsm panel with the status chosen in
            // beforeBindData, so an in-process file can open it in a status other than VIEW.
            BaseShowParameter arfShowParameter = new BaseShowParameter();
            arfShowParameter.setPkId(arf.getPkValue());
            arfShowParameter.setFormId("tstpm_srscarfmrsm");
            arfShowParameter.setStatus(this.subViewStatus);
            arfShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            arfShowParameter.setSendToClient(true);
            arfShowParameter.getOpenStyle().setTargetKey(KEY_FLEXARFRSM);
            this.getView().showForm(arfShowParameter);
        }

        // 面试测评
        AppFileTabHelper.initInterviewAssessTab("panel_interview", 
            appFileId, 
                this.getView(), false);

        // 录用信息
        initOfferTab(KEY_TABOFFER, dataEntity, this.getView());

    }

    /**
     * Static, so it works only through the passed view and does not depend on plugin instance
     * state. If the remote check throws, the error is logged, a notification is shown, and
     * isShowOffer stays FALSE, which hides the tab.
     */
    public static void initOfferTab(String targetKey, DynamicObject dataEntity, IFormView view) {
        Boolean isShowOffer = Boolean.FALSE;
        try {
            isShowOffer = (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tso", "offerBaseServiceApi", "hasOfferData", new Object[] {dataEntity.getLong("id")});
        } catch (Exception ex) {
            LOG.error("offerBaseServiceApi.hasOfferData.error:", ex);
            view.showErrorNotification("offerBaseServiceApi.hasOfferData.error");
        }
        if (isShowOffer) {
            // The offer info form is embedded read-only in the target container and gets the file
            // id as its appfile custom param.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tso_somk_offerinfonoact");
            showParameter.setCustomParam("appfile", dataEntity.getLong("id"));
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setTargetKey(targetKey);
            showParameter.setSendToClient(true);
            view.showForm(showParameter);
        }
        // Runs on every path: the target tab is shown when offer data exists and hidden otherwise.
        view.setVisible(isShowOffer, targetKey);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
        DynamicObject appFileDy = serviceHelper.queryOne("id,isdelete", getModel().getDataEntity().getPkValue());
        if ((!HRStringUtils.equals(operateKey, KEY_APPLYOFFER) && !HRStringUtils.equals(operateKey, KEY_APPLYEMP))
            || HRObjectUtils.isEmpty(appFileDy) || !appFileDy.getBoolean("isdelete")) {
            if (HRStringUtils.equals(operateKey, KEY_APPLYOFFER) || HRStringUtils.equals(operateKey, KEY_APPLYEMP)) {
                this.updateOfferId();
            }
        }else {
            this.getView().showTipNotification(ResManager.loadKDString("候选人数据已删除，请刷新数据。", "AppFileEdit_0", "tsc-tsrsc-formplugin"));
            args.setCancel(true);
        }
    }

    /**
     * Does nothing when the file already links an offer. Otherwise it looks for a non-deleted
     * offer of this file in PRE_APPLY, APPLYING, APPLY_PASS or APPLY_TERM status. If one is found,
     * it writes the offer and its letter onto the data entity and saves them through the view
     * entity. The applyemp branch of afterDoOperation later reads offer from that stored entity,
     * not from the model.
     */
    private void updateOfferId() {
        if (getModel().getDataEntity().getLong("offer.id") != 0L) {
            return;
        }
        HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        List<Long> statusIds = new ArrayList<>(4);
        statusIds.add(OfferStatus.PRE_APPLY.getCode());
        statusIds.add(OfferStatus.APPLYING.getCode());
        statusIds.add(OfferStatus.APPLY_PASS.getCode());
        statusIds.add(OfferStatus.APPLY_TERM.getCode());
        QFilter offerStatusQfilter = new QFilter("status.id", "in", statusIds);
        QFilter appfileIdsQfilter = new QFilter("appfile.id", "=", getModel().getDataEntity().getLong("id"));
        QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        DynamicObject offerDy = offerServiceHelper.queryOne("id,status.id,appfile.id,offerletter.id,isdelete", new QFilter[] {offerStatusQfilter, appfileIdsQfilter, deleteQfilter});
        if (HRObjectUtils.isEmpty(offerDy)) {
            return;
        }
        getModel().getDataEntity().set("offer", offerDy.get("id"));
        getModel().getDataEntity().set("offerletter", offerDy.get("offerletter.id"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        serviceHelper.updateOne(getModel().getDataEntity());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // Both branches run only when the operation succeeded; failed operations open nothing.
        String operateKey = args.getOperateKey();

        // 发offer
        if (HRStringUtils.equals(operateKey, KEY_APPLYOFFER) && (args.getOperationResult().isSuccess())) {
            // The lock is taken on the target form id with this file id. If another holder has it,
            // a tip is shown and no form is opened.
            boolean isMutex = validateMutex("tso_somk_waitofferbase", operateKey);
            if (!isMutex) {
                return;
            }

            BaseShowParameter formShowParameter = new BaseShowParameter();
            // Called before the form id is set, so the page id this parameter already carries can
            // be stored or replaced by a cached one.
            cacheParentView(formShowParameter, operateKey);
            formShowParameter.setFormId("tso_somk_waitofferbase");
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setCustomParam("fromPage", "appFilePage");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
            // Business unit name and candidate name are passed only when the file row is found;
            // the appfile id is passed in every case.
            DynamicObject appFileDy = serviceHelper.queryOne("id,createorg.id,createorg.name,name", getModel().getDataEntity().getPkValue());
            if (!HRObjectUtils.isEmpty(appFileDy)) {
                formShowParameter.setCustomParam("busunit.name", appFileDy.getString("createorg.name"));
                formShowParameter.setCustomParam("name", appFileDy.getString("name"));
            }
            formShowParameter.setCustomParam("appfile", this.getModel().getDataEntity().getPkValue());
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(formShowParameter);
        }else if (HRStringUtils.equals(operateKey, KEY_APPLYEMP) && args.getOperationResult().isSuccess()) {
            // Same lock rule as the offer branch, keyed on the induction form.
            boolean isMutex = validateMutex("tso_inductioninfo", operateKey);
            if (!isMutex) {
                return;
            }
            BaseShowParameter formShowParameter = new BaseShowParameter();
            cacheParentView(formShowParameter, operateKey);
            formShowParameter.setFormId("tso_inductioninfo");
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCustomParam("appfile", this.getModel().getDataEntity().getPkValue());
            formShowParameter.setCustomParam("fromPage", "appFilePage");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            // Reads offer from the view entity, which updateOfferId may have just filled in
            // beforeDoOperation. offerId is passed only when an offer is linked.
            DynamicObject appFileDy = serviceHelper.queryOne("id,createorg.id,createorg.name,name,offer", getModel().getDataEntity().getPkValue());
            if (!HRObjectUtils.isEmpty(appFileDy)) {
                formShowParameter.setCustomParam("busunit.name", appFileDy.getString("createorg.name"));
                formShowParameter.setCustomParam("name", appFileDy.getString("name"));
                DynamicObject offerDy = appFileDy.getDynamicObject("offer");
                if (!HRObjectUtils.isEmpty(offerDy)) {
                    formShowParameter.setCustomParam("offerId", offerDy.getLong("id"));
                }
            }
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * Applies only when a grandparent view exists and its form id contains apphome. The
     * grandparent keeps one page id per operation and file under a key such as applyoffer-123.
     * Example: the first click stores the new page id P1. A second click while P1 is still open in
     * ADDNEW status sets P1 on the new parameter instead of a fresh id. If P1 is closed or no
     * longer in ADDNEW, the new page id replaces it.
     */
    private void cacheParentView(BaseShowParameter formShowParameter, String operateKey) {
        if (this.getView().getParentView() == null) {
            return;
        }
        if (this.getView().getParentView().getParentView() == null) {
            return;
        }
        if (this.getView().getParentView().getParentView().getFormShowParameter().getFormId().contains("apphome")) {
            Object pageId = this.getView().getParentView().getParentView().getFormShowParameter()
                    .getCustomParam(operateKey+"-"+this.getModel().getDataEntity().getPkValue());
            if (pageId != null) {
                // The stored page id is looked up in the current session to see whether that page
                // still exists.
                IFormView view = SessionManager.getCurrent().getView(pageId.toString());
                if (view == null) {
                    this.getView().getParentView().getParentView().getFormShowParameter()
                            .setCustomParam(operateKey+"-"+this.getModel().getDataEntity().getPkValue(), formShowParameter.getPageId());
                    // The grandparent show parameter is cached again after each change so the
                    // updated entry can be read on a later click.
                    this.getView().getParentView().getParentView().cacheFormShowParameter();
                    return;
                }
                if (view.getFormShowParameter().getStatus()==OperationStatus.ADDNEW) {
                    formShowParameter.setPageId(pageId.toString());
                } else {
                    this.getView().getParentView().getParentView().getFormShowParameter()
                            .setCustomParam(operateKey+"-"+this.getModel().getDataEntity().getPkValue(), formShowParameter.getPageId());
                    this.getView().getParentView().getParentView().cacheFormShowParameter();
                }
            } else {
                this.getView().getParentView().getParentView().getFormShowParameter()
                        .setCustomParam(operateKey+"-"+this.getModel().getDataEntity().getPkValue(), formShowParameter.getPageId());
                this.getView().getParentView().getParentView().cacheFormShowParameter();
            }
        }
    }

    /**
     * Takes a non-strict lock on the given form id, this file id and the operation key. On
     * failure, the message MutexHelper wrote into the builder is shown and false is returned. On
     * success, the lock is registered with AutoReleaseLock so it is released automatically rather
     * than by this class.
     */
    private boolean validateMutex(String formId, String operateKey) {
        StringBuilder stringBuilder = new StringBuilder();
        MutexLockInfo lockInfo = new MutexLockInfo();
        lockInfo.setEntityNumber(formId);
        lockInfo.setDataObjId(getModel().getDataEntity().getString("id"));
        lockInfo.setOperationKey(operateKey);
        lockInfo.setStrict(false);
        boolean isMutex = MutexHelper.require(lockInfo, stringBuilder);
        if (!isMutex) {
            this.getView().showTipNotification(stringBuilder.toString());
            return false;
        }else {
            AutoReleaseLock.create().register(lockInfo.getDataObjId(), lockInfo.getEntityNumber(), lockInfo.getOperationKey());
            return true;
        }
    }

}
