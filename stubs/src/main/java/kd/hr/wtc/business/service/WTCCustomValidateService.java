// Stand-in for the host platform: time-and-attendance app's WTCCustomValidateService, over stored wtp_customvalidaterule rows.
package kd.hr.wtc.business.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hrpi.common.entity.CustomValidateErrorResult;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleParam;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleResult;

public class WTCCustomValidateService {

    /**
     * Every stored rule row of one of the given assignments is a message against it; the result
     * fails when there is any.
     */
    public CustomValidateRuleResult validate(CustomValidateRuleParam param) {
        DynamicObject[] rules = new HRBaseServiceHelper("wtp_customvalidaterule")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("empposorgrel.id", "in", param.getEmpPosOrgRelIdList())});
        Map<String, CustomValidateErrorResult> errors = new LinkedHashMap<>();
        for (DynamicObject rule : rules) {
            long relId = rule.getLong("empposorgrel.id");
            // A rule without a level is an error.
            String level = rule.getString("errorlevel").isEmpty() ? ErrorLevel.Error.name() : rule.getString("errorlevel");
            CustomValidateErrorResult error = errors.computeIfAbsent(relId + "/" + level, k -> {
                CustomValidateErrorResult e = new CustomValidateErrorResult();
                e.setErrorLevel(ErrorLevel.valueOf(level));
                return e;
            });
            error.getErrorMsgList().add(rule.getString("message"));
        }
        CustomValidateRuleResult result = new CustomValidateRuleResult();
        result.setSuccess(errors.isEmpty());
        result.getEmpPosOrgRelErrorInfoList().addAll(errors.values());
        if (!errors.isEmpty()) {
            result.setMessage("考勤校验未通过。");
        }
        return result;
    }
}
