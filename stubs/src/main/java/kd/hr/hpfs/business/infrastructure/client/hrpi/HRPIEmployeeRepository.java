// Stand-in for the host platform: person-data repository over stored hrpi_employee, hrpi_percontact and hrpi_empentrel rows.
package kd.hr.hpfs.business.infrastructure.client.hrpi;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HRPIEmployeeRepository {
    public static DynamicObject[] getEmployeesById(List<Long> employeeIds) {
        return new HRBaseServiceHelper("hrpi_employee")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", employeeIds)});
    }

    /**
     * The contact rows (phone, peremail) of the employees.
     */
    public static DynamicObject[] getPerContacts(String fields, List<Long> employeeIds) {
        return new HRBaseServiceHelper("hrpi_percontact")
                .query(fields, new QFilter[]{new QFilter("employee.id", "in", employeeIds)});
    }

    /**
     * The employees' enterprise relations (enterprise, labor relation status, entry date).
     */
    public static List<DynamicObject> listBatchEmpEntrelAttachs(List<Long> employeeIds) {
        return listBatchEmpEntrelAttachs(null, employeeIds);
    }

    public static List<DynamicObject> listBatchEmpEntrelAttachs(String fields, List<Long> employeeIds) {
        return Arrays.asList(new HRBaseServiceHelper("hrpi_empentrel")
                .query(fields, new QFilter[]{new QFilter("employee.id", "in", employeeIds)}));
    }
}
