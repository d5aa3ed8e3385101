/*
 * Drives each quit bill operation through the operation service against the in-memory store. Tests
 * check the stored statuses, the stamped users and times, the staff pre-occupation row, activity
 * records, sent message tags and validation messages. Most tests start from savedBill(-3, -2):
 * last working day three days ago and leave date two days ago, so the derived effective date is
 * yesterday. Helpers submit and reload a bill, fill the approval fields, and store activity
 * instances with a given coopstatus. ShareTaskPlugin records the ids that termination passes to
 * extension plug-ins.
 */
package kd.hr.htm.apply;

import static kd.hr.htm.example.QuitApplyExample.daysFromToday;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.sdk.hr.htm.business.args.ShareTaskOnDealShareTaskEventArgs;
import kd.sdk.hr.htm.business.extpoint.IShareTaskExtPlugin;

/**
 * Jobs 1-16: the quit application lifecycle, each run from its operation on stored bills.
 */
public class QuitApplyLifecycleTest extends QuitTestBase {

    /** Share-task extension plug-in registered in META-INF/services: keeps the bill ids it is told of. */
    public static class ShareTaskPlugin implements IShareTaskExtPlugin {
        /**
         * The list is static, so it outlives each test. The batch termination test clears it
         * before invoking so it sees only its own ids.
         */
        static final List<Long> TOLD = new ArrayList<>();

        @Override
        public void onDealShareTask(ShareTaskOnDealShareTaskEventArgs args) {
            TOLD.addAll(args.getQuitApplyIds());
        }
    }

    /**
     * Returns the stored copy, so callers check what submit persisted rather than the object they
     * passed.
     */
    static DynamicObject submitted(DynamicObject bill) {
        assertTrue(invoke("submit", bill).isSuccess());
        return reload(bill);
    }

    /** Fills the quit type, reason and before-change org that the approval checks require. */
    static DynamicObject complete(DynamicObject bill) {
        bill.set("quittype", MasterData.save("hbss_quittype", "number", "Q1"));
        bill.set("chgreason", MasterData.save("hpfs_chgreason", "number", "R1"));
        bill.set("bb_a_org", MasterData.save("bos_org", "number", "O1"));
        return bill;
    }

    static DynamicObject activity(DynamicObject bill, String coopStatus) {
        // The bill's id is stored as the quitapply reference. coopstatus 1 is pending and 2 is
        // finished, per ActivityStatusEnum.
        return MasterData.save("htm_activityins", "quitapply", bill.getPkValue(), "coopstatus", coopStatus);
    }

    @Test
    void saveStoresBillWithDefaults() {
        DynamicObject bill = savedBill(-3, -2);
        // Defaults on save: status A, apply type APPLY (the name of QuitApplyTypeEnum.APPLY),
        // isconfirmed 1 (unconfirmed), and an effective date one day after the leave date, so -2 +
        // 1 = -1.
        assertEquals("A", bill.getString("billstatus"));
        assertEquals("APPLY", bill.getString("applytype"));
        assertEquals("1", bill.getString("isconfirmed"));
        assertEquals(daysFromToday(-1), bill.getDate("b_effectivedate"));
    }

    @Test
    void submitCommitsBillPreOccupiesStaffCreatesPlanActivitiesAndNotifiesEmployee() {
        DynamicObject plan = MasterData.save("htm_activityplan", "number", "P1");
        // A plan with exactly one activity, so submit is expected to create exactly one activity
        // instance.
        plan.getDynamicObjectCollection("entryentity").addNew().set("activity", MasterData.save("htm_activity", "activitytype", "1"));
        new HRBaseServiceHelper("htm_activityplan").saveOne(plan);
        DynamicObject bill = savedBill(-3, -2);
        // The plan is set only on the in-memory copy, so submit must act on the object it is
        // given.
        bill.set("activityplan", plan);
        DynamicObject stored = submitted(bill);
        assertEquals("B", stored.getString("billstatus"));
        assertEquals("1", stored.getString("quitstatus"));
        assertEquals(10L, stored.getLong("submiter.id"));
        assertNotNull(stored.getDate("submitdate"));
        assertEquals("1", stored.getString("activitystatus"));
        assertEquals(1, new HRBaseServiceHelper("htm_activityins").query(null, new QFilter("quitapply.id", "=", bill.getPkValue()).toArray()).length);
        // usestatus 2 with an effect date of yesterday shows the staff slot is pre-occupied from
        // the bill's effective date.
        assertEquals("2", staffUse(bill).getString("usestatus"));
        assertEquals(daysFromToday(-1), staffUse(bill).getDate("effectdate"));
        // List equality means exactly one message was sent, with the submit template; any extra
        // tag fails the check.
        assertEquals(Collections.singletonList("htm_quitapply_submit"), sentTags(bill));
    }

