package kd.sdk.hr.htm.common.enums;

/**
 * 离职申请类型：HR申请、员工申请、快速离职
 * The stored applytype value is the enum name, returned by getName().
 */
public enum QuitApplyTypeEnum {

    /**
     * HR申请
     */
    APPLY,

    /**
     * 员工申请
     */
    EMP,

    /**
     * 快速离职
     */
    QUICK;

    public String getName() {
        return this.name();
    }
}
