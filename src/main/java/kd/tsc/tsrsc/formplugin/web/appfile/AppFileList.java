/*
 * Runs the application-file list: it hides soft-deleted rows, checks the apply-offer,
 * apply-onboarding and delete operations, and opens the offer or onboarding form after a
 * successful operation. Before an operation proceeds, selection count and deletion status are
 * checked, then the file's offer and offer letter links are filled in from a matching live offer.
 * After success, a mutex lock is taken on the target form, which opens in a new main tab; an
 * add-new page already open is reused through a page ID kept in the parent view's custom params.
 * beforePackageData stores each row's offer and onboarding IDs in the page cache as JSON, and
 * offer-number link clicks compare the current offer against that cache. F7 pickers on status
 * fields are limited to fixed sets of status codes.
 */
package kd.tsc.tsrsc.formplugin.web.appfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.IListView;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 应聘档案列表插件
 */
public class AppFileList extends HRDataBaseList {

    /**
     * Operation key of the apply-offer list operation, matched in both beforeDoOperation and
     * afterDoOperation.
     */
    private static final String KEY_APPLYOFFER = "applyoffer";

    /**
     * Operation key of the apply-onboarding list operation, handled the same way as apply-offer
     * but without the permission check.
     */
    private static final String KEY_APPLYEMP = "applyemp";

    /**
     * Hyperlink field key; billListHyperLinkClick cancels the default link and opens the offer
     * page itself.
     */
    private static final String FIELD_OFFER_NUMBER = "offer_number";

    /**
     * Hyperlink field key; clicking it opens the onboarding record after checking one is still
     * linked.
     */
    private static final String FIELD_INDUCTIONINFO_NUMBER = "inductioninfo_number";

