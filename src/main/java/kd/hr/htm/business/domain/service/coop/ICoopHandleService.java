/*
 * Declares the submission of a completed cooperation activity instance, which returns a success
 * flag plus a reason. getInstance creates a new CoopHandleServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.coop;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.coop.CoopHandleServiceImpl;

/**
 * 合作类离职活动处理
 */
public interface ICoopHandleService {

    static ICoopHandleService getInstance() {
        return new CoopHandleServiceImpl();
    }

    /**
     * 提交已完成的合作类活动：成功为 (true, null)，不可提交时为 (false, 原因)
     */
    Tuple<Boolean, String> dealSubmit(DynamicObject coopActivityIns);
}
