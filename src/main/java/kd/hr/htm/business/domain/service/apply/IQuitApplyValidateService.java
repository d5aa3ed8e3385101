/*
 * Declares the validation queries used in quit handling: incumbency per employee (used by the
 * duplicate-contact check), whether a bill status counts as processing, and other personnel
 * changes in progress per employee. getInstance returns a new QuitApplyValidateServiceImpl on each
 * call.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyValidateServiceImpl;

/**
 * 离职申请校验服务
 */
public interface IQuitApplyValidateService {

    static IQuitApplyValidateService getInstance() {
        return new QuitApplyValidateServiceImpl();
    }

    /**
     * 员工是否在职：按员工当前的用工关系状态判断，每个员工ID一项
     */
    Map<Long, Boolean> isIncumbentEmployee(List<Long> employeeIds);

    /**
     * 单据状态是否处理中：已提交、审批中、审批通过
     */
    boolean isProcessing(String billStatus);

    /**
     * 员工进行中的其他人事变动：每个员工ID一项，不可发起离职时含 ERROR，需提示时含 WARNING，值为进行中的变动名称
     */
    Map<Long, Map<String, String>> newPerchgValidate(DynamicObject[] quitBills);
}
