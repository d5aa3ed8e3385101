/*
 * Base class for quit layered validators. It gives subclasses one query that loads the stored quit
 * bills behind the entities being validated, keyed by bill id.
 */
package kd.hr.htm.opplugin.validate.layering.common;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.sdk.hr.common.validator.AbstractLayeringBaseValidator;

/**
 * 离职分层校验器基类
 */
public abstract class AbstractQuitLayeringBaseValidator extends AbstractLayeringBaseValidator {

    /**
     * 校验数据对应的已保存离职单（含 fields 字段），按单据ID索引；未保存的数据不在其中
     */
    protected Map<Long, DynamicObject> getQuitMap(String fields) {
        // One id is read from each data entity, in the order they are given to the validator.
        List<Long> ids = Arrays.stream(this.getDataEntities())
                .map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toList());
        DynamicObject[] quitApplys = QuitApplyHelper.getInstance().query(fields, ids);
        // toMap throws IllegalStateException if the query returns two rows with the same id.
        return Arrays.stream(quitApplys).collect(Collectors.toMap(quitApply -> quitApply.getLong("id"), Function.identity()));
    }
}
