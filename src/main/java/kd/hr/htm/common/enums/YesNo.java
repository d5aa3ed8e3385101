/*
 * Maps the sync result states to the codes 0 to 3 of the synresult field.
 */
package kd.hr.htm.common.enums;

/**
 * 同步结果（synresult）：否/失败、是/成功、处理中、待生效
 */
public enum YesNo {

    NO("0"),

    YES("1"),

    PROCESS("2"),

    WAIT("3");

    private final String value;

    YesNo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
