// Stand-in for the host platform: a record of a dynamic entity type, with dotted reads and lazy references.
package kd.bos.dataentity.entity;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.DataStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue(p.getKind()));
        }
    }

    private static Object defaultValue(String kind) {
        switch (kind) {
            case "pk":
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "text":
                return "";
            default:
                return null;
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    /** Stand-in member: the stored value without loading a reference (a Long id or a record). */
    public Object getRawValue(String name) {
        return values.get(name);
    }

    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p != null) {
            return read(p);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            head = rows.isEmpty() ? null : rows.get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(rest) : null;
    }

    private Object read(DynamicProperty p) {
        Object v = values.get(p.getName());
        switch (p.getKind()) {
            case "ref":
                if (v instanceof Long) {
                    DynamicObject ref = ((Long) v) == 0L ? null : DataStore.load(p.getRefEntity(), v);
                    if (ref != null) {
                        values.put(p.getName(), ref);
                    }
                    return ref;
                }
                return v;
            case "mulref":
            case "entry":
                if (v == null) {
                    v = new DynamicObjectCollection(p.getEntryType(), this);
                    values.put(p.getName(), v);
                }
                return v;
            default:
                return v;
        }
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("No field '" + name + "' in " + type.getName());
        }
        switch (p.getKind()) {
            case "pk":
            case "long":
                values.put(name, toLong(value));
                syncRefById(name);
                break;
            case "int":
                values.put(name, (int) toLong(value));
                break;
            case "decimal":
                values.put(name, toDecimal(value));
                break;
            case "boolean":
                values.put(name, toBoolean(value));
                break;
            case "text":
                values.put(name, value == null ? null : value.toString());
                break;
            case "date":
                if (value != null && !(value instanceof Date)) {
                    throw new IllegalArgumentException("Not a date for '" + name + "': " + value);
                }
                values.put(name, value);
                break;
            case "ref":
                setRef(name, value);
                break;
            case "mulref":
                setMulRef(p, value);
                break;
            case "entry":
                setEntry(p, value);
                break;
            default:
                throw new IllegalArgumentException("Unknown kind " + p.getKind());
        }
    }

    private void setRef(String name, Object value) {
        Object stored;
        if (value instanceof DynamicObject) {
            stored = value;
        } else {
            long id = toLong(value);
            stored = id == 0L ? null : Long.valueOf(id);
        }
        values.put(name, stored);
        DynamicProperty idProp = type.getProperty(name + "_id");
        if (idProp != null) {
            values.put(idProp.getName(), stored == null ? 0L : toLong(stored));
        }
    }

    private void syncRefById(String name) {
        if (name.endsWith("_id")) {
            String refName = name.substring(0, name.length() - 3);
            DynamicProperty ref = type.getProperty(refName);
            if (ref != null && "ref".equals(ref.getKind())) {
                long id = (Long) values.get(name);
                Object cur = values.get(refName);
                if (cur == null || toLong(cur) != id) {
                    values.put(refName, id == 0L ? null : Long.valueOf(id));
                }
            }
        }
    }

    private void setMulRef(DynamicProperty p, Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else if (value != null) {
            items.add(value);
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) read(p);
        rows.clear();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")) {
                item = ((DynamicObject) item).values.get("fbasedataid");
            }
            rows.addNew().set("fbasedataid", item);
        }
    }

    private void setEntry(DynamicProperty p, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) read(p);
        if (value == rows) {
            return;
        }
        if (value != null && !(value instanceof DynamicObjectCollection)) {
            throw new IllegalArgumentException("Not an entry collection for '" + p.getName() + "'");
        }
        rows.clear();
        if (value != null) {
            rows.addAll((DynamicObjectCollection) value);
        }
    }

    static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return new BigDecimal(s).longValue();
        }
    }

    private static BigDecimal toDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof DynamicObject) {
            return BigDecimal.valueOf(toLong(v));
        }
        return new BigDecimal(v.toString().trim());
    }

    private static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            DynamicProperty p = type.getProperty(name);
            return p != null && "text".equals(p.getKind()) ? "" : null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }
}
