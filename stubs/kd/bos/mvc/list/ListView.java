// Stand-in for the host platform: a list page (filters, data provider, formatted page rows, selection).
package kd.bos.mvc.list;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.host.Metadata;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    public static final int DEFAULT_PAGE_SIZE = 20;
    private final ListShowParameter listParameter;
    private ListDataProvider provider;
    private DynamicObjectCollection pageData = new DynamicObjectCollection();
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow focusRow;
    private int start;
    private int pageSize = DEFAULT_PAGE_SIZE;

    public ListView(ListShowParameter parameter, FormView parent) {
        this(parameter, parent, listMeta(parameter));
    }

    private ListView(ListShowParameter parameter, FormView parent, FormMeta meta) {
        super(parameter, parent, meta, null);
        this.listParameter = parameter;
    }

    private static FormMeta listMeta(ListShowParameter parameter) {
        FormMeta own = parameter.getFormId() == null ? null : Metadata.form(parameter.getFormId());
        return own != null || parameter.getBillFormId() == null ? own : Metadata.form(parameter.getBillFormId());
    }

    /** Stand-in member: the bill the list shows (the parameter's, else its own metadata's entity). */
    public String getBillFormId() {
        return listParameter.getBillFormId() != null ? listParameter.getBillFormId()
                : meta == null ? null : meta.getEntity();
    }

    private String listEntity() {
        FormMeta bill = getBillFormId() == null ? null : Metadata.form(getBillFormId());
        return bill != null && bill.getEntity() != null ? bill.getEntity() : getBillFormId();
    }

    @Override
    protected List<String> pluginClassNames() {
        if (meta == null) {
            return new ArrayList<>();
        }
        return meta.getListPlugins().isEmpty() ? meta.getPlugins() : meta.getListPlugins();
    }

    @Override
    protected void runLifecycle() {
        EventObject e = new EventObject(this);
        each(AbstractFormPlugin.class, AbstractFormPlugin::initialize);
        each(AbstractFormPlugin.class, p -> p.registerListener(e));
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        each(AbstractListPlugin.class, p -> p.setFilter(filterEvent));
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.addAll(listParameter.getListFilterParameter().getQFilters());
        if (listParameter.getListFilterParameter().getFilter() != null) {
            filters.add(listParameter.getListFilterParameter().getFilter());
        }
        String orderBy = filterEvent.getOrderBy() != null ? filterEvent.getOrderBy()
                : listParameter.getListFilterParameter().getOrderBy();
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        each(AbstractListPlugin.class, p -> p.beforeCreateListDataProvider(providerArgs));
        provider = providerArgs.getListDataProvider() != null ? providerArgs.getListDataProvider() : new ListDataProvider();
        provider.setQuery(listEntity(), filters, orderBy);
        loadPage(0, pageSize);
        each(AbstractFormPlugin.class, p -> p.afterBindData(e));
        model.setDataChanged(false);
    }

    /** Stand-in member: loads and formats one page; the selection is cleared. */
    public void loadPage(int pageStart, int size) {
        this.start = pageStart;
        this.pageSize = size;
        pageData = provider.getData(pageStart, size);
        selectedRows = new ListSelectedRowCollection();
        focusRow = null;
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, pageData);
        each(AbstractListPlugin.class, p -> p.beforePackageData(before));
        List<AbstractColumnDesc> columns = new ArrayList<>();
        for (String key : meta == null ? new ArrayList<String>() : meta.getListColumns()) {
            columns.add(new AbstractColumnDesc(key));
        }
        rows.clear();
        for (DynamicObject record : pageData) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (AbstractColumnDesc column : columns) {
                PackageDataEvent cell = new PackageDataEvent(column, record, format(cellValue(record, column.getFieldKey())));
                each(AbstractListPlugin.class, p -> p.packageData(cell));
                row.put(column.getFieldKey(), cell.getFormatValue());
            }
            rows.add(row);
        }
    }

    /** A column of a reference's field is keyed "ref_field" (e.g. offer_number) and read as "ref.field". */
    private static Object cellValue(DynamicObject record, String key) {
        int sep = key.indexOf('_');
        if (record.containsProperty(key) || sep < 0 || !record.containsProperty(key.substring(0, sep))) {
            return record.get(key);
        }
        return record.get(key.substring(0, sep) + "." + key.substring(sep + 1));
    }

    private static Object format(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> names = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                names.add(format(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row));
            }
            return names.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.containsProperty("name") ? ref.getString("name") : ref.getPkValue();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRow == null ? null : focusRow.getPrimaryKeyValue();
    }

    /** Stand-in member: the user ticks these records; the first one is focused. */
    public void selectRows(Object... pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        focusRow = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    /** Stand-in member: a hyperlink cell of a page row is clicked; by default the bill opens in VIEW. */
    public void clickHyperlink(String fieldName, int row) {
        Object pk = pageData.get(row).getPkValue();
        focusRow = new ListSelectedRow(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(this, fieldName, focusRow));
        each(AbstractListPlugin.class, p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(pk, OperationStatus.VIEW);
        }
    }

    private void showBill(Object pk, OperationStatus status) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setPkId(pk);
        bill.setStatus(status);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showForm(bill);
    }

    /** Stand-in member: an F7 picker of the filter bar opens; returns the event after the plugins ran. */
    public BeforeFilterF7SelectEvent openFilterF7(String fieldName) {
        BeforeFilterF7SelectEvent e = new BeforeFilterF7SelectEvent(this, fieldName);
        each(AbstractListPlugin.class, p -> p.filterContainerBeforeF7Select(e));
        return e;
    }

    @Override
    protected void runOperation(String operateKey, OperationResult result) {
        if ("delete".equals(operateKey)) {
            Object[] pks = selectedRows.isEmpty() && focusRow != null ? new Object[]{focusRow.getPrimaryKeyValue()}
                    : selectedRows.getPrimaryKeyValues();
            for (Object pk : pks) {
                // Here delete removes each record straight from DataStore and always counts it as
                // a success. The platform's delete operation runs its validators and operation
                // plugins first, and it can fail records.
                DataStore.delete(listEntity(), pk);
                result.getSuccessPkIds().add(pk);
            }
        } else if ("refresh".equals(operateKey)) {
            loadPage(start, pageSize);
        } else if ("new".equals(operateKey)) {
            showBill(null, OperationStatus.ADDNEW);
        } else {
            super.runOperation(operateKey, result);
        }
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }
}
