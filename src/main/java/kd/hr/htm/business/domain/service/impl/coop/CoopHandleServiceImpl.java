/*
 * Submits a cooperative-handling activity instance by delegating to
 * ActivityInsDealHelper.dealSubmit with the coopstatus field, returning the helper's result tuple
 * unchanged.
 */
package kd.hr.htm.business.domain.service.impl.coop;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.impl.activity.ActivityInsDealHelper;

public final class CoopHandleServiceImpl implements ICoopHandleService {

    @Override
    public Tuple<Boolean, String> dealSubmit(DynamicObject coopActivityIns) {
        return ActivityInsDealHelper.dealSubmit(coopActivityIns, "coopstatus");
    }
}
