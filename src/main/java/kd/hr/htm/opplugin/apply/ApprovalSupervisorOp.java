/*
 * Runs the line-manager approval step. It loads the quit dates, type, reason, action, bill status
 * and labor-relation status, then registers EmpQuitInfoValidator so the quit information is
 * checked at this step.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.opplugin.validate.EmpQuitInfoValidator;

/**
* @Description:直线经理审批OP
*/
public final class ApprovalSupervisorOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // These are the fields available to EmpQuitInfoValidator, the only validator registered
        // here.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("lastworkdate");
        fieldKeys.add("contractenddate");
        fieldKeys.add("quittype");
        fieldKeys.add("billstatus");
        fieldKeys.add("chgreason");
        fieldKeys.add("affaction");
        fieldKeys.add("ba_e_laborrelstatus");
     }

    @Override
	public void onAddValidators(AddValidatorsEventArgs args) {
    	// 直线经理审批后校验离职信息
		args.addValidator(new EmpQuitInfoValidator());
	}

}
