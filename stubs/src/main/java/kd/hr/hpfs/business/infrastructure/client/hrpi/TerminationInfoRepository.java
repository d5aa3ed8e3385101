// Stand-in for the host platform: termination-info repository (hrpi_terminationinfo).
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class TerminationInfoRepository {
    /**
     * A new, unsaved termination-info object with no id.
     */
    public static DynamicObject generateTerminationInfo() {
        return new HRBaseServiceHelper("hrpi_terminationinfo").generateEmptyDynamicObject();
    }
}
