/*
 * Maps the confirmation flag to codes that start at 1, so unconfirmed is 1, not 0, and confirmed
 * is 2.
 */
package kd.sdk.hr.htm.common.enums;

/**
 * 是否已确认离职（isconfirmed）
 */
public enum IsConfirmedEnum {

    /**
     * 未确认
     */
    UNCONFIRMED("1"),

    /**
     * 已确认
     */
    CONFIRMED("2");

    private final String status;

    IsConfirmedEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
