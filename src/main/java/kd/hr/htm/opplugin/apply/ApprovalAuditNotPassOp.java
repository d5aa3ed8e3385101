/*
 * Operation plugin run when approval of a quit application is rejected. After the transaction,
 * each bill is marked terminated, with the current user and the current time, and the change is
 * saved. The bills are then read again with the service's standard field list. Activities are
 * terminated for every application that is not of the quick type, and a termination message is
 * sent for every application.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 审批不通过操作
 */
public final class ApprovalAuditNotPassOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(ApprovalAuditNotPassOp.class);

    /**
     * The status fields are added to the loaded properties so they can be set and saved in
     * afterExecuteOperationTransaction.
     */
    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("quitstatus");
        QuitApplyHelper.getInstance().addCommonPropField(args);
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs evt) {
        LOGGER.info("kd.hr.htm.opplugin.apply.ApprovalAuditNotPassOp.afterExecuteOperationTransaction");

        final DynamicObject[] dataEntities = evt.getDataEntities();

        // Only in-memory values are set here; they are stored by the update call that follows.
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            dataEntity.set("billstatus", "E");
            dataEntity.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
            dataEntity.set("terminator", RequestContext.get().getCurrUserId());
            dataEntity.set("terminationtime", new Date());
        });

        // Saved before the query below, so the re-read bills already carry the terminated status.
        QuitApplyHelper.getInstance().update(dataEntities);
        // 查询离职申请数据
        final List<Long> ids = Arrays.stream(dataEntities).map(it -> it.getLong("id")).collect(Collectors.toList());
        LOGGER.info("ApprovalAuditNotPassOp.afterExecuteOperationTransaction start,ids:{}", ids);
        // Read again with QuitApplyServiceImpl.SELECT_FIELD, so the activity and message services
        // get more fields than the operation loaded.
        final DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(QuitApplyServiceImpl.SELECT_FIELD, ids);
        // 非快速离职时终止活动
        Arrays.stream(quitApplyDys).forEach(quitapplyDy -> {
            // Applications whose applytype equals the QUICK enum name are skipped; every other
            // type has its activities terminated.
            if (!QuitApplyTypeEnum.QUICK.getName().equals(quitapplyDy.getString("applytype"))) {
                IQuitActivityGenerateService.getInstance().terminateActivity(quitapplyDy);
            }
        });
        // 发送消息
        for (final DynamicObject quitApplyDy : quitApplyDys) {
            // Sent for every rejected application, including quick ones.
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
    }
}
