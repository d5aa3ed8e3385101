/*
 * Runs after the quit-approval operation transaction: it sets billstatus to "D" on every selected
 * bill and then saves them all with one helper update. billstatus is loaded beforehand, together
 * with the helper's common fields.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;

/**
 * @Description:离职审批OP：将单据状态置为D并更新
 */
public final class ApprovalAuditingOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("billstatus");
		
		QuitApplyHelper.getInstance().addCommonPropField(args);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs evt) {
		DynamicObject[] dataEntities = evt.getDataEntities();
		for (DynamicObject dataEntity : dataEntities) {
			dataEntity.set("billstatus", "D");
		}
		// The save happens once, after every bill's status has been set, rather than once per
		// bill.
		QuitApplyHelper.getInstance().update(dataEntities);
	}
}
