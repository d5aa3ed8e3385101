/*
 * Validates a quit application on save. For each bill, it first copies the pre-change assignment
 * data onto the post-change fields through ApprovalHROp. It then requires the change action,
 * organization and managing admin organization. If any is missing, it raises a fatal error using
 * the message returned by DynamicObjectUtil.mustInputValidate.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.htm.common.utils.DynamicObjectUtil;
import kd.hr.htm.opplugin.apply.ApprovalHROp;

/**
 * 离职申请保存校验
 *
 */
public class EmpErmanInfoValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {

            // 0、复制离职异动前的任职信息到异动后
            new ApprovalHROp().copyBeforeErmanInfoToAfter(dataEntity.getDataEntity());

            // 1、离职异动-数据必填校验
            ermanMustInputValidate(dataEntity);
        }
    }

    private void ermanMustInputValidate(ExtendedDataEntity dataEntity) {
        Set<String> mustInputFieldsSet = ImmutableSet.of("affaction","bb_a_org","bb_a_manageadminorg"); // 离职异动

        Tuple<Boolean, String> validateTuple = DynamicObjectUtil.mustInputValidate(dataEntity.getDataEntity(), mustInputFieldsSet);
        // item1 false means at least one listed field is missing, and item2 carries the text shown
        // to the user.
        if (!validateTuple.item1) {
            addFatalErrorMessage(dataEntity, validateTuple.item2);
        }

    }

}
