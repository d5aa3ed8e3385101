/*
 * Saves a quit application for a chosen employee, filling bills that arrive by batch import or
 * through the open API from the employee's HR records. onAddValidators fills imported bills, gives
 * API bills numbers and defaults, then registers QuitApplySaveValidator. beginOperationTransaction
 * fills import and API bills through buildBillDataInfo and then sets defaults on every bill.
 * buildBillDataInfo queries each kind of employee data once for the whole batch and keys it by
 * employee id. It then copies that data into each bill through QuitApplyChangeValueUtil.
 */
package kd.hr.htm.opplugin.apply;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hpfs.business.infrastructure.client.hrpi.EmployeeAttachRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.util.QuitApplyChangeValueUtil;
import kd.hr.htm.opplugin.validate.QuitApplySaveValidator;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * 选人离职申请单保存
 */
public final class QuitApplySaveOp extends HRDataBaseOp {

    /**
     * Operation variable that marks a request coming through the open API; only the exact,
     * case-sensitive string "true" counts.
     */
    private static final String OPENAPI_FLAG = "webapitag_of_datasource";

    // 离职申请添加校验器
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // Import filling and API preparation run before the validator is added, so validation sees
        // the filled bills.
        if (this.isImportData()) {
            DynamicObject[] dataEntities = args.getDataEntities();
            List<DynamicObject> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
            this.doImportProcesses(dataEntityList);
        }

        this.buildAPIEntity(args);

