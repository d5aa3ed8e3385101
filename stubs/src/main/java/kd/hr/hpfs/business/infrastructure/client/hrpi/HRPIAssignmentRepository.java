// Stand-in for the host platform: assignment repository over stored hrpi_empposorgrel rows.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HRPIAssignmentRepository {
    /**
     * The employee's primary assignment in force (isprimary, businessstatus "1"); null when none.
     */
    public static DynamicObject queryPriAssignmentByEmpId(String fields, long employeeId) {
        QFilter filter = new QFilter("employee.id", "=", employeeId)
                .and("isprimary", "=", Boolean.TRUE)
                .and("businessstatus", "=", "1");
        return new HRBaseServiceHelper("hrpi_empposorgrel").queryOne(fields, new QFilter[]{filter});
    }
}
