/*
 * Tests the after-effect and effect-retry operations, which finish an effected quit bill:
 * resigning the employee, releasing the seat, moving the org version, writing the blacklist and
 * sending the effect message. Progress is read from perchgstatus, a comma-separated list of step
 * codes, and from the synresult and quitstatus codes as the tests expect them. bill() builds bills
 * straight into the effected state by saving field values rather than running operations, and
 * ChgDLockUtils.lock is used to hold a bill locked before the operation runs.
 */
package kd.hr.htm.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.QuitApplyExample;
import kd.sdk.hr.hpfs.utils.ChgDLockUtils;

class AfterEffectTest extends QuitTestBase {

    /**
     * Shared helper for writing quit bills; these tests save fields directly to set up states the
     * operations then read.
     */
    private static final HRBaseServiceHelper BILLS = new HRBaseServiceHelper("htm_quitapply");

    /** A stored, effected bill carrying the given person-change status codes. */
    private DynamicObject bill(String perChgStatus, String applyType) {
        // Contract dates today-3 and today-2, billstatus C, quitstatus 1, synresult 2 and
        // effective date today-1, then reloaded so the returned object matches storage.
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(-3), QuitApplyExample.daysFromToday(-2));
        bill.set("billstatus", "C");
        bill.set("quitstatus", "1");
        bill.set("applytype", applyType);
        bill.set("b_effectivedate", QuitApplyExample.daysFromToday(-1));
        bill.set("perchgstatus", perChgStatus);
        bill.set("synresult", "2");
        BILLS.saveOne(bill);
        return reload(bill);
    }

    @Test
    void afterEffectResignsReleasesSeatMovesOrgVersionAndBlacklistsOnceTheChangeIsInForceAndRetryFinishesIt() {
        DynamicObject bill = savedBill(-3, -2);
        invoke("submit", bill);
        invoke("auditpass", reload(bill));
        DynamicObject effected = reload(bill);
        // Set before effect so the later steps create a blacklist record.
        effected.set("istoblacklist", true);
        invoke("effect", effected);

        // The person change is not yet marked in force, so after-effect leaves synresult 0 and
        // quit status 1.
        invoke("aftereffect", reload(bill));
        assertEquals("0", reload(bill).getString("synresult"));
        assertEquals("1", reload(bill).getString("quitstatus"));

        DynamicObject inForce = reload(bill);
        // Marking the change in force in storage is what lets effect-retry run the remaining
        // steps.
        inForce.set("perchgstatus", "smallest_success");
        BILLS.saveOne(inForce);
        assertTrue(invoke("effectretry", reload(bill)).isSuccess());

        DynamicObject stored = reload(bill);
        assertEquals("1", stored.getString("synresult"));
        assertEquals("3", stored.getString("quitstatus"));
        // Once all steps are done, perchgstatus ends with the success code.
        assertTrue(stored.getString("perchgstatus").endsWith(",success"));
        assertTrue(sentTags(bill).contains("htm_quiteffect"));
        // Use status 3 here, against 2 right after submiteffect in the effect tests.
        assertEquals("3", staffUse(bill).getString("usestatus"));
        assertEquals(data.adminOrg.getPkValue(), stored.getLong("bb_a_manageadminorg.id"));
        // toblacklistid holds the blacklist record's id, and that record points back to this bill.
        DynamicObject black = new HRBaseServiceHelper("htm_blacklist").loadSingle(stored.getLong("toblacklistid"));
        assertEquals(bill.getPkValue(), black.getLong("quitapply.id"));
    }

    @Test
    void afterEffectRunsOnlyTheStepsTheStatusCodesLackOnBillsItCouldLock() {
        DynamicObject notInForce = bill("", "APPLY");
        DynamicObject statusDone = bill("smallest_success,sync_status_chg_s", "APPLY");
        DynamicObject done = bill("success", "APPLY");
        DynamicObject lockedElsewhere = bill("smallest_success", "APPLY");
        DynamicObject staffFails = bill("smallest_success", "APPLY");
        // Without an assignment the staffing step of this bill fails; it is run on its own below.
        staffFails.set("bb_po_tid", null);
        BILLS.saveOne(staffFails);
        ChgDLockUtils.lock(Collections.singletonList(lockedElsewhere));

        // staffFails is left out of this batch and run separately.
        invoke("aftereffect", notInForce, statusDone, done, lockedElsewhere);

        assertEquals("0", reload(notInForce).getString("synresult"));
        assertEquals("1", reload(notInForce).getString("quitstatus"));
        assertEquals("", reload(notInForce).getString("perchgstatus"));
        // Locking statusDone afresh shows the operation did not leave it locked.
        assertEquals(1, ChgDLockUtils.lock(Collections.singletonList(statusDone)).size());
        assertEquals("1", reload(statusDone).getString("synresult"));
        assertEquals("1", reload(statusDone).getString("quitstatus"));
        // statusDone already had the status-change code, so that step, with its effect message, is
        // not repeated.
        assertFalse(sentTags(statusDone).contains("htm_quiteffect"));
        assertEquals("1", reload(done).getString("synresult"));
        // The bill locked beforehand is left untouched: synresult still 2 and perchgstatus
        // unchanged.
        assertEquals("2", reload(lockedElsewhere).getString("synresult"));
        assertEquals("smallest_success", reload(lockedElsewhere).getString("perchgstatus"));
        // A second run on the same bill moves its synresult to 0.
        invoke("aftereffect", lockedElsewhere);
        assertEquals("0", reload(lockedElsewhere).getString("synresult"));

        invoke("aftereffect", reload(staffFails));
        DynamicObject failed = reload(staffFails);
        assertEquals("0", failed.getString("synresult"));
        assertEquals("3", failed.getString("quitstatus"));
        // The failed step's code is recorded in errmsg_tag and is not appended to the completed
        // codes.
        assertTrue(failed.getString("errmsg_tag").startsWith("sync_staff_msg_s"));
        assertFalse(failed.getString("perchgstatus").contains("sync_staff_msg_s"));
    }

    @Test
    void afterEffectAbandonsTheWorkflowOfNonQuickBillsOnlyWhenFinishWorkflowIsTrue() {
        DynamicObject apply = bill("success", "APPLY");
        DynamicObject quick = bill("success", "QUICK");
        // Both bills get a running process so the test can see which one after-effect ends.
        WorkflowServiceHelper.startProcessInstance(String.valueOf(apply.getPkValue()));
        WorkflowServiceHelper.startProcessInstance(String.valueOf(quick.getPkValue()));

        invoke("aftereffect", apply, quick);
        // Without the parameter stored as true, the non-quick bill's workflow keeps running.
        assertTrue(WorkflowServiceHelper.inProcess(String.valueOf(apply.getPkValue())));

        DynamicObject param = new HRBaseServiceHelper("hpfs_devparam").generateEmptyDynamicObject();
        param.set("businesskey", "htm_isfinishworkflow");
        param.set("businessvalue", "true");
        new HRBaseServiceHelper("hpfs_devparam").saveOne(param);
        invoke("aftereffect", apply, quick);
        assertFalse(WorkflowServiceHelper.inProcess(String.valueOf(apply.getPkValue())));
        // With the parameter true, only the non-quick bill's process is abandoned; the quick
        // bill's keeps running.
        assertTrue(WorkflowServiceHelper.inProcess(String.valueOf(quick.getPkValue())));
    }
}
