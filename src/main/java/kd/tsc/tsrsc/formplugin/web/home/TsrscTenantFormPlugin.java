/*
 * Keeps the header's social recruitment fields in step with the entryentity rows whose recruittype
 * is "1". afterBindData seeds the form by status. A new tenant gets the top org and one such row
 * filled from the header. Edit and view copy row values up into the header. Both init paths set
 * the page cache key propertyChangedCache to "1", and afterBindData sets it to "0" afterwards.
 * Once it is "0", propertyChanged pushes a changed issocialret down into the matching rows.
 */
package kd.tsc.tsrsc.formplugin.web.home;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrsc.business.domain.databaselink.DatabaseLinkHelper;

public class TsrscTenantFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject eventObject) {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Any status other than ADDNEW, including EDIT and VIEW, takes the copy-up path.
        if (status.equals(OperationStatus.ADDNEW)) {
            addviewInit();
        } else {
            editAndViewInit();
        }
        // This is the only place the flag becomes "0", so it must stay after both init calls.
        this.getPageCache().put("propertyChangedCache", "0");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String propertyChangedCache = super.getPageCache().get("propertyChangedCache");
        // Returns early while the cache flag is empty or "1", i.e. until afterBindData has made its
        // copies; a later user change of issocialret is pushed into the rows.
        if (HRStringUtils.isEmpty(propertyChangedCache) || HRStringUtils.equals(propertyChangedCache,"1")) {
            return;
        }
        String fieldName = propertyChangedArgs.getProperty().getName();
        // Only issocialret starts the copy. New servicemodegroup or partnerimport values reach the
        // rows only the next time issocialret changes, because the copy writes all three fields.
        if (StringUtils.equals("issocialret", fieldName)) {
            int rowCount = this.getModel().getEntryRowCount("entryentity");
            for (int i=0;i<rowCount;i++) {
                String recruittype = (String)this.getModel().getValue("recruittype",i);
                // Rows of any other recruittype keep their own values.
                if (StringUtils.equals(recruittype, "1")) {
                    this.setEntityWithSocialRecuitValue(i);
                }
            }
        }
    }

    /**
     * 租户初始化
     */
    private void addviewInit() {
        this.getPageCache().put("propertyChangedCache", "1");
        // The header org defaults to the top org returned by DatabaseLinkHelper.
        long orgId = DatabaseLinkHelper.getInstance().getTopOrgId();
        this.getModel().setValue("hrorgfield", orgId);

        /**
         * 社招默认数据
         */
        //判断是否包含社招数据
        if (this.getModel().getDataEntityType().getProperties().containsKey("issocialret")) {
            this.getModel().createNewEntryRow("entryentity");
            // The new row is the last one, hence index rowCount-1. For example, an empty grid
            // gives a count of 1 and index 0.
            int rowCount = this.getModel().getEntryRowCount("entryentity");
            this.getModel().setValue("recruittype","1",rowCount-1);
            setEntityWithSocialRecuitValue(rowCount-1);
        }
    }

    /**
     * 租户编辑和查看初始化
     */
    private void editAndViewInit() {
        this.getPageCache().put("propertyChangedCache", "1");
        int rowCount = this.getModel().getEntryRowCount("entryentity");

        // When several rows have recruittype "1", each overwrites the header in turn, so the last
        // such row wins.
        for (int i=0;i<rowCount;i++) {
            String recruittype = (String)this.getModel().getValue("recruittype",i);
            if (StringUtils.equals(recruittype, "1")) {
                // Boolean TRUE becomes 1 and anything else becomes 0. A null entityenable would
                // throw NullPointerException on equals.
                this.getModel().setValue("issocialret",this.getModel().getValue("entityenable",i).equals(Boolean.TRUE) ? 1 : 0);
                this.getModel().setValue("servicemodegroup",this.getModel().getValue("servicemode",i));
                this.getModel().setValue("partnerimport",this.getModel().getValue("triggermodeone",i));
            }
        }
        // Clears the changed flag so that the header copies just made do not count as unsaved
        // edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * 将表头社招字段的值写入分录行
     * @param rowNum 行号
     */
    private void setEntityWithSocialRecuitValue(int rowNum) {
        // The reverse of the copy in editAndViewInit. servicemodegroup and partnerimport are
        // copied as they are, and issocialret becomes 1 for Boolean TRUE and 0 otherwise.
        this.getModel().setValue("entityenable", this.getModel().getValue("issocialret").equals(Boolean.TRUE) ? 1 : 0,rowNum);
        this.getModel().setValue("servicemode",this.getModel().getValue("servicemodegroup"),rowNum);
        this.getModel().setValue("triggermodeone",this.getModel().getValue("partnerimport"),rowNum);
    }
}
