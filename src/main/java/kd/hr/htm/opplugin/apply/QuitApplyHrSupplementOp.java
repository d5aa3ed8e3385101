/*
 * Server plugin for the HR supplement operation on quit applications. It loads a fixed set of
 * employee, position, blacklist, date and status fields, plus the staff admin-org field when the
 * bill type defines one. EmpQuitInfoValidator and EmpErmanInfoValidator are then registered.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.opplugin.validate.EmpErmanInfoValidator;
import kd.hr.htm.opplugin.validate.EmpQuitInfoValidator;

/**
 * @Description 服务端插件（kd.hr.htm.opplugin.apply.QuitApplyHrSupplementOp）<br>
 */
public final class QuitApplyHrSupplementOp extends HRDataBaseOp {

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
        // The key is derived from the properties of the operation's bill type. When it comes back
        // empty, no extra field is loaded.
        String staffAdminorgKey = IQuitStaffService.getInstance()
                .getStaffAdminorgKey(billEntityType.getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fieldKeys.add(staffAdminorgKey);
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Both validators are registered on every run, quit information first and then the second
        // employee check.
        args.addValidator(new EmpQuitInfoValidator());
        args.addValidator(new EmpErmanInfoValidator());
    }

}
