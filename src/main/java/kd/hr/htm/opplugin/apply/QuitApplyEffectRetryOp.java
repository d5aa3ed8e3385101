/*
 * Retry operation for quit application effect that loads every field of htm_quitapplybasebill for
 * the bills. It adds no validators beyond those of AbstractOperationServicePlugIn.
 */
package kd.hr.htm.opplugin.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description 离职流程生效重试操作API
 */
public final class QuitApplyEffectRetryOp extends AbstractOperationServicePlugIn {

    /**
     * Overrides the parent hook even without the annotation, so the full field set is loaded for
     * the retry.
     */
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        //获取离职申请主实体的全部字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Only delegates to the parent, so no validator of its own is registered.
        super.onAddValidators(args);
    }
}
