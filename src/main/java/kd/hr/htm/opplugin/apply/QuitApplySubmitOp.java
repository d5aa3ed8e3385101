/*
 * Handles the normal submit of a quit application across the operation's phases, in order: begin
 * transaction, end transaction, after transaction. It first loads the needed fields and
 * deliberately adds no validators. When the transaction begins, it fills defaults and pre-occupies
 * staffing, turning failures into localized KDBizExceptions. When the transaction ends, it reloads
 * the bills by id with a fixed field list and commits them through the apply service. After the
 * transaction it sends messages asynchronously through the same service.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

/**
 * 离职申请提交操作
 */
public final class QuitApplySubmitOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplySubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("affaction");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("applytype");
        fieldKeys.add("contractenddate");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("ba_e_laborreltype");
        fieldKeys.add("ba_e_laborrelstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("affrecord");
        fieldKeys.add("chgreason");
        // 联系信息tab
        fieldKeys.add("b_effectivedate");
        // 工作信息tab字段
        fieldKeys.add("ba_e_startdate");
        // 行政组织信息分录
        fieldKeys.add("bb_a_startdate");
        fieldKeys.add("bb_po_tid");
        fieldKeys.add("bb_po_position");
        fieldKeys.add("bb_po_adminorg");

        // Added only when the service finds a staff admin-org key among the bill entity's
        // properties.
        String staffAdminorgKey = IQuitStaffService.getInstance().getStaffAdminorgKey(billEntityType.getProperties());
        if(!HRStringUtils.isEmpty(staffAdminorgKey)){
            fieldKeys.add(staffAdminorgKey);
        }
    }

    /**
     * Overrides without calling super, so no validators are added here, including any the base
     * class would add.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {

    }

    /**
     * beginOperationTransaction事务开始
     *
     * @param args <br>
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        IQuitApplyService applyService = IQuitApplyService.getInstance();
        //设置默认值
        applyService.setDefaultValue(dataEntities);
        try {
            // Runs after setDefaultValue, so staffing pre-occupation sees the defaulted bills.
            IQuitStaffService.getInstance().staffPreOccupy(dataEntities);
        } catch (KDBizException exception) {
            LOGGER.error(exception);
            ErrorCode errorCode = exception.getErrorCode();
            String code = errorCode.getCode();
            // The "hrmp.haos.wrongParams" code maps to the parameter-error message; every other
            // code keeps its code with the generic staffing message, and the original stays as the
            // cause.
            if (HRStringUtils.equals(code, "hrmp.haos.wrongParams")) {
                throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制调用参数错误。", "QuitApplySubmitOp_0", "hr-htm-opplugin")));
            } else {
                throw new KDBizException(exception, new ErrorCode(code,
                        ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin")));
            }
        } catch (Exception exception) {
            // Other exceptions are logged and replaced by a business exception that has only the
            // generic message.
            LOGGER.error(exception);
            throw new KDBizException(ResManager.loadKDString("编制释放异常", "QuitApplySubmitOp_1", "hr-htm-opplugin"));
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // The base handling runs before the commit below.
        super.endOperationTransaction(args);
        LOGGER.info("Start commitQuitApply");
        DynamicObject[] dataEntities = args.getDataEntities();
        // Collects the ids of all bills in the batch, in array order.
        List<Long> ids = Arrays.stream(dataEntities).map(it -> it.getLong("id"))
                .collect(Collectors.toList());

        // Reloads the bills with exactly the fields the commit step needs. The first bill's apply
        // type is passed for the whole batch.
        DynamicObject[] dys = QuitApplyHelper.getInstance().queryOfApply(
                "id,submitdate,submiter,billstatus,bb_em_tid.empnumber,bb_em_tid.name,bb_em_tid.headsculpture,contractenddate,"
                        +"isviewflow,creator,modifier,cmphis,bb_po_adminorg,activityplan,applytype,quitapplydate,"
                        +"quitapplier,billno,bb_a_tid.adminorg,org,cmpemp,affaction,bb_em_tid,cmphis.name,bb_po_adminorg.name",
                ids, dataEntities[0].getString("applytype"));
        // The commit works on the reloaded rows, not on the operation's own entities, and runs at
        // the end of the transaction.
        IQuitApplyService.getInstance().commitQuitApply(dys);
        LOGGER.info("End commitQuitApply");

        if (HRArrayUtils.isEmpty(dataEntities)) {
            LOGGER.info("dataEntities isEmpty");
            return;
        }
        LOGGER.info("End afterExecuteOperationTransaction");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        // Runs only after the transaction step, so sending messages comes after the commit done in
        // endOperationTransaction.
        IQuitApplyService.getInstance().asyncSendMsg(dataEntities);
    }
}
