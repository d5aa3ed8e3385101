/*
 * Declares the employee's confirmation of a quit, after which bills that meet their effect
 * conditions take effect at once. getInstance returns a new QuitHandleServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.handle.QuitHandleServiceImpl;

/**
 * 离职办理
 */
public interface IQuitHandleService {

    static IQuitHandleService getInstance() {
        return new QuitHandleServiceImpl();
    }

    /**
     * 员工确认离职：单据标记为已确认，已到生效条件的随即生效，并保存
     *
     * @return 生效失败的单据ID
     */
    List<Long> confirmQuit(DynamicObject[] quitHandles);
}
