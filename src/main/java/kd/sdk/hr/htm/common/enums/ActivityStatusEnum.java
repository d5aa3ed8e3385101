/*
 * Maps handling-style activity states to the codes 1 to 3, read through getStatus, whereas
 * ActivityStatusBaseEnum exposes getValue.
 */
package kd.sdk.hr.htm.common.enums;

/**
 * 离职活动状态（办理类活动，如 coopstatus）
 */
public enum ActivityStatusEnum {

    /**
     * 待处理
     */
    PENDING("1"),

    /**
     * 已完成
     */
    FINISHED("2"),

    /**
     * 已终止
     */
    TERMINATED("3");

    private final String status;

    ActivityStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
