/*
 * At the start of the operation transaction, fills the blank "before-change" employment fields of
 * each quit bill from the employee's current assignment under bb_a_tid. All bills are then saved
 * at once. For the management admin org, it looks up the org version id valid on b_effectivedate.
 * The org and the employee group are copied as they stand. A field that already holds a value is
 * never overwritten.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.application.service.IQueryVidService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.utils.ObjectUtils;

/**
* @Description:拷贝员工变动前任职信息OP
*/
public final class ApprovalHRInitOp extends HRDataBaseOp {
	
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
    	// Both the bb_a_tid source paths and the target fields that copyBeforeErmanInfoToAfter
    	// reads and writes have to be listed here to be loaded.
    	List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add("lastworkdate");
		fieldKeys.add("contractenddate");
		fieldKeys.add("b_effectivedate");
		fieldKeys.add("quittype");
		fieldKeys.add("chgreason");
		fieldKeys.add("affaction");
		fieldKeys.add("bb_a_org");
		fieldKeys.add("bb_a_manageadminorg");
		fieldKeys.add("bb_a_manageadminorgbo");
		fieldKeys.add("bb_a_empgroup");
		fieldKeys.add("bb_a_tid.adminorg");
		fieldKeys.add("bb_a_tid.org");
		fieldKeys.add("bb_a_tid.persongroup");
	}
    
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args){
        DynamicObject[] dataEntities = args.getDataEntities();
        for(DynamicObject dataEntity : dataEntities){
            copyBeforeErmanInfoToAfter(dataEntity);
        }
        QuitApplyHelper.getInstance().update(dataEntities);
    }

	/**
	 * Each copy is guarded by ObjectUtils.isEmpty. Running the operation again therefore keeps
	 * values already set by a user or by an earlier run.
	 */
	public void copyBeforeErmanInfoToAfter(DynamicObject dy) {
        //拷贝员工变动前管理部门BO
        if(ObjectUtils.isEmpty(dy.get("bb_a_manageadminorg"))){
            long bbATidAdminOrgId = dy.getLong("bb_a_tid.adminorg.id");
            Date effectiveDate = dy.getDate("b_effectivedate");
            // The version lookup takes the admin org's id and the effective date.
            // bb_a_manageadminorg receives the returned version id, while bb_a_manageadminorgbo
            // receives the adminorg value itself.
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
