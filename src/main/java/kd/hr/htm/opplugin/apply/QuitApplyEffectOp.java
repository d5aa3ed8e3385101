/*
 * Prepares quit application bills to take effect. Before the transaction, an empty ba_e_enterprise
 * is filled from bb_e_enterprise or, failing that, from the employee's enterprise relation. Inside
 * the transaction, the effective date is set to the day after contractenddate, and synresult is
 * set to PROCESS or WAIT depending on whether that date has arrived. ApplyUtils then adds
 * termination data and dispatch end dates.
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.hr.htm.common.enums.YesNo;

/**
 * @Description 离职流程生效操作API<br>
 */
public final class QuitApplyEffectOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        List<String> fieldKeys = evt.getFieldKeys();
        //获取离职申请主实体的全部字段
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("htm_quitapplybasebill");
        Map<String, IDataEntityProperty> allFields = dataEntityType.getAllFields();
        fieldKeys.addAll(allFields.keySet());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        if (dataEntities.length == 0) {
            return;
        }
        // 离职申请单中的企业信息为空，需查询人员企业信息集获取
        List<DynamicObject> bbEnterEmpDys = new ArrayList<>();
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            // Only bills with no ba_e_enterprise are touched; an existing value is kept.
            if (dataEntity.get("ba_e_enterprise") == null) {
                if (dataEntity.get("bb_e_enterprise") != null){
                    dataEntity.set("ba_e_enterprise",dataEntity.get("bb_e_enterprise"));
                }else{
                    bbEnterEmpDys.add(dataEntity);
                }
            }
        });
        if (bbEnterEmpDys.size() > 0) {
            // The bills are grouped by employee id, so bills that share an employee all get its enterprise.
            Map<Long, List<DynamicObject>> empIdBillMap = bbEnterEmpDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("bb_em_tid.id")));
            List<Long> empIdList = bbEnterEmpDys.stream().map(dy -> dy.getLong("bb_em_tid.id")).collect(Collectors.toList());
            List<DynamicObject> empEntRelDys = HRPIEmployeeRepository.listBatchEmpEntrelAttachs("enterprise,employee.id", empIdList);
            // The enterprise relations are keyed by employee id; when an employee has several
            // relations, the first one returned is kept.
            Map<Long, DynamicObject> empEntRelMap = empEntRelDys.stream().collect(Collectors.toMap(dy -> dy.getLong("employee.id"), dy -> dy, (k1, k2) -> k1));
            empIdBillMap.forEach((empId, billDys) -> {
                DynamicObject empEntRelDy = empEntRelMap.get(empId);
                // An employee with no enterprise relation leaves the enterprise empty.
                if (empEntRelDy != null) {
                    billDys.forEach(billDy -> billDy.set("ba_e_enterprise", empEntRelDy.get("enterprise")));
                }
            });
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        DynamicObject[] dataEntities = args.getDataEntities();
        if (dataEntities.length == 0) {
            return;
        }
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            // An end date two days ago gives an effective date of yesterday, which is before now,
            // so PROCESS. An end date of today gives tomorrow, so WAIT.
            Date quitEffectDate = HRDateTimeUtils.addDay(dataEntity.getDate("contractenddate"), 1L);
            dataEntity.set("b_effectivedate", quitEffectDate);
            dataEntity.set("synresult", HRDateTimeUtils.isBeforeOrEqualNow(quitEffectDate) ? YesNo.PROCESS.getValue() : YesNo.WAIT.getValue());
        });
        //补充离职终止信息
        ApplyUtils.addTerminationInfo(dataEntities);
        //生效时调派结束日期为空处理
        ApplyUtils.processDispatchEndDateOnQuit(dataEntities);
    }
}
