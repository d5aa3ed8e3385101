// Stand-in for the host platform: parameter of the custom validation of other apps over assignments.
package kd.sdk.hr.hrpi.common.entity;

import java.util.List;

public class CustomValidateRuleParam {
    private List<Long> empPosOrgRelIdList;

    public List<Long> getEmpPosOrgRelIdList() {
        return empPosOrgRelIdList;
    }

    public void setEmpPosOrgRelIdList(List<Long> empPosOrgRelIdList) {
        this.empPosOrgRelIdList = empPosOrgRelIdList;
    }
}
