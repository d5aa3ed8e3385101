/*
 * When the operation option variable "batchimport" is true, the validator removes from a working
 * list every entity whose bb_em_tid is null and gives each of those a fatal error. It then passes
 * both the original array and the pruned list to HPFSLayeringServiceHelper.removeIds. The rejected
 * entities are therefore worked out before removeIds is called. On an ordinary save, neither step
 * runs.
 */
package kd.hr.htm.opplugin.validate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.hr.hpfs.business.helper.HPFSLayeringServiceHelper;

/**
 * 离职申请单保存时，对批量引入的数据做保存前校验
 */
public class QuitApplySaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 获取实体对象数组
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A separate list is built so that the removals in beforeSaveValidate leave the original
        // array intact, because removeIds needs both the full array and the survivors.
        List<ExtendedDataEntity> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());

        // 获取操作选项
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        // Boolean.parseBoolean returns false for null or any text other than "true", so a missing
        // variable skips both steps.
        if (Boolean.parseBoolean(variables.get("batchimport"))) {
            // 1.批量引入数据的保存前校验
            this.beforeSaveValidate(dataEntityList);
            // 2.按校验后的数据处理分层校验的数据id
            HPFSLayeringServiceHelper.removeIds(option, Arrays.asList(dataEntities), dataEntityList);
        }
    }

    /**
     * 离职申请单-保存前校验
     * 1.在保存前校验以下情况：
     *      离职人员的生效档案为空时，
     *      不允许保存（提示：该人员无生效中的主任职档案）
     * @param dataEntityList 正在处理的数据
     */
    private void beforeSaveValidate(List<ExtendedDataEntity> dataEntityList) {
        Iterator<ExtendedDataEntity> iterator = dataEntityList.iterator();
        while (iterator.hasNext()) {
            ExtendedDataEntity next = iterator.next();
            DynamicObject quitApply = next.getDataEntity();
            Object bbEmTid = quitApply.get("bb_em_tid");
            if (bbEmTid == null) {
                // 该人员无生效中的主任职档案。
                this.addFatalErrorMessage(next, ResManager.loadKDString("该人员无生效中的主任职档案。", "QuitApplySaveValidator_6", "hr-htm-opplugin"));
                // The entity is removed through the iterator so the list can shrink during the
                // loop; only entities with an employee are left for removeIds.
                iterator.remove();
            }
        }
    }

}
