/*
 * Checks the quit information loaded by the approval operations: the leave date, quit type,
 * reason and change action must be filled, the last working day may not fall after the leave date,
 * and the post-leave labor relation status is checked (and filled from a single configured default)
 * by LaborStatusValidatorHelper.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.common.utils.DynamicObjectUtil;
import kd.hr.htm.opplugin.validate.helper.LaborStatusValidatorHelper;

/**
 * 离职信息校验
 */
public class EmpQuitInfoValidator extends AbstractValidator {

    /**
     * 离职日期、离职类型、离职原因、变动操作
     */
    private static final Set<String> MUST_INPUT_FIELDS = ImmutableSet.of("contractenddate", "quittype", "chgreason", "affaction");

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();

            // 1、离职信息必录校验
            Tuple<Boolean, String> validateTuple = DynamicObjectUtil.mustInputValidate(dy, MUST_INPUT_FIELDS);
            if (!validateTuple.item1) {
                addFatalErrorMessage(dataEntity, validateTuple.item2);
            }

            // 2、最后工作日不得晚于离职日期
            Date lastWorkDate = dy.getDate("lastworkdate");
            Date contractEndDate = dy.getDate("contractenddate");
            if (lastWorkDate != null && contractEndDate != null && HRDateTimeUtils.dayAfter(lastWorkDate, contractEndDate)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("离职日期应晚于或等于最后工作日。",
                        "EmpQuitInfoValidator_0", "hr-htm-opplugin"));
            }

            // 3、离职后用工关系状态校验
            String msg = LaborStatusValidatorHelper.validate(dy);
            if (HRStringUtils.isNotEmpty(msg)) {
                addErrorMessage(dataEntity, msg);
            }
        }
    }
}
