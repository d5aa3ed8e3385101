/*
 * Tests the save and submit validators of the quit apply bill through invoke, checking the
 * messages they return and, where it matters, their level and whether the operation succeeded.
 * newBill gives an unsaved bill for the example employee with past dates. newEmpBill copies that
 * bill's person, action and record onto the self-service entity. Master data such as change
 * actions, change records and a dev parameter is saved just before the step it should affect.
 * Several checks use contains, because other validators may add their own messages to the same
 * result.
 */
package kd.hr.htm.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;

class QuitApplyValidatorsTest extends QuitTestBase {

    private DynamicObject newBill() {
        // Last working day 3 days ago and quit date 2 days ago, so the date order is valid.
        return data.newQuitBill(QuitApplyExample.daysFromToday(-3), QuitApplyExample.daysFromToday(-2));
    }

    /** A self-service bill of the example's employee on htm_quitapplyemp. */
    private DynamicObject newEmpBill() {
        DynamicObject bill = new HRBaseServiceHelper("htm_quitapplyemp").generateEmptyDynamicObject();
        DynamicObject template = newBill();
        // Only the person, action and record are carried over; all other fields keep the new
        // object's defaults.
        for (String field : Arrays.asList("bb_em_tid", "affaction", "affrecord")) {
            bill.set(field, template.get(field));
        }
        bill.set("applytype", "EMP");
        return bill;
    }

    @Test
    void duplicationRefusesASecondBillOfTheSameEmployeeWordedByApplyType() {
        DynamicObject first = savedBill(-3, -2);
        // The bill number is set only after savedBill, so the second save stores QA001, which the
        // messages below quote.
        first.set("billno", "QA001");
        assertTrue(invoke("save", first).isSuccess());

        // With the default apply type the refusal names the existing bill.
        assertTrue(messages(invoke("save", newBill())).contains("所选人员“张三”已经存在于离职单据“QA001”中。"));
        DynamicObject emp = newBill();
        // With apply type EMP the same duplicate gets a message that points the employee to a
        // contact person instead of naming the bill.
        emp.set("applytype", "EMP");
        assertTrue(messages(invoke("save", emp)).contains("您的离职申请提交失败，请联系“李经办”。"));
    }

    @Test
    void empRepeatRefusesASelfServiceBillOfAnEmployeeWithABill() {
        DynamicObject first = savedBill(-3, -2);
        first.set("billno", "QA001");
        // The result is not checked; the self-service save below must find QA001 either way.
        invoke("save", first);

        OperationResult result = invoke("save", newEmpBill());

        assertFalse(result.isSuccess());
        assertTrue(messages(result).contains("您已经存在离职单据（编号：QA001）中。"), String.valueOf(messages(result)));
    }

    @Test
    void incumbentCheckRefusesALeftEmployeeOnlyUnderFinishWorkflow() {
        // The employee is stored with left status before any bill is saved.
        data.employee.set("laborrelstatus", data.leftStatus);
        new HRBaseServiceHelper("hrpi_employee").saveOne(data.employee);
        DynamicObject bill = newBill();
        // Without the dev parameter a left employee can still be saved.
        assertTrue(invoke("save", bill).isSuccess());

        // Once htm_isfinishworkflow is "true", saving the same stored bill again is refused.
        MasterData.save("hpfs_devparam", "businesskey", "htm_isfinishworkflow", "businessvalue", "true");
        assertEquals(Collections.singletonList("只可为在职人员发起离职申请。"), messages(invoke("save", reload(bill))));
    }

    @Test
    void laborStatusIsFilledFromTheSingleDefaultOfTheActionElseRefused() {
        // An action that defines exactly one labor status fills the bill's status with it.
        assertEquals(data.leftStatus.getPkValue(), savedBill(-3, -2).getLong("ba_e_laborrelstatus.id"));

        DynamicObject none = newBill();
        // An action with no rule rows has no default, so the save is refused with a message naming
        // the action and where it is configured.
        none.set("affaction", MasterData.save("hpfs_chgaction", "name", "辞退"));
        assertTrue(messages(invoke("save", none)).contains("离职后用工关系状态为空，请完善“辞退”配置，请联系业务管理员处理，"
                + "配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。"));
        DynamicObject several = newBill();
        DynamicObject action = MasterData.save("hpfs_chgaction", "name", "解聘");
        // Two rule rows with different statuses make the default ambiguous; the message joins both
        // status names with a comma.
        action.getDynamicObjectCollection("chgruleentry").addNew().set("laborrelstatus", data.leftStatus);
        action.getDynamicObjectCollection("chgruleentry").addNew().set("laborrelstatus", data.activeStatus);
        new HRBaseServiceHelper("hpfs_chgaction").saveOne(action);
        several.set("affaction", action);
        assertTrue(messages(invoke("save", several)).contains("该员工匹配到多条离职后的“用工关系状态”为“离职,在职”的数据，请明确值输入。"));
    }

    @Test
    void quitDateMayNotFallBeforeTheLastWorkingDayOrTheEntryDate() {
        // A bill whose last working day and quit date are the same day is stored first.
        savedBill(-2, -2);

        // Quit date -2 before last working day -1 is refused.
        assertTrue(messages(invoke("save", data.newQuitBill(QuitApplyExample.daysFromToday(-1),
                QuitApplyExample.daysFromToday(-2)))).contains("离职日期应晚于或等于最后工作日。"));
        DynamicObject bill = newBill();
        // Entry date -1 falls after quit date -2, so the save is refused.
        bill.set("bb_e_entrydate", QuitApplyExample.daysFromToday(-1));
        assertTrue(messages(invoke("save", bill)).contains("离职日期应晚于或等于入职日期。"));
    }

    @Test
    void perChgRefusesAQuitInProgressAndWarnsOfOtherChangesUnlessEmp() {
        DynamicObject transfer = MasterData.save("hpfs_chgaction", "name", "调动");
        // A change record with datastatus "0" and another action stands for a change in progress.
        MasterData.save("hpfs_chgrecord", "employee", data.employee, "chgaction", transfer, "datastatus", "0");
        DynamicObject bill = newBill();
        OperationResult result = invoke("save", bill);
        // That change only warns: the save succeeds and its single message has Warning level.
        assertTrue(result.isSuccess());
        assertEquals(Collections.singletonList("“张三”已有进行中的调动，是否继续？"), messages(result));
        assertEquals(ErrorLevel.Warning, result.getAllErrorOrValidateInfo().get(0).getLevel());

        DynamicObject emp = reload(bill);
        emp.set("applytype", "EMP");
        // For apply type EMP no such warning appears.
        assertEquals(Collections.emptyList(), messages(invoke("save", emp)));
        // An in-progress record with the bill's own quit action turns the check into an error, and
        // the save fails.
        MasterData.save("hpfs_chgrecord", "employee", data.employee, "chgaction", data.action, "datastatus", "0");
        result = invoke("save", reload(bill));
        assertFalse(result.isSuccess());
        assertEquals(Collections.singletonList("“张三”已有进行中的离职，不可发起离职。"), messages(result));
    }

    @Test
    void batchRepeatRefusesTheSameEmployeeTwiceInOneSubmit() {
        // Two new bills for the same employee in one submit each get the same error, giving two
        // identical messages.
        OperationResult result = invoke("submit", newBill(), newBill());

        assertFalse(result.isSuccess());
        assertEquals(Collections.nCopies(2, "无法同时为同一个员工提交多张单据。"), messages(result));
    }
}
