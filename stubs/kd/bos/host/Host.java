// Stand-in for the host platform: the driver playing the browser (one call = one request).
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

public final class Host {
    /** Page id of the session's main page, the parent of every page opened by {@link #open}. */
    public static final String MAIN_PAGE_ID = "main";

    private Host() {
    }

    public static void reset() {
        DataStore.clear();
        RequestContext.reset();
        PermissionServiceHelper.clear();
        MutexHelper.clear();
        AttachmentServiceHelper.clear();
        AppCache.clear();
        MessageCenterServiceHelper.clear();
        LogFactory.clear();
        SessionManager.clear();
    }

    /** Opens a page from the main window; an open page id is re-activated. Returns the page. */
    @SuppressWarnings("unchecked")
    public static <T extends IFormView> T open(FormShowParameter parameter) {
        return request(() -> {
            mainPage().showForm(parameter);
            return (T) SessionManager.getCurrent().getView(parameter.getPageId());
        });
    }

    public static void setValue(IFormView view, String key, Object value) {
        run(() -> view.getModel().setValue(key, value));
    }

    public static void click(IFormView view, String key) {
        run(() -> control(view, key, Control.class).fireClick());
    }

    public static OperationResult operate(IFormView view, String operateKey) {
        return request(() -> ((FormView) view).doOperation(operateKey, false));
    }

    /** The operation's own platform validation fails: afterDoOperation sees a failed result. */
    public static OperationResult operateFailing(IFormView view, String operateKey) {
        return request(() -> ((FormView) view).doOperation(operateKey, true));
    }

    public static void hyperlink(IListView listView, String fieldName, int row) {
        run(() -> ((ListView) listView).clickHyperlink(fieldName, row));
    }

    public static void selectRows(IListView listView, Object... pks) {
        run(() -> ((ListView) listView).selectRows(pks));
    }

    /** Opens the F7 picker of a reference field; returns its list parameter after the plugins ran. */
    public static ListShowParameter f7(IFormView view, String fieldKey) {
        return request(() -> ((FormView) view).openF7(fieldKey));
    }

    /** The records the F7 picker of a reference field offers. */
    public static List<DynamicObject> f7Rows(IFormView view, String fieldKey) {
        return request(() -> {
            ListShowParameter f7 = ((FormView) view).openF7(fieldKey);
            ListFilterParameter filter = f7.getListFilterParameter();
            List<QFilter> filters = new ArrayList<>(filter.getQFilters());
            if (filter.getFilter() != null) {
                filters.add(filter.getFilter());
            }
            FormMeta bill = Metadata.form(f7.getBillFormId());
            String entity = bill != null && bill.getEntity() != null ? bill.getEntity() : f7.getBillFormId();
            return DataStore.query(entity, filters.toArray(new QFilter[0]), filter.getOrderBy());
        });
    }

    public static BeforeFilterF7SelectEvent filterF7(IListView listView, String fieldName) {
        return request(() -> ((ListView) listView).openFilterF7(fieldName));
    }

    @SafeVarargs
    public static void upload(IFormView view, String key, Map<String, Object>... files) {
        run(() -> control(view, key, AttachmentPanel.class).fireUpload(files));
    }

    public static void removeFile(IFormView view, String key, Map<String, Object> file) {
        run(() -> control(view, key, AttachmentPanel.class).fireRemove(file));
    }

    public static void customEvent(IFormView view, String key, String eventName, String eventArgs) {
        run(() -> ((FormView) view).fireCustomEvent(key, eventName, eventArgs));
    }

    public static void focus(IFormView view, String key) {
        run(() -> control(view, key, RichTextEditor.class).fireFocus());
    }

    public static void loadPage(IListView listView, int start, int pageSize) {
        run(() -> ((ListView) listView).loadPage(start, pageSize));
    }

    private static <C extends Control> C control(IFormView view, String key, Class<C> type) {
        Control control = view.getControl(key);
        if (!type.isInstance(control)) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " '" + key + "' on "
                    + view.getFormShowParameter().getFormId() + ": " + control);
        }
        return type.cast(control);
    }

    private static FormView mainPage() {
        FormView main = (FormView) SessionManager.getCurrent().getView(MAIN_PAGE_ID);
        if (main == null) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(MAIN_PAGE_ID);
            parameter.setPageId(MAIN_PAGE_ID);
            main = FormView.create(parameter, null);
            main.open();
        }
        return main;
    }

    private static void run(Runnable action) {
        request(() -> {
            action.run();
            return null;
        });
    }

    private static <R> R request(Supplier<R> action) {
        try {
            return action.get();
        } finally {
            endRequest();
        }
    }

    private static void endRequest() {
        boolean fired = true;
        while (fired) {
            fired = false;
            for (FormView view : SessionManager.getCurrent().getViews()) {
                fired |= view.firePendingClientCallBacks();
            }
        }
        for (FormView view : SessionManager.getCurrent().getViews()) {
            if (view.isClosed()) {
                SessionManager.getCurrent().remove(view.getPageId());
            }
        }
        AutoReleaseLock.releaseAll();
    }
}
