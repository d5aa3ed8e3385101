// Stand-in for the host platform: writes a data object as JSON and reads it back, by its entity's metadata.
package kd.hr.hbp.business.util.hpfs.chgrecord.serialization;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.MemoryStore;

/**
 * The JSON holds "id" and every field: a reference as the referenced id, a date as epoch
 * milliseconds, any other value as it is (the entities written here have no entries). The
 * privacy-property JSON is accepted as given; no property is hidden.
 */
public final class CustomDynamicObjectJsonSerializer {
    public static String convertDynamicObjectToJson(DynamicObject dataEntity, String privacyPropJson) {
        return toJson(dataEntity).toJSONString();
    }

    /**
     * Reads an object of the entity from the JSON; its references are read from the store.
     *
     * @param chgRecord the change record the JSON belongs to
     */
    public static DynamicObject parseDynamicObjectJson(DynamicObject chgRecord, String json, String entityNumber) {
        return fromJson(JSONObject.parseObject(json), EntityMetadataCache.getDataEntityType(entityNumber), true);
    }

    /**
     * Reads an object of the entity from the JSON; each reference is a bare object holding only its
     * id.
     */
    public static DynamicObject parseDynamicObjectJsonWithoutLoadReference(DynamicObject chgRecord, String json,
            String entityNumber, String privacyPropJson) {
        return fromJson(JSONObject.parseObject(json), EntityMetadataCache.getDataEntityType(entityNumber), false);
    }

    private static JSONObject toJson(DynamicObject obj) {
        JSONObject json = new JSONObject(true);
        json.put("id", obj.getPkValue());
        for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
            String name = property.getName();
            String type = ((FieldProp) property).getType();
            if ("ref".equals(type)) {
                Object id = obj.get(name + "_id");
                json.put(name, MemoryStore.isEmptyId(id) ? null : id);
            } else if ("date".equals(type)) {
                Date date = obj.getDate(name);
                json.put(name, date == null ? null : date.getTime());
            } else {
                json.put(name, obj.get(name));
            }
        }
        return json;
    }

    private static DynamicObject fromJson(JSONObject json, MainEntityType type, boolean loadReference) {
        DynamicObject obj = new DynamicObject(type);
        if (json == null) {
            return obj;
        }
        obj.set("id", json.get("id"));
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            FieldProp field = (FieldProp) property;
            Object value = json.get(name);
            if (value == null) {
                continue;
            }
            if ("ref".equals(field.getType()) && !loadReference) {
                DynamicObject ref = new DynamicObject(EntityMetadataCache.getDataEntityType(field.getRefEntity()));
                ref.set("id", value);
                obj.set(name, ref);
            } else if ("date".equals(field.getType())) {
                obj.set(name, new Date(((Number) value).longValue()));
            } else {
                obj.set(name, value);
            }
        }
        return obj;
    }
}
