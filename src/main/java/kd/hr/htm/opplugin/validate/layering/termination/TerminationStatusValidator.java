/*
 * Allows the termination operation only on quit bills whose stored quit status and bill status
 * meet the rule below. It collects the ids of all entities and loads quitstatus, billstatus and
 * applytype in one query through QuitApplyHelper. The results are indexed by id. Each entity is
 * then checked against its stored record rather than its in-memory values.
 */
package kd.hr.htm.opplugin.validate.layering.termination;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

public class TerminationStatusValidator extends AbstractQuitLayeringBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        this.terminationValidate(dataEntities);
    }

    private void terminationValidate(ExtendedDataEntity[] dataEntities) {
        List<Long> ids = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] quitApplys = QuitApplyHelper.getInstance().query("quitstatus,billstatus,applytype", ids);
        // Collectors.toMap throws on a duplicate key, so each id must come back at most once from
        // the query.
        Map<Long, DynamicObject> map = Arrays.stream(quitApplys).collect(Collectors.toMap(quitApply -> quitApply.getLong("id"), quitApply -> quitApply));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject quitApply = map.get(dataEntity.getDataEntity().getLong("id"));
            // An entity with no stored record is skipped without an error.
            if (quitApply == null) {
                continue;
            }
            String quitStatus = quitApply.getString("quitstatus");
            String billStatus = quitApply.getString("billstatus");
            // 离职状态须为：待离职
            boolean quitStatusValidate = HRStringUtils.equals(QuitStatusEnum.PENDING.getStatus(), quitStatus);
            // 单据状态须为处理中，或为 G
            boolean billStatusValidate =
                    IQuitApplyValidateService.getInstance().isProcessing(billStatus) || HRStringUtils.equals(billStatus, "G");
            // Both conditions must hold, and failing either one gives the same message. For
            // example, a pending quitstatus with billstatus G passes. A pending quitstatus with a
            // billstatus that is neither processing nor G fails.
            if (!billStatusValidate || !quitStatusValidate) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过/待重新提交”的单据操作“终止离职”。", "TerminationStatusValidator_0", "hr-htm-opplugin"));
            }
        }
    }
}
