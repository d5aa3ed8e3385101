/*
 * Handles quit termination after the operation transaction. It checks each bill's billstatus
 * and calls IQuitApplyService.handleTermination with the bill id only when the status is not F, A,
 * C or E.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

/**
* @Description:离职终止OP
*/
public final class ApprovalTerminationOp extends HRDataBaseOp {
	
	private static final Log LOGGER = LogFactory.getLog(ApprovalTerminationOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // The base class's fields are kept and billstatus is added, since it is the only field the
        // status check reads.
        super.onPreparePropertys(evt);
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("billstatus");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args){
        DynamicObject[] dataEntities = args.getDataEntities();
        // For example, a bill with status D goes on to handleTermination, while a bill with status
        // A is skipped. Each bill is checked.
        Set<String> statusSet
                = Stream.of("F","A","C","E")
                .collect(Collectors.toSet());
        for (DynamicObject dynamicObject : dataEntities) {
            LOGGER.info("ApprovalTerminationOp.bill={}",dynamicObject.getLong("id"));
            if(statusSet.contains(dynamicObject.getString("billstatus"))){
                continue;
            }
            // 离职终止后置处理
            IQuitApplyService.getInstance().handleTermination(dynamicObject.getLong("id"));
        }
    }

}
