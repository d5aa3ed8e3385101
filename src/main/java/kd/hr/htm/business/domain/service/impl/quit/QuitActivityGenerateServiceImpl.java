/*
 * Terminates a quit application's unfinished activities and the proof applications behind its
 * certificate records. terminateActivity moves pending coop and interview statuses to terminated
 * and saves them. It then runs terminateProofApplyByQuitApply, which finds the certificate records
 * through the activity instances and hands them to terminateProofApply. That method terminates
 * each proof application and record and abandons the record's workflow. The quit application's
 * overall activity status is recomputed only after these saves.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitActivityGenerateService;
import kd.sdk.hr.htm.common.enums.ActivityStatusBaseEnum;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

public final class QuitActivityGenerateServiceImpl implements IQuitActivityGenerateService {

    /**
     * 已终止的单据状态
     */
    private static final String TERMINATED_BILL_STATUS = "F";

    private static final HRBaseServiceHelper ACTIVITYINS_HELPER = new HRBaseServiceHelper("htm_activityins");
    private static final HRBaseServiceHelper CERTIFY_HELPER = new HRBaseServiceHelper("htm_certify");
    private static final HRBaseServiceHelper PROOFAPPLY_HELPER = new HRBaseServiceHelper("htm_proofapply");

    @Override
    public void terminateActivity(DynamicObject quitApply) {
        long quitApplyId = quitApply.getLong("id");
        // Only the two status fields are loaded because they are the only ones changed.
        DynamicObject[] activityInses = ACTIVITYINS_HELPER.load("coopstatus,interviewstatus",
                new QFilter("quitapply.id", "=", quitApplyId).toArray());
        for (DynamicObject activityIns : activityInses) {
            // Coop status uses ActivityStatusEnum and interview status uses
            // ActivityStatusBaseEnum; only pending values change, so finished or already
            // terminated activities keep their status.
            if (ActivityStatusEnum.PENDING.getStatus().equals(activityIns.getString("coopstatus"))) {
                activityIns.set("coopstatus", ActivityStatusEnum.TERMINATED.getStatus());
            }
            if (ActivityStatusBaseEnum.PENDING.getValue().equals(activityIns.getString("interviewstatus"))) {
                activityIns.set("interviewstatus", ActivityStatusBaseEnum.TERMINATED.getValue());
            }
        }
        // The whole array is saved, including instances with no change.
        ACTIVITYINS_HELPER.save(activityInses);
        terminateProofApplyByQuitApply(new DynamicObject[]{quitApply});
        IActivityHandleService.getInstance().handleActivityStatus(quitApplyId);
    }

    @Override
    public void terminateProofApply(DynamicObject[] certifys) {
        // One user and one timestamp are shared by every record terminated in this call.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> terminatedCertifys = new ArrayList<>(certifys.length);
        List<DynamicObject> proofApplys = new ArrayList<>(certifys.length);
        for (DynamicObject certify : certifys) {
            // Records already terminated are skipped entirely: their proof application is
            // untouched, no workflow is abandoned and they are not saved again.
            if (TERMINATED_BILL_STATUS.equals(certify.getString("billstatus"))) {
                continue;
            }
            // A missing proof application does not stop the record itself from being terminated.
            DynamicObject proofApply = PROOFAPPLY_HELPER.loadSingle(certify.getLong("proofapplyid"));
            if (proofApply != null) {
                proofApply.set("billstatus", TERMINATED_BILL_STATUS);
                proofApplys.add(proofApply);
            }
            // The process instance is looked up using the processing bill id as business key; a
            // null or 0 id means there is no process to abandon.
            Long instanceId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(String.valueOf(certify.getLong("bizbillid")));
            if (instanceId != null && instanceId != 0L) {
                WorkflowServiceHelper.abandon(instanceId);
            }
            certify.set("billstatus", TERMINATED_BILL_STATUS);
            certify.set("dealuser", userId);
            certify.set("dealtime", now);
            terminatedCertifys.add(certify);
        }
        // Both batches are saved after the loop, proof applications first; when every record was
        // skipped, empty arrays are passed.
        PROOFAPPLY_HELPER.save(proofApplys.toArray(new DynamicObject[0]));
        CERTIFY_HELPER.save(terminatedCertifys.toArray(new DynamicObject[0]));
    }

    @Override
    public void terminateProofApplyByQuitApply(DynamicObject[] quitApplys) {
        List<Long> quitApplyIds = Arrays.stream(quitApplys).map(quitApply -> quitApply.getLong("id")).collect(Collectors.toList());
        // Loads exactly the fields terminateProofApply reads or writes, reaching the records
        // through their activity instance's quit application.
        DynamicObject[] certifys = CERTIFY_HELPER.load("id,billstatus,proofapplyid,dealuser,dealtime,bizbillid",
                new QFilter("activityins.quitapply.id", "in", quitApplyIds).toArray());
        terminateProofApply(certifys);
    }
}
