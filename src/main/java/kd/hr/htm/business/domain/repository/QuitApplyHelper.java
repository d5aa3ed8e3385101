/*
 * Reads and writes quit bills through one shared helper on the base bill entity. Only queryOfApply
 * switches to the form that matches the apply type. The class also supplies the fields approval
 * operations load, and the in-progress test used to find an employee's open bills.
 * getExistBillsNew loads all of an employee's bills and filters them in memory, and getEmpBill
 * builds on it to find one bill other than the current one.
 */
package kd.hr.htm.business.domain.repository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.sdk.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单仓储：在离职申请基础单据 htm_quitapplybasebill 上读写离职单
 */
public final class QuitApplyHelper {

    private static final String ENTITY_QUITAPPLYBASEBILL = "htm_quitapplybasebill";

    /**
     * HR申请、快速离职单据的表单
     */
    private static final String ENTITY_QUITAPPLY = "htm_quitapply";

    /**
     * 员工申请单据的表单
     */
    private static final String ENTITY_QUITAPPLYEMP = "htm_quitapplyemp";

    /**
     * 审批类操作共同加载的字段：单据及离职状态、申请类型、员工，以及终止人和终止时间
     */
    private static final List<String> COMMON_PROP_FIELDS = Arrays.asList("billno", "billstatus", "quitstatus",
            "applytype", "bb_em_tid", "isviewflow", "terminator", "terminationtime");

    /**
     * Single shared instance, so its entity helper is created once and reused by every caller.
     */
    private static final QuitApplyHelper INSTANCE = new QuitApplyHelper();

    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_QUITAPPLYBASEBILL);

    public static QuitApplyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按ID查询离职单
     */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return serviceHelper.load(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 按ID查询一张离职单，fields 为 null 时取全部字段；不存在时返回 null
     */
    public DynamicObject queryOne(String fields, long id) {
        return serviceHelper.loadOne(fields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 以申请类型对应的表单查询离职单：员工申请为 htm_quitapplyemp，其余为 htm_quitapply
     */
    public DynamicObject[] queryOfApply(String fields, List<Long> ids, String applyType) {
        // Any applyType other than the employee type, null included, selects htm_quitapply.
        String entityName = QuitApplyTypeEnum.EMP.getName().equals(applyType) ? ENTITY_QUITAPPLYEMP : ENTITY_QUITAPPLY;
        return new HRBaseServiceHelper(entityName).load(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    public void update(DynamicObject[] quitApplys) {
        serviceHelper.update(quitApplys);
    }

    public void addCommonPropField(PreparePropertysEventArgs args) {
        // Adds these keys to the fields the operation loads, so approval plugins can read them on
        // each bill.
        args.getFieldKeys().addAll(COMMON_PROP_FIELDS);
    }

    /**
     * 员工进行中的离职单：单据未终止、未审批不通过，离职状态不是已终止或已离职
     */
    public DynamicObject[] getExistBillsNew(List<Long> employeeIds) {
        // Null and 0 ids are dropped and duplicates removed. If none remain, no query runs and an
        // empty array is returned.
        List<Long> validEmployeeIds = employeeIds.stream().filter(id -> id != null && id != 0L).distinct()
                .collect(Collectors.toList());
        if (validEmployeeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        // Every bill of these employees is loaded with all fields and then filtered in memory, so
        // the cost grows with each employee's bill history.
        DynamicObject[] bills = serviceHelper.load(null, new QFilter[]{new QFilter("bb_em_tid.id", "in", validEmployeeIds)});
        return Arrays.stream(bills).filter(QuitApplyHelper::isInProgress).toArray(DynamicObject[]::new);
    }

    /**
     * 员工离职状态为已终止的离职单
     */
    public DynamicObject[] getTerminatedBills(String fields, List<Long> employeeIds) {
        // Unlike getExistBillsNew, the ids are not cleaned here, and the status filter runs inside
        // the query.
        return serviceHelper.query(fields, new QFilter[]{new QFilter("bb_em_tid.id", "in", employeeIds)
                .and("quitstatus", "=", QuitStatusEnum.TERMINATED.getStatus())});
    }

    /**
     * 员工除 billId 外进行中的一张离职单，没有时返回 null
     */
    public DynamicObject getEmpBill(long employeeId, long billId) {
        // billId excludes the bill being edited; passing 0 returns any in-progress bill. When
        // several exist, the first one loaded is returned.
        return Arrays.stream(getExistBillsNew(Collections.singletonList(employeeId)))
                .filter(bill -> bill.getLong("id") != billId).findFirst().orElse(null);
    }

    private static boolean isInProgress(DynamicObject bill) {
        String billStatus = bill.getString("billstatus");
        String quitStatus = bill.getString("quitstatus");
        // A bill is in progress unless its bill status is E or F (F is what handleTermination
        // sets) or its quit status is terminated or resigned. Null statuses count as in progress.
        return !"E".equals(billStatus) && !"F".equals(billStatus)
                && !QuitStatusEnum.TERMINATED.getStatus().equals(quitStatus)
                && !QuitStatusEnum.RESIGNED.getStatus().equals(quitStatus);
    }
}
