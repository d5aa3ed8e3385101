/*
 * Declares the lookup of change-rule default values for a change action. getInstance returns a new
 * HpfsDataServiceImpl on each call.
 */
package kd.hr.htm.business.infrastructure.client.hpfs;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.infrastructure.client.hpfs.impl.HpfsDataServiceImpl;

/**
 * 人事变动基础数据（变动操作）
 */
public interface IHpfsDataService {

    static IHpfsDataService getInstance() {
        return new HpfsDataServiceImpl();
    }

    /**
     * 变动操作 actionId 的变动规则中为字段 fieldKey 配置的默认值（去重，按配置顺序）；没有配置时为空集合
     */
    DynamicObjectCollection getNewChgRuleMapDefaultValues(long actionId, String fieldKey);
}
