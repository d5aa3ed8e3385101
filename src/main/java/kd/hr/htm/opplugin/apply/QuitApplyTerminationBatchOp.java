/*
 * Terminates a batch of quit applications. When the transaction begins, it copies the termination
 * reason and detail from the "returnData" JSON option onto every bill. It also stamps the
 * terminator, time and statuses, and notifies share-task extension plugins. It then messages the
 * employees of bills flagged isviewflow and saves the bills. After the transaction it reloads the
 * bills and terminates activity applications for bills that are not quick. Employee status
 * handling goes to a shared thread pool for bills that are not in a workflow, and then
 * quit-termination messages are sent.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.sdk.hr.htm.business.args.ShareTaskOnDealShareTaskEventArgs;
import kd.sdk.hr.htm.business.extpoint.IShareTaskExtPlugin;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @description 批量终止离职申请
 */
public final class QuitApplyTerminationBatchOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyTerminationBatchOp.class);

    /**
     * Static, so one pool serves every call of this operation; it is sized from the processor
     * count and twice that, for example 4 and 8 on a 4-core host.
     */
    private static final ExecutorService EXECUTOR = ThreadPools.newCachedExecutorService(QuitApplyTerminationBatchOp.class.getSimpleName(),
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() * 2);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        super.onPreparePropertys(evt);
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("terminationreason");
        fieldKeys.add("terminationdetail");
        fieldKeys.add("contractenddate");
        fieldKeys.add("affaction.id");
        fieldKeys.add("depemp.id");
        fieldKeys.add("person");
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("isviewflow");
        fieldKeys.add("terminator");
        fieldKeys.add("terminationtime");
        fieldKeys.add("quitstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("applytype");
        fieldKeys.add("affrecord");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] billDys = args.getDataEntities();
        OperateOption option = this.getOption();

        // Null when the option was not given, since null is passed as the default.
        String returnData = option.getVariableValue("returnData", null);
        LOGGER.info("returnData:{}", returnData);

        @SuppressWarnings("unchecked")
        Map<String, Object> returnDataMap = ObjectUtils.getObjectFromJSONStr(returnData, Map.class);

        // With no returnData, or JSON that parses to null, the bills keep their loaded reason and
        // detail.
        if (returnDataMap != null) {
            // One reason id and one detail apply to every bill in the batch.
            Object terminationreasonId = returnDataMap.get("terminationreason.id");
            Object terminationdetail = returnDataMap.get("terminationdetail");
            for (DynamicObject billDy : billDys) {
                billDy.set("terminationreason", terminationreasonId);
                billDy.set("terminationdetail", terminationdetail);
            }
        }

        // Filled by handleApplyTermination with the employee id of each bill whose isviewflow is
        // true.
        List<Long> employeeIds = new ArrayList<>(10);

        for (DynamicObject billDy : billDys) {
            this.handleApplyTermination(billDy, employeeIds);
        }

        // Messages go out before the update below, still inside the transaction.
        SendMessageUtil.sendMsg(billDys, employeeIds, "htm_quitapply_term");

        // Saves the reason, terminator, time and statuses set on the bills above.
        QuitApplyHelper.getInstance().update(billDys);
    }

    /**
     * @param args
     * @description 事务结束后终止相应的活动申请、审批状态变更、员工状态变更
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        final DynamicObject[] dataEntities = args.getDataEntities();
        //离职申请ID集合
        List<Long> ids = Stream.of(dataEntities).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        LOGGER.info("QuitApplyTerminationBatchOp.afterExecuteOperationTransaction start,ids:{}", ids);
        // Reloads with the service's standard field list, so the after-transaction steps use
        // stored values instead of the operation's entities.
        final DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(QuitApplyServiceImpl.SELECT_FIELD, ids);
        final IQuitApplyService quitApplyService = IQuitApplyService.getInstance();
        Arrays.stream(quitApplyDys).forEach(quitapplyDy -> {
            //快速离职不终止活动申请
            if (!QuitApplyTypeEnum.QUICK.getName().equals(quitapplyDy.getString("applytype"))) {
                IQuitActivityGenerateService.getInstance().terminateActivity(quitapplyDy);
            }
            // Read as a string here so the asynchronous task only needs the id for its workflow
            // check.
            final String id = quitapplyDy.getString("id");
            // The task runs on the shared pool, after this method may already have returned;
            // exceptions thrown there do not reach the operation's caller.
            EXECUTOR.execute(() -> {
                //审批流中的单据，不终止员工状态
                if (!WorkflowServiceHelper.inProcess(id)) {
                    quitApplyService.handleApplyTermination(quitapplyDy);
                }
            });
        });
        // Sent on the calling thread for every reloaded bill, without waiting for the pool tasks
        // to finish.
        for (DynamicObject quitApplyDy : quitApplyDys) {
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
    }

    /**
     * @param quitApplyDy   离职申请数据包
     * @param personIdList
     * @description 设置终止状态，需查看流程的单据记录员工ID
     */
    private void handleApplyTermination(DynamicObject quitApplyDy, List<Long> personIdList) {
        // Stamps the termination state first, then records the employee id only when isviewflow is
        // true; for example, bills with isviewflow true, false, true add two ids.
        LOGGER.info("QuitApplyServiceImpl.handleApplyTermination start,billid:{}", quitApplyDy.get("id"));
        //设置相关状态
        this.setQuitApplyDy(quitApplyDy);
        if (quitApplyDy.getBoolean("isviewflow")) {
            personIdList.add(quitApplyDy.getLong("bb_em_tid.id"));
        }
    }

    /**
     * 设置离职申请状态、终止人、终止时间、离职状态，通知工作交接扩展插件
     *
     * @param quitapplyDy :  数据包 <br>
     */
    private void setQuitApplyDy(final DynamicObject quitapplyDy) {
        //把终止人、终止时间、离职状态设置到数据包上
        quitapplyDy.set("terminator", RequestContext.get().getCurrUserId());
        // The termination time is the server's current time when this bill is processed, so bills
        // in one batch can differ slightly.
        quitapplyDy.set("terminationtime", new Date());
        // A bill in status "E" keeps it; every other status becomes "F".
        if(!"E".equals(quitapplyDy.getString("billstatus"))) {
            quitapplyDy.set("billstatus", "F");
        }
        quitapplyDy.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
        //通知工作交接扩展插件处理关联的交接任务
        ShareTaskOnDealShareTaskEventArgs shareTaskOnDealShareTaskEventArgs = new ShareTaskOnDealShareTaskEventArgs("breakup", "", Collections.singletonList(quitapplyDy.getLong("id")));
        // A new proxy is created for each bill; callReplace runs the registered share-task plugins
        // with a "breakup" event that carries this single bill id.
        HRPluginProxy<IShareTaskExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, IShareTaskExtPlugin.class, IShareTaskExtPlugin.class.getName(), null);
        hrPluginProxy.callReplace(plugin -> {
            plugin.onDealShareTask(shareTaskOnDealShareTaskEventArgs);
            return null;
        });
    }
}
