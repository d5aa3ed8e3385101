/*
 * For each entity being rolled back, the validator collects the b_po_tid ids of its entry_b_emppos
 * rows and sends them in a CustomValidateRuleParam to the validate method of
 * "WTCCustomValidateService". If the result is not successful, every message of every returned
 * error item is added to that same entity at the item's own error level. The service is called
 * once per entity that has rows, not once for the whole batch. Entities without rows get no
 * messages.
 */
package kd.hr.htm.opplugin.validate;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.hr.common.validator.AbstractLayeringBaseValidator;
import kd.sdk.hr.hrpi.common.entity.CustomValidateErrorResult;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleParam;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleResult;

/**
 * 离职处理单反审核
 * 对离职的工作任职信息校验是否能允许反审核
 */
public class QuitHandleRollBackValidator extends AbstractLayeringBaseValidator {

    private static final Log LOG = LogFactory.getLog(QuitHandleRollBackValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        // The entry and its nested b_po_tid reference are added to the parent's field set so that
        // the reads in validate have data to work on.
        fields.addAll(Lists.newArrayList("id", "entry_b_emppos", "entry_b_emppos.b_po_tid"));
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryBEmppos = dataEntity.getDataEntity().getDynamicObjectCollection("entry_b_emppos");
            //没有离职的任职信息
            if (HRCollUtil.isEmpty(entryBEmppos)) {
                continue;
            }
            //任职信息ID
            List<Long> empposorgrelIdList = entryBEmppos.stream().map(e -> e.getLong("b_po_tid.id")).collect(Collectors.toList());
            if (HRCollUtil.isEmpty(empposorgrelIdList)) {
                continue;
            }
            CustomValidateRuleParam customValidateRuleParam = new CustomValidateRuleParam();
            customValidateRuleParam.setEmpPosOrgRelIdList(empposorgrelIdList);
            //调用自定义信息校验服务
            CustomValidateRuleResult ruleResult = (CustomValidateRuleResult) HRMServiceHelper.invokeBizService("wtc", "wtp",
                    "WTCCustomValidateService", "validate", new Object[]{customValidateRuleParam});
            // A failed result whose error list is empty adds no message and writes no log.
            if (!ruleResult.isSuccess()) {
                List<CustomValidateErrorResult> empPosOrgRelErrorInfoList = ruleResult.getEmpPosOrgRelErrorInfoList();
                if (HRCollUtil.isNotEmpty(empPosOrgRelErrorInfoList)) {
                    LOG.info("HomObdRepealConfirmValidator###validate-empposorgrelIdList:{},msg:{},empPosOrgRelErrorInfoList:{}", empposorgrelIdList,
                            ruleResult.getMessage(), empPosOrgRelErrorInfoList);
                    for (CustomValidateErrorResult customValidateErrorResult : empPosOrgRelErrorInfoList) {
                        for (String errorMsg : customValidateErrorResult.getErrorMsgList()) {
                            //添加到校验信息中
                            this.addMessage(dataEntity, errorMsg, customValidateErrorResult.getErrorLevel());
                        }
                    }
                }
            }
        }

    }


}
