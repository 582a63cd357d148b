/*
 * Embeds the configuration guide into this page. Once new data is created, afterCreateNewData
 * loads tsrsc_configguideform inside the flexpanelap1 container in view status.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class TsrscHomeConfigguidePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The guide is loaded after new data exists, so it appears each time this page is created.
        loadConfigGuideForm();
    }

    /**
     * 在容器中以查看状态加载配置引导页
     */
    private void loadConfigGuideForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrsc_configguideform");
        showParameter.getOpenStyle().setTargetKey("flexpanelap1");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }
}
