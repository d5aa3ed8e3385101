// Stand-in for the host platform: the org app's staffing service IStaffExternalService (headcount per admin org, stored haos_staff and haos_staffuse rows).
package kd.hr.haos.business.service.staff;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;

/**
 * haos_staff: the headcount (staffcount) of an admin org. haos_staffuse: one row per use of a
 * seat: usestatus "1" occupied, "2" pre-occupied by a quit bill (the seat stays counted until released),
 * "3" released. Seats are counted per assignment. A param map has "bizBillId", "empPosOrgRelId", "adminOrgId", "effectDate" and
 * "useType".
 */
public class StaffExternalService {
    private static final String OCCUPIED = "1";
    private static final String PRE_OCCUPIED = "2";
    private static final String RELEASED = "3";

    /**
     * Records each bill's pending quit on the person's seat (a second call for the same bill and
     * assignment updates it).
     */
    public void staffPreOccupy(List<Map<String, Object>> params) {
        saveOccupy(params);
    }

    /**
     * Updates the pre-occupation of each bill (admin org, effect date, use type).
     */
    public void modifyStaffPreOccupy(List<Map<String, Object>> params) {
        saveOccupy(params);
    }

    /**
     * Frees the seats of the given assignments: every row of the assignment still counted becomes
     * released.
     */
    public void staffRelease(List<Map<String, Object>> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffuse");
        List<DynamicObject> changed = new ArrayList<>();
        for (Map<String, Object> param : params) {
            require(param, "bizBillId");
            Long relId = (Long) require(param, "empPosOrgRelId");
            QFilter filter = new QFilter("empposorgrel.id", "=", relId).and("usestatus", "in", new String[]{OCCUPIED, PRE_OCCUPIED});
            for (DynamicObject row : helper.loadDynamicObjectArray(new QFilter[]{filter})) {
                row.set("usestatus", RELEASED);
                changed.add(row);
            }
        }
        helper.save(changed.toArray(new DynamicObject[0]));
    }

    /**
     * For each assignment, whether its admin org can take one more person; the reasons are empty
     * when it can or when the org has no headcount set.
     *
     * @return answers keyed by empPosOrgRelId
     */
    public Map<Long, StaffQueryOutParam> queryStaffUseInfo(List<Map<String, Object>> params) {
        HRBaseServiceHelper staffHelper = new HRBaseServiceHelper("haos_staff");
        HRBaseServiceHelper useHelper = new HRBaseServiceHelper("haos_staffuse");
        Map<Long, StaffQueryOutParam> result = new HashMap<>(params.size());
        for (Map<String, Object> param : params) {
            Long relId = (Long) require(param, "empPosOrgRelId");
            Long adminOrgId = (Long) require(param, "adminOrgId");
            require(param, "useType");
            StaffQueryOutParam out = new StaffQueryOutParam();
            DynamicObject staff = staffHelper.queryOne(null, new QFilter[]{new QFilter("adminorg.id", "=", adminOrgId)});
            if (staff != null) {
                // Seats are counted per assignment; the person's own seat, when still counted,
                // needs no new one.
                QFilter used = new QFilter("adminorg.id", "=", adminOrgId).and("usestatus", "in", new String[]{OCCUPIED, PRE_OCCUPIED});
                Set<Long> usedRelIds = new HashSet<>();
                for (DynamicObject row : useHelper.query("empposorgrel", new QFilter[]{used})) {
                    usedRelIds.add(row.getLong("empposorgrel.id"));
                }
                int usedCount = usedRelIds.size();
                int staffCount = staff.getInt("staffcount");
                if (!usedRelIds.contains(relId) && usedCount + 1 > staffCount) {
                    out.getReasonList().add(String.format("行政组织“%s”编制已满（编制数 %d，已占用 %d）。",
                            staff.getString("adminorg.name"), staffCount, usedCount));
                }
            }
            result.put(relId, out);
        }
        return result;
    }

    private void saveOccupy(List<Map<String, Object>> params) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffuse");
        List<DynamicObject> rows = new ArrayList<>(params.size());
        for (Map<String, Object> param : params) {
            Long billId = (Long) require(param, "bizBillId");
            Long relId = (Long) require(param, "empPosOrgRelId");
            Long adminOrgId = (Long) require(param, "adminOrgId");
            Date effectDate = (Date) require(param, "effectDate");
            QFilter filter = new QFilter("bizbillid", "=", billId).and("empposorgrel.id", "=", relId)
                    .and("usestatus", "=", PRE_OCCUPIED);
            DynamicObject row = helper.loadOne(null, new QFilter[]{filter});
            if (row == null) {
                row = helper.generateEmptyDynamicObject();
                row.set("bizbillid", billId);
                row.set("empposorgrel", relId);
                row.set("usestatus", PRE_OCCUPIED);
            }
            row.set("adminorg", adminOrgId);
            row.set("effectdate", effectDate);
            row.set("usetype", param.get("useType"));
            rows.add(row);
        }
        helper.save(rows.toArray(new DynamicObject[0]));
    }

    private static Object require(Map<String, Object> param, String key) {
        Object value = param.get(key);
        if (value == null) {
            throw new KDBizException(new ErrorCode("hrmp.haos.wrongParams", String.format("编制参数“%s”不能为空。", key)));
        }
        return value;
    }
}
