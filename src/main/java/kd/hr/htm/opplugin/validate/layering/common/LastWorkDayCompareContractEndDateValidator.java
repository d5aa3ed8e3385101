package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.common.utils.QuitDateUtils;

/**
 * The validator gives a normal error when lastworkdate is after contractenddate. Entities with
 * either date empty are skipped.
 */
public class LastWorkDayCompareContractEndDateValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("lastworkdate");
        fields.add("contractenddate");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Date contractDate = dy.getDate("contractenddate");
            Date lastWorkDate = dy.getDate("lastworkdate");
            if (lastWorkDate != null && contractDate != null) {
                // Only lastworkdate goes through QuitDateUtils.formateDate with a day-only
                // pattern; contractenddate is compared as read.
                lastWorkDate = QuitDateUtils.formateDate(lastWorkDate,"yyyy-MM-dd");
                // According to the message, equal days pass; only a last working day after the
                // leave date is reported.
                if (HRDateTimeUtils.dayAfter(lastWorkDate, contractDate)) {
                    String msg = ResManager.loadKDString("离职日期应晚于或等于最后工作日。","LastWorkDayCompareContractEndDateValidator_0","hr-htm-opplugin");
                    this.addErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
