/*
 * Shows two induction counters on the home page and opens the matching filtered induction list
 * when either one is clicked. afterCreateNewData schedules a client callback named after this
 * plugin with a delay argument of 100. When that callback arrives, clientCallBack writes the
 * PRE_INDUCTION and LAUNCH_ERROR counts from InductionFormService into the onboarding and
 * boardingabnormal labels. Both labels are also click targets, and click opens tso_inductioninfo
 * in a new tab.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.tsc.tso.business.domain.induction.service.InductionFormService;

public class TsrscMattersFollowedPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners("onboarding","boardingabnormal");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The counts are loaded in the later callback rather than here.
        this.getView().addClientCallBack(this.getPluginName(), 100);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Callbacks with any other name are ignored here.
        if (this.getPluginName().equals(e.getName())) {
            Map<String, Integer> result = InductionFormService.Singleton.INSTANCE.getInstance().getInductionStatisticInfo();
            Label labelBoarding = this.getView().getControl("onboarding");
            // Both counts are read without a null check, so a statistics map missing either key
            // throws NullPointerException on toString.
            labelBoarding.setText(result.get("PRE_INDUCTION").toString());
            Label labelBoardingAbnormal = this.getView().getControl("boardingabnormal");
            labelBoardingAbnormal.setText(result.get("LAUNCH_ERROR").toString());
        }
    }

    /**
     * 待处理事件的点击事件
     */
    public void click(EventObject evt) {
        // Clicks on keys other than the two labels open nothing.
        String controlKey = ((Control)evt.getSource()).getKey();
        ListShowParameter listShowParameter;
        if ("onboarding".equals(controlKey)) {
            listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("tso_inductioninfo");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The induction list is filtered through the "inductionstatus" custom param: pending
            // onboarding here, onboarding errors below.
            listShowParameter.setCustomParam("inductionstatus", InductionFormService.STATUS_PRE_INDUCTION);
            this.getView().showForm(listShowParameter);
        } else if ("boardingabnormal".equals(controlKey)) {
            listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("tso_inductioninfo");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setCustomParam("inductionstatus", InductionFormService.STATUS_LAUNCH_ERROR);
            this.getView().showForm(listShowParameter);
        }
    }
}
