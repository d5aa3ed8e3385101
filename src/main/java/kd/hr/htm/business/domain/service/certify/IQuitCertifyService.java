/*
 * Declares the handling of a submitted certificate request for a quit activity. getInstance
 * returns a new QuitCertifyServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.certify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.certify.QuitCertifyServiceImpl;

/**
 * 离职证明活动处理
 */
public interface IQuitCertifyService {

    static IQuitCertifyService getInstance() {
        return new QuitCertifyServiceImpl();
    }

    /**
     * 证明申请提交后处理离职证明记录（htm_certify）：记录处理人、处理时间，状态为已处理，其离职活动完成，并更新离职单的活动状态；
     * 没有记录时不处理
     */
    void dealSubmit(DynamicObject certify);
}
