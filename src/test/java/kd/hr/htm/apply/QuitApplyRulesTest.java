/*
 * Tests the quit-apply bill's rules and failure paths by running its operations through the base
 * class's invoke and then checking stored fields, returned messages and sent message tags.
 * withStaffing installs FailingStaffService under the staffing service key for one operation and
 * puts the previous service back in finally, so the failing service does not stay installed for
 * later calls. Passing null swaps nothing and lets the bill's own data cause the failure instead.
 * Bills come from savedBill or newBill and are moved through the lifecycle with the helpers
 * imported from the lifecycle test, so these tests rely on those helpers leaving bills in the
 * statuses they assume.
 */
package kd.hr.htm.apply;

import static kd.hr.htm.apply.QuitApplyLifecycleTest.activity;
import static kd.hr.htm.apply.QuitApplyLifecycleTest.complete;
import static kd.hr.htm.apply.QuitApplyLifecycleTest.submitted;
import static kd.hr.htm.example.QuitApplyExample.daysFromToday;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.service.staff.StaffExternalService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;

/**
 * The rules and error paths jobs 1-16 rest on.
 */
public class QuitApplyRulesTest extends QuitTestBase {

    /** A staffing service that fails every pre-occupation with the given exception. */
    public static class FailingStaffService extends StaffExternalService {
        /**
         * The one exception instance thrown by both overrides; the same object is rethrown on
         * every call, so the operation sees exactly this type and message.
         */
        private final RuntimeException failure;

        FailingStaffService(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        public void staffPreOccupy(List<Map<String, Object>> params) {
            // Throws before params is read, so whatever the operation passes makes no difference.
            throw failure;
        }

        @Override
        public void modifyStaffPreOccupy(List<Map<String, Object>> params) {
            // Changing an existing pre-occupation fails the same way; this is the call the
            // end-date change in audit and HR supplement submit reaches.
            throw failure;
        }
    }

    /** Runs the operation with the staffing service failing (null: as stored data gives it); returns the result's message. */
    private static String withStaffing(RuntimeException failure, String key, DynamicObject bill) throws Exception {
        // swapService hands back the service it replaced, kept in real for the finally block; with
        // a null failure nothing is swapped and real stays null.
        Object real = failure == null ? null : swapService("haos/IStaffExternalService", new FailingStaffService(failure));
        try {
            OperationResult result = invoke(key, bill);
            // Every caller expects a refusal, so an operation that succeeds fails the test here
            // instead of returning a message.
            assertFalse(result.isSuccess());
            return result.getMessage();
        } finally {
            // Guarded the same way as the swap, so a null real is never passed back when nothing
            // was replaced.
            if (failure != null) {
                swapService("haos/IStaffExternalService", real);
            }
        }
    }

    private static DynamicObject newBill(DynamicObject employee) {
        // An empty, unsaved bill holding only the employee and a contract end date three days
        // ahead; the import test shows the last work date is copied from this end date.
        DynamicObject bill = new HRBaseServiceHelper("htm_quitapply").generateEmptyDynamicObject();
        bill.set("bb_em_tid", employee);
        bill.set("contractenddate", daysFromToday(3));
        return bill;
    }

    @Test
    void submitMapsStaffingFailuresAndLeavesBillUnsubmitted() throws Exception {
        DynamicObject bill = savedBill(-3, -2);
        // A business exception with an error code the operation does not single out; it ends in
        // the same message as the plain IllegalStateException below.
        KDBizException otherCode = new KDBizException(new ErrorCode("hrmp.haos.full", "编制已满"));
        assertEquals("编制释放异常", withStaffing(otherCode, "submit", bill));
        assertEquals("编制释放异常", withStaffing(new IllegalStateException("down"), "submit", bill));
        // With the real service back, clearing the assignment leaves the staffing call without
        // usable parameters, which produces the parameter-error message instead.
        bill.set("bb_po_tid", null);
        assertEquals("编制调用参数错误。", withStaffing(null, "submit", bill));
        // After three refused submits the stored bill is still in status A and no staff-use record
        // was written.
        assertEquals("A", reload(bill).getString("billstatus"));
        assertNull(staffUse(bill));
    }

    @Test
    void auditAndHrSupplementSubmitUnwrapStaffingFailuresOfEndDateChange() throws Exception {
        DynamicObject stored = submitted(savedBill(-3, -2));
        for (String key : new String[]{"empaudit", "hrsupplysubmit"}) {
            // Reloaded on each pass, so every operation key starts from the stored submitted bill
            // rather than the edits of the previous pass.
            DynamicObject bill = reload(stored);
            // Moving the end date from two days ago to five days ahead is the change that makes
            // the operation modify the seat pre-occupation.
            bill.set("contractenddate", daysFromToday(5));
            KDBizException otherCode = new KDBizException(new ErrorCode("hrmp.haos.full", "编制已满"));
            assertEquals("编制释放异常", withStaffing(otherCode, key, bill));
            assertEquals("编制释放异常", withStaffing(new IllegalStateException("down"), key, bill));
            bill.set("bb_po_tid", null);
            assertEquals("编制调用参数错误。", withStaffing(null, key, bill));
            // The stored end date is still two days ago after every failure, and no
            // end-date-change message was sent.
            assertEquals(daysFromToday(-2), reload(bill).getDate("contractenddate"));
            assertFalse(sentTags(bill).contains("htm_modifyenddate"));
        }
    }

