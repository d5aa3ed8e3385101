// Stand-in for the host platform: answer of the staffing query for one assignment.
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffQueryOutParam {
    /**
     * Why the admin org's headcount cannot take the person; empty when it can.
     */
    private List<String> reasonList = new ArrayList<>();

    public List<String> getReasonList() {
        return reasonList;
    }

    @Override
    public String toString() {
        return "StaffQueryOutParam{reasonList=" + reasonList + "}";
    }
}
