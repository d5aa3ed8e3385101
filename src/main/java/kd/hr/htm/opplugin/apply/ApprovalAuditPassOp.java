/*
 * Operation plugin run when approval of a quit application passes. It adds billstatus to the
 * loaded fields, sets it to "C" on every bill and saves the bills. It then asks the activity
 * service to update the activity status of each bill.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;

/**
 * 审批通过操作
 */
public final class ApprovalAuditPassOp extends HRDataBaseOp {
    /**
     * 处理OperationKey获取字段
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        // billstatus must be loaded, or it could not be set and saved after the operation.
        final List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billstatus");
        QuitApplyHelper.getInstance().addCommonPropField(args);
    }

    /**
     * 业务逻辑
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs evt) {

        final DynamicObject[] dataEntities = evt.getDataEntities();
        // Set in memory on every bill; the update on the next line saves it.
        Arrays.stream(dataEntities).forEach(dataEntity -> dataEntity.set("billstatus", "C"));
        QuitApplyHelper.getInstance().update(dataEntities);

        // Runs after the save, for each bill of the operation.
        Arrays.stream(dataEntities).forEach(dataEntity -> IActivityHandleService.getInstance().handleActivityStatus(dataEntity.getLong("id")));
    }

}
