// Stand-in for the host platform: data access for one entity over the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.DataStore;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object pk) {
        return DataStore.load(entityName, pk);
    }

    /**
     * The field list is ignored in this stub and the whole record is loaded, whereas the platform
     * loads only the named fields.
     */
    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> found = DataStore.query(entityName, filters, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    /**
     * Fields are ignored here and full records come back; the platform fills only the selected
     * fields.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** Flat rows as the platform's query gives them: one per record, or per entry row when a field goes into an entry. */
    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        DynamicObjectType entityType = Metadata.entityType(entityName);
        if (entityType == null) {
            throw new IllegalArgumentException("No entity metadata for " + entityName);
        }
        List<String> names = new ArrayList<>();
        DynamicObjectType rowType = new DynamicObjectType(entityName + "#query");
        String entry = null;
        for (String field : fields.split(",")) {
            String name = field.trim();
            if (name.isEmpty()) {
                continue;
            }
            names.add(name);
            if (!"id".equals(name)) {
                rowType.addProperty(new DynamicProperty(name, leafKind(entityType, name), null, null));
            }
            DynamicProperty head = entityType.getProperty(name.split("\\.")[0]);
            if (entry == null && head != null && "entry".equals(head.getKind())) {
                entry = head.getName();
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (DynamicObject record : DataStore.query(entityName, filters, orderBy)) {
            if (entry == null) {
                fill(rows.addNew(), names, record, null, null);
                continue;
            }
            DynamicObjectCollection entryRows = record.getDynamicObjectCollection(entry);
            if (entryRows.isEmpty()) {
                fill(rows.addNew(), names, record, entry, null);
            }
            for (DynamicObject entryRow : entryRows) {
                fill(rows.addNew(), names, record, entry, entryRow);
            }
        }
        return rows;
    }

    private static void fill(DynamicObject row, List<String> names, DynamicObject record, String entry, DynamicObject entryRow) {
        for (String name : names) {
            Object v;
            if (entry != null && (name.equals(entry) || name.startsWith(entry + "."))) {
                String rest = name.equals(entry) ? "id" : name.substring(entry.length() + 1);
                v = entryRow == null ? null : read(entryRow, rest);
            } else {
                v = read(record, name);
            }
            row.set(name, v);
        }
    }

    /** Reads a field path; a reference (or its id) gives the stored id even when the record is gone. */
    private static Object read(DynamicObject obj, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        DynamicProperty p = obj.getDynamicObjectType().getProperty(head);
        if (p != null && "ref".equals(p.getKind()) && (dot < 0 || "id".equals(path.substring(dot + 1)))) {
            Object raw = obj.getRawValue(head);
            return raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
        }
        if (dot < 0) {
            return obj.get(path);
        }
        Object v = obj.get(head);
        if (v instanceof DynamicObjectCollection) {
            v = ((DynamicObjectCollection) v).isEmpty() ? null : ((DynamicObjectCollection) v).get(0);
        }
        return v instanceof DynamicObject ? read((DynamicObject) v, path.substring(dot + 1)) : null;
    }

    private static String leafKind(DynamicObjectType type, String path) {
        String[] parts = path.split("\\.");
        DynamicObjectType current = type;
        for (int i = 0; i < parts.length; i++) {
            if (current == null && "id".equals(parts[i])) {
                return "long";
            }
            DynamicProperty p = current == null ? null : current.getProperty(parts[i]);
            if (p == null) {
                throw new IllegalArgumentException("No field '" + path + "' in " + type.getName());
            }
            boolean last = i == parts.length - 1;
            switch (p.getKind()) {
                case "ref":
                    if (last) {
                        return "long";
                    }
                    current = Metadata.entityType(p.getRefEntity());
                    break;
                case "entry":
                    if (last) {
                        return "long";
                    }
                    current = p.getEntryType();
                    break;
                case "mulref":
                    throw new IllegalArgumentException("Select the fields of multi-reference '" + path + "'");
                case "pk":
                    return "long";
                default:
                    if (!last) {
                        throw new IllegalArgumentException("No field '" + path + "' in " + type.getName());
                    }
                    return p.getKind();
            }
        }
        return "long";
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.load(entityName, pk);
            if (obj != null) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newObject(entityName);
    }

    public Object saveOne(DynamicObject obj) {
        return DataStore.save(obj);
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = DataStore.save(objs[i]);
        }
        return pks;
    }

    public void updateOne(DynamicObject obj) {
        DataStore.save(obj);
    }

    public void update(DynamicObject[] objs) {
        save(objs);
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.query(entityName, filters, null).isEmpty();
    }
}