    @Test
    void auditWithUnchangedEndDateLeavesStaffingAndSendsNothing() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        assertTrue(invoke("empaudit", bill).isSuccess());
        // Effect date is one day after the unchanged contract end date: end date today-2 gives
        // effect date today-1.
        assertEquals(daysFromToday(-1), staffUse(bill).getDate("effectdate"));
        assertFalse(sentTags(bill).contains("htm_modifyenddate"));
    }

    @Test
    void importSaveFillsBillsFromPersonDataAndRefusesBillsWithoutEmployee() {
        // The phone asserted below comes from this contact record, not from the bill.
        MasterData.save("hrpi_percontact", "employee", data.employee, "phone", "13800000000");
        DynamicObject bill = newBill(data.employee);
        bill.set("bb_po_tid", data.assignment);
        bill.set("bb_a_tid", data.assignment);
        bill.set("affaction", data.action);
        // A bill with no employee, saved in the same batch to show that the refusal applies to
        // that bill alone.
        DynamicObject noEmployee = newBill(null);
        OperateOption option = OperateOption.create();
        // This option variable selects the import path of save.
        option.setVariableValue("batchimport", "true");
        OperationResult result = invoke("save", option, bill, noEmployee);
        assertEquals(Collections.singletonList("该人员无生效中的主任职档案。"), messages(result));
        // Only the first bill's key is among the success ids, so the other bill's refusal does not
        // roll back the batch.
        assertEquals(Collections.singletonList(bill.getPkValue()), result.getSuccessPkIds());
        DynamicObject stored = reload(bill);
        assertEquals("ENT01", stored.getString("bb_e_enterprise.number"));
        assertEquals("POS01", stored.getString("bb_po_position.number"));
        assertEquals("ORG01", stored.getString("bb_po_adminorg.number"));
        assertEquals("13800000000", stored.getString("bphone"));
        // Last work date equals the contract end date of today+3 set by newBill.
        assertEquals(daysFromToday(3), stored.getDate("lastworkdate"));
    }

    @Test
    void openApiSaveNumbersBillsAndLoadsEmployeeTemplate() {
        DynamicObject bill = newBill(data.employee);
        bill.set("affaction", data.action);
        OperateOption option = OperateOption.create();
        // This option variable selects the open-API path of save, which numbers the bill and fills
        // it from the employee.
        option.setVariableValue("webapitag_of_datasource", "true");
        assertTrue(invoke("save", option, bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertTrue(stored.getString("billno").startsWith("htm_quitapply-"));
        assertEquals("APPLY", stored.getString("applytype"));
        // The assignment was never set on the bill; the save looked it up from the employee.
        assertEquals(data.assignment.getPkValue(), stored.getLong("bb_a_tid.id"));
        assertEquals("ENT01", stored.getString("bb_e_enterprise.number"));
        // Effective date is one day after the contract end date: today+3 gives today+4.
        assertEquals(daysFromToday(4), stored.getDate("b_effectivedate"));
    }

    @Test
    void hrApprovalRefusesConfirmedBillUnlessWorkflowCheckIsOff() {
        DynamicObject bill = complete(savedBill(-3, -2));
        // Set only in memory; the approval check reads the value on the bill it is given.
        bill.set("isconfirmed", "2");
        assertEquals(Collections.singletonList("已确认离职，无法进行审批"), messages(invoke("approvalhr", bill)));
        // Storing this parameter as "false" turns the confirmed check off, so the same bill then
        // passes.
        MasterData.save("hpfs_devparam", "businesskey", "htm_isfinishworkflow", "businessvalue", "false");
        assertTrue(invoke("approvalhr", bill).isSuccess());
    }

    @Test
    void batchTerminationKeepsNotPassedStatusEndsChangeWithoutWorkflowAndRefusesUnsubmittedBills() {
        // A freshly saved bill is not yet submitted and is refused with the status message.
        DynamicObject bill = savedBill(-3, -2);
        assertEquals(Collections.singletonList("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过/待重新提交”的单据操作“终止离职”。"),
                messages(invoke("terminationbatch", bill)));
        // stored as submitted, with no workflow running
        bill.set("billstatus", "B");
        bill.set("quitstatus", "1");
        new HRBaseServiceHelper("htm_quitapply").saveOne(bill);
        // Changed only in memory after the save, so the stored record still reads as submitted
        // when the operation loads it.
        bill.set("billstatus", "E");
        assertTrue(invoke("terminationbatch", bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertEquals("E", stored.getString("billstatus"));
        // The bill keeps status E while quit status moves from 1 to 2, and no change record is
        // reachable through affrecord.
        assertEquals("2", stored.getString("quitstatus"));
        assertNull(load("hpfs_chgrecord", stored.getDynamicObject("affrecord")));
    }

    @Test
    void quickBillsKeepTheirActivitiesWhenNotPassed() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        // Stored as a quick bill, so auditnotpass sees the quick type when it reads the record.
        bill.set("applytype", "QUICK");
        new HRBaseServiceHelper("htm_quitapply").saveOne(bill);
        DynamicObject activity = activity(bill, "1");
        assertTrue(invoke("auditnotpass", bill).isSuccess());
        // The activity's coop status is still "1" after the refusal, yet the termination message
        // tag is sent.
        assertEquals("1", load("htm_activityins", activity).getString("coopstatus"));
        assertTrue(sentTags(bill).contains("htm_quitterm"));
    }
}
