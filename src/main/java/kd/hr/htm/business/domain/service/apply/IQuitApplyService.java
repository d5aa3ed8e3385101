/*
 * Declares the quit application steps that operations call: defaults, submit and unsubmit,
 * messages, staff release, org version resolution, blacklist, termination, rejection and
 * revocation. In the implementation, commitQuitApply, uncommitQuitApply, rejectToSubmit and
 * handleTermination save the bill themselves. changeBoIdToVid, addToBlackList and
 * handleRevokeWithDataModel change the bill only in memory, so the caller must save it afterwards.
 */
package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;

/**
 * 离职申请服务
 */
public interface IQuitApplyService {

    /**
     * Returns a new instance per call. The implementation holds only constants, so separate
     * instances share no changing state.
     */
    static IQuitApplyService getInstance() {
        return new QuitApplyServiceImpl();
    }

    /**
     * 为空的字段设置默认值，已有值不变
     */
    void setDefaultValue(DynamicObject[] quitApplys);

    /**
     * 提交：记录提交时间、提交人，离职状态待离职，申请日期、申请人为空时取今天和离职员工，保存；
     * 再按活动方案生成单据还没有的离职活动，并更新单据的活动状态
     */
    void commitQuitApply(DynamicObject[] quitApplys);

    /**
     * 撤销提交：清除提交时间、提交人和离职状态，并保存；已生成的离职活动保留，再次提交时不重复生成
     */
    void uncommitQuitApply(DynamicObject[] quitApplys);

    /**
     * 异步通知可查看流程（isviewflow）的员工离职申请已提交
     */
    void asyncSendMsg(DynamicObject[] quitApplys);

    /**
     * 通知可查看流程（isviewflow）的员工离职已生效
     */
    void sendQuitEffectMessage(List<DynamicObject> quitApplys);

    /**
     * 离职生效后释放员工任职经历（bb_po_tid）占用的编制
     */
    void staffRelease(List<DynamicObject> quitApplys);

    /**
     * 员工档案管理行政组织取其BO在生效日期当天有效的版本（单据由调用方保存）
     */
    void changeBoIdToVid(List<DynamicObject> quitApplys);

    /**
     * 勾选加入黑名单且尚未加入的单据各生成一条黑名单记录（htm_blacklist），记录ID记到 toblacklistid（单据由调用方保存）
     */
    void addToBlackList(List<DynamicObject> quitApplys);

    /**
     * 终止离职后结束员工进行中的离职变动：删除单据待生效的变动记录（affrecord）
     */
    void handleApplyTermination(DynamicObject quitApply);

    /**
     * 驳回至提交人：单据状态待重新提交（G），并保存
     */
    void rejectToSubmit(DynamicObject quitApply);

    /**
     * 流程终止：单据已终止（F）、离职状态已终止，记录终止人和时间并保存；非快速离职终止离职活动；结束员工进行中的离职变动；发终止消息
     */
    void handleTermination(long quitApplyId);

    /**
     * 撤回已生效的离职：员工用工关系状态恢复，离职状态已终止，终止原因、说明取 dataModel；item1 为是否成功，失败时 item2 为原因
     */
    Tuple<Boolean, String> handleRevokeWithDataModel(DynamicObject[] quitApplys, Map<String, Object> dataModel);
}
