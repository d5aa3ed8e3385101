/*
 * Configures the HR approval operation. It loads quit, assignment and labor-relation fields, then
 * registers validators for quit information, employment information and the workflow, in that
 * order. The class also carries copyBeforeErmanInfoToAfter, which fills blank before-change fields
 * from bb_a_tid in the same way as ApprovalHRInitOp.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.application.service.IQueryVidService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.opplugin.validate.EmpErmanInfoValidator;
import kd.hr.htm.opplugin.validate.EmpQuitInfoValidator;
import kd.hr.htm.opplugin.validate.EmpQuitWorkflowValidator;

/**
* @Description:HR审批OP：校验离职信息、任职信息及流程
*/
public final class ApprovalHROp extends HRDataBaseOp {
	
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
    	// Compared with ApprovalHRInitOp, this list also loads billstatus and ba_e_laborrelstatus,
    	// which makes bill and labor-relation status available to the registered validators.
    	List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("lastworkdate");
		fieldKeys.add("contractenddate");
		fieldKeys.add("b_effectivedate");
		fieldKeys.add("quittype");
		fieldKeys.add("chgreason");
		fieldKeys.add("billstatus");
		fieldKeys.add("affaction");
		fieldKeys.add("bb_a_org");
		fieldKeys.add("bb_a_manageadminorg");
		fieldKeys.add("bb_a_manageadminorgbo");
		fieldKeys.add("bb_a_empgroup");
		fieldKeys.add("bb_a_tid.adminorg");
		fieldKeys.add("bb_a_tid.org");
		fieldKeys.add("bb_a_tid.persongroup");
		fieldKeys.add("ba_e_laborrelstatus");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		// The three validators are added in this order: quit information, then employment
		// information, then workflow.
		args.addValidator(new EmpQuitInfoValidator());
		args.addValidator(new EmpErmanInfoValidator());
		args.addValidator(new EmpQuitWorkflowValidator());
	}
    
    /**
     * Any before-change field that is already filled is left untouched. When bb_a_manageadminorg
     * is empty, the method looks up the admin org version valid on b_effectivedate and also copies
     * the admin org into the bo field.
     */
    public void copyBeforeErmanInfoToAfter(DynamicObject dy) {
        //拷贝员工变动前管理部门BO
        if(ObjectUtils.isEmpty(dy.get("bb_a_manageadminorg"))){
            long bbATidAdminOrgId = dy.getLong("bb_a_tid.adminorg.id");
            Date effectiveDate = dy.getDate("b_effectivedate");
            Long orgVid = IQueryVidService.getInstance().queryOrgVid(bbATidAdminOrgId,effectiveDate);
            dy.set("bb_a_manageadminorg",orgVid);
            dy.set("bb_a_manageadminorgbo",dy.get("bb_a_tid.adminorg"));
        }
        //拷贝员工变动前任职组织
        if(ObjectUtils.isEmpty(dy.get("bb_a_org"))){
            dy.set("bb_a_org",dy.get("bb_a_tid.org"));
        }
        //拷贝员工变动前员工组：（主任职）
        if(ObjectUtils.isEmpty(dy.get("bb_a_empgroup"))){
            dy.set("bb_a_empgroup",dy.get("bb_a_tid.persongroup"));
        }
    }
}