        args.addValidator(new QuitApplySaveValidator());
    }

    private boolean isImportData() {
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        // Boolean.parseBoolean ignores case, so a batchimport value such as "TRUE" also counts; a
        // missing variable or any other text means no import.
        return null != variables.get("batchimport") && Boolean.parseBoolean(variables.get("batchimport"));
    }

    private void buildAPIEntity(AddValidatorsEventArgs args) {
        if (isFromAPI()) {
            DynamicObject[] dataEntities = args.getDataEntities();
            List<DynamicObject> dataEntityList = Arrays.stream(dataEntities).collect(Collectors.toList());
            int i = 0;
            // A number is requested for every bill, but numbers are used in order only by bills
            // whose billno is empty. For three bills where the second already has a number, the
            // first gets billNos[0] and the third billNos[1].
            List<String> billNos = CodeRuleServiceHelper.getNumbers("htm_quitapply", dataEntityList);
            for (DynamicObject dy : dataEntityList) {
                if (StringUtils.isEmpty(dy.getString("billno"))) {
                    dy.set("billno", billNos.get(i));
                    i++;
                }

                QuitApplyChangeValueUtil.setDate(dy, null);
                if (StringUtils.isEmpty(dy.getString("applytype"))) {
                    // 如果从API传入的数据，没有赋值申请类型，那么申请类型默认为离职申请
                    dy.set("applytype", QuitApplyTypeEnum.APPLY.getName());
                }
                // changeEmployee receives the employee already set in bb_em_tid and null as its
                // second argument.
                PerChgBillTplLoadUtils.changeEmployee(dy, null, dy.getDynamicObject("bb_em_tid"));
            }
        }
    }

    private boolean isFromAPI() {
        RefObject<String> isFromOpenAPI = new RefObject<>();
        // A missing variable leaves no value to compare, so the method returns false instead of
        // failing.
        this.getOption().tryGetVariableValue(OPENAPI_FLAG, isFromOpenAPI);
        return "true".equals(isFromOpenAPI.getValue());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bb_em_tid");
        fieldKeys.add("bb_em_tid.name");
        fieldKeys.add("affaction");
        fieldKeys.add("applytype");
        fieldKeys.add("istoblacklist");
        fieldKeys.add("toblacklistid");
        fieldKeys.add("ba_e_laborrelstatus");
        fieldKeys.add("billstatus");

        fieldKeys.add("bb_a_org");
        fieldKeys.add("bb_a_empgroup");
        fieldKeys.add("b_effectivedate");
        fieldKeys.add("ba_e_startdate");
        fieldKeys.add("bb_a_startdate");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Imported bills were already filled in onAddValidators and are filled again here; API
        // bills are filled only here, after their bill numbers were assigned.
        if (this.isFromAPI() || this.isImportData()) {
            List<DynamicObject> dataEntityList = Arrays.stream(e.getDataEntities()).collect(Collectors.toList());
            this.buildBillDataInfo(dataEntityList);
        }
        // 设置默认值
        IQuitApplyService.getInstance().setDefaultValue(e.getDataEntities());
    }

    private void doImportProcesses(List<DynamicObject> dataEntityList) {
        this.buildBillDataInfo(dataEntityList);
    }

    /**
     * 批量反填单据信息：黑名单、条形码、任职经历、人员基本信息、任职信息、
     * 人员身份信息、司龄信息、联系方式（电话、邮箱）、默认信息及日期
     */
    private void buildBillDataInfo(List<DynamicObject> dataEntityList) {
        if (HRCollUtil.isEmpty(dataEntityList)) {
            return;
        }
        // Bills with no employee add 0 to this list; each of the batch queries below receives the
        // whole list.
        List<Long> employeeIds = dataEntityList.stream().map(dy -> dy.getLong("bb_em_tid_id")).collect(Collectors.toList());
        // 一次性查询全量数据
        Map<Long, DynamicObject> empentrelMap = this.listBatchEmpEntrels(employeeIds);
        DynamicObject[] employeeArr = HRPIEmployeeRepository.getEmployeesById(employeeIds);
        // Collectors.toMap without a merge function throws IllegalStateException when two rows
        // share an id; the job-relation map below instead keeps the first row for a repeated
        // employee.
        Map<Long, DynamicObject> empIdDyMap = Arrays.stream(employeeArr).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        // 查询人员的任职经历信息
        DynamicObject[] empJobRelArr = EmployeeAttachRepository.queryEmpJobRelsByEmpIds("employee.id,joblevel", employeeIds);
        Map<Long, DynamicObject> empIdEmpJobMap = Arrays.stream(empJobRelArr).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
        // 补充司龄、厂龄相关信息
        List<Long> assignmentIdList = dataEntityList.stream().map(dy -> dy.getLong("bb_a_tid_id")).collect(Collectors.toList());
        // The query is made with the assignment ids from bb_a_tid_id, while the loop reads this
        // map with the employee id.
        Map<Long, DynamicObject> empIdPerSerLenDyMap = EmployeeAttachRepository.queryBatchPerSerLenByAssignIds("employee.id,id,employee,startdate,enddate,joincomdate,joinworktime,iscontinueserviceyear,iscurrentdata,workyear,comsercount,comserviceyear,socialworkage,adjustcomtime,comserviceadjyear,adjustworkage,adjustworktime", assignmentIdList);
        // 补充备用电话、邮箱
        DynamicObject[] empIdPerContacts = HRPIEmployeeRepository.getPerContacts("employee.id,phone,peremail", employeeIds);
        Map<Long, DynamicObject> empIdPerContactMap = Arrays.stream(empIdPerContacts).collect(Collectors.toMap(dy -> dy.getLong("employee.id"), Function.identity()));

        for (DynamicObject dy : dataEntityList) {
            Long employeeId = dy.getLong("bb_em_tid_id");
            // A zero id means no employee is set. Such a bill gets none of the values below,
            // including its dates and default info.
            if (employeeId == 0) {
                // 如果员工ID为空，则跳过。
                continue;
            }

            QuitApplyChangeValueUtil.handleBlackList(dy.getBoolean("istoblacklist"), dy);

            QuitApplyChangeValueUtil.setBarCode(dy);

            QuitApplyChangeValueUtil.setEmpJobRel(dy, empIdEmpJobMap.get(employeeId));

            QuitApplyChangeValueUtil.setEmployeeInfo(dy, empIdDyMap.get(employeeId));

            // Unlike the other steps, this one reads the bb_po_tid record already on the bill
            // rather than data from the batch queries.
            this.setEmpPosOrgRelInfo(dy);

            QuitApplyChangeValueUtil.setEmpEntrelInfo(dy, empentrelMap.get(employeeId));

            QuitApplyChangeValueUtil.setPerSerLen(dy, empIdPerSerLenDyMap.get(employeeId));

            QuitApplyChangeValueUtil.setPerContact(dy, empIdPerContactMap.get(employeeId));

            QuitApplyChangeValueUtil.setDefaultInfo(dy);

            QuitApplyChangeValueUtil.setDate(dy, null);

        }
    }

    private Map<Long, DynamicObject> listBatchEmpEntrels(List<Long> employeeIds) {
        // 获取人员身份信息
        List<DynamicObject> empEntrelList = HRPIEmployeeRepository.listBatchEmpEntrelAttachs(employeeIds);
        // Keyed by employee_id; a repeated employee_id in the returned list makes toMap throw
        // IllegalStateException.
        return empEntrelList.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("employee_id"), Function.identity()));
    }

    /**
     * 设置人员任职信息：公司、原职务
     */
    private void setEmpPosOrgRelInfo(DynamicObject dy) {
        // Copies the job version id and company id from the bill's bb_po_tid record into jobhis_id
        // and cmphis_id; with no bill or no bb_po_tid nothing changes.
        if (Objects.isNull(dy)) {
            return;
        }
        DynamicObject empPosOrgRelDy = dy.getDynamicObject("bb_po_tid");
        if (Objects.isNull(empPosOrgRelDy)) {
            return;
        }
        dy.set("jobhis_id", empPosOrgRelDy.getLong("jobvid_id"));
        dy.set("cmphis_id", empPosOrgRelDy.getLong("company_id"));
    }
}
