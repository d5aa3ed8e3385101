/*
 * Validates the quit-certificate operation. When the operation runs on htm_quithandle, it asks for
 * quitstatus to be loaded. It then rejects each such bill whose quitstatus is 2 with a fatal
 * error. Bills of other entities pass unchecked.
 */
package kd.hr.htm.opplugin.validate;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 开具离职证明校验
 *
 */
public class QuitApplyCertifyValidator extends AbstractValidator {

    private static final String HTM_QUITHANDLE = "htm_quithandle";
    private static final String QUITSTATUS = "quitstatus";

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        String entityNumber = this.getValidateContext().getEntityNumber();
        // Only htm_quithandle gets quitstatus added; other entities keep the default field set,
        // which is why the check below also tests the entity name.
        if(HTM_QUITHANDLE.equals(entityNumber)){
            fields.add(QUITSTATUS);
        }
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            String name = entity.getDataEntityType().getName();
            // 数据状态
            if(name.contains(HTM_QUITHANDLE) && QuitStatusEnum.TERMINATED.getStatus().equals(entity.getString(QUITSTATUS))){
                String msg = ResManager.loadKDString("仅可对离职状态不为\"离职终止\"的单据操作\"开具离职证明\"。", "QuitApplyCertifyValidator_1", "hr-htm-opplugin");
                addFatalErrorMessage(dataEntity, msg);
            }
        }
    }

}
