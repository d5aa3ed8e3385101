/*
 * Entry point for terminating quit activities and proof applications, with getInstance building a
 * new QuitActivityGenerateServiceImpl on each call. terminateActivity itself runs
 * terminateProofApplyByQuitApply, which in turn runs terminateProofApply, so a caller of
 * terminateActivity does not call the other two for the same bill.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.quit.QuitActivityGenerateServiceImpl;

/**
 * 离职活动的终止
 */
public interface IQuitActivityGenerateService {

    static IQuitActivityGenerateService getInstance() {
        return new QuitActivityGenerateServiceImpl();
    }

    /**
     * 终止离职单未完成的离职活动及其证明申请，并更新离职单的活动状态
     */
    void terminateActivity(DynamicObject quitApply);

    /**
     * 终止离职证明记录（htm_certify）的证明申请：证明申请单及记录为已终止、流程废弃，记录处理人、处理时间；已终止的跳过
     */
    void terminateProofApply(DynamicObject[] certifys);

    /**
     * 终止离职单的离职证明记录的证明申请
     */
    void terminateProofApplyByQuitApply(DynamicObject[] quitApplys);
}
