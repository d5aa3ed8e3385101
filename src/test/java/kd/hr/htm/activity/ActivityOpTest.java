/*
 * Runs activity operations end to end against the in-memory store. Each test first submits a quit
 * bill whose plan holds a single activity and takes the activity record that submit generates. It
 * then invokes submit or terminate on a proof bill, a certify record or the activity record, and
 * checks stored statuses, stamps, message tags and copied attachments. The activity helper builds
 * the activity, the plan and the bill, so every test depends on submit generating that record.
 */
package kd.hr.htm.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;

class ActivityOpTest extends QuitTestBase {

    /** The activity of the given type that submitting a bill with a one-activity plan generates, as the given form. */
    private DynamicObject activity(String form, String activityType) {
        // Activity number ACT01 reappears in the message tag htm_quitactivity_ACT01 that the
        // submit tests look for.
        DynamicObject activity = MasterData.save("htm_activity", "number", "ACT01", "name", "工作交接", "activitytype", activityType);
        DynamicObject plan = MasterData.save("htm_activityplan", "number", "PLAN01", "name", "离职方案");
        // Re-saving after the entry row is added stores the plan with its single activity row.
        plan.getDynamicObjectCollection("entryentity").addNew().set("activity", activity);
        new HRBaseServiceHelper("htm_activityplan").saveOne(plan);
        // Last working day three days ago and leave date two days ago, so the derived effective
        // date is yesterday.
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(-3), QuitApplyExample.daysFromToday(-2));
        bill.set("activityplan", plan);
        invoke("save", bill);
        // Save and submit results are not checked here, so a failure would show up later as a null
        // activity record. The record is found through its quitapply reference to this bill.
        invoke("submit", reload(bill));
        return new HRBaseServiceHelper(form).loadOne(null, new QFilter("quitapply.id", "=", bill.getPkValue()).toArray());
    }

    private static DynamicObject certify(DynamicObject activityIns, DynamicObject proof) {
        // The certify record references the proof bill through both bizbillid and proofapplyid,
        // and starts in status B.
        return MasterData.save("htm_certify", "activityins", activityIns, "bizbillid", proof.getPkValue(),
                "proofapplyid", proof.getPkValue(), "billstatus", "B");
    }

    @Test
    void certifySubmitDealsTheCertifyRecordOfTheProofBill() {
        // Activity type 1 is paired with the htm_coopmanage form here; the interview test pairs
        // type 2 with htm_interviewmanage.
        DynamicObject ins = activity("htm_coopmanage", "1");
        DynamicObject proof = MasterData.save("htm_proofapply", "billno", "P001", "billstatus", "A");
        DynamicObject certify = certify(ins, proof);

        // Only the proof bill is submitted; the certify record itself is never invoked, yet it
        // must be dealt.
        OperationResult result = invoke("submit", proof);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject dealt = load("htm_certify", certify);
        // After the submit, the certify record moves from B to C, stamped with the current user
        // and a time, and the bill's activity status becomes 2.
        assertEquals("C", dealt.getString("billstatus"));
        assertEquals(QuitApplyExample.USER_ID, dealt.getLong("dealuser.id"));
        assertNotNull(dealt.getDate("dealtime"));
        assertEquals("2", reload(ins.getDynamicObject("quitapply")).getString("activitystatus"));
    }

    @Test
    void certifyTerminateTerminatesTheProofApplication() {
        DynamicObject proof = MasterData.save("htm_proofapply", "billno", "P001", "billstatus", "A");
        // The proof bill is submitted before the certify record exists, so the later terminate has
        // to stop a workflow that is already running for it.
        invoke("submit", proof);
        DynamicObject certify = certify(activity("htm_coopmanage", "1"), proof);

        // Terminating the certify record must cascade: both it and the proof bill end in status F,
        // and the proof bill leaves workflow.
        OperationResult result = invoke("terminate", certify);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        assertEquals("F", load("htm_proofapply", proof).getString("billstatus"));
        assertEquals("F", load("htm_certify", certify).getString("billstatus"));
        assertFalse(WorkflowServiceHelper.inProcess(String.valueOf(proof.getPkValue())));
    }

    @Test
    void coopSubmitFinishesTheActivityAndSendsItsMessageOrGivesTheServiceReason() {
        DynamicObject ins = activity("htm_coopmanage", "1");
        DynamicObject bill = ins.getDynamicObject("quitapply");

        OperationResult result = invoke("submit", ins);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject stored = load("htm_coopmanage", ins);
        // Code 2 is ActivityStatusEnum.FINISHED. The finish date and the bill's activity status
        // are set in the same operation.
        assertEquals("2", stored.getString("coopstatus"));
        assertNotNull(stored.getDate("finishdate"));
        assertEquals("2", reload(bill).getString("activitystatus"));
        assertTrue(sentTags(bill).contains("htm_quitactivity_ACT01"), String.valueOf(sentTags(bill)));

        // A second submit on the stored, already finished record must fail with the repeat-submit
        // message rather than finishing the record again.
        OperationResult again = invoke("submit", load("htm_coopmanage", ins));
        assertFalse(again.isSuccess());
        assertEquals("离职活动已完成，无需重复提交。", again.getMessage());
    }

    @Test
    void interviewSubmitCompletesTheInterviewAndCopiesItsAttachmentsToTheQuitBill() {
        DynamicObject ins = activity("htm_interviewmanage", "2");
        DynamicObject bill = ins.getDynamicObject("quitapply");
        // Stores an attachment row under the interview form, with the record id as text and the
        // default panel key; this is the input the copy reads.
        MasterData.save("bos_attachment", "formid", "htm_interviewmanage", "pkid", String.valueOf(ins.getPkValue()),
                "attachkey", "attachmentpanel", "name", "面谈记录.pdf", "url", "/a/1");

        OperationResult result = invoke("submit", ins);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject stored = load("htm_interviewmanage", ins);
        assertEquals("2", stored.getString("interviewstatus"));
        // questionsource 1 is InterviewSourceEnum.QUIT, and interviewstatus 2 is
        // ActivityStatusBaseEnum.COMPLETED.
        assertEquals("1", stored.getString("questionsource"));
        assertNotNull(stored.getDate("finishdate"));
        assertEquals("2", reload(bill).getString("interviewstatus"));
        assertTrue(sentTags(bill).contains("htm_quitactivity_ACT01"));
        // The copy is looked up by the bill id as text in pkid. Exactly one row shows the
        // attachment was copied once under the bill.
        DynamicObject[] copied = new HRBaseServiceHelper("bos_attachment").loadDynamicObjectArray(
                new QFilter("pkid", "=", String.valueOf(bill.getPkValue())).toArray());
        assertEquals(1, copied.length);
        assertEquals("面谈记录.pdf", copied[0].getString("name"));
    }
}
