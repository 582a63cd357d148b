/*
 * Behaves exactly like TsrscConfigGuideFormPlugin. Clicks on connectionconfig open
 * tsrsc_systemconfig and clicks on dataintegration open tsrsc_dataintegration, each in a new main
 * tab.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsrsc.common.util.TsrscHomePageUtil;

public class TsrscConfigGuideViewPlugin extends AbstractFormPlugin {

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("connectionconfig", "dataintegration");
    }

    public void click(EventObject evt) {
        // The key is read from the clicked control, so only the two keys registered above reach
        // these branches.
        String controlKey = ((Control)evt.getSource()).getKey();
        FormShowParameter showParameter;
        if ("connectionconfig".equals(controlKey)) {
            showParameter = new FormShowParameter();
            showParameter.setFormId("tsrsc_systemconfig");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setPageId(TsrscHomePageUtil.getPageId("tsrsc_systemconfig"));
            this.getView().showForm(showParameter);
        } else if ("dataintegration".equals(controlKey)) {
            showParameter = new FormShowParameter();
            showParameter.setFormId("tsrsc_dataintegration");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The page id is derived from the form id, exactly as in the connection branch.
            showParameter.setPageId(TsrscHomePageUtil.getPageId("tsrsc_dataintegration"));
            this.getView().showForm(showParameter);
        }

    }
}
