// Stand-in for the host platform: a query condition (property, operator, value) with AND / OR nests.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<String> nestOps = new ArrayList<>();
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        String op = cp == null ? "" : cp.trim().toLowerCase();
        // Only =, in and >= are accepted in this stub; any other operator throws
        // IllegalArgumentException. The platform's QFilter also takes operators such as !=, <, >,
        // <= and like.
        if (!op.matches("=|in|>=")) {
            throw new IllegalArgumentException("Unsupported operator: " + cp);
        }
        this.property = property;
        this.cp = op;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nestOps.add("AND");
        nests.add(other);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nestOps.add("OR");
        nests.add(other);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** Stand-in member: whether a record meets this condition and its nests, read left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (int i = 0; i < nests.size(); i++) {
            result = "AND".equals(nestOps.get(i)) ? result && nests.get(i).test(record) : result || nests.get(i).test(record);
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        for (Object actual : values(record, property)) {
            if (matches(actual)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(Object current, String path) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                return Collections.singletonList(null);
            }
            List<Object> all = new ArrayList<>();
            for (DynamicObject row : rows) {
                all.addAll(path == null && row.containsProperty("fbasedataid_id")
                        ? Collections.singletonList(row.get("fbasedataid_id")) : values(row, path));
            }
            return all;
        }
        if (path == null || !(current instanceof DynamicObject)) {
            return Collections.singletonList(path == null ? current : null);
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.containsProperty(path)) {
            return values(obj.get(path), null);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(null);
        }
        return values(obj.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    private boolean matches(Object actual) {
        Object a = normalize(actual);
        switch (cp) {
            case "=":
                return same(a, normalize(value));
            case "in":
                for (Object item : items(value)) {
                    if (same(a, normalize(item))) {
                        return true;
                    }
                }
                return false;
            default:
                Object b = normalize(value);
                if (a == null || b == null) {
                    return false;
                }
                return compare(a, b) >= 0;
        }
    }

    private static List<Object> items(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    /** Loose form of a value: ids, booleans, whole numbers and numeric strings as Long; dates as millis. */
    static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return normalize(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            BigDecimal d = new BigDecimal(v.toString());
            return isWhole(d) ? (Object) d.longValue() : d;
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d{1,19}")) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return v;
            }
        }
        return v;
    }

    private static boolean isWhole(BigDecimal d) {
        return d.signum() == 0 || d.stripTrailingZeros().scale() <= 0
                && d.abs().compareTo(new BigDecimal(BigInteger.valueOf(Long.MAX_VALUE))) <= 0;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot order " + a + " against " + b);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ').append(text(value));
        for (int i = 0; i < nests.size(); i++) {
            QFilter nest = nests.get(i);
            String inner = nest.toString();
            sb.append(' ').append(nestOps.get(i)).append(' ').append(nest.nests.isEmpty() ? inner : "(" + inner + ")");
        }
        return sb.toString();
    }

    private static String text(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("(");
            for (Object item : items(v)) {
                sb.append(sb.length() > 1 ? ", " : "").append(text(item));
            }
            return sb.append(')').toString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v instanceof String ? "'" + v + "'" : v.toString();
    }
}
