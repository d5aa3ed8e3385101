// Stand-in for the host platform: the data access entry, here only the id generator.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.MainEntityType;

public class ORM {

    /** One sequence for all entities, so ids never repeat within a run. */
    private static final AtomicLong NEXT_ID = new AtomicLong(1000000L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(MainEntityType entityType) {
        return NEXT_ID.incrementAndGet();
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }
}
