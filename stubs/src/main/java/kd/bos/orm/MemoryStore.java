// Stand-in for the host platform: the in-memory database, one table of rows per root entity.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

/**
 * A row keeps plain values: references as ids, entries as lists of rows. A row is shared by the root entity and its
 * forms: saving writes the fields of the saved object's type and keeps the others; loading builds a new object of the
 * asked type from the row, so a change is stored only when saved.
 */
public final class MemoryStore {

    /**
     * Tables live only in this static map, so they last no longer than the process, unlike the
     * platform's database; the outer key is the root entity's name and the inner key is the id.
     */
    private static Map<String, Map<Object, Map<String, Object>>> tables = new HashMap<>();

    /** Empties every table (tests call it between tests). */
    public static synchronized void reset() {
        tables = new HashMap<>();
    }

    public static synchronized Object snapshot() {
        return copyTables(tables);
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = copyTables((Map<String, Map<Object, Map<String, Object>>>) snapshot);
    }

    public static synchronized DynamicObject loadById(MainEntityType type, Object id) {
        Map<String, Object> row = table(type).get(key(type, id));
        return row == null ? null : toObject(type, row);
    }

    /**
     * Each stored row is turned into an object and tested against the filters in memory, rather
     * than the filters being run as a database query.
     */
    public static synchronized List<DynamicObject> load(MainEntityType type, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(table(type).values())) {
            DynamicObject obj = toObject(type, row);
            if (matches(obj, filters)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** Stores the objects, giving new objects and new entry rows ids; returns their ids. */
    public static synchronized Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DynamicObject obj = objs[i];
            MainEntityType type = obj.getDataEntityType();
            giveIds(obj);
            Map<Object, Map<String, Object>> table = table(type);
            Object key = key(type, obj.getPkValue());
            Map<String, Object> row = table.get(key);
            if (row == null) {
                row = new HashMap<>();
                table.put(key, row);
            }
            row.putAll(toRow(obj));
            ids[i] = obj.getPkValue();
        }
        return ids;
    }

    public static synchronized void delete(MainEntityType type, QFilter[] filters) {
        for (Iterator<Map<String, Object>> it = table(type).values().iterator(); it.hasNext();) {
            if (matches(toObject(type, it.next()), filters)) {
                it.remove();
            }
        }
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.isMatch(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Map<Object, Map<String, Object>> table(MainEntityType type) {
        Map<Object, Map<String, Object>> table = tables.get(type.getRootName());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(type.getRootName(), table);
        }
        return table;
    }

    private static Object key(MainEntityType type, Object id) {
        if (type.isTextId()) {
            return String.valueOf(id);
        }
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
    }

    public static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || Long.valueOf(0L).equals(id);
    }

    private static void giveIds(DynamicObject obj) {
        if (isEmptyId(obj.getPkValue())) {
            long id = ORM.create().genLongId(obj.getDataEntityType());
            obj.set("id", obj.getDataEntityType().isTextId() ? String.valueOf(id) : (Object) id);
        }
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            if ("entry".equals(((FieldProp) property).getType())) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    giveIds(row);
                }
            }
        }
    }

    private static Map<String, Object> toRow(DynamicObject obj) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", obj.getPkValue());
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            String name = property.getName();
            String fieldType = ((FieldProp) property).getType();
            if ("ref".equals(fieldType)) {
                Object id = obj.get(name + "_id");
                row.put(name, isEmptyId(id) ? null : id);
            } else if ("entry".equals(fieldType)) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject entryRow : obj.getDynamicObjectCollection(name)) {
                    rows.add(toRow(entryRow));
                }
                row.put(name, rows);
            } else {
                row.put(name, copyValue(obj.get(name)));
            }
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(MainEntityType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        obj.set("id", row.get("id"));
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (!row.containsKey(name)) {
                continue;
            }
            Object value = row.get(name);
            if ("entry".equals(((FieldProp) property).getType())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                MainEntityType rowType = ((FieldProp) property).getEntryType();
                for (Map<String, Object> entryRow : (List<Map<String, Object>>) value) {
                    rows.add(toObject(rowType, entryRow));
                }
            } else {
                obj.set(name, copyValue(value));
            }
        }
        return obj;
    }

    private static Map<String, Map<Object, Map<String, Object>>> copyTables(Map<String, Map<Object, Map<String, Object>>> source) {
        Map<String, Map<Object, Map<String, Object>>> copy = new HashMap<>();
        for (Map.Entry<String, Map<Object, Map<String, Object>>> table : source.entrySet()) {
            Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
            for (Map.Entry<Object, Map<String, Object>> row : table.getValue().entrySet()) {
                rows.put(row.getKey(), copyRow(row.getValue()));
            }
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copyRow(Map<String, Object> row) {
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> value : row.entrySet()) {
            if (value.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> entryRow : (List<Map<String, Object>>) value.getValue()) {
                    rows.add(copyRow(entryRow));
                }
                copy.put(value.getKey(), rows);
            } else {
                copy.put(value.getKey(), copyValue(value.getValue()));
            }
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }
}
