/*
 * Loads one change action and collects the distinct non-null values that its rule rows hold in the
 * requested field, in first-seen order. It wraps them in a collection typed by the first value.
 */
package kd.hr.htm.business.infrastructure.client.hpfs.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.infrastructure.client.hpfs.IHpfsDataService;

/**
 * 变动操作 hpfs_chgaction 的变动规则分录 chgruleentry：每行为规则字段配置一个默认值
 */
public final class HpfsDataServiceImpl implements IHpfsDataService {

    /**
     * Created once for the class and bound to the hpfs_chgaction entity; it is shared by all
     * instances.
     */
    private static final HRBaseServiceHelper CHGACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    @Override
    public DynamicObjectCollection getNewChgRuleMapDefaultValues(long actionId, String fieldKey) {
        // When no action is loaded, no rows are read and an empty collection is returned.
        DynamicObject chgAction = CHGACTION_HELPER.loadSingle(actionId);
        List<DynamicObject> values = new ArrayList<>();
        if (chgAction != null) {
            Set<Object> valueIds = new HashSet<>();
            for (DynamicObject ruleRow : chgAction.getDynamicObjectCollection("chgruleentry")) {
                DynamicObject value = ruleRow.getDynamicObject(fieldKey);
                // Set.add returns false for a primary key already seen, so each duplicate is
                // dropped while its first occurrence keeps its place. Example: rows holding keys
                // 3, 5, 3 yield the values 3 and 5.
                if (value != null && valueIds.add(value.getPkValue())) {
                    values.add(value);
                }
            }
        }
        // 行类型取默认值所属的基础资料；没有默认值时集合为空，不会新增行
        DynamicObjectCollection defaultValues = new DynamicObjectCollection(values.isEmpty() ? null : values.get(0).getDataEntityType());
        defaultValues.addAll(values);
        return defaultValues;
    }
}
