package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * The validator gives a normal, non-fatal error to each entity whose contractenddate falls on a
 * day before bb_e_entrydate. If either date is empty, the entity is skipped.
 */
public class ContractEndDateCompareEnterDateValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("bb_e_entrydate");
        fields.add("contractenddate");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date entryDate = dy.getDate("bb_e_entrydate");
            Date contractDate = dy.getDate("contractenddate");
            if (contractDate != null && entryDate != null) {
                // The message allows a leave date equal to the entry date, so only an earlier
                // contractenddate is reported.
                if (HRDateTimeUtils.dayBefore(contractDate, entryDate)) {
                    String msg =  ResManager.loadKDString("离职日期应晚于或等于入职日期。","ContractEndDateCompareEnterDateValidator_0","hr-htm-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
