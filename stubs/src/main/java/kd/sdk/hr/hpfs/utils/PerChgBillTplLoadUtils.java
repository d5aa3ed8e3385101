// Stand-in for the host platform: loads a person-change bill template's "before change" data from the chosen employee's person data.
package kd.sdk.hr.hpfs.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIAssignmentRepository;
import kd.hr.hpfs.business.infrastructure.client.hrpi.HRPIEmployeeRepository;

/**
 * The template names its fields by source: bb_em_x is field x of the employee (hrpi_employee),
 * bb_po_x and bb_a_x of the primary assignment (hrpi_empposorgrel), bb_e_x of the enterprise
 * relation (hrpi_empentrel); a name ending in "tid" is the source record itself. Rows of the entry
 * entry_b_emppos take b_po_x from each assignment in force. The bill's person is the employee's.
 */
public final class PerChgBillTplLoadUtils {
    /**
     * @param view the form showing the bill; null when called from an operation
     */
    public static void changeEmployee(DynamicObject bill, Object view, DynamicObject employee) {
        if (employee == null) {
            return;
        }
        long employeeId = employee.getLong("id");
        List<Long> employeeIds = Collections.singletonList(employeeId);
        DynamicObject[] employees = HRPIEmployeeRepository.getEmployeesById(employeeIds);
        if (employees.length == 0) {
            return;
        }
        DynamicObject storedEmployee = employees[0];
        DynamicObject assignment = HRPIAssignmentRepository.queryPriAssignmentByEmpId(null, employeeId);
        List<DynamicObject> entrels = HRPIEmployeeRepository.listBatchEmpEntrelAttachs(employeeIds);
        Map<String, DynamicObject> sources = new LinkedHashMap<>(4);
        sources.put("bb_em_", storedEmployee);
        sources.put("bb_po_", assignment);
        sources.put("bb_a_", assignment);
        sources.put("bb_e_", entrels.isEmpty() ? null : entrels.get(0));
        fill(bill, sources);
        if (bill.containsProperty("person")) {
            bill.set("person", storedEmployee.get("person"));
        }
        if (bill.containsProperty("entry_b_emppos")) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry_b_emppos");
            rows.clear();
            QFilter filter = new QFilter("employee.id", "=", employeeId).and("businessstatus", "=", "1");
            for (DynamicObject rel : new HRBaseServiceHelper("hrpi_empposorgrel").loadDynamicObjectArray(new QFilter[]{filter})) {
                fill(rows.addNew(), Collections.singletonMap("b_po_", rel));
            }
        }
    }

    private static void fill(DynamicObject target, Map<String, DynamicObject> sources) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            for (Map.Entry<String, DynamicObject> source : sources.entrySet()) {
                if (!name.startsWith(source.getKey()) || source.getValue() == null) {
                    continue;
                }
                String sourceField = name.substring(source.getKey().length());
                if ("tid".equals(sourceField)) {
                    target.set(name, source.getValue());
                } else if (source.getValue().containsProperty(sourceField)) {
                    target.set(name, source.getValue().get(sourceField));
                }
            }
        }
    }
}
