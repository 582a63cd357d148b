// Stand-in for the host platform: a form page as its plugins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    String getPageId();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    IFormView getView(String pageId);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);


    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void updateView(String key);

    void close();

    <T> T getService(Class<T> serviceClass);

    void returnDataToParent(Object returnData);

    void cacheFormShowParameter();

    void sendFormAction(IFormView view);

    void download(String url);

    void addClientCallBack(String name, int milliseconds);

    OperationResult invokeOperation(String operateKey);
}
