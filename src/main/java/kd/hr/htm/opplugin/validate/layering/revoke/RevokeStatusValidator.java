/*
 * Allows a revoke only when the stored quit apply record shows resigned quit status and a YES sync
 * result. It follows the same steps as the confirm status check: look up records by id, add a
 * fatal error to each failing entity and remove it from a working copy. The original array and the
 * filtered list then go to removeIds, so the rejected entities are taken out of the operation.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.hpfs.business.helper.HPFSLayeringServiceHelper;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description 分层 - 撤回校验器
 * 校验状态条件-离职状态为已离职，同步结果为同步成功
 */
public class RevokeStatusValidator extends AbstractQuitLayeringBaseValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		if (dataEntities.length < 1) {
			return;
		}
		Map<Long, DynamicObject> map = this.getQuitMap("quitstatus,synresult");
		List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
		for (Iterator<ExtendedDataEntity> it = dataEntityList.iterator(); it.hasNext();) {
			ExtendedDataEntity dataEntity = it.next();
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject quitApply = map.get(dy.getLong("id"));
			// Entities with no stored record are kept. A resigned record whose sync result is
			// anything but YES is rejected.
			if (quitApply == null || (YesNo.YES.getValue().equals(quitApply.getString("synresult"))
					&& QuitStatusEnum.RESIGNED.getStatus().equals(quitApply.getString("quitstatus")))) {
				continue;
			}
			String errMsg = ResManager.loadKDString("只能对离职状态为“已离职”且同步结果为“同步成功”的单据操作“撤回”。",
					"RevokeStatusValidator_0", "hr-htm-opplugin");
			addFatalErrorMessage(dataEntity, errMsg);
			it.remove();
		}
		HPFSLayeringServiceHelper.removeIds(getOption(), Arrays.asList(dataEntities), dataEntityList);
	}

}
