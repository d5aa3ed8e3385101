// Stand-in for the host platform: locks on person-change bills (in-memory named locks).
package kd.sdk.hr.hpfs.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;

public final class ChgDLockUtils {
    /**
     * Locks each bill by its entity and id; a bill locked elsewhere is left out of the map.
     *
     * @return the locks taken, keyed by bill id
     */
    public static Map<Long, DLock> lock(List<DynamicObject> bills) {
        Map<Long, DLock> locks = new HashMap<>(bills.size());
        for (DynamicObject bill : bills) {
            long id = bill.getLong("id");
            DLock lock = DLock.create("perchg/" + bill.getDataEntityType().getName() + "/" + id);
            if (!locks.containsKey(id) && lock.tryLock()) {
                locks.put(id, lock);
            }
        }
        return locks;
    }

    public static List<DynamicObject> getLockedBills(List<DynamicObject> bills, Set<Long> lockedIds) {
        return bills.stream().filter(bill -> lockedIds.contains(bill.getLong("id"))).collect(Collectors.toList());
    }

    public static void unlock(Map<Long, DLock> locks) {
        locks.values().forEach(DLock::unlock);
    }
}
