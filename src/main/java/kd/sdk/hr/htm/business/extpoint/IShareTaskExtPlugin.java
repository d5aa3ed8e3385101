package kd.sdk.hr.htm.business.extpoint;

import kd.sdk.hr.htm.business.args.ShareTaskOnDealShareTaskEventArgs;

/**
 * 工作交接扩展插件：离职申请状态变化（如终止离职）时处理关联的交接任务
 */
public interface IShareTaskExtPlugin {

    /**
     * 处理离职申请关联的交接任务
     *
     * @param args 处理类型、说明及离职申请ID
     */
    default void onDealShareTask(ShareTaskOnDealShareTaskEventArgs args) {
    }
}
