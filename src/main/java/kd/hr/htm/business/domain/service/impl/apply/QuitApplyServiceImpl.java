/*
 * Carries out each quit application step on bills passed in by operations. Submission saves the
 * bill, then generates activity instances from its plan and recomputes the activity statuses.
 * Termination saves the terminated statuses, ends the activities, deletes the pending change
 * record and sends a message. Revocation restores each employee's labor relation status from their
 * enterprise relation. Bills are saved through QuitApplyHelper; activities, blacklist entries,
 * change records and employees are saved through HRBaseServiceHelper. Several methods change bills
 * only in memory and leave saving to the calling operation.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.hr.htm.business.application.service.IQueryVidService;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.impl.quit.QuitStaffServiceImpl;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.util.QuitApplyChangeValueUtil;
import kd.hr.htm.business.domain.util.SendMessageUtil;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请服务
 */
public final class QuitApplyServiceImpl implements IQuitApplyService {

    /**
     * 事务后重新读取离职单时的字段：供活动终止、员工处理和终止消息使用
     */
    public static final String SELECT_FIELD = "id,billno,billstatus,applytype,quitstatus,isviewflow,creator,"
            + "bb_em_tid,bb_em_tid.name,affrecord,contractenddate,b_effectivedate,activityplan,activitystatus,interviewstatus";

    /**
     * 离职活动类型：面谈类（状态记在 interviewstatus），其余为办理类（状态记在 coopstatus）
     */
    private static final String ACTIVITY_TYPE_INTERVIEW = "2";

    /**
     * Only empty fields are filled: billstatus gets A, applytype follows the entity name (the
     * employee form gets EMP, any other form APPLY), and isconfirmed gets unconfirmed.
     * QuitApplyChangeValueUtil.setDate runs on every bill whether or not a field was empty.
     */
    @Override
    public void setDefaultValue(DynamicObject[] quitApplys) {
        for (DynamicObject quitApply : quitApplys) {
            if (HRStringUtils.isEmpty(quitApply.getString("billstatus"))) {
                quitApply.set("billstatus", "A");
            }
            if (HRStringUtils.isEmpty(quitApply.getString("applytype"))) {
                quitApply.set("applytype", "htm_quitapplyemp".equals(quitApply.getDataEntityType().getName())
                        ? QuitApplyTypeEnum.EMP.getName() : QuitApplyTypeEnum.APPLY.getName());
            }
            if (HRStringUtils.isEmpty(quitApply.getString("isconfirmed"))) {
                quitApply.set("isconfirmed", IsConfirmedEnum.UNCONFIRMED.getStatus());
            }
            QuitApplyChangeValueUtil.setDate(quitApply, null);
        }
    }

