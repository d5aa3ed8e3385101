/*
 * Blocks revoking a resignation when an active person already shares identifying data with the
 * entity's person. It preloads the person reference, phone, email and name, then sends all
 * entities to checkAndTipByPersonFields in one call. Each non-blank result, keyed by entity id,
 * becomes a fatal error that names the duplicated fields.
 */
package kd.hr.htm.opplugin.validate.layering.revoke;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.htm.business.application.service.IHtmToHrcsAppService;
import kd.hr.htm.opplugin.validate.layering.common.AbstractQuitLayeringBaseValidator;

/**
 * 撤回离职 - 人员唯一性校验
 */
public class PersonRepeatValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds to the base field set rather than replacing it, so the fields the base class loads
        // stay loaded.
        Set<String> fields = super.preparePropertys();
        fields.add("bb_em_tid");
        fields.add("bphone");
        fields.add("bemail");
        fields.add("bb_em_tid.name");
        return fields;
    }

    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }

        DynamicObject[] dynamicObjects = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity)
                .toArray(DynamicObject[]::new);
        // One batched call covers the whole set, with null as the second argument. An entity
        // missing from the result map gets null below and passes.
        Map<Long, String> validPersonFieldsResults = IHtmToHrcsAppService.getInstance().
                checkAndTipByPersonFields(Arrays.asList(dynamicObjects), null);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String validPersonFieldsResult = validPersonFieldsResults.get(dy.getLong("id"));
            if (StringUtils.isNotBlank(validPersonFieldsResult)){
                // 有值: {0} 为重复的人员属性
                addFatalErrorMessage(dataEntity, MessageFormat.format(ResManager.loadKDString("已存在{0}信息相同的在职人员记录，不允许撤回离职。",
                        "PersonRepeatValidator_0", "hr-htm-opplugin"),validPersonFieldsResult));
            }
        }


    }

}
