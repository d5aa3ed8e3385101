// Stand-in for the host platform: employee data models of person data.
package kd.sdk.hr.hrpi.common.enums;

public enum EmployeeModelConfigTypeEnum {
    /**
     * 与任职绑定模式
     */
    ASSIGNMENT_ATTACH_MODEL("assignment_attach");

    private final String code;

    EmployeeModelConfigTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
