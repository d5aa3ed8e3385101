package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hpfs.business.application.service.config.IDevParamConfigService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

/**
 * The validator collects each entity's employee id and asks isIncumbentEmployee about all of them
 * in one call. When the dev parameter "htm_isfinishworkflow" is exactly "true", each entity whose
 * id is missing from the result or maps to false gets a fatal error. With any other parameter
 * value, nothing is reported.
 */
public class IncumbentValidator extends AbstractQuitLayeringBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(IncumbentValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("bb_em_tid");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }

        List<Long> employeeIds = Arrays.stream(dataEntities).map(item -> {
            DynamicObject dy = item.getDataEntity();
            // 当前正在引入的人员

            long empId = dy.getLong("bb_em_tid.id");
            // When the reference path yields 0, the raw bb_em_tid_id field is used instead; the
            // same fallback is repeated below so the lookup keys match the ids sent.
            if (empId == 0L) {
                empId = dy.getLong("bb_em_tid_id");
            }
            return empId;
        }).collect(Collectors.toList());
        Map<Long, Boolean> incumbentMap = IQuitApplyValidateService.getInstance().isIncumbentEmployee(employeeIds);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 当前正在引入的人员
            DynamicObject billDy = dataEntity.getDataEntity();

            Long employeeId = billDy.getLong("bb_em_tid.id");
            if (employeeId == 0L) {
                employeeId = billDy.getLong("bb_em_tid_id");
            }
            LOGGER.info("-- IncumbentValidator.validate -- employeeId : {}", employeeId);
            // The parameter is read again for every entity, and only the exact string "true" turns
            // the check on.
            String htmIsfinishworkflow = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("htm_isfinishworkflow");
            // A missing map entry counts the same as false, so an id the service did not answer
            // for is rejected.
            if ("true".equals(htmIsfinishworkflow) && (incumbentMap.get(employeeId) == null || !incumbentMap.get(employeeId).booleanValue())) {
                LOGGER.info("-- IncumbentValidator.validate -- 只可为在职人员发起离职申请。");
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可为在职人员发起离职申请。","IncumbentValidator_0","hr-htm-opplugin"));
            }
        }
    }
}
