// Stand-in for the host platform: the in-memory database, records kept per table as plain maps.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final long FIRST_ID = 1_900_000_000_000_000_000L;
    /**
     * Tables live only in this static map inside the running JVM, so every record is lost on
     * clear() or when the process ends, unlike a real database.
     */
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static long lastId = FIRST_ID;

    private DataStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        lastId = FIRST_ID;
    }

    public static synchronized long newId() {
        lastId += 1;
        return lastId;
    }

    public static DynamicObject newObject(String entityId) {
        return new DynamicObject(typeOf(entityId));
    }

    public static DynamicObject insert(String entityId, Object... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("insert needs key / value pairs");
        }
        DynamicObject obj = newObject(entityId);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return load(entityId, save(obj));
    }

    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        Long pk = (Long) obj.getPkValue();
        Map<Long, Map<String, Object>> table = table(obj.getDynamicObjectType().getName());
        Map<String, Object> record = table.containsKey(pk) ? table.get(pk) : new LinkedHashMap<String, Object>();
        record.putAll(toMap(obj));
        table.put(pk, record);
        return pk;
    }

    public static synchronized DynamicObject load(String entityId, Object pk) {
        long id = idOf(pk);
        Map<String, Object> record = id == 0L ? null : table(entityId).get(id);
        return record == null ? null : fromMap(typeOf(entityId), record);
    }

    public static synchronized List<DynamicObject> query(String entityId, QFilter[] filters, String orderBy) {
        DynamicObjectType type = typeOf(entityId);
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> record : table(entityId).values()) {
            DynamicObject obj = fromMap(type, record);
            boolean ok = true;
            for (int i = 0; filters != null && ok && i < filters.length; i++) {
                ok = filters[i] == null || filters[i].test(obj);
            }
            if (ok) {
                result.add(obj);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            result.sort(order(orderBy));
        }
        return result;
    }

    public static synchronized void delete(String entityId, Object pk) {
        table(entityId).remove(idOf(pk));
    }

    private static DynamicObjectType typeOf(String entityId) {
        DynamicObjectType type = Metadata.entityType(entityId);
        if (type == null) {
            throw new IllegalArgumentException("No entity metadata for " + entityId);
        }
        return type;
    }

    private static Map<Long, Map<String, Object>> table(String entityId) {
        FormMeta meta = Metadata.form(entityId);
        String name = meta != null && meta.getTable() != null ? meta.getTable() : entityId;
        Map<Long, Map<String, Object>> table = TABLES.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(name, table);
        }
        return table;
    }

    private static long idOf(Object pk) {
        if (pk instanceof DynamicObject) {
            return idOf(((DynamicObject) pk).getPkValue());
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().trim().isEmpty() ? 0L : Long.parseLong(pk.toString().trim());
    }

    private static void assignIds(DynamicObject obj) {
        if (idOf(obj.getPkValue()) == 0L) {
            obj.set("id", newId());
        }
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            Object rows = obj.getRawValue(p.getName());
            if ("entry".equals(p.getKind()) && rows != null) {
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    assignIds(row);
                }
            }
        }
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = obj.getRawValue(p.getName());
            switch (p.getKind()) {
                case "ref":
                    long ref = idOf(v);
                    map.put(p.getName(), ref == 0L ? null : Long.valueOf(ref));
                    break;
                case "mulref":
                    List<Long> ids = new ArrayList<>();
                    for (DynamicObject row : v == null ? new DynamicObjectCollection() : (DynamicObjectCollection) v) {
                        long id = idOf(row.getRawValue("fbasedataid"));
                        if (id != 0L) {
                            ids.add(id);
                        }
                    }
                    map.put(p.getName(), ids);
                    break;
                case "entry":
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (DynamicObject row : v == null ? new DynamicObjectCollection() : (DynamicObjectCollection) v) {
                        rows.add(toMap(row));
                    }
                    map.put(p.getName(), rows);
                    break;
                case "date":
                    map.put(p.getName(), v == null ? null : new Date(((Date) v).getTime()));
                    break;
                default:
                    map.put(p.getName(), v);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromMap(DynamicObjectType type, Map<String, Object> map) {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties()) {
            if (!map.containsKey(p.getName())) {
                continue;
            }
            Object v = map.get(p.getName());
            if ("entry".equals(p.getKind())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (Map<String, Object> row : (List<Map<String, Object>>) v) {
                    rows.add(fromMap(p.getEntryType(), row));
                }
            } else if ("date".equals(p.getKind()) && v != null) {
                obj.set(p.getName(), new Date(((Date) v).getTime()));
            } else {
                obj.set(p.getName(), v);
            }
        }
        return obj;
    }

    /**
     * Each comma-separated part is read only as a field name and an optional trailing desc; any
     * further words are ignored here, where SQL would reject them.
     */
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            final String field = words[0];
            Comparator<DynamicObject> c = (a, b) -> compare(sortKey(a.get(field)), sortKey(b.get(field)));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private static Object sortKey(Object v) {
        if (v instanceof DynamicObject) {
            return sortKey(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v == null ? null : v.toString();
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return a.toString().compareTo(b.toString());
    }
}
