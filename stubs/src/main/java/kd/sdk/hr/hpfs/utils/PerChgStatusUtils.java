// Stand-in for the host platform: reads the person-change status codes kept on a bill (field perchgstatus, codes joined by commas).
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

public final class PerChgStatusUtils {
    static final String STATUS_FIELD = "perchgstatus";

    public static List<String> getStatus(DynamicObject bill) {
        String codes = bill.getString(STATUS_FIELD);
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(codes.split(",")));
    }

    /**
     * Marks SUCCESS on each bill that carries every one of the given codes.
     */
    public static void tryUpdatePerChgStatusSuccess(List<DynamicObject> bills, Set<String> successCodes) {
        for (DynamicObject bill : bills) {
            if (getStatus(bill).containsAll(successCodes)) {
                PerChgNewBillUtils.setPerChgStatusToDy(bill, PerChgStatusEnum.SUCCESS.getCode());
            }
        }
    }
}
