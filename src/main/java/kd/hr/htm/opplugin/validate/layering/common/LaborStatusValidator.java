/*
 * The validator runs LaborStatusValidatorHelper.validate on every entity and turns any returned
 * message into a normal error. The helper may fill ba_e_laborrelstatus on the entity during the
 * same pass.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.opplugin.validate.helper.LaborStatusValidatorHelper;

/**
 * 离职申请单用工关系状态校验
 * 1.离职后用工关系状态字段为空时，从服务配置中获取；
 * 1.1如果用工关系状态默认值字段为空，则提示
 *   “离职后用工关系状态为空，请完善“%1$s”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。”
 * 1.2如果用工关系状态默认值字段含有多条信息，则提示
 *    “该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。”
 * 1.3如果用工关系状态默认值只含一条信息，则自动携带入离职申请单的”离职后用工关系状态“中；
 */
public class LaborStatusValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("affaction");
        // These are the fields the helper reads: the action whose defaults are looked up, the
        // current status, and the bill status used for the exemption.
        fields.add("ba_e_laborrelstatus");
        fields.add("billstatus");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String msg = LaborStatusValidatorHelper.validate(dy);
            // A null or empty message means the entity passed.
            if (HRStringUtils.isNotEmpty(msg)) {
                this.addErrorMessage(dataEntity, msg);
            }
        }
    }
}
