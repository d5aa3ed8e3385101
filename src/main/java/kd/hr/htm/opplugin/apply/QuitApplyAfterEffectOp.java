/*
 * Re-runs the post-effect synchronisation steps for quit application bills and records the outcome
 * in the synresult field. beginOperationTransaction sorts each bill into per-step lists, based on
 * the change-status codes it already carries. It then locks the unfinished bills and runs four
 * handlers in a fixed order: status, staff, organisation version, blacklist. Each handler gets
 * only the bills that were actually locked. The shared success codes are then tried as a whole and
 * synresult is set per bill. After the transaction, a parameter key decides whether the workflow
 * instance of every non-quick bill is abandoned.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.htm.business.application.service.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.common.enums.YesNo;
import kd.sdk.hr.hpfs.business.internal.AbstractSyncPerChgHandler;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgDLockUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;
import kd.sdk.hr.hpfs.utils.PerChgStatusUtils;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * @Description 离职流程补充操作API
 */
public final class QuitApplyAfterEffectOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyAfterEffectOp.class);
    /**
     * 成功则更新变动主表synRes设置为成功
     */
    private static final Set<String> SUCCESS_PER_CHG_STATUS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            PerChgStatusEnum.SMALLEST_SUCCESS.getCode(),
            PerChgStatusEnum.SYNC_STATUS_CHG_S.getCode(),
            PerChgStatusEnum.SYNC_STAFF_MSG_S.getCode(),
            PerChgStatusEnum.SYNC_BLACKLIST_S.getCode(),
            PerChgStatusEnum.SYNC_ORG_VER_CHG_S.getCode()
    )));

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Loads every field of htm_quitapplybasebill plus errmsg_tag. The status utilities and the
        // four handlers can then read any bill field without a separate field list per step.
        List<String> fieldKeys = evt.getFieldKeys();
        //获取离职申请主实体的全部字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
        fieldKeys.add("errmsg_tag");
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        LOGGER.info("QuitApplyAfterEffectOp beginOperationTransaction start");
        DynamicObject[] dataEntities = args.getDataEntities();
        int length = dataEntities.length;
        // An empty batch returns before any lock is taken or any handler is created.
        if (length == 0) {
            return;
        }
        List<DynamicObject> staffUnSuccessBills = new ArrayList<>(length);
        List<DynamicObject> vidUnSuccessBills = new ArrayList<>(length);
        List<DynamicObject> statusUnSuccessBills = new ArrayList<>(length);
        List<DynamicObject> blackListUnSuccessBills = new ArrayList<>(length);
        List<DynamicObject> unSuccessBills = new ArrayList<>(length);
        // A bill with SMALLEST_SUCCESS and SYNC_STATUS_CHG_S but no later codes goes into the
        // unsuccessful, staff, vid and blacklist lists, but not the status list. A bill without
        // SMALLEST_SUCCESS goes only into the unsuccessful and status lists.
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            List<String> perChgStatusList = PerChgStatusUtils.getStatus(dataEntity);
            //已经成功的，直接设置主表生效结果为成功
            if (perChgStatusList.contains(PerChgStatusEnum.SUCCESS.getCode())) {
                dataEntity.set("synresult", YesNo.YES.getValue());
                // Bills that already carry SUCCESS leave here, so they are never locked or passed
                // to any handler.
                return;
            }
            //未生效成功 放入生效失败中
            unSuccessBills.add(dataEntity);
            //确保状态变更成功, 只同步失败的人员
            if (!perChgStatusList.contains(PerChgStatusEnum.SYNC_STATUS_CHG_S.getCode())) {
                statusUnSuccessBills.add(dataEntity);
            }
            //只有在最小闭环成功情况下，才更新后续的步骤
            if (perChgStatusList.contains(PerChgStatusEnum.SMALLEST_SUCCESS.getCode())) {
                if (!perChgStatusList.contains(PerChgStatusEnum.SYNC_STAFF_MSG_S.getCode())) {
                    staffUnSuccessBills.add(dataEntity);
                }
                if (!perChgStatusList.contains(PerChgStatusEnum.SYNC_ORG_VER_CHG_S.getCode())) {
                    vidUnSuccessBills.add(dataEntity);
                }
                if (!perChgStatusList.contains(PerChgStatusEnum.SYNC_BLACKLIST_S.getCode())) {
                    blackListUnSuccessBills.add(dataEntity);
                }
            }
        });
        // Every bill was already successful, so there is nothing to lock.
        if (CollectionUtils.isEmpty(unSuccessBills)) {
            LOGGER.warn("unSuccessBills is empty");
            return;
        }
        // The lock map is keyed by bill id. When no bill could be locked, every unfinished bill is
        // marked NO and no handler runs.
        Map<Long, DLock> dLockMap = ChgDLockUtils.lock(unSuccessBills);
        if (dLockMap.isEmpty()) {
            LOGGER.warn("dLockMap is empty");
            unSuccessBills.forEach(bill -> bill.set("synresult", YesNo.NO.getValue()));
            return;
        }
        Set<Long> lockIds = dLockMap.keySet();
        LOGGER.info("lockIds:{}", lockIds);
        try {
            // Each list is filtered to locked ids, so a bill locked elsewhere is skipped by every
            // step. Such a bill is also absent from lockedBills below, so its synresult is left as
            // it was.
            new BizStatusSyncPerChgHandler().sync(ChgDLockUtils.getLockedBills(statusUnSuccessBills, lockIds));
            new StaffSyncPerChgHandler().sync(ChgDLockUtils.getLockedBills(staffUnSuccessBills, lockIds));
            new VidSyncPerChgHandler().sync(ChgDLockUtils.getLockedBills(vidUnSuccessBills, lockIds));
            new BlackListSyncPerChgHandler().sync(ChgDLockUtils.getLockedBills(blackListUnSuccessBills, lockIds));
            List<DynamicObject> lockedBills = ChgDLockUtils.getLockedBills(unSuccessBills, lockIds);
            //最终更新离职流程状态成功
            PerChgStatusUtils.tryUpdatePerChgStatusSuccess(lockedBills, SUCCESS_PER_CHG_STATUS);
            // Statuses are re-read after tryUpdatePerChgStatusSuccess. A locked bill that still
            // lacks SUCCESS, because any step failed, is marked NO.
            lockedBills.forEach(dataEntity -> {
                List<String> chgStatus = PerChgStatusUtils.getStatus(dataEntity);
                //检查成功的全集是否包含最终的离职变动状态，缺少就设置为失败
                if (chgStatus.contains(PerChgStatusEnum.SUCCESS.getCode())) {
                    dataEntity.set("synresult", YesNo.YES.getValue());
                } else {
                    dataEntity.set("synresult", YesNo.NO.getValue());
                }
            });
        } finally {
            // The locks are released in finally, so they are also freed when a handler or the
            // status update throws.
            ChgDLockUtils.unlock(dLockMap);
        }
        LOGGER.info("QuitApplyAfterEffectOp beginOperationTransaction end");
    }

    /**
     * 状态同步处理器
     */
    private static class BizStatusSyncPerChgHandler extends AbstractSyncPerChgHandler {

        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_STATUS_CHG_S;
        }

        @Override
        public boolean isSetSuccessStatus() {
            // Returns false, whereas the other three handlers keep the inherited behaviour.
            // customBizSync below writes SYNC_STATUS_CHG_S itself, and only on the bills it
            // actually resigns.
            return false;
        }

        @Override
        public void customBizSync(List<DynamicObject> dataEntities, Object... objects) {
            List<DynamicObject> successBills = new ArrayList<>(dataEntities.size());
            dataEntities.forEach(dataEntity -> {
                List<String> chgStatus = PerChgStatusUtils.getStatus(dataEntity);
                // Bills without SMALLEST_SUCCESS are left unchanged here and are excluded from the
                // effect message, even though they were in the status list.
                if (chgStatus.contains(PerChgStatusEnum.SMALLEST_SUCCESS.getCode())) {
                    successBills.add(dataEntity);
                    dataEntity.set("quitstatus", QuitStatusEnum.RESIGNED.getStatus());
                    PerChgNewBillUtils.setPerChgStatusToDy(dataEntity, PerChgStatusEnum.SYNC_STATUS_CHG_S.getCode());
                }
            });
            // One call covers the whole batch of resigned bills. When no bill qualified, the list
            // passed is empty.
            IQuitApplyService.getInstance().sendQuitEffectMessage(successBills);
        }
    }


    /**
     * 人员同步处理器
     */
    private static class StaffSyncPerChgHandler extends AbstractSyncPerChgHandler {

        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_STAFF_MSG_S;
        }

        @Override
        public void customBizSync(List<DynamicObject> dataEntities, Object... objects) {
            // Staff release is done for the whole locked staff list in a single service call.
            IQuitApplyService.getInstance().staffRelease(dataEntities);
        }
    }


    /**
     * vid同步处理器
     */
    private static class VidSyncPerChgHandler extends AbstractSyncPerChgHandler {

        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_ORG_VER_CHG_S;
        }

        @Override
        public void customBizSync(List<DynamicObject> dataEntities, Object... objects) {
            // Converts the bills' business object references to version ids through the quit apply
            // service, as one batch.
            IQuitApplyService.getInstance().changeBoIdToVid(dataEntities);
        }
    }


    /**
     * 黑名单同步处理器
     */
    private static class BlackListSyncPerChgHandler extends AbstractSyncPerChgHandler {

        @Override
        public PerChgStatusEnum getPerChgStatusEnum() {
            return PerChgStatusEnum.SYNC_BLACKLIST_S;
        }

        @Override
        public void customBizSync(List<DynamicObject> dataEntities, Object... objects) {
            // Only bills that reached SMALLEST_SUCCESS without SYNC_BLACKLIST_S arrive here.
            IQuitApplyService.getInstance().addToBlackList(dataEntities);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 获取数据包
        DynamicObject[] dys = e.getDataEntities();
        // 获取标识
        String businessValue = IDevParamConfigExternalService.getInstance()
                .getValueByKey("htm_isfinishworkflow");
        // Boolean.parseBoolean treats null and anything other than a case-insensitive "true" as
        // false, so the workflow step is off unless the key is explicitly true.
        boolean isFinishWorkFlow = Boolean.parseBoolean(businessValue);

        if (!isFinishWorkFlow) {
            // 如果不需要完成流程
            return;
        }

        // 获取当前申请类型
        for (DynamicObject quitApplyDy : dys) {
            // Quick-type bills are compared by enum name against the applytype string and are
            // skipped.
            if(!QuitApplyTypeEnum.QUICK.getName().equals(quitApplyDy.getString("applytype"))){
                finishWorkFlow(quitApplyDy);
            }

        }

    }


    /**
     * Looks up the process instance by the bill id as a string. A null or zero id means there is
     * no instance, so nothing is done. An abandon failure is logged and rethrown as a system-error
     * KDException, which also stops the loop for the remaining bills.
     */
    public void finishWorkFlow(DynamicObject quitApplyDy){
        // 获取唯一标识
        String billId = quitApplyDy.get("id").toString();
        // 通过唯一标识获取流程实例
        Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(billId);
        if (Objects.isNull(instanceId) || instanceId.equals(0L)) {
            return;
        }

        // 废弃流程实例
        try {
            WorkflowServiceHelper.abandon(instanceId);
        } catch (Exception exception) {
            LOGGER.error("finishWorkFlow occur error:", exception);
            throw new KDException(exception, BosErrorCode.systemError);
        }
    }
}
