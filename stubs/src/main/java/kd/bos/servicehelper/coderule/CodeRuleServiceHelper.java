// Stand-in for the host platform: code rules, giving entity-prefixed running numbers.
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {
    private static final ConcurrentMap<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /**
     * One number per given object, in order.
     */
    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        List<String> numbers = new ArrayList<>(dataEntities.size());
        for (int i = 0; i < dataEntities.size(); i++) {
            numbers.add(next(entityNumber));
        }
        return numbers;
    }

    /**
     * Here the bill and the organization are ignored; the platform numbers by the code rule set
     * for the entity.
     */
    public static String[] getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = next(entityNumber);
        }
        return numbers;
    }

    private static String next(String entityNumber) {
        long value = COUNTERS.computeIfAbsent(entityNumber, k -> new AtomicLong()).incrementAndGet();
        return entityNumber + "-" + String.format("%06d", value);
    }
}
