/*
 * Makes quit applications take effect. For each application that passes isAbleToEffect, it copies
 * the labor relation status on the application onto the employee and saves the employee. It then
 * marks the application resigned with synresult yes, in memory only; the caller saves the
 * applications. Ineligible applications are skipped without being reported. Eligible ones with no
 * employee or no status id are logged and returned as failures.
 */
package kd.hr.htm.business.domain.service.impl.resignation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.common.enums.YesNo;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

public final class EffectQuitServiceImpl implements IEffectQuitService {

    private static final Log LOGGER = LogFactory.getLog(EffectQuitServiceImpl.class);

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public List<Long> manualEffectQuitForTask(DynamicObject[] quitApplys) {
        // Only eligible applications that could not be applied are added here.
        List<Long> failIds = new ArrayList<>(quitApplys.length);
        for (DynamicObject quitApply : quitApplys) {
            if (!isAbleToEffect(quitApply)) {
                continue;
            }
            long billId = quitApply.getLong("id");
            DynamicObject employee = EMPLOYEE_HELPER.loadSingle(quitApply.getLong("bb_em_tid.id"));
            long laborRelStatusId = quitApply.getLong("ba_e_laborrelstatus.id");
            // The employee is saved before the application fields change, and the application
            // itself is not saved in this method.
            if (employee == null || laborRelStatusId == 0L) {
                LOGGER.error("manualEffectQuitForTask failed, billId:{}, employee found:{}, ba_e_laborrelstatus:{}",
                        billId, employee != null, laborRelStatusId);
                failIds.add(billId);
                continue;
            }
            employee.set("laborrelstatus", laborRelStatusId);
            EMPLOYEE_HELPER.saveOne(employee);
            quitApply.set("quitstatus", QuitStatusEnum.RESIGNED.getStatus());
            quitApply.set("synresult", YesNo.YES.getValue());
        }
        return failIds;
    }

    /**
     * 待离职、单据处理中，且生效日期（为空时取离职日期次日）不晚于今天
     */
    private static boolean isAbleToEffect(DynamicObject quitApply) {
        // The explicit effective date wins; otherwise the day after contractenddate is used, and
        // with both empty the bill is never eligible.
        Date effectDate = quitApply.getDate("b_effectivedate");
        if (effectDate == null && quitApply.getDate("contractenddate") != null) {
            effectDate = HRDateTimeUtils.addDay(quitApply.getDate("contractenddate"), 1L);
        }
        // dayAfter is true when the effect date is later than now, so an effect date of today or
        // earlier passes: a contract ending yesterday gives today and qualifies, while one ending
        // today gives tomorrow and does not.
        return QuitStatusEnum.PENDING.getStatus().equals(quitApply.getString("quitstatus"))
                && IQuitApplyValidateService.getInstance().isProcessing(quitApply.getString("billstatus"))
                && effectDate != null && !HRDateTimeUtils.dayAfter(effectDate, new Date());
    }
}