    /**
     * All bills share one timestamp and take the current user as submitter. Applier and apply date
     * are filled only when empty, so values already entered are kept.
     */
    @Override
    public void commitQuitApply(DynamicObject[] quitApplys) {
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject quitApply : quitApplys) {
            quitApply.set("submitdate", now);
            quitApply.set("submiter", userId);
            quitApply.set("quitstatus", QuitStatusEnum.PENDING.getStatus());
            if (quitApply.get("quitapplydate") == null) {
                quitApply.set("quitapplydate", now);
            }
            if (quitApply.get("quitapplier") == null) {
                quitApply.set("quitapplier", quitApply.get("bb_em_tid"));
            }
        }
        // The bills are saved first; generateActivities then reads each bill's id and plan from
        // these same objects.
        QuitApplyHelper.getInstance().update(quitApplys);
        this.generateActivities(quitApplys);
    }

    /**
     * 按离职单的活动方案生成离职活动（htm_activityins），单据已有的活动不再生成；有活动的单据随后更新活动状态
     */
    private void generateActivities(DynamicObject[] quitApplys) {
        HRBaseServiceHelper activityInsHelper = new HRBaseServiceHelper("htm_activityins");
        List<DynamicObject> newActivityInses = new ArrayList<>();
        List<Long> activityQuitApplyIds = new ArrayList<>(quitApplys.length);
        for (DynamicObject quitApply : quitApplys) {
            DynamicObject activityPlan = quitApply.getDynamicObject("activityplan");
            // A bill with no plan gets no activities and no status refresh.
            if (activityPlan == null) {
                continue;
            }
            long quitApplyId = quitApply.getLong("id");
            // Activity ids already on the bill seed the set, so submitting again after
            // uncommitQuitApply adds only the activities that are missing.
            Set<Long> existActivityIds = Arrays.stream(activityInsHelper.query("activity",
                    new QFilter[]{new QFilter("quitapply.id", "=", quitApplyId)}))
                    .map(activityIns -> activityIns.getLong("activity.id")).collect(Collectors.toSet());
            for (DynamicObject planEntry : activityPlan.getDynamicObjectCollection("entryentity")) {
                DynamicObject activity = planEntry.getDynamicObject("activity");
                // add returns false for an id already present, which also skips an activity listed
                // twice in one plan.
                if (activity == null || !existActivityIds.add(activity.getLong("id"))) {
                    continue;
                }
                DynamicObject activityIns = activityInsHelper.generateEmptyDynamicObject();
                activityIns.set("billstatus", "A");
                activityIns.set("quitapply", quitApplyId);
                activityIns.set("activity", activity);
                // Interview activities start as pending in interviewstatus and all others in
                // coopstatus, the split that ActivityHandleServiceImpl reads back.
                if (ACTIVITY_TYPE_INTERVIEW.equals(activity.getString("activitytype"))) {
                    activityIns.set("interviewstatus", ActivityStatusBaseEnum.PENDING.getValue());
                } else {
                    activityIns.set("coopstatus", ActivityStatusEnum.PENDING.getStatus());
                }
                newActivityInses.add(activityIns);
            }
            // Every bill with a plan is refreshed, even if nothing new was generated for it.
            activityQuitApplyIds.add(quitApplyId);
        }
        // One batch save covers all bills' new instances. It runs before the refresh, because
        // handleActivityStatus queries the stored instances. An empty array is passed when nothing
        // was generated.
        activityInsHelper.save(newActivityInses.toArray(new DynamicObject[0]));
        activityQuitApplyIds.forEach(id -> IActivityHandleService.getInstance().handleActivityStatus(id));
    }

    /**
     * Only the submit fields and the quit status are cleared. billstatus, applier and apply date
     * stay as set at submit.
     */
    @Override
    public void uncommitQuitApply(DynamicObject[] quitApplys) {
        for (DynamicObject quitApply : quitApplys) {
            quitApply.set("submitdate", null);
            quitApply.set("submiter", null);
            quitApply.set("quitstatus", null);
        }
        QuitApplyHelper.getInstance().update(quitApplys);
    }

    @Override
    public void asyncSendMsg(DynamicObject[] quitApplys) {
        // Bills with isviewflow off get no message, and when none are left no task is scheduled.
        List<Long> employeeIds = viewFlowEmployeeIds(Arrays.asList(quitApplys));
        if (employeeIds.isEmpty()) {
            return;
        }
        // The send runs on a pool thread, so this method returns before any message goes out, and
        // send errors do not reach the caller.
        ThreadPools.executeOnce("htm_quitapply_submitmsg",
                () -> SendMessageUtil.sendMsg(quitApplys, employeeIds, "htm_quitapply_submit"));
    }

    @Override
    public void sendQuitEffectMessage(List<DynamicObject> quitApplys) {
        // Unlike the submit message, this one is sent in the caller's thread, and sendMsg is
        // called even when the employee id list is empty.
        SendMessageUtil.sendMsg(quitApplys.toArray(new DynamicObject[0]), viewFlowEmployeeIds(quitApplys), "htm_quiteffect");
    }

    /**
     * 可查看流程（isviewflow）的单据的员工
     */
    private static List<Long> viewFlowEmployeeIds(List<DynamicObject> quitApplys) {
        return quitApplys.stream().filter(quitApply -> quitApply.getBoolean("isviewflow"))
                .map(quitApply -> quitApply.getLong("bb_em_tid.id")).collect(Collectors.toList());
    }

    @Override
    public void staffRelease(List<DynamicObject> quitApplys) {
        // An empty list makes no remote call.
        if (quitApplys.isEmpty()) {
            return;
        }
        // Parameters are built with the quit use type and passed to the haos staff service's
        // staffRelease.
        List<Map<String, Object>> params = QuitStaffServiceImpl.buildStaffParams(quitApplys.toArray(new DynamicObject[0]),
                QuitStaffServiceImpl.USE_TYPE_QUIT);
        HRMServiceHelper.invokeHRService("haos", "IStaffExternalService", "staffRelease", new Object[]{params});
    }

    /**
     * 员工档案管理行政组织（版本 bb_a_manageadminorg）取其BO（bb_a_manageadminorgbo）在生效日期当天有效的版本
     */
    @Override
    public void changeBoIdToVid(List<DynamicObject> quitApplys) {
        IQueryVidService queryVidService = IQueryVidService.getInstance();
        for (DynamicObject quitApply : quitApplys) {
            // A bill with no managing org BO is skipped and keeps its current version.
            long adminOrgBoId = quitApply.getLong("bb_a_manageadminorgbo.id");
            if (adminOrgBoId == 0L) {
                continue;
            }
            // A null effective date asks for the current version. If no version fits,
            // bb_a_manageadminorg is left unchanged.
            Long adminOrgVid = queryVidService.queryOrgVid(adminOrgBoId, quitApply.getDate("b_effectivedate"));
            if (adminOrgVid != null) {
                quitApply.set("bb_a_manageadminorg", adminOrgVid);
            }
        }
    }

    @Override
    public void addToBlackList(List<DynamicObject> quitApplys) {
        // toblacklistid 0 marks a bill that is not yet blacklisted, so a second run creates no
        // second record for the same bill.
        List<DynamicObject> toBlackListBills = quitApplys.stream()
                .filter(quitApply -> quitApply.getBoolean("istoblacklist") && quitApply.getLong("toblacklistid") == 0L)
                .collect(Collectors.toList());
        if (toBlackListBills.isEmpty()) {
            return;
        }
        HRBaseServiceHelper blackListHelper = new HRBaseServiceHelper("htm_blacklist");
        DynamicObject[] blackLists = new DynamicObject[toBlackListBills.size()];
        for (int i = 0; i < blackLists.length; i++) {
            DynamicObject quitApply = toBlackListBills.get(i);
            DynamicObject blackList = blackListHelper.generateEmptyDynamicObject();
            blackList.set("employee", quitApply.get("bb_em_tid"));
            blackList.set("person", quitApply.get("person"));
            blackList.set("quitapply", quitApply.getLong("id"));
            blackList.set("reason", quitApply.getString("toblacklistreasondes"));
            blackLists[i] = blackList;
        }
        // Ids are read back from the saved objects after save; index i ties each record to its
        // bill.
        blackListHelper.save(blackLists);
        for (int i = 0; i < blackLists.length; i++) {
            toBlackListBills.get(i).set("toblacklistid", blackLists[i].getLong("id"));
        }
    }

    /**
     * 结束员工进行中的离职变动：删除离职单待生效的变动记录
     */
    @Override
    public void handleApplyTermination(DynamicObject quitApply) {
        // Only the bill's own change record is touched, and only while it is still pending, so a
        // record that already took effect is kept.
        long chgRecordId = quitApply.getLong("affrecord.id");
        if (chgRecordId == 0L) {
            return;
        }
        new HRBaseServiceHelper("hpfs_chgrecord").deleteByFilter(new QFilter[]{
                new QFilter("id", "=", chgRecordId).and("datastatus", "=", QuitApplyValidateServiceImpl.CHGRECORD_PENDING)});
    }

    @Override
    public void rejectToSubmit(DynamicObject quitApply) {
        // Only billstatus changes; the quit status and submit fields are kept.
        quitApply.set("billstatus", "G");
        QuitApplyHelper.getInstance().update(new DynamicObject[]{quitApply});
    }

    /**
     * 流程终止：单据已终止、离职状态已终止，记录终止人和终止时间；非快速离职终止离职活动；结束员工进行中的离职变动并发送终止消息
     */
    @Override
    public void handleTermination(long quitApplyId) {
        // Reloads with SELECT_FIELD, so the later steps get every field they read.
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne(SELECT_FIELD, quitApplyId);
        if (quitApply == null) {
            return;
        }
        // The status changes are saved before the activities are ended and the change record is
        // deleted.
        quitApply.set("billstatus", "F");
        quitApply.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
        quitApply.set("terminator", RequestContext.get().getCurrUserId());
        quitApply.set("terminationtime", new Date());
        QuitApplyHelper.getInstance().update(new DynamicObject[]{quitApply});
        // Quick quit bills skip activity termination.
        if (!QuitApplyTypeEnum.QUICK.getName().equals(quitApply.getString("applytype"))) {
            IQuitActivityGenerateService.getInstance().terminateActivity(quitApply);
        }
        this.handleApplyTermination(quitApply);
        IQuitStaffService.getInstance().sendQuitTermMsg(quitApply);
    }

    /**
     * 撤回已生效的离职：员工的用工关系状态恢复为其企业关系上的用工关系状态，离职状态改为已终止，
     * 终止原因、终止说明取 dataModel 的 "terminationreason.id"、"terminationdetail"；单据由操作保存。
     * 有员工找不到可恢复的用工关系状态时都不撤回，返回 false 和原因。
     */
    @Override
    public Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] quitApplys, Map<String, Object> dataModel) {
        List<Long> employeeIds = Arrays.stream(quitApplys).map(quitApply -> quitApply.getLong("bb_em_tid.id"))
                .collect(Collectors.toList());
        // When one employee has several enterprise relations, the first one listed is kept.
        Map<Long, DynamicObject> empEntrelMap = HRPIEmployeeRepository.listBatchEmpEntrelAttachs(employeeIds).stream()
                .collect(Collectors.toMap(empEntrel -> empEntrel.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        Map<Long, DynamicObject> employeeMap = Arrays.stream(employeeHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", employeeIds)}))
                .collect(Collectors.toMap(employee -> employee.getLong("id"), Function.identity()));
        // This first loop only checks. If any employee lacks a restorable status, no bill or
        // employee is changed; e.g. with two bills where only the second employee is missing, both
        // are left alone.
        for (DynamicObject quitApply : quitApplys) {
            long employeeId = quitApply.getLong("bb_em_tid.id");
            DynamicObject empEntrel = empEntrelMap.get(employeeId);
            if (!employeeMap.containsKey(employeeId) || empEntrel == null || empEntrel.getLong("laborrelstatus.id") == 0L) {
                return Tuple.create(Boolean.FALSE, String.format(ResManager.loadKDString(
                        "未找到“%1$s”离职前的用工关系状态，无法撤回离职。", "QuitApplyServiceImpl_0", "hr-htm-business"),
                        quitApply.getString("bb_em_tid.name")));
            }
        }
        // A null dataModel leaves the bill's termination reason and detail as they are.
        Object terminationReason = dataModel == null ? null : dataModel.get("terminationreason.id");
        Object terminationDetail = dataModel == null ? null : dataModel.get("terminationdetail");
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> employees = new ArrayList<>(quitApplys.length);
        for (DynamicObject quitApply : quitApplys) {
            long employeeId = quitApply.getLong("bb_em_tid.id");
            DynamicObject employee = employeeMap.get(employeeId);
            // The first loop has confirmed both map lookups, so neither get returns null here.
            employee.set("laborrelstatus", empEntrelMap.get(employeeId).getLong("laborrelstatus.id"));
            employees.add(employee);
            quitApply.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
            quitApply.set("terminator", userId);
            quitApply.set("terminationtime", now);
            if (dataModel != null) {
                quitApply.set("terminationreason", terminationReason);
                quitApply.set("terminationdetail", terminationDetail);
            }
        }
        // Only employees are saved here; the bill changes stay in memory for the calling operation
        // to save.
        employeeHelper.save(employees.toArray(new DynamicObject[0]));
        return Tuple.create(Boolean.TRUE, null);
    }
}
