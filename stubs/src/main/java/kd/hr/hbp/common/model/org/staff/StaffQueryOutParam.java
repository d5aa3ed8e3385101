// Stand-in for the host platform: answer of the staffing query for one assignment.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffQueryOutParam {
    private Long empPosOrgRelId;
    /**
     * Why the admin org's headcount cannot take the person; empty when it can.
     */
    private List<String> reasonList = new ArrayList<>();

    public Long getEmpPosOrgRelId() {
        return empPosOrgRelId;
    }

    public void setEmpPosOrgRelId(Long empPosOrgRelId) {
        this.empPosOrgRelId = empPosOrgRelId;
    }

    public List<String> getReasonList() {
        return reasonList;
    }

    @Override
    public String toString() {
        return "StaffQueryOutParam{empPosOrgRelId=" + empPosOrgRelId + ", reasonList=" + reasonList + "}";
    }
}
