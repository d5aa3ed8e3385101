// Stand-in for the host platform: person-change status codes kept on a change bill.
package kd.sdk.hr.hpfs.common.enums;

public enum PerChgStatusEnum {
    /**
     * 最小闭环成功: the change is written into person data.
     */
    SMALLEST_SUCCESS("smallest_success"),
    /**
     * 全部成功
     */
    SUCCESS("success"),
    SYNC_STATUS_CHG_S("sync_status_chg_s"),
    SYNC_STAFF_MSG_S("sync_staff_msg_s"),
    SYNC_ORG_VER_CHG_S("sync_org_ver_chg_s"),
    SYNC_BLACKLIST_S("sync_blacklist_s");

    private final String code;

    PerChgStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
