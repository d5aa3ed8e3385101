// Stand-in for the host platform: a query condition, evaluated on data objects by the in-memory store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;

/**
 * Compare signs: =, <>, <=, in, not in. The property is a path ("a", "a.id", "a_id", "a.b.c"); a path through an
 * entry matches when any row matches (for <> and not in: when no row has the value). a.and(b) matches when both match.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean isMatch(DynamicObject obj) {
        boolean result = matchSelf(obj);
        for (QFilter filter : nests) {
            result = result && filter.isMatch(obj);
        }
        return result;
    }

    private boolean matchSelf(DynamicObject obj) {
        List<Object> fieldValues = new ArrayList<>();
        collect(obj, property.split("\\."), 0, fieldValues);
        switch (cp) {
            case "<>":
                return !anyMatch(fieldValues, "=", Collections.singletonList(value));
            case "not in":
                return !anyMatch(fieldValues, "=", values());
            case "in":
                return anyMatch(fieldValues, "=", values());
            case "=":
            case "<=":
                return anyMatch(fieldValues, cp, Collections.singletonList(value));
            default:
                // Other compare signs, such as >, < or like, throw here once matched; the
                // platform's QFilter accepts them.
                throw new IllegalArgumentException("Unsupported compare sign: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static void collect(DynamicObject obj, String[] path, int index, List<Object> out) {
        String name = path[index];
        FieldProp field = (FieldProp) obj.getDataEntityType().getAllFields().get(name);
        if (field != null && "entry".equals(field.getType()) && index < path.length - 1) {
            for (DynamicObject row : obj.getDynamicObjectCollection(name)) {
                collect(row, path, index + 1, out);
            }
        } else if (index == path.length - 1) {
            out.add(obj.get(name));
        } else if (index == path.length - 2 && "id".equals(path[index + 1])) {
            out.add(obj.get(name + ".id"));
        } else {
            DynamicObject ref = obj.getDynamicObject(name);
            if (ref == null) {
                out.add(null);
            } else {
                collect(ref, path, index + 1, out);
            }
        }
    }

    private static boolean anyMatch(List<Object> fieldValues, String cp, Collection<?> values) {
        for (Object fieldValue : fieldValues) {
            for (Object v : values) {
                if (compare(fieldValue, cp, v)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean compare(Object left, String cp, Object right) {
        Object a = normalize(left);
        Object b = normalize(right);
        if (a == null || b == null) {
            return "=".equals(cp) && a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return "=".equals(cp) && DynamicObject.toBoolean(a) == DynamicObject.toBoolean(b);
        }
        int c;
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            c = DynamicObject.toDecimal(a).compareTo(DynamicObject.toDecimal(b));
        } else {
            c = a.toString().compareTo(b.toString());
        }
        return "=".equals(cp) ? c == 0 : c <= 0;
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return normalize(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v instanceof Character ? v.toString() : v;
    }
}
