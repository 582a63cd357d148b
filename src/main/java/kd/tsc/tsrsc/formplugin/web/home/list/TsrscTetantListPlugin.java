/*
 * Drives a list of partner tenants. The tenant number link opens the tenant form in a modal
 * window, and the form is editable only when the current user holds the modify permission on the
 * tsrsc app. The list's new operation is redirected to the same form in add mode. The operation
 * column shows a fixed localized caption. Its link leads straight to the synchronization tree
 * popup when the tenant already has a root node; otherwise it opens a configuration popup, whose
 * close callback tagged "back" then opens that tree popup for the returned tenant id.
 */
package kd.tsc.tsrsc.formplugin.web.home.list;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrsc.business.domain.synconfig.SynConfigService;

public class TsrscTetantListPlugin extends HRDataBaseList {
    private static final String PERM_ITEM_ID = "36=VRBP330TE";
    /**
     * Permission item checked against the tsrsc app for the tenant form; holding it decides edit
     * rather than view mode when the number link is clicked.
     */
    public static final String MODIFY_PERM = "4715a0df000000ac";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Default link handling is cancelled for every column, not only the two handled below, so
        // clicks on any other link column do nothing.
        args.setCancel(true);
        if (fieldName.equals("number")) {
            // The focused row's primary key is cast to Long, so the list's keys must be Long
            // values.
            Long primaryKeyValue = (Long) getFocusRowPkId();
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("tsrsc_partner_tenant");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(primaryKeyValue);
            String appId = AppMetadataCache.getAppInfo("tsrsc").getId();
            // The VIEW status set above is only a default; this check overwrites it either way.
            if (PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), appId, "tsrsc_partner_tenant", MODIFY_PERM)) {
                showParameter.setStatus(OperationStatus.EDIT);
            } else {
                showParameter.setStatus(OperationStatus.VIEW);
            }
            this.getView().showForm(showParameter);
        }
        if (fieldName.equals("operatetext")) {
            BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            // This branch takes the key from the clicked row itself rather than from the focused
            // row.
            Long pkId = (Long) hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
            String enable = SynConfigService.getTenantStatusById(pkId);
            boolean isHaveARootNode = SynConfigService.isHaveARootNode(pkId);
            //如果已存在树形数据，则直接打开同步树弹窗界面
            if (isHaveARootNode) {
                FormShowParameter formShowParameter = SynConfigService.getSynedPopForm(pkId);
                formShowParameter.setCustomParam("enable", enable);
                this.getView().showForm(formShowParameter);
            } else {
                // Only a tenant with no tree yet is blocked when its status is "0". A tenant that
                // already has a root node still opens the tree popup, which receives the status
                // through the "enable" parameter.
                if (enable.equals("0")) {
                    this.getView().showErrorNotification(ResManager.loadKDString("生态伙伴租户已禁用，不允许操作。", "TsrscTetantListPlugin_2", "tsc-tsrsc-formplugin"));
                    return;
                }
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("tsrsc_extorgconfigpop");
                formShowParameter.setCustomParam("pkId", pkId);
                /* 设置关闭回调 */
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "back"));
                formShowParameter.setHasRight(Boolean.TRUE);
                OpenStyle openStyle = formShowParameter.getOpenStyle();
                openStyle.setShowType(ShowType.Modal);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();   //获取回调标识
        if (actionId.equals("back")) {  //通过标识判断是否是当前表单关闭
            Object returnData = closedCallBackEvent.getReturnData(); //returnData 可以获取表单传回来的数据（即返回值）
            if (null != returnData) {
                // The return value is read as the tenant id in decimal text, such as "123" giving
                // 123L; closing the popup without returning data opens nothing.
                Long id = Long.valueOf(closedCallBackEvent.getReturnData().toString());
                String enable = SynConfigService.getTenantStatusById(id);
                FormShowParameter formShowParameter = SynConfigService.getSynedPopForm(id);
                formShowParameter.setCustomParam("enable", enable);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals(operateKey, "new")) {
            // Cancelling stops the standard new operation, so only the modal add form below opens.
            args.setCancel(true);
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("tsrsc_partner_tenant");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.ADDNEW);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Each row's operation cell shows the same localized caption whatever its stored value,
        // which gives the operatetext link its text.
        if (HRStringUtils.equals(fieldKey, "operatetext")) {
            evt.setFormatValue(ResManager.loadKDString("组织主数据对接", "TsrscTetantListPlugin_1", "tsc-tsrsc-formplugin"));
        }
    }
}
