/*
 * Drives a step-by-step system configuration page. A custom menu control lists five steps, and the
 * panel flexpanelap6 shows the form for the chosen step. beforeBindData loads the general
 * description form, so the panel has content before any choice is made. afterBindData then hands
 * the menu its entries from pageData. customEvent reads the key that the menu sends back, and
 * showFlex loads the matching form in view status into that same panel.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.entity.bizconfig.ConfigMenuDTO;

public class TsrscSystemConfigPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(TsrscSystemConfigPlugin.class);
    /**
     * Holds, comma separated, the same five step keys that pageData builds and showFlex matches.
     */
    private String keys = "rqmtpmainflex,businessunitflex,connectionflex,tenantflex,openapiflex";

    /**
     * Builds the menu entries in display order. Each entry gets a title, a step key and an id made
     * of the page id, an underscore and the key. For example, page id p1 gives p1_tenantflex.
     */
    private List<ConfigMenuDTO> pageData(String pageId) {
        ConfigMenuDTO menu1 = new ConfigMenuDTO("总体简介", "rqmtpmainflex", pageId+"_rqmtpmainflex");
        ConfigMenuDTO menu2 = new ConfigMenuDTO("步骤一：业务单元配置", "businessunitflex", pageId+"_businessunitflex");
        ConfigMenuDTO menu3 = new ConfigMenuDTO("步骤二：连接配置", "connectionflex", pageId+"_connectionflex");
        ConfigMenuDTO menu4 = new ConfigMenuDTO("步骤三：生态伙伴租户配置", "tenantflex", pageId+"_tenantflex");
        ConfigMenuDTO menu5 = new ConfigMenuDTO("步骤四：开放平台秘钥获取", "openapiflex", pageId+"_openapiflex");
        // The capacity of 16 is only a sizing hint; the list ends up with five entries.
        List<ConfigMenuDTO> parent = Lists.newArrayListWithCapacity(16);
        parent.add(menu1);
        parent.add(menu2);
        parent.add(menu3);
        parent.add(menu4);
        parent.add(menu5);
        return parent;
    }

    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        Map<String, Object> argsMap = null;
        try {
            // Event args are parsed as a JSON map. If parsing fails, the error is logged, argsMap
            // stays null and no form is loaded.
            argsMap = HRJSONUtils.cast(eventArgs.getEventArgs(), HashMap.class, new Class[]{String.class, Object.class});
        } catch (IOException ex) {
            logger.error("TsrscSystemConfigPlugin.customEvent.error: ", ex);
        }
        if (argsMap != null) {
            // String.valueOf turns a missing "key" into the text "null", which matches no branch
            // in showFlex, so nothing is loaded.
            String key = String.valueOf(argsMap.get("key"));
            showFlex(key);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Running before binding means the introduction is already in the panel when the page
        // first appears.
        loadGeneralDescflex();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Entry ids are prefixed with this view's page id, as built in pageData.
        String pageId = this.getView().getPageId();
        CustomControl customcontrol = getView().getControl("configmenu");
        // The menu receives its entries only after binding. Its custom events then carry one of
        // the five keys back into customEvent.
        customcontrol.setData(pageData(pageId));
    }

    /**
     * Maps a step key to its loader by exact match. Null or unknown keys match nothing and leave
     * the panel's current form as it is.
     */
    private void showFlex(String key) {
        if (HRStringUtils.equals(key, "rqmtpmainflex")) {
            loadGeneralDescflex();
        } else if (HRStringUtils.equals(key, "businessunitflex")) {
            loadBusinessunitflex();
        } else if (HRStringUtils.equals(key, "connectionflex")) {
            loadConnectionconfig();
        } else if (HRStringUtils.equals(key, "tenantflex")) {
            loadTenantConfig();
        } else if (HRStringUtils.equals(key, "openapiflex")) {
            loadOpenapiConfig();
        }
    }

    /**
     * 总体简介
     */
    public void loadGeneralDescflex(){
        // All five loaders differ only in form id. Each uses InContainer with target flexpanelap6
        // and VIEW status, so a change to the panel key or status must be made in every loader.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_generaldescription");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap6");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    /**
     * 业务单元配置
     */
    public void loadBusinessunitflex(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_businessunitconfig");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap6");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    /**
     * 连接配置
     */
    public void loadConnectionconfig(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_connectionconfig");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap6");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    /**
     * 租户配置
     */
    public void loadTenantConfig(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_tenantconfig");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap6");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    /**
     * openapi秘钥获取
     */
    public void loadOpenapiConfig(){
        // This form belongs to openapiflex, the last of the five menu entries.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_openapiconfig");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap6");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
}
