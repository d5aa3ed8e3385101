/*
 * Runs when the HR supplementary-info step of a quit application is submitted. onPreparePropertys
 * makes sure the fields this step needs are loaded. These include employee, position,
 * labor-relation and contract-end-date fields. beginOperationTransaction compares the submitted
 * contract end date of the first bill with the value already stored. Only when the day differs
 * does it call contractDateChangeEvent, which adjusts the staffing pre-occupation and may notify
 * the employee. Defaults are then set on every bill, whether or not the date changed.
 */
package kd.hr.htm.opplugin.apply;

import com.google.common.collect.Lists;

import java.util.List;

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
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.util.SendMessageUtil;

/**
 * 分岗补充信息（后置任务节点）操作插件
 */
public final class QuitApplyHrSuppySubmitOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyHrSuppySubmitOp.class);

    /**
     * Besides the fixed keys, one admin-org field is added whose key the staff service derives
     * from this bill type's properties; it is skipped when the service returns an empty key.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("affaction");
        fieldKeys.add("applytype");
        fieldKeys.add("istoblacklist");
        fieldKeys.add("toblacklistid");
        fieldKeys.add("ba_e_laborrelstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("contractenddate");

        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("ba_e_laborreltype");
        fieldKeys.add("affrecord");
        fieldKeys.add("chgreason");
        fieldKeys.add("b_effectivedate");
        fieldKeys.add("ba_e_startdate");
        fieldKeys.add("bb_a_startdate");

        fieldKeys.add("bb_po_tid");
        fieldKeys.add("bb_po_position");
        fieldKeys.add("bb_po_adminorg");

        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(this.billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Reads the stored contractenddate of the first bill by its id, so the comparison sees the
        // value saved before this submit; only dataEntities[0] is checked, even in a batch.
        DynamicObject beforeExecuteData = QuitApplyHelper.getInstance().queryOne("contractenddate",dataEntities[0].getLong("id"));
        // 标记合同结束日期是否改变
        final boolean isEndDateChanged;
        LOGGER.info("before.contractenddate ={}, after.contractenddate= {}",dataEntities[0].getDate("contractenddate"),beforeExecuteData.getDate("contractenddate"));
        // dayEquals compares by calendar day, so a change only in the time of day on the same date
        // does not count as a change.
        if (HRDateTimeUtils.dayEquals(dataEntities[0].getDate("contractenddate"),beforeExecuteData.getDate("contractenddate"))) {
            //结束日期没变
            isEndDateChanged = false;
        } else {
            //结束日期改变
            isEndDateChanged = true;
        }
        if (isEndDateChanged) {
            //合同结束日期改变时，调整编制预占并发送通知
            contractDateChangeEvent(args);
        }
        IQuitApplyService.getInstance().setDefaultValue(args.getDataEntities());
    }

    private void contractDateChangeEvent(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject quitApplyDy = dataEntities[0];
        // modifyStaffPreOccupy receives every bill, but the htm_modifyenddate message is sent only
        // for the first bill, only when its isviewflow flag is set, and is addressed to the id in
        // bb_em_tid.
        try {
            IQuitStaffService.getInstance().modifyStaffPreOccupy(dataEntities);
            if(quitApplyDy.getBoolean("isviewflow") ){
                SendMessageUtil.sendMsg(new DynamicObject[]{quitApplyDy}, Lists.newArrayList(quitApplyDy.getLong("bb_em_tid.id")), "htm_modifyenddate");
            }
        } catch (TCCTryException exception) {
            LOGGER.error(exception);
            KdtxException kdtxException = (KdtxException) exception.getCause();
            if (KDBizException.class.equals(kdtxException.getCause().getClass())) {
                KDBizException bizException = (KDBizException) kdtxException.getCause();
                ErrorCode errorCode = bizException.getErrorCode();
                String code = errorCode.getCode();
                if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                    throw new KDBizException(exception, new ErrorCode(code, ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0", "hr-htm-opplugin")));
                } else {
                    throw new KDBizException(exception, new ErrorCode(code, ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
                }
            } else {
                // Any other inner cause is reported with the generic staffing-release message and
                // no error code.
                throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }
}
