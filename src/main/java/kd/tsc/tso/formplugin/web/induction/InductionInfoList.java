package kd.tsc.tso.formplugin.web.induction;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * Induction list: an "inductionstatus" custom parameter (e.g. from the home page cards) limits
 * the list to the inductions of that status.
 */
public class InductionInfoList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        String status = this.getView().getFormShowParameter().getCustomParam("inductionstatus");
        if (HRStringUtils.isNotEmpty(status)) {
            evt.getQFilters().add(new QFilter("inductionstatus", "=", status));
        }
    }
}