    /**
     * Adds the not-deleted condition on top of whatever filters the base list sets, so
     * soft-deleted files stay out of the grid.
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);

        evt.getQFilters().add(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
    }

    /**
     * Each branch may cancel the operation and return early; the backfill runs last, so data is
     * written only when every earlier check passed.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is the operation itself; its key selects the branch below.
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if(HRStringUtils.equals(operateKey, KEY_APPLYOFFER)) {

            // 判断列表操作后的主键ID是否对应offer
            IFormView view = this.getView();
            if(view instanceof IListView) {
                IListView listView = (IListView)view;
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                // More than one selected row cancels; zero or one row passes this check.
                if(selectedRows.size() > 1) {
                    view.showTipNotification(ResManager.loadKDString("请选择单个候选人申请Offer。", "AppFileList_0", "tsc-tsrsc-formplugin"));
                    args.setCancel(true);
                    return;
                }

                //是否可申请offer控制
                String salaryDetType = OfferParamConfigService.getInstance().getSalaryDetType();
                // A non-empty returned message is treated as the reason the user may not apply,
                // and is shown as the error text.
                String message = new OfferSalaryService().verifyHasPerm(0L, "tso_somk_waitofferbase");
                // The permission message blocks the operation only when the configured salary
                // detail type is "2"; with any other type it is ignored.
                if (!HRStringUtils.isEmpty(message) && "2".equals(salaryDetType)) {
                    getView().showErrorNotification(message);
                    args.setCancel(true);
                    return;
                }

                // The helper has already shown a tip and cancelled the operation, so this branch
                // only needs to stop.
                if(validateAppFileIsDelete(args)) {
                    return;
                }

                // Links the focused file to its live offer before the operation runs, so the
                // operation sees the offer reference.
                updateOfferId();
            }
        } else if(HRStringUtils.equals(operateKey, KEY_APPLYEMP)) {
            // 判断列表操作后的主键ID是否对应inducitoninfo
            IFormView view = this.getView();
            if(view instanceof IListView) {
                IListView listView = (IListView)view;
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                if(selectedRows.size() > 1) {
                    view.showTipNotification(ResManager.loadKDString("请选择单个候选人申请入职。", "AppFileList_1", "tsc-tsrsc-formplugin"));
                    args.setCancel(true);
                    return;
                }

                // Same deletion check as apply-offer; there is no salary permission check on this
                // path.
                if(validateAppFileIsDelete(args)) {
                    return;
                }

                // Reuses the offer backfill, so the onboarding form opened later can find the
                // offer through the file.
                updateOfferId();
            }
        } else if(HRStringUtils.equals(operateKey, "delete")) {

            // Exactly 20 selected rows still pass; 21 or more cancel the delete.
            if(this.getSelectedRows().size() > 20) {
                getView().showTipNotification(ResManager.loadKDString("可批量删除最多20条数据。", "AppFileList_5", "tsc-tsrsc-formplugin"));
                args.setCancel(true);
                return;
            }

            // The deletion check here looks at the focused row only, not every selected row.
            if(validateAppFileIsDelete(args)) {
                return;
            }

            // Unlike the single-row backfill, this links offers for every selected file in one
            // batch.
            updateOfferIdByDeleteOp();
        }
    }

    /**
     * 删除前为未关联offer的应聘档案补充对应的offer和offer函
     */
    private void updateOfferIdByDeleteOp() {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        // Loads full file objects for all selected primary keys, since they are modified and saved
        // back below.
        DynamicObject[] appFileDys = serviceHelper.loadDynamicObjectArray(this.getSelectedRows().getPrimaryKeyValues());
        if(HRArrayUtils.isEmpty(appFileDys)) {
            return;
        }

        // Only files that are not deleted and have no linked offer (offer.id of 0) need a
        // backfill.
        List<Long> appFileIds = Arrays.stream(appFileDys).filter(dy -> !dy.getBoolean("isdelete")
                && dy.getLong("offer.id") == 0L)
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        if(HRCollUtil.isEmpty(appFileIds)) {
            return;
        }

        HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        // Four statuses count as a live offer; ALR_DISCARD is left out, so discarded offers are
        // not linked back.
        List<Long> statusIds = new ArrayList<>(4);
        statusIds.add(OfferStatus.PRE_APPLY.getCode());
        statusIds.add(OfferStatus.APPLYING.getCode());
        statusIds.add(OfferStatus.APPLY_PASS.getCode());
        statusIds.add(OfferStatus.APPLY_TERM.getCode());
        QFilter offerStatusQfilter = new QFilter("status.id", "in", statusIds);
        QFilter appfileIdsQfilter = new QFilter("appfile.id", "in", appFileIds);
        QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        // Offer letter ID is read through the offer so it can be copied onto the file together
        // with the offer.
        DynamicObject[] offerDys = offerServiceHelper.query("id,status.id,appfile.id,offerletter.id,isdelete", new QFilter[] {offerStatusQfilter, appfileIdsQfilter, deleteQfilter});
        if(HRArrayUtils.isEmpty(offerDys)) {
            return;
        }

        // Same filter as above, keyed by file ID so each returned offer can find its file in one
        // lookup.
        Map<Long,DynamicObject> idToAppfileDyMaps = Arrays.stream(appFileDys).filter(dy -> !dy.getBoolean("isdelete")
                && dy.getLong("offer.id") == 0L)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));

        DynamicObjectCollection newAppFileCol = new DynamicObjectCollection();
        Arrays.stream(offerDys).forEach(offerDy -> {
            long appfileId = offerDy.getLong("appfile.id");
            DynamicObject appFileDy = idToAppfileDyMaps.get(appfileId);
            // Offers whose file is not among the filtered candidates are skipped.
            if(HRObjectUtils.isEmpty(appFileDy)) {
                return;
            }

            appFileDy.set("offer", offerDy.get("id"));
            appFileDy.set("offerletter", offerDy.get("offerletter.id"));
            newAppFileCol.add(appFileDy);

        });

        // Saves every file that received an offer through the view entity it was loaded from.
        serviceHelper.update(newAppFileCol.toArray(new DynamicObject[0]));
    }

    /**
     * 判断主键ID对应的应聘档案是否已被删除
     */
    private boolean validateAppFileIsDelete(BeforeDoOperationEventArgs args) {
        // Checks the focused row's record in the base file entity rather than in the list view
        // entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
        DynamicObject appFileDy = serviceHelper.queryOne("id,isdelete", getFocusRowPkId());
        // A missing record counts as not deleted and lets the operation continue; only an existing
        // record flagged deleted cancels.
        if(!HRObjectUtils.isEmpty(appFileDy) && appFileDy.getBoolean("isdelete")) {
            getView().showTipNotification(ResManager.loadKDString("候选人数据已删除，请刷新数据。", "AppFileList_6", "tsc-tsrsc-formplugin"));
            args.setCancel(true);
            return true;
        }

        return false;
    }

    /**
     * 根据应聘档案更新applyfile对应的offerID和offerleterID
     */
    private void updateOfferId() {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        // Loads the focused row's file; the link fields set below belong to this view entity.
        DynamicObject appFileDy = serviceHelper.queryOne(getFocusRowPkId());
        // A file already linked to an offer is left as it is.
        if(appFileDy.getLong("offer.id") != 0L) {
            return;
        }

        HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        List<Long> statusIds = new ArrayList<>(4);
        statusIds.add(OfferStatus.PRE_APPLY.getCode());
        statusIds.add(OfferStatus.APPLYING.getCode());
        statusIds.add(OfferStatus.APPLY_PASS.getCode());
        statusIds.add(OfferStatus.APPLY_TERM.getCode());
        QFilter offerStatusQfilter = new QFilter("status.id", "in", statusIds);
        QFilter appfileIdsQfilter = new QFilter("appfile.id", "=", getFocusRowPkId());
        QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        // Same four live statuses as the batch backfill, narrowed to the focused file.
        DynamicObject offerDy = offerServiceHelper.queryOne("id,status.id,appfile.id,offerletter.id,isdelete", new QFilter[] {offerStatusQfilter, appfileIdsQfilter, deleteQfilter});
        // With no live offer the file stays unlinked and nothing is written.
        if(HRObjectUtils.isEmpty(offerDy))
            return;

        appFileDy.set("offer", offerDy.get("id"));
        appFileDy.set("offerletter", offerDy.get("offerletter.id"));
        // Persists the offer and offer letter references set on the loaded file.
        serviceHelper.updateOne(appFileDy);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // && binds tighter than ||: the branch runs for any other key, or when the result
        // succeeded; a failed apply-offer, apply-onboarding or delete falls to the refresh in the
        // else.
        if(!HRStringUtils.equals(operateKey, KEY_APPLYOFFER) && !HRStringUtils.equals(operateKey, KEY_APPLYEMP) && !HRStringUtils.equals(operateKey, "delete") || args.getOperationResult().isSuccess()) {
            if (HRStringUtils.equals(operateKey, KEY_APPLYOFFER) && args.getOperationResult().isSuccess()) {

                // If another user holds the lock, a tip shows the lock message and no form opens.
                if(!validateMutex("tso_somk_waitofferbase", operateKey)) {
                    return;
                }

                BaseShowParameter formShowParameter = new BaseShowParameter();
                // Must run before showForm: it may replace the page ID so an already open add-new
                // page is reused.
                this.cacheParentView(formShowParameter, operateKey);
                formShowParameter.setFormId("tso_somk_waitofferbase");
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                // Custom params are what the opened form receives; fromPage tells it the request
                // came from this list.
                formShowParameter.setCustomParam("fromPage", "appFilePage");

                // 申请offer时,取出业务单元、姓名
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tspr_appfile");
                // Prefills the business unit name and candidate name; if the file is missing, only
                // the file ID and fromPage are passed.
                DynamicObject appFileDy = serviceHelper.queryOne("id,createorg.id,createorg.name,name", getFocusRowPkId());
                if(!HRObjectUtils.isEmpty(appFileDy)) {
                    formShowParameter.setCustomParam("busunit.name", appFileDy.getString("createorg.name"));
                    formShowParameter.setCustomParam("name", appFileDy.getString("name"));
                }

                // 申请offer时,取出应聘档案id
                formShowParameter.setCustomParam("appfile", getFocusRowPkId());
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(formShowParameter);
            } else if(HRStringUtils.equals(operateKey, KEY_APPLYEMP) && args.getOperationResult().isSuccess()) {

                // Locks the onboarding form for the focused file under the apply-onboarding key.
                if(!validateMutex("tso_inductioninfo", operateKey)) {
                    return;
                }

                BaseShowParameter formShowParameter = new BaseShowParameter();
                this.cacheParentView(formShowParameter, operateKey);
                formShowParameter.setFormId("tso_inductioninfo");
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setCustomParam("appfile", getFocusRowPkId());
                formShowParameter.setCustomParam("fromPage", "appFilePage");

                // 申请入职时,取出业务单元、姓名
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                // Also loads the offer reference so its status can decide whether the offer ID is
                // passed on.
                DynamicObject appFileDy = serviceHelper.queryOne("id,createorg.id,createorg.name,name,offer", getFocusRowPkId());
                if(!HRObjectUtils.isEmpty(appFileDy)) {
                    formShowParameter.setCustomParam("busunit.name", appFileDy.getString("createorg.name"));
                    formShowParameter.setCustomParam("name", appFileDy.getString("name"));
                    DynamicObject offerDy = appFileDy.getDynamicObject("offer");
                    if(!HRObjectUtils.isEmpty(offerDy)) {
                        long statusId = offerDy.getLong("status.id");
                        // The offer ID is passed only when the offer has a status and is not
                        // discarded; a status ID of 0 or ALR_DISCARD leaves it out.
                        if (statusId != 0L && statusId != OfferStatus.ALR_DISCARD.getCode()) {
                            // 申请入职时,取出offerid
                            formShowParameter.setCustomParam("offerId", offerDy.getLong("id"));
                        }
                    }
                }

                this.getView().showForm(formShowParameter);
            } else if(HRStringUtils.equals(operateKey, "delete")) {
                // 删除后刷新列表
                this.getView().invokeOperation("refresh");
                if(args.getOperationResult().isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "AppFileList_4", "tsc-tsrsc-formplugin"));
                }
            }

        } else {
            // A failed apply or delete still refreshes the list so it shows current data.
            this.getView().invokeOperation("refresh");
        }
    }


    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);

        // 将applyfile和offer对应关系缓存
        DynamicObjectCollection pageData = evt.getPageData();
        // Keys are ID strings so the map round-trips through JSON; rows with no offer map to 0.
        Map<String,Long> idToOfferIdMaps = pageData.stream().collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getLong("offer.id")));
        // Rewritten each time a page is packaged, so the cache holds only the rows currently
        // shown; validataOffer reads it back.
        getView().getPageCache().put("idToOfferIdMapsCache",  SerializationUtils.toJsonString(idToOfferIdMaps));

        // 将applyfile和inductinfo对应关系缓存
        Map<String,Long> idToInductinInfoMaps = pageData.stream().collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy.getLong("inductioninfo.id")));
        getView().getPageCache().put("idToInductinInfoMapsCache",  SerializationUtils.toJsonString(idToInductinInfoMaps));
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // 工作年限格式化显示
        if(HRStringUtils.equals(fieldKey, "workage")) {
            DynamicObject rowData = evt.getRowData();
            // With no row data the column keeps its default display.
            if(HRObjectUtils.isEmpty(rowData)) {
                return;
            }

            int workAge = rowData.getInt("appres.workingyears");
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workAge);
            evt.setFormatValue(workYearShow);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        // The focused row is read once from the view entity and shared by every link branch.
        DynamicObject appfileDy = serviceHelper.queryOne("id,offer,inductioninfo,isdelete", this.getFocusRowPkId());

        if (HRStringUtils.equals(fieldName, FIELD_OFFER_NUMBER)) {

            // Cancels the default link so the offer page is opened with the form chosen in
            // showOfferPage.
            args.setCancel(true);

            if(validataOffer(appfileDy)) {
                return;
            }

            showOfferPage(appfileDy);

        } else if(HRStringUtils.equals(fieldName, FIELD_INDUCTIONINFO_NUMBER)) {

            // Cancels the default link and opens the onboarding record in view mode instead.
            args.setCancel(true);

            if(validateInductinInfo(appfileDy)) {
                return;
            }

            showInductinInfoPage(appfileDy);

        } else if(HRStringUtils.equals(fieldName, "number")) {

            // For the file number link the default navigation stays, unless the file has been
            // deleted since the list loaded.
            if(appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("候选人数据已删除，请刷新数据。", "AppFileList_6", "tsc-tsrsc-formplugin"));
                args.setCancel(true);
            }
        }
    }

    /**
     * 点击offer需要判断offer是否删除，以及当前offer与列表缓存中对应的offer是否一致
     */
    private boolean validataOffer(DynamicObject appfileDy) {
        // Returns true when the click must stop; a missing file stops silently.
        if(HRObjectUtils.isEmpty(appfileDy)) {
            return true;
        }

        // An offer ID of 0 means the file no longer links to any offer.
        if(appfileDy.getLong("offer.id") == 0L) {
            getView().showTipNotification(ResManager.loadKDString("Offer已删除，请刷新数据。", "AppFileList_2", "tsc-tsrsc-formplugin"));
            return true;
        }

        // Loads the offer itself to confirm it still exists.
        DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(appfileDy.getLong("offer.id"));
        if(HRObjectUtils.isEmpty(offerDy)) {
            getView().showTipNotification(ResManager.loadKDString("Offer已删除，请刷新数据。", "AppFileList_2", "tsc-tsrsc-formplugin"));
            return true;
        }

        // 点击offer,需要判断当前offer与列表缓存中对应的offer是否一致,不一致需要提示
        Map<String,Long> idToOfferIdMaps = (Map<String,Long>) SerializationUtils.fromJsonString(getPageCache().get("idToOfferIdMapsCache"), Map.class);
        // A file with no cached entry counts as having had no offer (0).
        Long oldOfferId = idToOfferIdMaps.get(appfileDy.getString("id")) == null ?  0L : idToOfferIdMaps.get(appfileDy.getString("id"));
        // Example: the row had offer 0 when rendered but now links offer 123, so the IDs differ
        // and the user is told to refresh.
        if(offerDy.getLong("id") != oldOfferId) {
            getView().showTipNotification(ResManager.loadKDString("Offer已删除，请刷新数据。", "AppFileList_2", "tsc-tsrsc-formplugin"));
            return true;
        }

        return false;
    }

    /**
     * 校验入职协同是否已删除
     */
    private boolean validateInductinInfo(DynamicObject appfileDy) {
        if(HRObjectUtils.isEmpty(appfileDy)) {
            return true;
        }

        // An onboarding ID of 0 means the file no longer links to an onboarding record.
        if(appfileDy.getLong("inductioninfo.id") == 0L) {
            getView().showTipNotification(ResManager.loadKDString("入职协同已删除，请刷新数据。", "AppFileList_3", "tsc-tsrsc-formplugin"));
            return true;
        }

        return false;
    }

    /**
     * 显示offer详情页
     */
    private void showOfferPage(DynamicObject appfileDy) {

        if(HRObjectUtils.isEmpty(appfileDy)) {
            return;
        }

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // The offer's primary key is opened, not the file's.
        baseShowParameter.setPkId(appfileDy.get("offer.id"));
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.VIEW);

        long offerStatusId = appfileDy.getLong("offer.status.id");
        String offerAuditNumber = appfileDy.getString("offer.offerauditno");
        String offerBillStatus = appfileDy.getString("offer.billstatus");

        // PRE_APPLY with an audit number and a bill status other than "F" opens the offer info
        // form; PRE_APPLY with no audit number, or with one and status "F", opens the wait-offer
        // form; other statuses open the offer info form.
        if(offerStatusId == OfferStatus.PRE_APPLY.getCode()) {
            if(HRStringUtils.isNotEmpty(offerAuditNumber) && !HRStringUtils.equals(offerBillStatus, "F")) {
                baseShowParameter.setFormId("tso_somk_offerbaseinfo");
            } else if(HRStringUtils.isEmpty(offerAuditNumber) || HRStringUtils.isNotEmpty(offerAuditNumber) && HRStringUtils.equals(offerBillStatus, "F")) {
                baseShowParameter.setFormId("tso_somk_waitofferbase");
            }
        } else {
            // 其他状态
            baseShowParameter.setFormId("tso_somk_offerbaseinfo");
        }

        this.getView().showForm(baseShowParameter);

    }

    /**
     * 显示入职协同详情页
     */
    private void showInductinInfoPage(DynamicObject appfileDy) {
        if(HRObjectUtils.isEmpty(appfileDy)) {
            return;
        }

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tso_inductioninfo");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Opens the linked onboarding record read-only in a new main tab.
        baseShowParameter.setPkId(appfileDy.get("inductioninfo.id"));
        this.getView().showForm(baseShowParameter);
    }


    /**
     * 缓存露出页面
     * 父页面为apphome时，若已打开的对应页面仍为新增状态则复用，否则将当前页面ID缓存到父页面参数
     */
    private void cacheParentView(BaseShowParameter formShowParameter, String operateKey) {
        // A list opened without a parent view has nothing to track.
        if(this.getView().getParentView() == null)
            return;

        // Page tracking applies only when the parent form's ID contains "apphome".
        if(this.getView().getParentView().getFormShowParameter().getFormId().contains("apphome")) {

            // Param key is the operation key, a dash and the focused file ID, for example
            // "applyoffer-123456"; its value is the page ID last opened for that pair.
            Object pageId = this.getView().getParentView().getFormShowParameter().getCustomParam(operateKey+"-"+getFocusRowPkId());
            if(pageId != null) {
                // Looks the page up in the current session to see whether it is still open.
                IFormView view = SessionManager.getCurrent().getView(pageId.toString());
                // A closed page is replaced by the new page's ID, so the next click finds the new
                // one.
                if(view == null) {
                    // 缓存的页面已不存在，重新缓存对应关系
                    this.getView().getParentView().getFormShowParameter().setCustomParam(operateKey+"-"+getFocusRowPkId(), formShowParameter.getPageId());
                    // Saves the changed parent params so the mapping is kept for later clicks.
                    this.getView().getParentView().cacheFormShowParameter();
                    return;
                }

                // 已打开的页面为新增状态时复用该页面
                if(view.getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                    formShowParameter.setPageId(pageId.toString());
                } else {
                    // An open page no longer in add-new mode is not reused; the new page's ID
                    // replaces it.
                    this.getView().getParentView().getFormShowParameter().setCustomParam(operateKey+"-"+getFocusRowPkId(), formShowParameter.getPageId());
                    this.getView().getParentView().cacheFormShowParameter();
                }

            } else {
                // 第一次点击后，需要将appfileId和formShowParamter的id做一个缓存关系，便于下一次点击时判断是否已被展示
                this.getView().getParentView().getFormShowParameter().setCustomParam(operateKey+"-"+getFocusRowPkId(), formShowParameter.getPageId());
                this.getView().getParentView().cacheFormShowParameter();
            }
        }
    }

    /**
     * 判断互斥
     */
    private boolean validateMutex(String formId,String operateKey) {

        // MutexHelper.require writes the failure message into this builder when the lock is
        // refused.
        StringBuilder stringBuilder = new StringBuilder();
        MutexLockInfo lockInfo = new MutexLockInfo();
        lockInfo.setEntityNumber(formId);
        lockInfo.setDataObjId(this.getFocusRowPkId().toString());
        lockInfo.setOperationKey(operateKey);
        // Requests the lock in non-strict mode, keyed by form ID, focused file ID and operation
        // key.
        lockInfo.setStrict(false);
        boolean isMutex = MutexHelper.require(lockInfo, stringBuilder);
        if (!isMutex) {
            this.getView().showTipNotification(stringBuilder.toString());
            return false;
        } else {
            // Registers the acquired lock with AutoReleaseLock under the same data ID, entity and
            // operation key.
            AutoReleaseLock.create().register(lockInfo.getDataObjId(), lockInfo.getEntityNumber(), lockInfo.getOperationKey());
            return true;
        }
    }

    /**
     * offer及offer函状态F7过滤
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();

        // offerStatus过滤
        if(HRStringUtils.equals(fieldName, "offer.status.name")) {
            // Offer status picker lists five statuses; unlike the backfill, ALR_DISCARD is
            // included so discarded offers can be filtered.
            args.addCustomQFilter(new QFilter("id", "in", new Long[] { OfferStatus.PRE_APPLY.getCode(), OfferStatus.APPLYING.getCode(), OfferStatus.APPLY_PASS.getCode(), OfferStatus.APPLY_TERM.getCode(), OfferStatus.ALR_DISCARD.getCode() }));
        } else if(HRStringUtils.equals(fieldName, "offerletter.letterstatus.name")) {
            args.addCustomQFilter(new QFilter("id", "in", new Long[] { OfferLetterStatus.PRE_SEND.getCode(), OfferLetterStatus.ALR_SEND.getCode(), OfferLetterStatus.PRE_GENERATE.getCode(), OfferLetterStatus.NOSEND_OUTTIME.getCode(), OfferLetterStatus.ALR_DISCARD.getCode() }));
            Map<String, Object> customParams = args.getCustomParams();

            // 标记F7来源字段
            customParams.put("fromF7", "offerletter.letterstatus.name");
        } else if(HRStringUtils.equals(fieldName, "offerletter.replystatus.name")) {
            // Reply status picker is limited to these four reply states.
            args.addCustomQFilter(new QFilter("id", "in", new Long[] { OfferLetterReplyStatus.PRE_REPLY.getCode(), OfferLetterReplyStatus.ALR_ACCEPT.getCode(), OfferLetterReplyStatus.ALR_OUTTIME.getCode(), OfferLetterReplyStatus.ALR_REFUSE.getCode() }));
            Map<String, Object> customParams = args.getCustomParams();

            // 标记F7来源字段
            customParams.put("fromF7", "offerletter.replystatus.name");
        }
    }
}
