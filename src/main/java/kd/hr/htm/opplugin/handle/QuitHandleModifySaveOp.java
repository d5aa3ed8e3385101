/*
 * Saves a handler's adjustment to a quit. Before the transaction, it compares the bill's contract
 * end date with the stored one. Only when that date changed does it re-run the staffing
 * pre-occupation through IQuitStaffService and notify the employee. After the transaction, it
 * reloads the bill, saves it again through a local save operation with permission checks relaxed,
 * fails with that save's message when it fails, and, if the quit is already confirmed, applies it
 * to personnel data and writes the bill back.
 * Only the first bill of the batch drives the date check, the message and the reload, so each call
 * works on a single bill.
 */
package kd.hr.htm.opplugin.handle;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.exception.KdtxException;
import kd.bos.kdtx.common.exception.TCCTryException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;

/**
 * 离职经办人-调整离职
 *
 */
public final class QuitHandleModifySaveOp extends HRDataBaseOp {
	private static final Log LOGGER = LogFactory.getLog(QuitHandleModifySaveOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		List<String> fieldKeys = args.getFieldKeys();
        // contractenddate feeds the change check, isviewflow and bb_em_tid feed the message, and
        // the other keys are loaded for the services that receive the whole bill array.
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("ba_e_laborreltype");
        fieldKeys.add("contractenddate");
        fieldKeys.add("isviewflow");
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("billno");
        fieldKeys.add("bb_po_tid");
        fieldKeys.add("bb_po_position");
        fieldKeys.add("bb_po_adminorg");

		// 预占离职时需要，人员员工档案的管理行政组织
		String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(this.billEntityType.getProperties());
		// The key is looked up from this bill type's properties and can be empty, in which case no
		// extra field is requested.
		if (!HRStringUtils.isEmpty(staffAdminorgKey)){
            fieldKeys.add(staffAdminorgKey);
        }
	}

	/**
	 * 调整离职 批量预占离职占编
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		DynamicObject[] dataEntities = args.getDataEntities();
		// Only the first bill is compared and notified, while the pre-occupation call below still
		// receives the whole array.
		DynamicObject quitApplyDy = dataEntities[0];

		// 判断离职日期有没有变化，只有离职日期变化时才执行预占离职
        DynamicObject beforeExecuteData = QuitApplyHelper.getInstance().queryOne("contractenddate", dataEntities[0].getLong("id"));
        boolean isEndDateChanged = false;
        Date currentDate = quitApplyDy.getDate("contractenddate");
        Date beforeDate = beforeExecuteData.getDate("contractenddate");
        // The date counts as changed when exactly one side is empty (the XOR) or both are set and
        // fall on different days; time of day is ignored. Example: stored day D and edited day D
        // give false, edited day D+1 gives true, and both empty gives false.
        if(HRObjectUtils.isEmpty(currentDate) ^ HRObjectUtils.isEmpty(beforeDate) ||
                (!HRObjectUtils.isEmpty(currentDate) && !HRDateTimeUtils.dayEquals(currentDate,beforeDate))){
            isEndDateChanged = true;
        }

        if(isEndDateChanged){
			try {
				// Every failure path below ends in a KDBizException, which stops the operation
				// before the message is sent.
				IQuitStaffService.getInstance().modifyStaffPreOccupy(dataEntities);
			}catch (TCCTryException tccTryException){
				LOGGER.error(tccTryException);

				// The failure is unwrapped two levels: the TCCTryException wraps a KdtxException,
				// which wraps the exception raised inside the staffing service.
				Throwable cause = tccTryException.getCause();
				KdtxException kdtxException = (KdtxException)cause;
				Throwable innerException = kdtxException.getCause();

				// Only an exact KDBizException, not a subclass, keeps its error code. The code
				// hrmp.haos.wrongParams maps to the parameter-error text and any other code to the
				// release-failure text, both with the original exception as cause.
				if (KDBizException.class.equals(innerException.getClass())) {
					KDBizException kdBizException = (KDBizException)innerException;
					ErrorCode errorCode = kdBizException.getErrorCode();

					String code = errorCode.getCode();
					if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
						throw new KDBizException(tccTryException,
								new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。",
										"QuitApplySubmitOp_0", "hr-htm-opplugin")));
					}else {
						throw new KDBizException(tccTryException,
								new ErrorCode(code, ResManager.loadKDString("编制释放异常",
										"QuitApplySubmitOp_1", "hr-htm-opplugin")));
					}

				}else {
					throw new KDBizException(ResManager.loadKDString("编制释放异常",
							"QuitApplySubmitOp_1", "hr-htm-opplugin"));
				}

			}catch (Exception e){
				LOGGER.error(e);
				throw new KDBizException(ResManager.loadKDString("编制释放异常",
						"QuitApplySubmitOp_1", "hr-htm-opplugin"));
			}

			// 发消息
			if(quitApplyDy.getBoolean("isviewflow")){
				SendMessageUtil.sendMsg(new DynamicObject[]{quitApplyDy}, Lists.newArrayList(quitApplyDy.getLong("bb_em_tid.id")), "htm_modifyenddate");
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		DynamicObject[] dataEntities = args.getDataEntities();
		DynamicObject quitApplyDy = dataEntities[0];
		// Reloads the bill by id so the nested save and the confirmation check below work on the
		// stored record rather than on the operation's loaded entity.
		DynamicObject quitBill = QuitApplyHelper.getInstance().queryOne(null, quitApplyDy.getLong("id"));

		// 调用离职经办人保存
		OperationServiceImpl operationService = new OperationServiceImpl();
		OperateOption operateOption = OperateOption.create();
		// These options let the nested save skip the right and data-permission checks, scope
		// special data permission to the app owning htm_quitapplybasebill, and ignore warnings.
		operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
		operateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
		String appNumber = MetadataDao.getAppNumberByEntityNumber("htm_quitapplybasebill");
		operateOption.setVariableValue("SpecialDataPerm_CurrentAppId", appNumber);
		operateOption.setVariableValue("ignorewarn", String.valueOf(true));
		OperationResult saveResult = operationService.localInvokeOperation("save", new DynamicObject[]{quitBill}, operateOption);
		if (!saveResult.isSuccess()) {
			throw new KDBizException(saveResult.getMessage());
		}

		// 如果已经确认离职完成了状态，则需要同步人员信息
		if(IsConfirmedEnum.CONFIRMED.getStatus().equals(quitBill.getString("isconfirmed"))){
			IEffectQuitService.getInstance().manualEffectQuitForTask(new DynamicObject[]{quitBill});
			// 更新离职单据
			QuitApplyHelper.getInstance().update(new DynamicObject[]{quitBill});
		}
	}

}
