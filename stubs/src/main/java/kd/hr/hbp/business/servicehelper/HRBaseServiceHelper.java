// Stand-in for the host platform: reads and writes the rows of one entity in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * Loads return copies typed as this helper's entity, with every field filled (the select-field string may be null and
 * is not used); a change is stored only when saved. Saving writes to the table of the saved objects' root entity.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemoryStore.load(type(), filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject loadOne(String fields, QFilter[] filters) {
        List<DynamicObject> objs = MemoryStore.load(type(), filters);
        return objs.isEmpty() ? null : objs.get(0);
    }

    public DynamicObject loadSingle(Object id) {
        return MemoryStore.loadById(type(), id);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return loadOne(fields, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type());
    }

    /** Stores the objects (new objects and entry rows get ids) and returns their ids. */
    public Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }

    public Object saveOne(DynamicObject obj) {
        return save(new DynamicObject[]{obj})[0];
    }

    public void update(DynamicObject[] objs) {
        save(objs);
    }

    public void deleteByFilter(QFilter[] filters) {
        MemoryStore.delete(type(), filters);
    }

    private MainEntityType type() {
        return EntityMetadataCache.getDataEntityType(entityName);
    }
}
