/*
 * Flags every entity in one submit call whose bb_em_tid employee id appears more than once in that
 * call. It makes two passes over the same array. The first pass builds a map from employee id to a
 * repeat flag. The second pass adds a fatal error to each entity whose flag is true.
 */
package kd.hr.htm.opplugin.validate.layering.submit;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * @description 批量不放同一个员工
 */
public class BatchRepeatValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("bb_em_tid");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        Map<Long, Boolean> employeeRepeatMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        Arrays.stream(dataEntities).forEach(item -> {
            Long employeeId = item.getDataEntity().getLong("bb_em_tid.id");
            // The first sighting of an id stores FALSE and any later sighting overwrites it with
            // TRUE. For example, ids [5,7,5] give {5=TRUE,7=FALSE}, so both entities with 5 fail,
            // including the first one.
            Boolean isRepeat = employeeRepeatMap.containsKey(employeeId) ? Boolean.TRUE : Boolean.FALSE;
            employeeRepeatMap.put(employeeId, isRepeat);
        });

        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long employeeId = dataEntity.getDataEntity().getLong("bb_em_tid.id");
            if (Boolean.TRUE.equals(employeeRepeatMap.get(employeeId))) {
                String samePersonTip = ResManager.loadKDString("无法同时为同一个员工提交多张单据。", "BatchRepeatValidator_0", "hr-htm-opplugin");
                addFatalErrorMessage(dataEntity, samePersonTip);
            }
        }
    }
}
