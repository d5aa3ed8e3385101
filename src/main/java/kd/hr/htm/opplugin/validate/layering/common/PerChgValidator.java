/*
 * The validator sends the whole batch in one newPerchgValidate call, which returns a map of status
 * keys to text for each employee. An ERROR key adds an error that names the employee and that
 * key's text. A WARNING key adds a warning unless applytype is EMP. Both can land on the same
 * entity.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.sdk.hr.htm.common.enums.PerChgStatusEnum;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * 校验人员是否存在进行中的人事变动
 */
public class PerChgValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("applytype");
        // The employee name is loaded because both messages show it.
        fields.add("bb_em_tid.name");
        fields.add("bb_em_tid");
        fields.add("affaction");
        return fields;
    }

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }

        DynamicObject[] quitBills = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        // 是否存在进行中的人事变动
        Map<Long, Map<String, String>> perchgValidateMap = IQuitApplyValidateService.getInstance().
                newPerchgValidate(quitBills);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject quitApply = dataEntity.getDataEntity();
            // 获取人员ID
            Long employeeId = quitApply.getLong("bb_em_tid.id");
            // 获取申请类型
            String applyType = quitApply.getString("applytype");
            // This code expects the result map to hold an entry for every employee id in the
            // batch, since the value is used without a null check.
            Map<String, String> perchgValidate =perchgValidateMap.get(employeeId);
            // The text stored under the ERROR key fills placeholder {1}, naming the change in
            // progress.
            if (perchgValidate.containsKey(PerChgStatusEnum.ERROR.getStatus())) {
                // “{人员}”已有进行中的{变动单据}，不可发起离职。
                this.addErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("“{0}”已有进行中的{1}，不可发起离职。","PerChgValidator_0","hr-htm-opplugin"),
                        dataEntity.getDataEntity().getString("bb_em_tid.name"), perchgValidate.get(PerChgStatusEnum.ERROR.getStatus())));
            }

            // Self-service (EMP) applicants never get the continue prompt, but they still get the
            // error above when an ERROR key is present.
            if (perchgValidate.containsKey(PerChgStatusEnum.WARNING.getStatus()) && !QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
                // “{人员}”已有进行中的{变动单据}，是否继续？
                this.addWarningMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("“{0}”已有进行中的{1}，是否继续？","PerChgValidator_1","hr-htm-opplugin"),
                        dataEntity.getDataEntity().getString("bb_em_tid.name"), perchgValidate.get(PerChgStatusEnum.WARNING.getStatus())));
            }
        }
    }
}
