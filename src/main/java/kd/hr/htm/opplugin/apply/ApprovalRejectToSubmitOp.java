/*
 * Rejects a quit application back to submission. After the operation transaction, each bill
 * is handed to IQuitApplyService.rejectToSubmit, with log lines written before and after the call.
 * The field list loads status, interview, employee, assignment and position data onto the bills.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

/**
* @Description:驳回至提交OP
*/
public final class ApprovalRejectToSubmitOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(ApprovalRejectToSubmitOp.class);
    
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // rejectToSubmit receives only the bill object, so every field it needs from the bill has
        // to be listed here to be loaded.
        fieldKeys.add("billstatus");
        fieldKeys.add("activitystatus");
        fieldKeys.add("interviewstatus");
        fieldKeys.add("contractenddate");
        fieldKeys.add("id");
        fieldKeys.add("billno");
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("affaction");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("applytype");
        fieldKeys.add("jobhis");
        fieldKeys.add("joblevel");
        fieldKeys.add("ba_e_laborreltype");
        fieldKeys.add("ba_e_laborrelstatus");
        fieldKeys.add("affrecord");
        fieldKeys.add("chgreason");
        fieldKeys.add("b_effectivedate");
        fieldKeys.add("ba_e_startdate");
        fieldKeys.add("bb_a_startdate");
        fieldKeys.add("bb_po_tid");
        fieldKeys.add("bb_po_position");
        fieldKeys.add("bb_po_adminorg");
    }
    
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args){
        // The base handler runs first, before the reject processing.
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] billDys = args.getDataEntities();
        for (DynamicObject dy : billDys) {
            LOGGER.info("reject quitapply begin=={}",dy.get("billno"));
            IQuitApplyService.getInstance().rejectToSubmit(dy);
            LOGGER.info("reject quitapply end");
        }
        
    }
}
