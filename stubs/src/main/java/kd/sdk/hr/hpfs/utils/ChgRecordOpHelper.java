// Stand-in for the host platform: the change records (hpfs_chgrecord) an operation holds until its end, per thread.
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** The operation engine saves the held records after endOperationTransaction and then clears them. */
public class ChgRecordOpHelper {

    private static final ThreadLocal<Map<Long, DynamicObject>> CHG_RECORDS = new ThreadLocal<>();

    /** The held records by id (an empty map when none are held). */
    public static Map<Long, DynamicObject> getChgRecords() {
        Map<Long, DynamicObject> records = CHG_RECORDS.get();
        if (records == null) {
            records = new HashMap<>();
            CHG_RECORDS.set(records);
        }
        return records;
    }

    /** Holds these records; null clears them. */
    public static void setChgRecords(Map<Long, DynamicObject> records) {
        if (records == null) {
            CHG_RECORDS.remove();
        } else {
            CHG_RECORDS.set(records);
        }
    }
}
