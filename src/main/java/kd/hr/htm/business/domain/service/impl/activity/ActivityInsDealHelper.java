/*
 * Shared submit step for cooperation and interview activity instances. It checks the parent quit
 * bill and the stored copy of the instance, then saves the caller's instance, already set to
 * finished. Last, it refreshes the bill's activity summary through IActivityHandleService.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职活动（合作类、面谈类）提交的共同处理
 */
public final class ActivityInsDealHelper {

    private static final HRBaseServiceHelper ACTIVITYINS_HELPER = new HRBaseServiceHelper("htm_activityins");

    /**
     * 离职单已终止、活动已终止或已完成时不可提交，返回 false 和原因；否则保存已置为完成的活动，更新离职单的活动状态，返回 true
     *
     * @param activityIns 已设置完成状态的离职活动
     * @param statusField 活动状态字段：coopstatus 或 interviewstatus
     */
    public static Tuple<Boolean, String> dealSubmit(DynamicObject activityIns, String statusField) {
        long quitApplyId = activityIns.getLong("quitapply.id");
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne("quitstatus", quitApplyId);
        // A bill that cannot be found gets the same message as a terminated one.
        if (quitApply == null || QuitStatusEnum.TERMINATED.getStatus().equals(quitApply.getString("quitstatus"))) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("离职申请已终止，无法提交离职活动。",
                    "ActivityInsDealHelper_0", "hr-htm-business"));
        }
        // The stored copy is checked instead of the argument, because the caller has already set
        // the argument to finished, and checking it would always report it finished.
        DynamicObject stored = ACTIVITYINS_HELPER.loadSingle(activityIns.getPkValue());
        // An instance not yet stored gives a null status, and submission goes ahead.
        String storedStatus = stored == null ? null : stored.getString(statusField);
        if (ActivityStatusEnum.TERMINATED.getStatus().equals(storedStatus)) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("离职活动已终止，无法提交。",
                    "ActivityInsDealHelper_1", "hr-htm-business"));
        }
        if (ActivityStatusEnum.FINISHED.getStatus().equals(storedStatus)) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("离职活动已完成，无需重复提交。",
                    "ActivityInsDealHelper_2", "hr-htm-business"));
        }
        // Saving must come before the summary refresh, because handleActivityStatus re-reads the
        // instances from storage.
        ACTIVITYINS_HELPER.saveOne(activityIns);
        IActivityHandleService.getInstance().handleActivityStatus(quitApplyId);
        return Tuple.create(Boolean.TRUE, null);
    }
}
