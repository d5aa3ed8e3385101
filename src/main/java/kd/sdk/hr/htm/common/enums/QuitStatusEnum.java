/*
 * Maps quit states to codes of quitstatus. Terminated is 2 here, while both activity status enums
 * use 3 for terminated.
 */
package kd.sdk.hr.htm.common.enums;

/**
 * 离职状态（quitstatus）
 */
public enum QuitStatusEnum {

    /**
     * 待离职
     */
    PENDING("1"),

    /**
     * 已终止
     */
    TERMINATED("2"),

    /**
     * 已离职
     */
    RESIGNED("3");

    private final String status;

    QuitStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
