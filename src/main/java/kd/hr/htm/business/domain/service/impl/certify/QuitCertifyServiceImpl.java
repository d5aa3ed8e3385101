/*
 * Completes a quit certificate record and the activity it belongs to. dealSubmit stamps the record
 * with the current user, the time and status C and saves it, then marks the owning activity
 * instance's coop status finished and asks the activity service to recompute the quit
 * application's overall activity state. The activity is saved before that recomputation so the
 * recomputation can see the finished status.
 */
package kd.hr.htm.business.domain.service.impl.certify;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.sdk.hr.htm.common.enums.ActivityStatusEnum;

/**
 * 离职证明记录 htm_certify：bizbillid/bizbillnumber 为处理它的证明申请单（htm_proofapply），proofapplyid 为该证明申请，
 * activityins 为所属的离职活动（办理类，状态记在 coopstatus）
 */
public final class QuitCertifyServiceImpl implements IQuitCertifyService {

    private static final HRBaseServiceHelper CERTIFY_HELPER = new HRBaseServiceHelper("htm_certify");
    private static final HRBaseServiceHelper ACTIVITYINS_HELPER = new HRBaseServiceHelper("htm_activityins");

    @Override
    public void dealSubmit(DynamicObject certify) {
        // A null record is ignored; nothing is saved and no activity changes.
        if (certify == null) {
            return;
        }
        // One timestamp serves both dealtime and finishdate so the record and its activity agree.
        Date now = new Date();
        certify.set("dealuser", RequestContext.get().getCurrUserId());
        certify.set("dealtime", now);
        certify.set("billstatus", "C");
        CERTIFY_HELPER.saveOne(certify);

        DynamicObject activityIns = ACTIVITYINS_HELPER.loadSingle(certify.getLong("activityins.id"));
        // Without an activity instance the record stays saved, but the activity and the quit
        // application's state are left untouched.
        if (activityIns == null) {
            return;
        }
        activityIns.set("coopstatus", ActivityStatusEnum.FINISHED.getStatus());
        activityIns.set("finishdate", now);
        ACTIVITYINS_HELPER.saveOne(activityIns);
        IActivityHandleService.getInstance().handleActivityStatus(activityIns.getLong("quitapply.id"));
    }
}
