/*
 * Withdraws submitted quit applications. After the operation's transaction, it uncommits the bills
 * through the apply service. It then reloads them by id with the service's standard field list,
 * sends a quit-termination message for each one, and finally terminates proof applications linked
 * to those bills.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;

/**
 * 离职申请撤销操作
 */
public final class QuitApplyUnSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("submitdate");
        fieldKeys.add("lastworkdate");
        fieldKeys.add("submiter");
        fieldKeys.add("billstatus");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("contractenddate");
        fieldKeys.add("isviewflow");
        fieldKeys.add("applytype");
        fieldKeys.add("activitystatus");
        fieldKeys.add("interviewstatus");
    }


    /**
     * afterExecuteOperationTransaction事务结束
     *
     * @param args <br>
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] billDys = args.getDataEntities();
        // Uncommit runs before the reload, so the messages and proof termination below use rows
        // read afterwards.
        IQuitApplyService.getInstance().uncommitQuitApply(billDys);
        //发送信息
        List<Long> ids = Arrays.stream(billDys).map(it -> it.getLong("id"))
                .collect(Collectors.toList());
        // Only ids are taken from the operation's entities; the message and proof steps use these
        // reloaded rows.
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(QuitApplyServiceImpl.SELECT_FIELD, ids);
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // One message is sent per reloaded bill, on the calling thread.
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
        // 终止离职申请关联的证明申请
        IQuitActivityGenerateService.getInstance().terminateProofApplyByQuitApply(quitApplyDys);
    }

}
