// Stand-in for the host platform: builds the paramentry rows of a change record (hpfs_chgrecord) with before/after JSON.
package kd.sdk.hr.hpfs.utils;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;

/**
 * A paramentry row: paramchgentity (the changed entity, bos_entityobject whose id and number are
 * the entity number), paramaction ("0" new data, "1" changed data), paramdataid (the changed
 * object's id), paramdatabefore_tag / paramdataafter_tag (full JSON), paramdatabefore /
 * paramdataafter (their first 200 characters), paramdatacompare_tag (the changed fields),
 * employeemodel and timelinetype.
 */
public final class ChgUtils {
    private static final int PREVIEW_LENGTH = 200;

    /**
     * The privacy properties of person data; none are marked here, so every field is written.
     */
    public static String getPrivacyPropJson() {
        return "{}";
    }

    /**
     * Fills a paramentry row. The before JSON is beforeJson when given, else the before object's
     * JSON (none when both are null).
     */
    public static void buildChgRecordEntry(DynamicObject entryItem, String action, String entityNumber,
            DynamicObject before, DynamicObject after, String beforeJson, String employeeModel,
            String timelineModelType, String privacyPropJson) {
        String dataBefore = beforeJson != null ? beforeJson
                : before == null ? null : CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(before, privacyPropJson);
        String dataAfter = after == null ? null : CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(after, privacyPropJson);
        entryItem.set("paramchgentity", getEntityObject(entityNumber));
        entryItem.set("paramaction", action);
        entryItem.set("paramdataid", after != null ? after.getPkValue() : before == null ? null : before.getPkValue());
        entryItem.set("paramdatabefore_tag", dataBefore);
        entryItem.set("paramdatabefore", StringUtils.left(dataBefore, PREVIEW_LENGTH));
        entryItem.set("paramdataafter_tag", dataAfter);
        entryItem.set("paramdataafter", StringUtils.left(dataAfter, PREVIEW_LENGTH));
        entryItem.set("employeemodel", employeeModel);
        entryItem.set("timelinetype", timelineModelType);
        setDataCompare(entryItem, dataBefore, dataAfter);
    }

    /**
     * The row of the entity and action that holds the object with the given id.
     */
    public static Optional<DynamicObject> getParamEntryItem(DynamicObjectCollection paramEntry, String entityNumber,
            String action, long dataId) {
        return paramEntry.stream()
                .filter(row -> entityNumber.equals(row.getString("paramchgentity.number")))
                .filter(row -> Objects.equals(action, row.getString("paramaction")))
                .filter(row -> row.getLong("paramdataid") == dataId)
                .findFirst();
    }

    /**
     * Writes into paramdatacompare_tag each field whose value differs between the two JSONs, as
     * {"field": {"before": ..., "after": ...}}.
     */
    public static void setDataCompare(DynamicObject entryItem, String dataBefore, String dataAfter) {
        JSONObject before = StringUtils.isEmpty(dataBefore) ? new JSONObject() : JSONObject.parseObject(dataBefore);
        JSONObject after = StringUtils.isEmpty(dataAfter) ? new JSONObject() : JSONObject.parseObject(dataAfter);
        Set<String> keys = new LinkedHashSet<>(before.keySet());
        keys.addAll(after.keySet());
        JSONObject compare = new JSONObject(true);
        for (String key : keys) {
            if (!Objects.equals(before.get(key), after.get(key))) {
                JSONObject change = new JSONObject(true);
                change.put("before", before.get(key));
                change.put("after", after.get(key));
                compare.put(key, change);
            }
        }
        entryItem.set("paramdatacompare_tag", compare.toJSONString());
    }

    /**
     * The entity-object base data of the entity, stored on first use.
     */
    private static DynamicObject getEntityObject(String entityNumber) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_entityobject");
        DynamicObject entityObject = helper.loadSingle(entityNumber);
        if (entityObject == null) {
            entityObject = helper.generateEmptyDynamicObject();
            entityObject.set("id", entityNumber);
            entityObject.set("number", entityNumber);
            entityObject.set("name", entityNumber);
            helper.saveOne(entityObject);
        }
        return entityObject;
    }
}
