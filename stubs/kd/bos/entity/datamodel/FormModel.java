// Stand-in for the host platform: the data model of a page (one record, its entries, change events).
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormModel implements IDataModel {
    private final DynamicObjectType type;
    private final Consumer<PropertyChangedArgs> changeListener;
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    public FormModel(DynamicObjectType type, Consumer<PropertyChangedArgs> changeListener) {
        this.type = type;
        this.changeListener = changeListener;
        this.dataEntity = new DynamicObject(type);
    }

    /** Stand-in member: the record the page shows (new or loaded). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    /** Stand-in member: the field of that key, in the header or in an entry (null if none). */
    public DynamicProperty findProperty(String key) {
        DynamicProperty p = type.getProperty(key);
        String entry = entryOf(key);
        return p != null || entry == null ? p : type.getProperty(entry).getEntryType().getProperty(key);
    }

    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (DynamicProperty p : type.getProperties()) {
            if ("entry".equals(p.getKind()) && p.getEntryType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return type.getProperty(key) == null ? null : dataEntity;
        }
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
        int index = row < 0 ? 0 : row;
        return index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        if (target == null) {
            throw new IllegalArgumentException("No field '" + key + "' (row " + row + ") on " + type.getName());
        }
        DynamicProperty property = findProperty(key);
        Object before = snapshot(property, target.getRawValue(key));
        Object oldValue = target.get(key);
        if (oldValue instanceof DynamicObjectCollection) {
            DynamicObjectCollection copy = new DynamicObjectCollection(property.getEntryType(), null);
            copy.addAll((DynamicObjectCollection) oldValue);
            oldValue = copy;
        }
        target.set(key, value);
        if (initDepth > 0 || Objects.equals(before, snapshot(property, target.getRawValue(key)))) {
            return;
        }
        dataChanged = true;
        changeListener.accept(new PropertyChangedArgs(property,
                new ChangeData[]{new ChangeData(oldValue, target.get(key))}));
    }

    private static Object snapshot(DynamicProperty property, Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                rows.add(row.containsProperty("fbasedataid") ? snapshot(null, row.getRawValue("fbasedataid")) : row);
            }
            return rows;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros();
        }
        if (v == null && property != null && "text".equals(property.getKind())) {
            return "";
        }
        return v;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        rows.addNew();
        if (initDepth == 0) {
            dataChanged = true;
        }
        return rows.size() - 1;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
