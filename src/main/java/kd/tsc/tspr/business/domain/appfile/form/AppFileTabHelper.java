package kd.tsc.tspr.business.domain.appfile.form;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * The tabs of the application file page.
 */
public final class AppFileTabHelper {

    public static final String FORM_FILE_PREVIEW = "tsrsc_filepreview";

    public static final String FORM_INTERVIEW_ASSESS = "tspr_appfileintv";

    private AppFileTabHelper() {
    }

    /**
     * Previews the resume's original file in the panel; the tab is hidden when the resume has no
     * file. The preview page of a file keeps one page id within the view.
     */
    public static void previewOriginalResume(Object appFileId, String tabKey, DynamicObject appRes, String panelKey,
            IFormView view, boolean skipCheckPerm) {
        String filePath = appRes.getString("filepath");
        boolean hasFile = HRStringUtils.isNotEmpty(filePath);
        view.setVisible(hasFile, tabKey);
        if (!hasFile) {
            return;
        }
        FormShowParameter showParameter = inContainer(FORM_FILE_PREVIEW, panelKey, OperationStatus.VIEW);
        showParameter.setPageId(view.getPageId() + "_" + panelKey + "_" + appFileId);
        showParameter.setCustomParam("filepath", filePath);
        showParameter.setCustomParam("skipCheckPerm", String.valueOf(skipCheckPerm));
        view.showForm(showParameter);
    }

    /**
     * Shows the resume in the form of its main entity and keeps that page's id in the page
     * cache under cacheKey.
     */
    public static void showAppResPage(String targetKey, String cacheKey, AbstractFormPlugin plugin, DynamicObject appRes,
            OperationStatus status, String mainEntityKey) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(mainEntityKey);
        showParameter.setPkId(appRes.getPkValue());
        showParameter.setStatus(status);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        IFormView view = plugin.getView();
        view.showForm(showParameter);
        view.getPageCache().put(cacheKey, showParameter.getPageId());
    }

    /**
     * Shows the interview assessments of the file in the target panel, editable or read-only.
     */
    public static void initInterviewAssessTab(String targetKey, Long appFileId, IFormView view, boolean editable) {
        FormShowParameter showParameter = inContainer(FORM_INTERVIEW_ASSESS, targetKey,
                editable ? OperationStatus.EDIT : OperationStatus.VIEW);
        showParameter.setCustomParam("appfile", appFileId);
        view.showForm(showParameter);
    }

    static FormShowParameter inContainer(String formId, String targetKey, OperationStatus status) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setStatus(status);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        return showParameter;
    }
}
