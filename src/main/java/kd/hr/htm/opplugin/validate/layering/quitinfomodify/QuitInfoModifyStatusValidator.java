/*
 * Rejects a quit-info modification for any entity whose stored quit apply record is not both in a
 * processing bill status and in pending quit status. Unlike the confirm status check, it only adds
 * fatal errors and does not remove entities from the layered operation. Entities with no stored
 * record pass.
 */
package kd.hr.htm.opplugin.validate.layering.quitinfomodify;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description 分层 - 离职信息修改校验器
 * 校验状态条件- 单据状态为已提交/审批中/审批通过,离职状态为待离职可进行该操作
 */
public class QuitInfoModifyStatusValidator extends AbstractQuitLayeringBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities.length < 1) {
			return;
		}
		Map<Long, DynamicObject> map = this.getQuitMap("quitstatus,billstatus");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject quitApply = map.get(dy.getLong("id"));
			// Both conditions must hold, so a processing record whose quit status is anything but
			// pending still fails.
			if (quitApply != null && !(IQuitApplyValidateService.getInstance().isProcessing(quitApply.getString("billstatus"))
							&& QuitStatusEnum.PENDING.getStatus().equals(quitApply.getString("quitstatus")))) {
				String errMsg = ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过”的单据操作“修改离职信息”。",
						"QuitInfoModifyStatusValidator_0", "hr-htm-opplugin");
				addFatalErrorMessage(dataEntity, errMsg);
			}
		}
	}

}
