// Stand-in for the host platform: a form page (plugins, model, controls, and what it sent to the browser).
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.FormModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.host.Metadata;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    protected final FormModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormView parent;
    private final String entityId;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Map<String, Object>> clientCalls = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String> pendingCallBacks = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent, FormMeta meta, String entityId) {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = meta;
        this.entityId = entityId;
        DynamicObjectType type = entityId == null ? null : Metadata.entityType(entityId);
        this.model = new FormModel(type != null ? type : new DynamicObjectType(String.valueOf(parameter.getFormId())),
                args -> each(AbstractFormPlugin.class, p -> p.propertyChanged(args)));
    }

    /** Stand-in member: builds the page a parameter asks for (a list for a ListShowParameter). */
    public static FormView create(FormShowParameter parameter, FormView parent) {
        if (parameter instanceof ListShowParameter) {
            return new ListView((ListShowParameter) parameter, parent);
        }
        FormMeta meta = parameter.getFormId() == null ? null : Metadata.form(parameter.getFormId());
        return new FormView(parameter, parent, meta, meta == null ? null : meta.getEntity());
    }

    /** Stand-in member: registers the page, instantiates its plugins and runs their lifecycle. */
    public void open() {
        SessionManager.getCurrent().put(this);
        if (parameter.getCaption() == null && meta != null) {
            parameter.setCaption(meta.getCaption());
        }
        for (String className : pluginClassNames()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + className, e);
            }
        }
        runLifecycle();
    }

    protected List<String> pluginClassNames() {
        return meta == null ? new ArrayList<String>() : meta.getPlugins();
    }

    protected void runLifecycle() {
        EventObject e = new EventObject(this);
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this, parameter);
        each(AbstractFormPlugin.class, p -> p.preOpenForm(preOpen));
        each(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        each(AbstractFormPlugin.class, p -> p.registerListener(e));
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject record = pk == null || !hasEntity() ? null : DataStore.load(entityId, pk);
        if (record != null) {
            model.setDataEntity(record);
            each(AbstractFormPlugin.class, p -> p.afterLoadData(e));
        } else {
            if (hasEntity()) {
                model.setDataEntity(DataStore.newObject(entityId));
            }
            each(AbstractFormPlugin.class, p -> p.afterCreateNewData(e));
        }
        each(AbstractFormPlugin.class, p -> p.beforeBindData(e));
        each(AbstractFormPlugin.class, p -> p.afterBindData(e));
    }

    private boolean hasEntity() {
        return entityId != null && Metadata.entityType(entityId) != null;
    }

    protected <P> void each(Class<P> type, Consumer<P> call) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            if (type.isInstance(plugin)) {
                call.accept(type.cast(plugin));
            }
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(key);
            each(AbstractFormPlugin.class, p -> p.onGetControl(args));
            control = args.getControl() != null ? args.getControl() : createControl(key);
            if (control != null) {
                if (control.getKey() == null) {
                    control.setKey(key);
                }
                if (control.getView() == null) {
                    control.setView(this);
                }
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    private Control createControl(String key) {
        String kind = meta == null ? null : meta.getControlKind(key);
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case "panel":
            case "button":
            case "entry":
                return new Control();
            case "label":
                return new Label();
            case "iframe":
                return new IFrame();
            case "custom":
                return new CustomControl();
            case "richtext":
                return new RichTextEditor();
            case "text":
                return new FieldEdit();
            case "basedata":
                return new BasedataEdit();
            case "mulbasedata":
                return new MulBasedataEdit();
            case "combo":
                return new ComboEdit();
            case "attachment":
                return new AttachmentPanel();
            case "tab":
                return new Tab();
            case "vector":
                return new Vector();
            default:
                throw new IllegalArgumentException("Unknown control kind '" + kind + "' of " + key);
        }
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        FormView open = (FormView) SessionManager.getCurrent().getView(shown.getPageId());
        if (open != null && !open.closed) {
            clientCall(shown.getPageId(), "activate");
            return;
        }
        create(shown, this).open();
    }

    @Override
    public void setVisible(Boolean visibleFlag, String... keys) {
        for (String key : keys) {
            visible.put(key, visibleFlag);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        // Notifications are only appended to this page's list with a prefix; on the platform they
        // appear in the browser.
        notifications.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void updateView(String key) {
        clientCall(key, "updateView");
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (FormView child : SessionManager.getCurrent().getViews()) {
            if (child.parent == this) {
                child.close();
            }
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass != IClientViewProxy.class) {
            throw new IllegalArgumentException("No service " + serviceClass.getName());
        }
        IClientViewProxy proxy = (key, methodName, args) -> clientCall(key, methodName, args);
        return serviceClass.cast(proxy);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
        close();
    }

    /** The stand-in keeps the live parameter; caching it stores the page again in the session. */
    @Override
    public void cacheFormShowParameter() {
        SessionManager.getCurrent().put(this);
    }

    @Override
    public void sendFormAction(IFormView view) {
        clientCall(view.getPageId(), "sendFormAction");
    }

    @Override
    public void download(String url) {
        // The URL is only recorded here; the platform would send a download to the browser.
        downloads.add(url);
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        // The delay is ignored: the name is only queued, and Host fires queued callbacks as the
        // request ends, whereas on the platform the client calls back after that delay.
        pendingCallBacks.add(name);
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return doOperation(operateKey, false);
    }

    /** Stand-in member: runs an operation; validationFails makes the platform's own checks fail. */
    public OperationResult doOperation(String operateKey, boolean validationFails) {
        FormOperate operate = new FormOperate(operateKey, OperateOption.create());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(AbstractFormPlugin.class, p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage("cancelled");
            return result;
        }
        if (validationFails) {
            result.setSuccess(false);
            result.setMessage("validation of " + operateKey + " failed");
        } else {
            runOperation(operateKey, result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        each(AbstractFormPlugin.class, p -> p.afterDoOperation(after));
        return result;
    }

    protected void runOperation(String operateKey, OperationResult result) {
        // Only "save" on a page with an entity has any effect here; other operation keys report
        // success without touching data, unlike the platform, where operations such as delete act
        // on records.
        if ("save".equals(operateKey) && hasEntity()) {
            DynamicObject data = model.getDataEntity();
            Object pk = DataStore.save(data);
            data.set("id", pk);
            parameter.setStatus(OperationStatus.EDIT);
            if (parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(pk);
            }
            model.setDataChanged(false);
            result.getSuccessPkIds().add(pk);
        }
    }

    /** Stand-in member: fires the client callbacks asked for during the request. */
    public boolean firePendingClientCallBacks() {
        if (closed || pendingCallBacks.isEmpty()) {
            return false;
        }
        List<String> names = new ArrayList<>(pendingCallBacks);
        pendingCallBacks.clear();
        for (String name : names) {
            ClientCallBackEvent e = new ClientCallBackEvent(this, name);
            each(AbstractFormPlugin.class, p -> p.clientCallBack(e));
        }
        return true;
    }

    /** Stand-in member: a custom control raised an event. */
    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        Control control = getControl(key);
        CustomEventArgs e = new CustomEventArgs(control != null ? control : this, eventArgs);
        each(AbstractFormPlugin.class, p -> p.customEvent(e));
    }

    /** Stand-in member: the F7 picker of a reference field opens; returns its list parameter. */
    public ListShowParameter openF7(String fieldKey) {
        Control control = getControl(fieldKey);
        DynamicProperty property = model.findProperty(fieldKey);
        if (!(control instanceof BasedataEdit) || property == null) {
            throw new IllegalArgumentException("No reference field '" + fieldKey + "' on " + parameter.getFormId());
        }
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId(property.getRefEntity());
        f7.getOpenStyle().setShowType(ShowType.Modal);
        ((BasedataEdit) control).fireBeforeF7Select(new BeforeF7SelectEvent(control, property, f7));
        return f7;
    }

    private void clientCall(String key, String method, Object... args) {
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("key", key);
        call.put("method", method);
        call.put("args", Arrays.asList(args));
        clientCalls.add(call);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public List<Map<String, Object>> getClientCalls() {
        return clientCalls;
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public boolean isClosed() {
        return closed;
    }

    private static final class PageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public void saveChanges() {
            // The stand-in's cache lives in memory with its page: every put is already kept.
        }
    }
}
