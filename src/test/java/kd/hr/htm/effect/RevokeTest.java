/*
 * Tests that revoke is refused by its licence check and which other validator messages appear
 * beside that refusal. The first test stores a bill already resigned and synced, so only the
 * licence message comes back and nothing is changed. The second sets up a bill in none of those
 * states together with a duplicate phone, a full staffing quota and a custom attendance rule, and
 * expects every message in a fixed order ending with the licence one, with the bill left in status
 * A.
 */
package kd.hr.htm.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;

class RevokeTest extends QuitTestBase {

    /**
     * The exact licence refusal both tests expect, naming htm_quithandle and one record.
     */
    private static final String LICENCE = "没有可用的许可，无法处理“htm_quithandle”的 1 条数据，请联系管理员。";

    @Test
    void revokeOfAResignedSyncedBillIsRefusedByTheLicenceCheckAlone() {
        DynamicObject bill = savedBill(-3, -2);
        DynamicObject resigned = reload(bill);
        // Status C, quit status 3 and synresult 1 together are the state the revoke status check
        // accepts, so only the licence check remains.
        resigned.set("billstatus", "C");
        resigned.set("quitstatus", "3");
        resigned.set("synresult", "1");
        new HRBaseServiceHelper("htm_quitapply").saveOne(resigned);

        OperationResult result = invoke("revoke", reload(bill));

        assertFalse(result.isSuccess());
        assertEquals(Arrays.asList(LICENCE), messages(result));
        assertEquals("3", reload(bill).getString("quitstatus"));
        assertEquals("1", reload(bill).getString("synresult"));
    }

    @Test
    void revokeShowsTheOtherValidatorsMessagesBesideTheLicenceRefusal() {
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(-3), QuitApplyExample.daysFromToday(-2));
        bill.set("bphone", "13800000000");
        bill.getDynamicObjectCollection("entry_b_emppos").addNew().set("b_po_tid", data.assignment);
        invoke("save", bill);
        // A second active employee sharing the bill's phone through the contact record below
        // causes the duplicate-phone message.
        MasterData.save("hrpi_employee", "number", "E0002", "name", "李四", "laborrelstatus", data.activeStatus);
        DynamicObject other = new HRBaseServiceHelper("hrpi_employee").queryOne(null,
                new QFilter("number", "=", "E0002").toArray());
        MasterData.save("hrpi_percontact", "employee", other, "phone", "13800000000");
        // A custom validation rule on the assignment supplies the attendance message.
        MasterData.save("wtp_customvalidaterule", "empposorgrel", data.assignment, "message", "存在未处理的考勤记录。");
        DynamicObject staff = new HRBaseServiceHelper("haos_staff").queryOne(null, new QFilter[0]);
        // A staff count of 0 makes the organisation's quota full.
        staff.set("staffcount", 0);
        new HRBaseServiceHelper("haos_staff").saveOne(staff);

        OperationResult result = invoke("revoke", reload(bill));

        assertFalse(result.isSuccess());
        // The messages are asserted in this order, with the licence refusal last.
        assertEquals(Arrays.asList("只能对离职状态为“已离职”且同步结果为“同步成功”的单据操作“撤回”。",
                "已存在手机号码信息相同的在职人员记录，不允许撤回离职。",
                "行政组织“研发部”编制已满（编制数 0，已占用 0）。",
                "存在未处理的考勤记录。", LICENCE), messages(result));
        assertEquals("A", reload(bill).getString("billstatus"));
    }
}
