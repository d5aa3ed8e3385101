/*
 * Adds a warning, without a fatal error, when revoking a resignation runs into headcount limits.
 * preparePropertys loads job, level, labor relation, person, org, position and the bb_po_tid
 * reference. It also loads a staffing org field when the quit staff service finds one among the
 * bill's properties. validate queries staffing use for all entities in one batch in "NEW" mode and
 * attaches the joined reasons as a warning on each entity.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 撤回时校验编制占用情况，编制不足时给出警告信息
 */
public class StaffValidator extends AbstractQuitLayeringBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(StaffValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("jobhis.id");
        fields.add("joblevel.id");
        fields.add("ba_e_laborreltype.id");
        fields.add("bb_em_tid.id");
        fields.add("bb_po_adminorg.id");
        fields.add("bb_po_position.id");
        fields.add("bb_po_tid");

        // The key is chosen from the bill entity type's properties; when it is empty, no extra
        // field is added.
        String staffAdminorgKey = IQuitStaffService.getInstance().
                getStaffAdminorgKey(this.getValidateContext().getBillEntityType().getProperties());
        if (!HRStringUtils.isEmpty(staffAdminorgKey)) {
            fields.add(staffAdminorgKey);
        }
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }

        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        // Results are keyed by the bb_po_tid relation id, not the entity id, so the lookup below
        // reads bb_po_tid.id.
        Map<Long, StaffQueryOutParam>  queryOutParamMap = IQuitStaffService.getInstance().
                queryStaffUseInfos(dynamicObjects, "NEW");

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            long empPosOrgRelId = dy.getLong("bb_po_tid.id");

            StaffQueryOutParam staffQueryOutParam = queryOutParamMap.get(empPosOrgRelId);
            LOGGER.info("staffQueryOutParam:{}", String.valueOf(staffQueryOutParam));

            // A missing result or an empty reason list adds nothing. Several reasons are joined
            // with semicolons, so reasons r1 and r2 become "r1;r2".
            if (staffQueryOutParam != null && !CollectionUtils.isEmpty(staffQueryOutParam.getReasonList())) {
                addWarningMessage(dataEntity, String.join(";", staffQueryOutParam.getReasonList()));
            }
        }
    }

}
