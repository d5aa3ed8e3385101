/*
 * Only widens the set of fields loaded for the revoke operation: quit and bill status, sync
 * result, position, org, job, level, labor relation, person and contact fields. Its validate adds
 * no messages, so every entity passes this validator.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 撤回时预加载校验所需字段
 */
public class RevokeProxyValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("quitstatus");
        fields.add("billstatus");
        fields.add("depemp.id");
        fields.add("bb_po_position.id");
        fields.add("bb_po_adminorg.id");
        fields.add("jobhis.id");
        fields.add("joblevel.id");
        fields.add("ba_e_laborreltype.id");
        fields.add("bb_em_tid.id");
        fields.add("bphone");
        fields.add("person.number");
        fields.add("bemail");
        fields.add("bb_em_tid.name");
        fields.add("synresult");
        return fields;
    }

    @Override
    public void validate() {

        // Nothing follows the empty check, so the method has no effect for any batch size.
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }

    }

}
