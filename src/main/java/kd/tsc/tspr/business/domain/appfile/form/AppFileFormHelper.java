package kd.tsc.tspr.business.domain.appfile.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Forms embedded in the application file page.
 */
public final class AppFileFormHelper {

    private AppFileFormHelper() {
    }

    /**
     * Shows the file's header (name, status, stage) in the target panel of the view; bizScene
     * is the scene the file is shown in, customParams are passed on when given.
     */
    public static void showAppFileHeaderForm(IFormView view, Long appFileId, String targetKey, String bizScene,
            Map<String, Object> customParams) {
        FormShowParameter showParameter = AppFileTabHelper.inContainer("tspr_appfilehead", targetKey, OperationStatus.VIEW);
        showParameter.setCustomParam("appfile", appFileId);
        showParameter.setCustomParam("bizscene", bizScene);
        if (customParams != null) {
            showParameter.getCustomParams().putAll(customParams);
        }
        view.showForm(showParameter);
    }
}
