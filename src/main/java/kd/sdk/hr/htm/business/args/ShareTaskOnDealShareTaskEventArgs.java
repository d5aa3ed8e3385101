/*
 * Event arguments for share-task plug-ins. They hold the caller's id list itself, so later changes
 * the caller makes to that list stay visible to plug-ins.
 */
package kd.sdk.hr.htm.business.args;

import java.util.List;

/**
 * 工作交接扩展插件的处理事件参数：关联的离职申请ID（处理类型如终止离职时的 "breakup" 及说明由调用方传入，不保留）
 */
public class ShareTaskOnDealShareTaskEventArgs {

    private final List<Long> quitApplyIds;

    public ShareTaskOnDealShareTaskEventArgs(String dealType, String remark, List<Long> quitApplyIds) {
        this.quitApplyIds = quitApplyIds;
    }

    public List<Long> getQuitApplyIds() {
        return quitApplyIds;
    }
}