    @Test
    void withdrawUncommitsBillNotifiesCreatorAndTerminatesProofApplications() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        DynamicObject proof = MasterData.save("htm_proofapply", "billstatus", "B");
        // The certify record links a pending activity of the bill to a proof bill in status B,
        // which the withdrawal has to terminate.
        DynamicObject certify = MasterData.save("htm_certify", "billstatus", "B", "activityins", activity(bill, "1"), "proofapplyid", proof.getPkValue());
        assertTrue(invoke("unsubmit", bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertEquals("A", stored.getString("billstatus"));
        // Withdrawal resets quitstatus to empty text and submitdate to null, and notifies with the
        // termination template.
        assertEquals("", stored.getString("quitstatus"));
        assertNull(stored.getDate("submitdate"));
        assertTrue(sentTags(bill).contains("htm_quitterm"));
        assertEquals("F", load("htm_certify", certify).getString("billstatus"));
        assertEquals("F", load("htm_proofapply", proof).getString("billstatus"));
    }

    @Test
    void lineManagerApprovalChecksQuitInformation() {
        DynamicObject bill = savedBill(-3, -2);
        // The saved bill has a leave date and a change action but no quit type or reason, so
        // exactly one message lists those two missing keys.
        assertEquals(Collections.singletonList("请填写必录字段：quittype、chgreason。"), messages(invoke("approvalsupervisor", bill)));
        assertTrue(invoke("approvalsupervisor", complete(bill)).isSuccess());
    }

    @Test
    void hrApprovalCopiesBeforeChangeOrgDataAndRequiresIt() {
        DynamicObject bill = complete(savedBill(-3, -2));
        // Clearing bb_a_org after complete leaves the org as the only missing field.
        bill.set("bb_a_org", null);
        assertEquals(Collections.singletonList("请填写必录字段：bb_a_org。"), messages(invoke("approvalhr", bill)));
        // The failing call still copied the managing admin org onto the passed bill, so that copy
        // runs even when the required check fails.
        assertEquals(data.adminOrg.getPkValue(), bill.getLong("bb_a_manageadminorg.id"));
        DynamicObject org = MasterData.save("bos_org", "number", "O2");
        // The passing call copies the org of the referenced assignment into bb_a_org.
        bill.getDynamicObject("bb_a_tid").set("org", org);
        assertTrue(invoke("approvalhr", bill).isSuccess());
        assertEquals(org.getPkValue(), bill.getLong("bb_a_org.id"));
    }

    @Test
    void hrInitFillsBlankBeforeChangeOrgDataFromAssignmentAndKeepsFilledOnes() {
        DynamicObject group = MasterData.save("hbss_empgroup", "number", "G1");
        // The assignment gets an org and a person group before the bill is saved, so the bill's
        // bb_a_tid references these values.
        data.assignment.set("org", MasterData.save("bos_org", "number", "O1"));
        data.assignment.set("persongroup", group);
        new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(data.assignment);
        DynamicObject bill = savedBill(-3, -2);
        // the org's version valid on the effective date (tomorrow of the contract end date) is a newer one
        data.adminOrg.set("bsled", daysFromToday(-2));
        new HRBaseServiceHelper("haos_adminorghr").saveOne(data.adminOrg);
        // The current version ends two days ago and the new one starts yesterday, so only the new
        // version is valid on the effective date.
        DynamicObject version = MasterData.save("haos_adminorghr", "boid", data.adminOrg.getPkValue(), "bsed", daysFromToday(-1));
        DynamicObject kept = MasterData.save("bos_org", "number", "O2");
        // A filled org must survive approvalhrinit, while the blank group is filled from the
        // assignment.
        bill.set("bb_a_org", kept);
        assertTrue(invoke("approvalhrinit", bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertEquals(version.getPkValue(), stored.getLong("bb_a_manageadminorg.id"));
        assertEquals(kept.getPkValue(), stored.getLong("bb_a_org.id"));
        assertEquals(group.getPkValue(), stored.getLong("bb_a_empgroup.id"));
    }

    @Test
    void approvingSavesStatusD() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        assertTrue(invoke("auditing", bill).isSuccess());
        assertEquals("D", reload(bill).getString("billstatus"));
    }

    @Test
    void approvalPassedSavesStatusCAndUpdatesActivityStatus() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        // A second bill in status B with a finished activity shows that auditpass updates every
        // bill in the batch.
        DynamicObject other = MasterData.save("htm_quitapply", "billstatus", "B");
        activity(bill, "2");
        activity(other, "2");
        assertTrue(invoke("auditpass", bill, other).isSuccess());
        assertEquals("C", reload(bill).getString("billstatus"));
        assertEquals("2", reload(bill).getString("activitystatus"));
        assertEquals("2", reload(other).getString("activitystatus"));
    }

    @Test
    void approvalNotPassedTerminatesBillAndActivitiesAndNotifies() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        DynamicObject activity = activity(bill, "1");
        assertTrue(invoke("auditnotpass", bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertEquals("E", stored.getString("billstatus"));
        assertEquals("2", stored.getString("quitstatus"));
        assertEquals(10L, stored.getLong("terminator.id"));
        assertNotNull(stored.getDate("terminationtime"));
        // coopstatus 3 is the terminated code: the pending activity is terminated together with
        // the bill.
        assertEquals("3", load("htm_activityins", activity).getString("coopstatus"));
        assertTrue(sentTags(bill).contains("htm_quitterm"));
        // A new bill built from the same master data can still be saved after the termination.
        assertNotNull(savedBill(-3, -2));
    }

    @Test
    void rejectToSubmitSavesStatusG() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        DynamicObject other = MasterData.save("htm_quitapply", "billstatus", "B");
        // Both bills end in G, including one that was stored directly rather than submitted.
        assertTrue(invoke("rejecttosubmit", bill, other).isSuccess());
        assertEquals("G", reload(bill).getString("billstatus"));
        assertEquals("G", reload(other).getString("billstatus"));
    }

    @Test
    void auditSavesAuditorAndMovesStaffPreOccupationWhenEndDateChanges() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        // Moving the leave date to five days ahead must shift the staff effect date to six days
        // ahead and send the end-date-change template.
        bill.set("contractenddate", daysFromToday(5));
        assertTrue(invoke("empaudit", bill).isSuccess());
        assertEquals(10L, reload(bill).getLong("auditor.id"));
        assertEquals(daysFromToday(6), staffUse(bill).getDate("effectdate"));
        assertTrue(sentTags(bill).contains("htm_modifyenddate"));
    }

