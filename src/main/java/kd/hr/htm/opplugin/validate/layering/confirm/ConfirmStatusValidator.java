/*
 * Rejects confirm-resignation requests unless the stored quit apply record is in a processing bill
 * status and its quit status is pending, then drops the rejected entities from the layered
 * operation. Records are looked up by entity id through getQuitMap, and each failing entity gets a
 * fatal error. The list of entities that pass is then given to
 * HPFSLayeringServiceHelper.removeIds, so the rejected ones are taken out of the operation.
 */
package kd.hr.htm.opplugin.validate.layering.confirm;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.hpfs.business.helper.HPFSLayeringServiceHelper;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description 分层 - 离职确认校验器
 * 校验状态条件- 单据状态为已提交/审批中/审批通过,离职状态为待离职可进行该操作
 */
public class ConfirmStatusValidator extends AbstractQuitLayeringBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities.length < 1) {
			return;
		}
		Map<Long, DynamicObject> map = this.getQuitMap("quitstatus,billstatus");
		// The array is copied into a mutable list so failing entries can be removed through the
		// iterator, while the original array stays intact for the comparison done in removeIds.
		List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
		for (Iterator<ExtendedDataEntity> it = dataEntityList.iterator(); it.hasNext();) {
			ExtendedDataEntity dataEntity = it.next();
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject quitApply = map.get(dy.getLong("id"));
			// An entity with no stored record passes here; only a found record that fails either
			// condition is rejected.
			if (quitApply == null
					|| (IQuitApplyValidateService.getInstance().isProcessing(quitApply.getString("billstatus"))
							&& QuitStatusEnum.PENDING.getStatus().equals(quitApply.getString("quitstatus")))) {
				continue;
			}
			String errMsg = ResManager.loadKDString("仅可对离职状态为“待离职”且单据状态为”已提交/审批中/审批通过”的单据操作“确认离职”。",
					"ConfirmStatusValidator_0", "hr-htm-opplugin");
			addFatalErrorMessage(dataEntity, errMsg);
			it.remove();
		}
		HPFSLayeringServiceHelper.removeIds(getOption(), Arrays.asList(dataEntities), dataEntityList);
	}
}
