// Stand-in for the host platform: distributed lock, kept as in-memory named locks.
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A named lock. tryLock takes the name when nobody holds it; unlock gives it back.
 */
public final class DLock {
    private static final ConcurrentMap<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String name;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(name, this) == null;
    }

    public void unlock() {
        HELD.remove(name, this);
    }
}
