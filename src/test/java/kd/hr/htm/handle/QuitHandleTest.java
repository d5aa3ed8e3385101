/*
 * Tests the handling-form operations confirmquit, modifysave and certify on quit bills, each run
 * through the base class's invoke and checked through the returned messages and the stored bill
 * read back with reload. Bills come from two helpers. handle writes a bill straight through
 * HRBaseServiceHelper with fixed status fields and optional overrides, so no operation runs before
 * the one under test. submitted instead goes through the save and submit operations. All dates are
 * day offsets from today via daysFromToday, so whether a quit is already due depends on the sign
 * of the offsets.
 */
package kd.hr.htm.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.QuitApplyExample;

class QuitHandleTest extends QuitTestBase {

    /** A stored submitted bill, as the handling form, with the given field values. */
    private DynamicObject handle(int lastWorkDay, int contractEndDay, Object... nameValues) {
        // lastWorkDay and contractEndDay are day offsets from today; negative values put the quit
        // in the past.
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(lastWorkDay), QuitApplyExample.daysFromToday(contractEndDay));
        // These defaults pass the status gate of confirmquit: the no-labor-status case below gets
        // past it to the labor check. Tests override one field at a time through nameValues.
        bill.set("billstatus", "B");
        bill.set("quitstatus", "1");
        bill.set("isconfirmed", "1");
        bill.set("ba_e_laborrelstatus", data.leftStatus);
        // The effective date is one day after the contract end date, the same rule modifysave is
        // expected to apply below (end +6 gives effective +7).
        bill.set("b_effectivedate", QuitApplyExample.daysFromToday(contractEndDay + 1));
        // nameValues is read as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException when it reads the value after the last name.
        for (int i = 0; i < nameValues.length; i += 2) {
            bill.set((String) nameValues[i], nameValues[i + 1]);
        }
        new HRBaseServiceHelper("htm_quitapply").saveOne(bill);
        // Saved as htm_quitapply but handed back as loaded under htm_quithandle, so later
        // operations act on the handling form.
        return load("htm_quithandle", bill);
    }

    /** A bill saved and submitted through its operations, as the handling form. */
    private DynamicObject submitted(int lastWorkDay, int contractEndDay) {
        // Unlike handle, the save and submit operations run, so their validators and side effects
        // apply to the bill.
        DynamicObject bill = savedBill(lastWorkDay, contractEndDay);
        invoke("submit", bill);
        return load("htm_quithandle", bill);
    }

    @Test
    void confirmQuitConfirmsAndResignsABillWhoseDayHasCome() {
        // Last working day 3 days ago and contract end 2 days ago, so the quit is already due when
        // confirmed.
        DynamicObject handle = submitted(-3, -2);

        OperationResult result = invoke("confirmquit", handle);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject stored = reload(handle);
        assertEquals("2", stored.getString("isconfirmed"));
        assertEquals("3", stored.getString("quitstatus"));
        // Besides the confirm and quit status codes, the sync result is expected to be set and the
        // employee's labor status to become leftStatus.
        assertEquals("1", stored.getString("synresult"));
        assertEquals(data.leftStatus.getPkValue(), load("hrpi_employee", data.employee).getLong("laborrelstatus.id"));
    }

    @Test
    void confirmQuitRefusesBillsNotPendingOrAlreadyConfirmedAndFailsWithoutLaborStatus() {
        // A quitstatus other than the default is refused by the status gate with a single message
        // that must match the text exactly.
        assertEquals(Collections.singletonList("仅可对离职状态为“待离职”且单据状态为”已提交/审批中/审批通过”的单据操作“确认离职”。"),
                messages(invoke("confirmquit", handle(-3, -2, "quitstatus", "2"))));
        // The bill is already confirmed with contract end at +5, so its effective date is +6
        // (contractEndDay + 1 in handle), shown in the message as yyyy-MM-dd.
        assertEquals(Collections.singletonList("“张三”已成功确认离职，离职将于“"
                        + new SimpleDateFormat("yyyy-MM-dd").format(QuitApplyExample.daysFromToday(6)) + "”正式生效，无需重复操作。"),
                messages(invoke("confirmquit", handle(3, 5, "isconfirmed", "2"))));
        // With no labor status the operation fails with a general message, and quitstatus keeps
        // its stored "1".
        DynamicObject noStatus = handle(-3, -2, "ba_e_laborrelstatus", null);
        assertEquals("确认离职失败。请联系IT管理员查看失败日志后再手动同步离职信息。", invoke("confirmquit", noStatus).getMessage());
        assertEquals("1", reload(noStatus).getString("quitstatus"));
    }

    @Test
    void modifySaveReOccupiesTheSeatAndNotifiesOnANewEndDateOnly() {
        // Future dates (+3, +4) keep the bill pending after submit, so modifysave may change it.
        DynamicObject handle = submitted(3, 4);
        handle.set("contractenddate", QuitApplyExample.daysFromToday(6));

        OperationResult result = invoke("modifysave", handle);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        assertEquals(QuitApplyExample.daysFromToday(6), reload(handle).getDate("contractenddate"));
        assertEquals(QuitApplyExample.daysFromToday(7), reload(handle).getDate("b_effectivedate"));
        // Both sides are compared as text, so the staff-use effect date must print the same as the
        // bill's +7 date.
        assertEquals(String.valueOf(QuitApplyExample.daysFromToday(7)), String.valueOf(staffUse(handle).getDate("effectdate")));
        assertEquals(1, Collections.frequency(sentTags(handle), "htm_modifyenddate"));
        // A second modifysave with an unchanged end date must send no further htm_modifyenddate
        // notice, so the count stays at 1.
        invoke("modifysave", load("htm_quithandle", handle));
        assertEquals(1, Collections.frequency(sentTags(handle), "htm_modifyenddate"));
    }

    @Test
    void modifySaveEffectsAConfirmedBillAndRefusesOneNotPending() {
        // Confirmed bill with end +3. Moving the end to -2 gives effective -1, already past, so
        // the save also completes the quit (status "3", sync "1").
        DynamicObject confirmed = handle(-3, 3, "isconfirmed", "2");
        confirmed.set("contractenddate", QuitApplyExample.daysFromToday(-2));
        assertTrue(invoke("modifysave", confirmed).isSuccess());
        assertEquals(QuitApplyExample.daysFromToday(-1), reload(confirmed).getDate("b_effectivedate"));
        assertEquals("3", reload(confirmed).getString("quitstatus"));
        assertEquals("1", reload(confirmed).getString("synresult"));

        // Once the quit is complete the bill is no longer pending, so modifysave is refused and
        // quitreasondetail keeps its stored value.
        DynamicObject resigned = load("htm_quithandle", confirmed);
        resigned.set("quitreasondetail", "改了");
        assertEquals(Collections.singletonList("仅可对离职状态为“待离职”且单据状态为“已提交/审批中/审批通过”的单据操作“修改离职信息”。"),
                messages(invoke("modifysave", resigned)));
        assertEquals("个人原因", reload(confirmed).getString("quitreasondetail"));
    }

    @Test
    void certifyRefusesATerminatedHandlingBillButNotTheAssignmentForm() {
        // On the handling form a bill with quitstatus "2" is refused by certify, and the result is
        // not a success.
        DynamicObject terminated = handle(3, 4, "quitstatus", "2");
        OperationResult refused = invoke("certify", terminated);
        assertEquals(Collections.singletonList("仅可对离职状态不为\"离职终止\"的单据操作\"开具离职证明\"。"), messages(refused));
        assertFalse(refused.isSuccess());

        // The same stored bill loaded as htm_quitassignment is not refused. Setting quitstatus
        // back to "1" only in memory is enough for the handling form to accept it.
        assertTrue(invoke("certify", load("htm_quitassignment", terminated)).isSuccess());
        DynamicObject pending = load("htm_quithandle", terminated);
        pending.set("quitstatus", "1");
        assertTrue(invoke("certify", pending).isSuccess());
    }
}
