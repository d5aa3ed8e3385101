/*
 * Checks quit applications against employee and change-record data. isIncumbentEmployee reads each
 * employee's labor relation status class. isProcessing tests a bill status against a fixed list of
 * in-progress statuses, and EffectQuitServiceImpl uses it when deciding whether a bill may take
 * effect. newPerchgValidate collects each employee's pending change records, drops those tied to
 * the current batch or to terminated bills from QuitApplyHelper, and sorts the action names into
 * blocking quit-type actions and other actions that only warn, using isQuitAction.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.sdk.hr.htm.common.enums.PerChgStatusEnum;

/**
 * 离职申请校验服务
 */
public final class QuitApplyValidateServiceImpl implements IQuitApplyValidateService {

    /**
     * 用工关系状态分类：在职类
     */
    private static final String LABRELSTATUSCLS_INCUMBENT = "1";

    /**
     * 变动记录数据状态：待生效
     */
    static final String CHGRECORD_PENDING = "0";

    /**
     * 离职单的单据来源，变动操作适用于该来源即为离职类变动
     */
    private static final String QUIT_BILL_SOURCE = "htm_quitapplybasebill";

    /**
     * Bill statuses counted as in progress; isProcessing returns false for every other value,
     * including null.
     */
    private static final List<String> PROCESSING_STATUS = Arrays.asList("B", "C", "D");

    @Override
    public Map<Long, Boolean> isIncumbentEmployee(List<Long> employeeIds) {
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee").query("id,laborrelstatus.labrelstatuscls",
                new QFilter[]{new QFilter("id", "in", employeeIds)});
        // Every requested id is preset to false, so an id with no employee row stays in the map as
        // false instead of being absent; duplicate ids collapse to one key.
        Map<Long, Boolean> incumbentMap = new HashMap<>(employeeIds.size());
        employeeIds.forEach(employeeId -> incumbentMap.put(employeeId, Boolean.FALSE));
        for (DynamicObject employee : employees) {
            // True only when the status class equals the in-service class; a null class yields
            // false.
            incumbentMap.put(employee.getLong("id"),
                    LABRELSTATUSCLS_INCUMBENT.equals(employee.getString("laborrelstatus.labrelstatuscls")));
        }
        return incumbentMap;
    }

    @Override
    public boolean isProcessing(String billStatus) {
        return PROCESSING_STATUS.contains(billStatus);
    }

    /**
     * 进行中的人事变动为员工待生效的变动记录（不含本批单据及员工已终止离职单的变动记录）：离职类变动不可再发起离职（ERROR），
     * 其他变动提示是否继续（WARNING），值为变动操作名称，多个以顿号分隔
     */
    @Override
    public Map<Long, Map<String, String>> newPerchgValidate(DynamicObject[] quitBills) {
        // Distinct employee ids, so several bills for one employee produce a single result entry.
        List<Long> employeeIds = Arrays.stream(quitBills).map(bill -> bill.getLong("bb_em_tid.id")).distinct()
                .collect(Collectors.toList());
        // Records already linked to bills in this batch are excluded so a bill is not flagged by
        // its own record; records linked to the employees' terminated bills are added to the same
        // skip set.
        Set<Long> skippedRecordIds = Arrays.stream(quitBills).map(bill -> bill.getLong("affrecord.id")).collect(Collectors.toSet());
        Arrays.stream(QuitApplyHelper.getInstance().getTerminatedBills("affrecord", employeeIds))
                .forEach(bill -> skippedRecordIds.add(bill.getLong("affrecord.id")));
        // Only pending records of the batch's employees are considered; effective or other records
        // never raise a message.
        QFilter filter = new QFilter("employee.id", "in", employeeIds).and("datastatus", "=", CHGRECORD_PENDING);
        DynamicObject[] chgRecords = new HRBaseServiceHelper("hpfs_chgrecord").query("id,employee,chgaction", new QFilter[]{filter});

        Map<Long, Set<String>> errorNames = new HashMap<>(employeeIds.size());
        Map<Long, Set<String>> warningNames = new HashMap<>(employeeIds.size());
        for (DynamicObject chgRecord : chgRecords) {
            if (skippedRecordIds.contains(chgRecord.getLong("id"))) {
                continue;
            }
            DynamicObject chgAction = chgRecord.getDynamicObject("chgaction");
            // A record without an action contributes an empty name, and because isQuitAction is
            // false for null it lands in the warnings.
            String actionName = chgAction == null ? "" : chgAction.getString("name");
            Map<Long, Set<String>> target = isQuitAction(chgAction) ? errorNames : warningNames;
            // LinkedHashSet keeps first-seen order and drops repeats, so pending actions named A,
            // B, A for one employee give the text "A、B".
            target.computeIfAbsent(chgRecord.getLong("employee.id"), id -> new LinkedHashSet<>()).add(actionName);
        }

        Map<Long, Map<String, String>> result = new HashMap<>(employeeIds.size());
        for (Long employeeId : employeeIds) {
            // Every employee gets a map, empty when nothing pending remains; the error entry is
            // inserted before the warning entry.
            Map<String, String> statusMap = new LinkedHashMap<>(2);
            if (errorNames.containsKey(employeeId)) {
                statusMap.put(PerChgStatusEnum.ERROR.getStatus(), String.join("、", errorNames.get(employeeId)));
            }
            if (warningNames.containsKey(employeeId)) {
                statusMap.put(PerChgStatusEnum.WARNING.getStatus(), String.join("、", warningNames.get(employeeId)));
            }
            result.put(employeeId, statusMap);
        }
        return result;
    }

    /**
     * An action is quit-type when any row of its multi-select bill source names the quit bill
     * type; a null action is never quit-type.
     */
    private static boolean isQuitAction(DynamicObject chgAction) {
        return chgAction != null && chgAction.getDynamicObjectCollection("mulbillsource").stream()
                .anyMatch(row -> QUIT_BILL_SOURCE.equals(row.getString("fbasedataid")));
    }
}
