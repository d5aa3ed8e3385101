// Stand-in for the host platform: result of the custom validation of other apps over assignments.
package kd.sdk.hr.hrpi.common.entity;

import java.util.ArrayList;
import java.util.List;

public class CustomValidateRuleResult {
    private boolean success = true;
    private String message;
    private List<CustomValidateErrorResult> empPosOrgRelErrorInfoList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CustomValidateErrorResult> getEmpPosOrgRelErrorInfoList() {
        return empPosOrgRelErrorInfoList;
    }

}
