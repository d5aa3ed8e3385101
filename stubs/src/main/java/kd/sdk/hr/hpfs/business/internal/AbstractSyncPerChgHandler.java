// Stand-in for the host platform: one synchronisation step after a person change takes effect.
package kd.sdk.hr.hpfs.business.internal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

public abstract class AbstractSyncPerChgHandler {
    private static final Log LOGGER = LogFactory.getLog(AbstractSyncPerChgHandler.class);

    /**
     * The status code this step marks on a bill when it succeeds.
     */
    public abstract PerChgStatusEnum getPerChgStatusEnum();

    public abstract void customBizSync(List<DynamicObject> dataEntities, Object... objects);

    /**
     * Whether sync marks the step's code on every bill after customBizSync succeeds.
     */
    public boolean isSetSuccessStatus() {
        return true;
    }

    /**
     * Runs the step on the bills. A failure does not stop the caller: it is logged, its message is
     * written into each bill's errmsg_tag and no code is marked, so the step runs again next time.
     */
    public void sync(List<DynamicObject> dataEntities, Object... objects) {
        if (dataEntities == null || dataEntities.isEmpty()) {
            return;
        }
        String code = getPerChgStatusEnum().getCode();
        try {
            customBizSync(dataEntities, objects);
        } catch (RuntimeException e) {
            LOGGER.error("sync step " + code + " failed", e);
            dataEntities.forEach(bill -> bill.set("errmsg_tag", code + ": " + e.getMessage()));
            return;
        }
        if (isSetSuccessStatus()) {
            dataEntities.forEach(bill -> PerChgNewBillUtils.setPerChgStatusToDy(bill, code));
        }
    }
}
