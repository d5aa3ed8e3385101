// Stand-in for the host platform: a data object holding values by property for an entity type from the metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.MemoryStore;

/**
 * Values are kept like a stored row: text "", numbers 0, boolean false when unset; dates and references may be null.
 * "a.b.c" follows references, "a_id" and "a.id" give the id of reference a (0 when empty). A reference set by id is
 * looked up in the store when first read (a bare object holding only the id when none is stored).
 * An unknown property throws IllegalArgumentException.
 */
public class DynamicObject {

    private final MainEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
        values.put("id", type.isTextId() ? "" : (Object) 0L);
        for (IDataEntityProperty property : type.getProperties()) {
            FieldProp field = (FieldProp) property;
            values.put(field.getName(), "entry".equals(field.getType())
                    ? new DynamicObjectCollection(field.getEntryType()) : convert(field.getType(), null));
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return "id".equals(name) || type.getAllFields().containsKey(name);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            String refName = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            refField(refName, name);
            if ("id".equals(rest)) {
                return refId(refName);
            }
            DynamicObject ref = (DynamicObject) get(refName);
            return ref == null ? null : ref.get(rest);
        }
        if ("id".equals(name)) {
            return values.get("id");
        }
        FieldProp field = (FieldProp) type.getAllFields().get(name);
        if (field == null && name.endsWith("_id")) {
            String refName = name.substring(0, name.length() - 3);
            refField(refName, name);
            return refId(refName);
        }
        if (field == null) {
            throw unknown(name);
        }
        Object value = values.get(name);
        if (value instanceof RefId) {
            value = resolve(field, ((RefId) value).id);
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        if ("id".equals(name)) {
            values.put("id", type.isTextId() ? (value == null ? "" : value.toString()) : (Object) toLong(value));
            return;
        }
        FieldProp field = (FieldProp) type.getAllFields().get(name);
        if (field == null && name.endsWith("_id")) {
            String refName = name.substring(0, name.length() - 3);
            refField(refName, name);
            setRef(refName, value);
            return;
        }
        if (field == null) {
            throw unknown(name);
        }
        if ("ref".equals(field.getType())) {
            setRef(name, value);
        } else if ("entry".equals(field.getType())) {
            throw new IllegalArgumentException("Entry " + name + " of " + type.getName() + " is changed through its rows");
        } else {
            values.put(name, convert(field.getType(), value));
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null || value instanceof String ? (String) value : String.valueOf(value);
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
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private FieldProp refField(String refName, String path) {
        FieldProp field = (FieldProp) type.getAllFields().get(refName);
        if (field == null || !"ref".equals(field.getType())) {
            throw unknown(path);
        }
        return field;
    }

    private Object refId(String refName) {
        Object value = values.get(refName);
        if (value == null) {
            return 0L;
        }
        return value instanceof RefId ? ((RefId) value).id : ((DynamicObject) value).getPkValue();
    }

    private void setRef(String name, Object value) {
        if (value == null || value instanceof DynamicObject) {
            values.put(name, value);
            return;
        }
        Object id = value;
        if (value instanceof Number) {
            id = ((Number) value).longValue();
        } else if (value instanceof String && ((String) value).matches("-?\\d+")) {
            id = Long.parseLong((String) value);
        }
        values.put(name, Long.valueOf(0L).equals(id) || "".equals(id) ? null : new RefId(id));
    }

    private static DynamicObject resolve(FieldProp field, Object id) {
        MainEntityType refType = EntityMetadataCache.getDataEntityType(field.getRefEntity());
        DynamicObject stored = MemoryStore.loadById(refType, id);
        if (stored != null) {
            return stored;
        }
        DynamicObject bare = new DynamicObject(refType);
        bare.set("id", id);
        return bare;
    }

    private IllegalArgumentException unknown(String name) {
        return new IllegalArgumentException("Entity " + type.getName() + " has no property " + name);
    }

    private static Object convert(String fieldType, Object value) {
        switch (fieldType) {
            case "long":
                return toLong(value);
            case "int":
                return (int) toLong(value);
            case "boolean":
                return toBoolean(value);
            case "decimal":
                return value == null ? BigDecimal.ZERO : toDecimal(value);
            case "date":
            case "ref":
                return value;
            default:
                return value == null ? "" : value.toString();
        }
    }

    private static long toLong(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        return Long.parseLong(value.toString().trim());
    }

    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }

    public static BigDecimal toDecimal(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    /** A reference set by id and not read yet. */
    private static final class RefId {
        private final Object id;

        private RefId(Object id) {
            this.id = id;
        }
    }
}
