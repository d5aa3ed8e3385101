/*
 * Declares the single entry point that recomputes a quit bill's activity and interview statuses
 * from its activity instances. getInstance creates a new ActivityHandleServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.activity;

import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleServiceImpl;

/**
 * 离职活动处理
 */
public interface IActivityHandleService {

    static IActivityHandleService getInstance() {
        return new ActivityHandleServiceImpl();
    }

    /**
     * 按离职单的离职活动（htm_activityins）更新并保存单据的活动状态 activitystatus 与面谈状态 interviewstatus：
     * 有待处理的活动为待处理，其余未终止的活动都已完成为已完成，全部终止为已终止；没有相应活动时不变
     */
    void handleActivityStatus(long quitApplyId);
}
