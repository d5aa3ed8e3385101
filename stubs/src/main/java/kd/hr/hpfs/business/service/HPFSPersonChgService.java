// Stand-in for the host platform: the person-change app's service IHPFSPersonChgService (change actions, stored hpfs_chgaction rows).
package kd.hr.hpfs.business.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HPFSPersonChgService {

    /**
     * Looks change actions up by number or name.
     *
     * @param param "sign": "number" or "name"; "values": the numbers or names sought
     * @return "success" (Boolean), "data": Map from number (or name) to the change action, and
     *         "message" when the request is not understood
     */
    public Map<String, Object> getChgActionByNumberOrName(Map<String, Object> param) {
        Map<String, Object> result = new HashMap<>(4);
        Object sign = param.get("sign");
        Object values = param.get("values");
        if (!("number".equals(sign) || "name".equals(sign)) || !(values instanceof Collection)) {
            result.put("success", Boolean.FALSE);
            result.put("message", "sign must be number or name, and values a collection.");
            return result;
        }
        String field = (String) sign;
        DynamicObject[] actions = new HRBaseServiceHelper("hpfs_chgaction")
                .loadDynamicObjectArray(new QFilter[]{new QFilter(field, "in", values)});
        Map<String, DynamicObject> data = new HashMap<>(actions.length);
        for (DynamicObject action : actions) {
            data.putIfAbsent(action.getString(field), action);
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
