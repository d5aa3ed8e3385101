/*
 * Handles the employee's own quit confirmation. It loads every field of htm_quithandle for the
 * selected bills. After the operation's transaction, it passes all bills to
 * IQuitHandleService.confirmQuit. If any bill id comes back as failed, it stops with a business
 * error.
 */
package kd.hr.htm.opplugin.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;

/**
 * 描述：“员工个人确认离职”按钮
 */
public final class QuitHandleConfirmQuitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quithandle");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // confirmQuit returns the ids of bills whose confirmation failed, so an empty list means
        // every bill in the batch succeeded.
        List<Long> failIds = IQuitHandleService.getInstance().confirmQuit(args.getDataEntities());

        // 执行入离调任务失败，抛出异常
        if (!failIds.isEmpty()) {
            // One generic message is raised for the whole batch, and the failed ids are not part
            // of it, so the log named in the message is where the details must be found.
            throw new KDBizException(ResManager.loadKDString("确认离职失败。请联系IT管理员查看失败日志后再手动同步离职信息。",
                    "QuitHandleConfirmQuitOp_0", "hr-htm-opplugin"));
        }
    }
}
