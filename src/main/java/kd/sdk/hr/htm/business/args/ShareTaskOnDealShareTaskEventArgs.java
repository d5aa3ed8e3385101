package kd.sdk.hr.htm.business.args;

import java.util.List;

/**
 * 工作交接扩展插件的处理事件参数：处理类型（如终止离职时的 "breakup"）、说明及关联的离职申请ID
 */
public class ShareTaskOnDealShareTaskEventArgs {

    private final String dealType;

    private final String remark;

    private final List<Long> quitApplyIds;

    public ShareTaskOnDealShareTaskEventArgs(String dealType, String remark, List<Long> quitApplyIds) {
        this.dealType = dealType;
        this.remark = remark;
        this.quitApplyIds = quitApplyIds;
    }

    public String getDealType() {
        return dealType;
    }

    public String getRemark() {
        return remark;
    }

    public List<Long> getQuitApplyIds() {
        return quitApplyIds;
    }
}
