// Stand-in for the host platform: reads entity metadata from metadata/<entity>.json on the classpath, once per entity.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = CACHE.get(entityName);
        if (type == null) {
            type = read(entityName);
            CACHE.put(entityName, type);
        }
        return type;
    }

    private static MainEntityType read(String entityName) {
        JSONObject json = JSON.parseObject(readResource("metadata/" + entityName + ".json"), Feature.OrderedField);
        String parentName = json.getString("parent");
        MainEntityType parent = parentName == null ? null : getDataEntityType(parentName);
        String app = json.getString("app");
        if (app == null && parent != null) {
            app = parent.getAppNumber();
        }
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        if (parent != null) {
            fields.putAll(parent.getAllFields());
        }
        JSONObject ownFields = json.getJSONObject("fields");
        boolean textId = parent != null ? parent.isTextId() : ownFields != null && "text".equals(ownFields.get("id"));
        fields.putAll(readFields(ownFields, app));
        Map<String, EntityOperation> operations = new LinkedHashMap<>();
        JSONObject ops = json.getJSONObject("operations");
        if (ops != null) {
            for (String key : ops.keySet()) {
                JSONObject op = ops.getJSONObject(key);
                operations.put(key, new EntityOperation(op.getString("type"),
                        names(op.getJSONArray("plugins")), names(op.getJSONArray("validators"))));
            }
        }
        String rootName = parent != null ? parent.getRootName() : entityName;
        return new MainEntityType(entityName, rootName, app, textId, fields, operations);
    }

    private static Map<String, IDataEntityProperty> readFields(JSONObject json, String app) {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        if (json == null) {
            return fields;
        }
        for (String name : json.keySet()) {
            if ("id".equals(name)) {
                continue;
            }
            Object def = json.get(name);
            if (def instanceof String) {
                fields.put(name, new FieldProp(name, (String) def, null, null));
                continue;
            }
            JSONObject field = (JSONObject) def;
            String type = field.getString("type");
            if ("combo".equals(type)) {
                List<ValueMapItem> items = new ArrayList<>();
                JSONObject itemJson = field.getJSONObject("items");
                for (String value : itemJson.keySet()) {
                    items.add(new ValueMapItem(value, new LocaleString(itemJson.getString(value))));
                }
                fields.put(name, new ComboProp(name, Collections.unmodifiableList(items)));
            } else if ("entry".equals(type)) {
                MainEntityType rowType = new MainEntityType(name, name, app, false,
                        readFields(field.getJSONObject("fields"), app), Collections.<String, EntityOperation>emptyMap());
                fields.put(name, new FieldProp(name, type, null, rowType));
            } else {
                fields.put(name, new FieldProp(name, type, field.getString("entity"), null));
            }
        }
        return fields;
    }

    private static List<String> names(JSONArray array) {
        List<String> names = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                names.add(array.getString(i));
            }
        }
        return names;
    }

    private static String readResource(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = EntityMetadataCache.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalArgumentException("No entity metadata on the classpath: " + path);
            }
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
