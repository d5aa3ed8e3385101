/*
 * Maps the two check levels to the lowercase strings error and warning returned by getStatus.
 */
package kd.sdk.hr.htm.common.enums;

/**
 * 进行中人事变动的校验结果级别：ERROR 不可发起离职，WARNING 提示是否继续
 */
public enum PerChgStatusEnum {

    ERROR("error"),

    WARNING("warning");

    private final String status;

    PerChgStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
