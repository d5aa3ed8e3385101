/*
 * Confirms quit handling in bulk. The ids of the handle records are used to load quit
 * applications, every loaded application is marked confirmed, and the effect service tries to make
 * each one effective. All of them are then written in one update. The result is the ids the effect
 * service reports as failed.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.resignation.IEffectQuitService;
import kd.sdk.hr.htm.common.enums.IsConfirmedEnum;

public final class QuitHandleServiceImpl implements IQuitHandleService {

    @Override
    public List<Long> confirmQuit(DynamicObject[] quitHandles) {
        // Handle record ids are used directly as quit application ids; the query fetches only the
        // fields that effecting and updating read or write.
        List<Long> ids = Arrays.stream(quitHandles).map(quitHandle -> quitHandle.getLong("id")).collect(Collectors.toList());
        DynamicObject[] quitApplys = QuitApplyHelper.getInstance().query(
                "id,isconfirmed,quitstatus,billstatus,b_effectivedate,contractenddate,bb_em_tid,ba_e_laborrelstatus,synresult", ids);
        for (DynamicObject quitApply : quitApplys) {
            quitApply.set("isconfirmed", IsConfirmedEnum.CONFIRMED.getStatus());
        }
        // Effecting runs before the update, so the quitstatus and synresult set in memory are
        // saved along with isconfirmed; skipped or failed applications are still saved as
        // confirmed.
        List<Long> failIds = IEffectQuitService.getInstance().manualEffectQuitForTask(quitApplys);
        QuitApplyHelper.getInstance().update(quitApplys);
        return failIds;
    }
}
