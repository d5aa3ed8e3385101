/*
 * Submits a quit interview in two stages. Inside the transaction, the first htm_quithandle record
 * is marked completed, tagged with the quit question source, dated and passed to the interview
 * handle service. A successful submit sends a quit activity message, while a failed one throws
 * with the service's message. After the transaction, the record's attachments are copied using its
 * id and the htm_interviewmanage key. onPreparePropertys loads every htm_quithandle field so these
 * steps can read them.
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
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.common.enums.InterviewSourceEnum;
import kd.hr.htm.common.utils.AttachmentCopyUtil;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;

/**
 * @description: 离职活动-离职面谈提交执行操作 执行器
 */
public final class InterviewSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs args) {
        final List<String> fieldKeys = args.getFieldKeys();
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quithandle");
        final Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        final DynamicObject[] dataEntities = e.getDataEntities();
        DynamicObject dy = dataEntities[0];
        // Status, question source and finish date are all set before dealSubmit so the service
        // works on the completed record.
        dy.set("interviewstatus", ActivityStatusBaseEnum.COMPLETED.getValue());
        dy.set("questionsource", InterviewSourceEnum.QUIT.getSource());
        dy.set("finishdate", new Date());
        Tuple<Boolean, String> result = IInterviewHandleService.getInstance().dealSubmit(dy);
        // item1 reports success and item2 carries the failure message shown to the user.
        if (result.item1) {
            IQuitStaffService.getInstance().sendQuitActivityMsg(dy.getLong("quitapply_id"), dy.getString("activity.number"));
        } else {
            // 提交失败抛异常
            throw new KDBizException(result.item2);
        }
    }

    /**
     * Runs after the transaction, so a submit that threw in beginOperationTransaction never
     * reaches the attachment copy.
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        final DynamicObject[] dataEntities = e.getDataEntities();
        // As in the submit step, only the first entity is used, and its id identifies whose
        // attachments are copied.
        final DynamicObject dy = dataEntities[0];
        // 拷贝附件
        AttachmentCopyUtil.copyAttach(dy, dy.getLong("id"), "htm_interviewmanage", null);
    }
}
