// Stand-in for the host platform: repository of employee attachments over stored hrpi_empjobrel and hrpi_perserlen rows.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class EmployeeAttachRepository {
    /**
     * The employees' job relations (joblevel).
     */
    public static DynamicObject[] queryEmpJobRelsByEmpIds(String fields, List<Long> employeeIds) {
        return new HRBaseServiceHelper("hrpi_empjobrel")
                .query(fields, new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
    }

    /**
     * The service-length rows of the given assignments, keyed by employee id (the first row of an
     * employee is kept).
     */
    public static Map<Long, DynamicObject> queryBatchPerSerLenByAssignIds(String fields, List<Long> assignmentIds) {
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_perserlen")
                .query(fields, new QFilter[]{new QFilter("assignment.id", "in", assignmentIds)});
        Map<Long, DynamicObject> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            result.putIfAbsent(row.getLong("employee.id"), row);
        }
        return result;
    }
}
