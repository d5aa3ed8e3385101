// Stand-in for the host platform: business rules bound to an entity (stored hbp_bizrule rows).
package kd.hr.hbp.business.bizrule.reposity;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class ValidateBizRuleService {
    /**
     * The enabled rules of the entity (bizobj), by id, in validateindex order.
     */
    public static Map<Object, DynamicObject> getBizRuleList(String entityNumber) {
        QFilter filter = new QFilter("bizobj", "=", entityNumber).and("enable", "=", "1");
        DynamicObject[] rules = new HRBaseServiceHelper("hbp_bizrule").loadDynamicObjectArray(new QFilter[]{filter});
        Arrays.sort(rules, Comparator.comparingInt(rule -> rule.getInt("validateindex")));
        Map<Object, DynamicObject> result = new LinkedHashMap<>(rules.length);
        for (DynamicObject rule : rules) {
            result.put(rule.getPkValue(), rule);
        }
        return result;
    }
}
