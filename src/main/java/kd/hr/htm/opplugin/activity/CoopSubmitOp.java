/*
 * Inside the submit transaction, marks the first htm_quithandle record finished with the current
 * date and passes it to the coop handle service. On success it sends a quit activity message keyed
 * by the quit apply id and the activity number. On failure it throws with the service's message,
 * which stops the operation. onPreparePropertys loads every htm_quithandle field so the status,
 * date and referenced values are present.
 */
package kd.hr.htm.opplugin.activity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

/**
 * @description: 离职活动-合作类执行操作 执行器
 */
public final class CoopSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        // All fields are requested because the service and the message read properties the
        // operation would not otherwise load.
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quithandle");
        final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        final DynamicObject[] dataEntities = e.getDataEntities();
        DynamicObject dy = dataEntities[0];
        // Status and finish date are set before dealSubmit so the service sees the record in its
        // finished state.
        dy.set("coopstatus", ActivityStatusEnum.FINISHED.getStatus());
        dy.set("finishdate", new Date());
        Tuple<Boolean, String> result = ICoopHandleService.getInstance().dealSubmit(dy);
        // item1 is the success flag and item2 the message used when it is false.
        if (result.item1) {
            // quitapply_id and activity.number read values of referenced objects, which depend on
            // the fields added in onPreparePropertys.
            IQuitStaffService.getInstance().sendQuitActivityMsg(dy.getLong("quitapply_id"), dy.getString("activity.number"));
        } else {
            // 提交失败抛异常
            throw new KDBizException(result.item2);
        }
    }
}
