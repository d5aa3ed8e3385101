/*
 * Checks bills on workflow submission. Unless the development parameter htm_isfinishworkflow is
 * exactly the string false, it rejects every bill whose isconfirmed value is 2 with a fatal error.
 */
package kd.hr.htm.opplugin.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;

/**
 * 提交工作流校验
 */
public class EmpQuitWorkflowValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 开发参数为false时不校验
        String htmIsfinishworkflow = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("htm_isfinishworkflow");
        // Any other value, including null when the parameter is not configured, keeps the check
        // switched on.
        if ("false".equals(htmIsfinishworkflow)) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String isconfirmed = dynamicObject.getString("isconfirmed");
            // Bills whose isconfirmed is any other value, including null, pass without a message.
            if (IsConfirmedEnum.CONFIRMED.getStatus().equals(isconfirmed)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("已确认离职，无法进行审批", "EmpQuitWorkflowValidator_0", "hr-htm-opplugin"));
            }
        }
    }
}
