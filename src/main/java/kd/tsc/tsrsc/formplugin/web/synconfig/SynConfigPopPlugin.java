/*
 * Edits a tenant's configuration in a popup, using the tenant primary key passed by the opening
 * view as the custom parameter "pkId". When the "basedatafield" picker opens, it limits choices to
 * level-2 records created by the tenant's HR organization. A save is blocked while the tenant's
 * status is "0". After a successful save, the chosen record is bound as the tenant's root node and
 * pkId is returned to the parent view.
 */
package kd.tsc.tsrsc.formplugin.web.synconfig;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrsc.business.domain.synconfig.SynConfigService;

/**
 * @Description 生态伙伴配置维护-弹窗插件
 */
public class SynConfigPopPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String PERM_ITEM_ID = "36=VRBP330TE";

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit basedatafield = this.getControl("basedatafield");
        // Without this registration, beforeF7Select would not be called for this field, and its
        // list would not be filtered.
        basedatafield.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((BasedataEdit) event.getSource()).getKey();
        if (key.equals("basedatafield")) {
            // The tenant is looked up from the same pkId that the save check and the binding use.
            Long pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
            DynamicObject tenant = SynConfigService.getTenantById(pkId);
            event.getFormShowParameter().setFormId("bos_listf7");
            event.addCustomQFilter(new QFilter("level", "=", 2));
            // For example, if the tenant's hrorgfield has id 100, only level-2 records whose
            // createorg is 100 appear in the picker.
            event.addCustomQFilter(new QFilter("createorg", "=", tenant.getDynamicObject("hrorgfield").getLong("id")));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        if (key.equals("save")) {
            Long pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
            // 获取租户状态
            String enable = SynConfigService.getTenantStatusById(pkId);
            // 如果租户已禁用，提示不允许操作
            if (enable.equals("0")) {
                this.getView().showErrorNotification(ResManager.loadKDString("生态伙伴租户已禁用，不允许操作。", "TsrscTetantListPlugin_2", "tsc-tsrsc-formplugin"));
                // Cancelling here stops the save, so afterDoOperation does not bind a root node
                // for a disabled tenant.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Binding runs only after the save operation reports success.
        if (afterDoOperationEventArgs.getOperateKey().equals("save") && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            Long pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
            DynamicObject adminOrg = this.getView().getModel().getDataEntity(true).getDynamicObject("basedatafield");
            // 绑定初始节点
            if(adminOrg != null){
                SynConfigService.bindRootNode(pkId, adminOrg);
                this.getView().returnDataToParent(pkId);
            }
        }
    }
}
