/*
 * Entry point for headcount operations and notifications on quit applications; getInstance returns
 * a new QuitStaffServiceImpl on each call. Pre-occupation, modification and query all send the
 * per-bill parameter list built by QuitStaffServiceImpl.buildStaffParams, and only modification
 * runs inside a distributed-transaction try. Both notifications go to the quit bill's creator, and
 * the activity one is skipped when the bill id finds no bill.
 */
package kd.hr.htm.business.domain.service.quit;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.htm.business.domain.service.impl.quit.QuitStaffServiceImpl;

/**
 * 离职编制服务：离职占编的预占、调整与查询，以及离职终止、离职活动的通知
 */
public interface IQuitStaffService {

    static IQuitStaffService getInstance() {
        return new QuitStaffServiceImpl();
    }

    /**
     * 单据类型含编制行政组织字段（员工档案的管理行政组织）时返回其字段名，否则返回空串
     */
    String getStaffAdminorgKey(List<IDataEntityProperty> properties);

    /**
     * 提交时预占离职占编；编制服务的异常原样抛出
     */
    void staffPreOccupy(DynamicObject[] quitApplys);

    /**
     * 离职日期变更后调整预占，在分布式事务中执行，失败抛出 TCCTryException
     */
    void modifyStaffPreOccupy(DynamicObject[] quitApplys);

    /**
     * 查询编制占用情况，按任职经历（bb_po_tid）ID索引
     */
    Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] quitApplys, String useType);

    /**
     * 离职终止（撤销、终止、审批不通过、撤回）通知
     */
    void sendQuitTermMsg(DynamicObject quitApply);

    /**
     * 离职活动完成通知
     */
    void sendQuitActivityMsg(long quitApplyId, String activityNumber);
}
