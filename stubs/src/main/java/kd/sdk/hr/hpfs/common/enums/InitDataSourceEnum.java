// Stand-in for the host platform: where a person-change bill's data came from (the bill's initdatasource).
package kd.sdk.hr.hpfs.common.enums;

public enum InitDataSourceEnum {
    /**
     * 快速变动
     */
    QUICK_CHANGE("quickchange");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
