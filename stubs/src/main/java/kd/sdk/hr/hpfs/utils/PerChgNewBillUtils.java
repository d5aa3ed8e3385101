// Stand-in for the host platform: writes person-change status codes onto a bill (field perchgstatus).
package kd.sdk.hr.hpfs.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public final class PerChgNewBillUtils {
    /**
     * Adds the code to the bill's status codes (once).
     */
    public static void setPerChgStatusToDy(DynamicObject bill, String code) {
        List<String> codes = PerChgStatusUtils.getStatus(bill);
        if (!codes.contains(code)) {
            codes.add(code);
            bill.set(PerChgStatusUtils.STATUS_FIELD, String.join(",", codes));
        }
    }
}
