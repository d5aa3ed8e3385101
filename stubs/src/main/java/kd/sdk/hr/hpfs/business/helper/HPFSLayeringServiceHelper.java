// Stand-in for the host platform: takes the bills a layered validator rejected out of the running operation.
package kd.sdk.hr.hpfs.business.helper;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public class HPFSLayeringServiceHelper {

    /** Every entity of all that is not (the same object) in kept is taken out; the operation engine drops it. */
    public static void removeIds(OperateOption option, List<ExtendedDataEntity> all, List<ExtendedDataEntity> kept) {
        for (ExtendedDataEntity dataEntity : all) {
            if (!kept.contains(dataEntity)) {
                dataEntity.markRemoved();
            }
        }
    }
}
