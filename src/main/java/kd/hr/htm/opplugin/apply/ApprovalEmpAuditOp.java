/*
 * Audits a quit application inside the operation transaction. It compares the first bill's
 * contract end date with the value stored under the same id, sets the current user as auditor of
 * every bill and saves the bills. Only when the dates differ does it ask IQuitStaffService to modify
 * the staff pre-occupation, and it may also send the employee a message. Only dataEntities[0] is
 * examined for the dates.
 * Any failure in that follow-up is rethrown as a KDBizException, so the operation fails.
 */
package kd.hr.htm.opplugin.apply;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.util.SendMessageUtil;

/**
 * @Description:审核OP：若有合同结束日期变更，则触发 合同变更事件
 */
public final class ApprovalEmpAuditOp extends HRDataBaseOp {

	private static final Log LOGGER = LogFactory.getLog(ApprovalEmpAuditOp.class);

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObject[] dataEntities = args.getDataEntities();

		// The stored contractenddate is read before updateQuitApply saves the bills. That way the
		// comparison sees the value as it was before this operation. Reading after the save would
		// compare the bill's date with itself.
		DynamicObject beforeExecuteData = QuitApplyHelper.getInstance().queryOne("contractenddate",
				dataEntities[0].getLong("id"));
		// 判断是否有合同结束日期变更
		boolean isEndDateChanged = false;
		LOGGER.info("before.contractenddate ={}, after.contractenddate= {}",

				dataEntities[0].getDate("contractenddate"), beforeExecuteData.getDate("contractenddate"));

		// The two dates are compared with HRDateTimeUtils.dayEquals, and any mismatch marks the
		// end date as changed.
		if (!HRDateTimeUtils.dayEquals(dataEntities[0].getDate("contractenddate"),
				beforeExecuteData.getDate("contractenddate"))) {
			// 有合同结束日期变更
			isEndDateChanged = true;
		}
		// 将审核人设置进主表单
		updateQuitApply(args);

		if (isEndDateChanged) {
			this.contractDateChangeEvent(args);
		}
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		// contractDateChangeEvent reads isviewflow and bb_em_tid directly. The other fields are
		// loaded because the whole bill array is passed to the staff service.
		List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("contractenddate");
		fieldKeys.add("auditor");
		fieldKeys.add("bb_em_tid.empnumber");
		fieldKeys.add("bb_po_adminorg");
		fieldKeys.add("bb_po_position");
		fieldKeys.add("jobhis");
		fieldKeys.add("joblevel");
		fieldKeys.add("ba_e_laborreltype");
		fieldKeys.add("isviewflow");
		fieldKeys.add("bb_em_tid");
		fieldKeys.add("billno");
		fieldKeys.add("istoblacklist");
		fieldKeys.add("toblacklistid");
		fieldKeys.add("toblacklistreasondes");

		QuitApplyHelper.getInstance().addCommonPropField(args);

		// The staff admin-org key is derived from the bill entity's properties. It is added only
		// when the service returns a non-empty key.
		String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
		if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
			fieldKeys.add(staffAdminorgKey);
		}
	}

	/**
	 * 合同结束日期有变更，触发IQuitStaffService修改预占合同信息
	 * 
	 * @param args 操作事件参数
	 */
	private void contractDateChangeEvent(BeginOperationTransactionArgs args) {

		// modifyStaffPreOccupy receives the whole array, but only the first bill decides whether a
		// message is sent and to whom.
		DynamicObject[] dataEntities = args.getDataEntities();
		DynamicObject quitApplyDy = dataEntities[0];
		try {
			// 合同结束日期有变更，触发IQuitStaffService修改预占合同信息
			IQuitStaffService.getInstance().modifyStaffPreOccupy(dataEntities);

			// 向员工发送合同到期日期变更消息
			if (quitApplyDy.getBoolean("isviewflow")) {
				// The message goes out only when isviewflow is true. It is addressed to the
				// employee id under bb_em_tid and uses the template key htm_modifyenddate.
				SendMessageUtil.sendMsg(new DynamicObject[] { quitApplyDy },
						Lists.newArrayList(quitApplyDy.getLong("bb_em_tid.id")), "htm_modifyenddate");
			}

		} catch (TCCTryException tccEx) {
			// A TCC try failure is unwrapped two levels, first to a KdtxException and then to that
			// exception's cause. The original error code is kept only when the cause's class is
			// exactly KDBizException, not a subclass.
			LOGGER.error(tccEx);
			String errCode = "QuitApplySubmitOp_1";
			KdtxException kdtxException = (KdtxException) tccEx.getCause();
			if (KDBizException.class.equals(kdtxException.getCause().getClass())) {
				KDBizException kdBizException = (KDBizException) kdtxException.getCause();
				ErrorCode errorCode = kdBizException.getErrorCode();
				String code = errorCode.getCode();
				// The code hrmp.haos.wrongParams switches the resource key to QuitApplySubmitOp_0
				// with a parameter-error message. Every other code keeps QuitApplySubmitOp_1 and
				// the release-failure message. Both paths carry the original code and the TCC
				// exception.
				if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
					errCode = "QuitApplySubmitOp_0";
					throw new KDBizException(tccEx,
							new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。", errCode, "hr-htm-opplugin")));
				} else {
					throw new KDBizException(tccEx,
							new ErrorCode(code, ResManager.loadKDString("编制释放异常", errCode, "hr-htm-opplugin")));
				}
			} else {
				// Any cause that is not a KDBizException loses its original error code and gets
				// only the generic message.
				throw new KDBizException(ResManager.loadKDString("编制释放异常", errCode, "hr-htm-opplugin"));
			}
		} catch (Exception ex) {
			// Every other exception from the try block collapses into the same generic
			// release-failure message without its code. This includes a KDBizException thrown
			// directly.
			LOGGER.error(ex);
			throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
		}
	}

	/**
	 * @description 设置审核人为当前用户，并更新数据
	 * @param args 操作事件参数
	 */
	private void updateQuitApply(BeginOperationTransactionArgs args) {
		DynamicObject[] dataEntities = args.getDataEntities();
		// Every bill gets the auditor, and the whole array is saved.
		for (DynamicObject dataEntity : dataEntities) {
			dataEntity.set("auditor", RequestContext.get().getCurrUserId());
		}
		QuitApplyHelper.getInstance().update(dataEntities);
	}
}
