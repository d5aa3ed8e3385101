// Stand-in for the host platform: metadata queries.
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;

public class MetadataDao {

    /** The app the entity belongs to, from its metadata file ("app", inherited by forms). */
    public static String getAppNumberByEntityNumber(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber).getAppNumber();
    }
}