    @Test
    void hrSupplementChecksQuitAndOrgInformationAndSaves() {
        DynamicObject bill = savedBill(-3, -2);
        // Two messages in this order: the missing quit fields first, then the missing org.
        assertEquals(Arrays.asList("请填写必录字段：quittype、chgreason。", "请填写必录字段：bb_a_org。"),
                messages(invoke("hrsupplement", bill)));
        assertTrue(invoke("hrsupplement", complete(bill)).isSuccess());
        assertEquals("Q1", reload(bill).getString("quittype.number"));
    }

    @Test
    void hrSupplementSubmitMovesStaffPreOccupationAndResetsDates() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        bill.set("contractenddate", daysFromToday(5));
        // Besides moving the staff effect date, this operation resets the bill's effective date to
        // day 6 as well.
        assertTrue(invoke("hrsupplysubmit", bill).isSuccess());
        assertEquals(daysFromToday(6), staffUse(bill).getDate("effectdate"));
        assertEquals(daysFromToday(6), reload(bill).getDate("b_effectivedate"));
        assertTrue(sentTags(bill).contains("htm_modifyenddate"));
    }

    @Test
    void terminationPostProcessingTerminatesOnlyBillsStillInApproval() {
        DynamicObject bill = submitted(savedBill(-3, -2));
        // Status C is set only in memory. The stored bill is still B, and the first call must
        // leave it at B.
        bill.set("billstatus", "C");
        assertTrue(invoke("approvaltermination", bill).isSuccess());
        assertEquals("B", reload(bill).getString("billstatus"));
        DynamicObject approved = MasterData.save("htm_quitapply", "billstatus", "C");
        // The second batch mixes an approved bill, which stays at C, with the reloaded in-approval
        // bill, which ends at F with quit status 2.
        assertTrue(invoke("approvaltermination", approved, reload(bill)).isSuccess());
        assertEquals("C", reload(approved).getString("billstatus"));
        DynamicObject stored = reload(bill);
        assertEquals("F", stored.getString("billstatus"));
        assertEquals("2", stored.getString("quitstatus"));
        // Here the pending change record is deleted, unlike in batch termination, where the
        // workflow keeps it.
        assertNull(load("hpfs_chgrecord", stored.getDynamicObject("affrecord")));
        assertTrue(sentTags(bill).contains("htm_quitterm"));
    }

    @Test
    void batchTerminationStampsReasonAndStatusTellsPluginsAndNotifies() {
        DynamicObject reason = MasterData.save("htm_terminationreason", "number", "T1");
        DynamicObject bill = submitted(savedBill(-3, -2));
        DynamicObject activity = activity(bill, "1");
        OperateOption option = OperateOption.create();
        // returnData carries the termination reason id and the detail text as JSON, which the
        // operation stamps onto the bill.
        option.setVariableValue("returnData", "{\"terminationreason.id\":" + reason.getPkValue() + ",\"terminationdetail\":\"撤回\"}");
        ShareTaskPlugin.TOLD.clear();
        assertTrue(invoke("terminationbatch", option, bill).isSuccess());
        DynamicObject stored = reload(bill);
        assertEquals("F", stored.getString("billstatus"));
        assertEquals("2", stored.getString("quitstatus"));
        assertEquals(reason.getPkValue(), stored.getLong("terminationreason.id"));
        assertEquals("撤回", stored.getString("terminationdetail"));
        assertEquals(10L, stored.getLong("terminator.id"));
        // The plug-in must be told this bill's id exactly once and nothing else.
        assertEquals(Collections.singletonList(bill.getPkValue()), ShareTaskPlugin.TOLD);
        assertEquals("3", load("htm_activityins", activity).getString("coopstatus"));
        // the workflow still runs, so the pending change record stays
        assertNotNull(load("hpfs_chgrecord", stored.getDynamicObject("affrecord")));
        // Both the batch termination template and the general termination notice are sent for the
        // bill.
        assertTrue(sentTags(bill).containsAll(Arrays.asList("htm_quitapply_term", "htm_quitterm")));
    }

    @Test
    void cancelOptionStopsSubmitBeforeTransaction() {
        DynamicObject bill = savedBill(-3, -2);
        OperateOption option = OperateOption.create();
        // isopcancel 1 must stop submit before anything is stored: the status stays A, no staff
        // use row exists, and no messages are sent.
        option.setVariableValue("isopcancel", "1");
        assertFalse(invoke("submit", option, bill).isSuccess());
        assertEquals("A", reload(bill).getString("billstatus"));
        assertNull(staffUse(bill));
        assertTrue(sentTags(bill).isEmpty());
    }
}
