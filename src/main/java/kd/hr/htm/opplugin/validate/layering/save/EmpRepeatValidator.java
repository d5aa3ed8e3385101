/*
 * Rejects saving a lone employee-type quit application when another quit bill already exists for
 * the same bb_em_tid employee. The check runs only when exactly one entity is being validated and
 * its applytype equals the EMP enum name. Batches of two or more, and all other apply types, pass
 * untouched. The lookup goes through QuitApplyHelper.getEmpBill with the employee id and the
 * current bill's id. Any bill it returns has its billno quoted in a fatal error.
 */
package kd.hr.htm.opplugin.validate.layering.save;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * @description 入参员工是否已经有离职单据
 */
public class EmpRepeatValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds applytype and person to the fields the base class loads, so validate can read
        // applytype.
        Set<String> fields = super.preparePropertys();
        fields.add("applytype");
        fields.add("person");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
        ExtendedDataEntity extendedDataEntity = dataEntityList.get(0);
        if (dataEntityList.size() > 1 || !HRStringUtils.equals(QuitApplyTypeEnum.EMP.getName(), extendedDataEntity.getDataEntity().getString("applytype"))) {
            return;
        }
        // 有离职信息的员工
        DynamicObject dy = extendedDataEntity.getDataEntity();
        DynamicObject existDy = QuitApplyHelper.getInstance().getEmpBill(dy.getLong("bb_em_tid.id"), dy.getLong("id"));
        // A null result means no existing bill was found, and nothing is reported.
        if (existDy != null) {
            addFatalErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("您已经存在离职单据（编号：%1$s）中。", "EmpRepeatValidator_0", "hr-htm-opplugin"), existDy.getString("billno")));
        }
    }
}
