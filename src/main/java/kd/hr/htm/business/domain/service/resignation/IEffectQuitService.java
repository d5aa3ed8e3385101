/*
 * Declares the service that makes quit bills take effect once they are due. It is obtained through
 * a static factory.
 */
package kd.hr.htm.business.domain.service.resignation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.resignation.EffectQuitServiceImpl;

/**
 * 离职生效
 */
public interface IEffectQuitService {

    /**
     * Each call returns a new EffectQuitServiceImpl rather than a shared instance.
     */
    static IEffectQuitService getInstance() {
        return new EffectQuitServiceImpl();
    }

    /**
     * 已到生效条件（待离职、单据已提交/审批中/审批通过、生效日期不晚于今天）的离职单生效：员工用工关系状态改为离职后用工关系状态并保存，
     * 单据改为已离职、同步成功（单据由调用方保存）；未到生效条件的单据不处理
     *
     * @return 生效失败的单据ID
     */
    List<Long> manualEffectQuitForTask(DynamicObject[] quitApplys);
}
