/*
 * Recomputes a quit bill's summary statuses from its activity instances. It loads the bill,
 * queries every instance linked to it, reduces the statuses to one value with summarize, and saves
 * the bill through QuitApplyHelper. activitystatus draws on both kinds of activity, while
 * interviewstatus draws only on instances that have an interview status.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

/**
 * 离职活动 htm_activityins：办理类活动的状态记在 coopstatus（ActivityStatusEnum），面谈类活动的状态记在
 * interviewstatus（ActivityStatusBaseEnum），两者取值相同：1 待处理、2 已完成、3 已终止
 */
public final class ActivityHandleServiceImpl implements IActivityHandleService {

    private static final HRBaseServiceHelper ACTIVITYINS_HELPER = new HRBaseServiceHelper("htm_activityins");

    @Override
    public void handleActivityStatus(long quitApplyId) {
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne("id,activitystatus,interviewstatus", quitApplyId);
        // A missing bill ends the call with nothing saved.
        if (quitApply == null) {
            return;
        }
        DynamicObject[] activityInses = ACTIVITYINS_HELPER.query("coopstatus,interviewstatus",
                new QFilter("quitapply.id", "=", quitApplyId).toArray());
        // 办理类活动的状态，没有时取面谈类活动的状态
        List<String> activityStatuses = Arrays.stream(activityInses)
                .map(activityIns -> HRStringUtils.isEmpty(activityIns.getString("coopstatus"))
                        ? activityIns.getString("interviewstatus") : activityIns.getString("coopstatus"))
                .filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
        List<String> interviewStatuses = Arrays.stream(activityInses).map(activityIns -> activityIns.getString("interviewstatus"))
                .filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
        // Null means there were no statuses, so the bill keeps its existing value instead of
        // having it cleared.
        String activityStatus = summarize(activityStatuses);
        if (activityStatus != null) {
            quitApply.set("activitystatus", activityStatus);
        }
        String interviewStatus = summarize(interviewStatuses);
        if (interviewStatus != null) {
            quitApply.set("interviewstatus", interviewStatus);
        }
        // The bill is saved even when neither status changed.
        QuitApplyHelper.getInstance().update(new DynamicObject[]{quitApply});
    }

    /**
     * Pending wins over everything, then finished; the result is terminated only when neither
     * pending nor finished appears. E.g. [2,3] gives 2, [1,2] gives 1 and [3,3] gives 3. A list
     * holding only values outside 1–3 also gives terminated.
     */
    private static String summarize(List<String> statuses) {
        if (statuses.isEmpty()) {
            return null;
        }
        if (statuses.contains(ActivityStatusEnum.PENDING.getStatus())) {
            return ActivityStatusEnum.PENDING.getStatus();
        }
        return statuses.contains(ActivityStatusEnum.FINISHED.getStatus())
                ? ActivityStatusEnum.FINISHED.getStatus() : ActivityStatusEnum.TERMINATED.getStatus();
    }
}
