/*
 * Maps interview-style activity states to the codes 1 to 3. COMPLETED here and FINISHED in
 * ActivityStatusEnum share code 2.
 */
package kd.sdk.hr.htm.common.enums;

/**
 * 离职活动基础状态（面谈类活动，如 interviewstatus）
 */
public enum ActivityStatusBaseEnum {

    /**
     * 待处理
     */
    PENDING("1"),

    /**
     * 已完成
     */
    COMPLETED("2"),

    /**
     * 已终止
     */
    TERMINATED("3");

    private final String value;

    ActivityStatusBaseEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
