// Stand-in for the host platform: the messages a custom validation gives for one assignment.
package kd.sdk.hr.hrpi.common.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class CustomValidateErrorResult {
    private ErrorLevel errorLevel;
    private List<String> errorMsgList = new ArrayList<>();

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public List<String> getErrorMsgList() {
        return errorMsgList;
    }


    @Override
    public String toString() {
        return "{errorLevel=" + errorLevel + ", errorMsgList=" + errorMsgList + "}";
    }
}
