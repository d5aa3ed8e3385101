/*
 * Sends message-centre notifications about quit bills, one per bill, using the given template tag.
 * Each notification goes only to those given receivers who are that bill's employee or creator.
 * The title and content are localized resource texts. The bill's entity name and id link the
 * message back to the bill, and the current request user is the sender.
 */
package kd.hr.htm.business.domain.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * 离职单消息：按消息模板向单据相关人员发送消息中心消息
 */
public final class SendMessageUtil {

    /**
     * 每张单据发一条消息，接收人为 receiverIds 中属于该单据的人员（离职员工 bb_em_tid 或单据创建人），没有时不发
     *
     * @param quitApplys  离职单
     * @param receiverIds 接收人ID
     * @param tag         消息模板标识
     */
    public static void sendMsg(DynamicObject[] quitApplys, List<Long> receiverIds, String tag) {
        for (DynamicObject quitApply : quitApplys) {
            long employeeId = quitApply.getLong("bb_em_tid.id");
            long creatorId = quitApply.getLong("creator.id");
            // Filtering per bill keeps a receiver list shared by several bills from reaching
            // people unrelated to a given bill. Null and zero ids are dropped and duplicates are
            // removed. Example: receivers [5, 5, 9] with employee 5 and creator 7 give [5].
            List<Long> userIds = receiverIds.stream()
                    .filter(id -> id != null && id != 0L && (id == employeeId || id == creatorId))
                    .distinct().collect(Collectors.toList());
            if (userIds.isEmpty()) {
                continue;
            }
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setTag(tag);
            messageInfo.setTitle(ResManager.loadKDString("离职申请通知", "SendMessageUtil_0", "hr-htm-business"));
            messageInfo.setContent(String.format(ResManager.loadKDString("%1$s的离职申请（单据编号：%2$s）有新的进展。",
                    "SendMessageUtil_1", "hr-htm-business"), quitApply.getString("bb_em_tid.name"), quitApply.getString("billno")));
            messageInfo.setUserIds(userIds);
            messageInfo.setEntityNumber(quitApply.getDataEntityType().getName());
            messageInfo.setBizDataId(quitApply.getLong("id"));
            messageInfo.setSenderId(RequestContext.get().getCurrUserId());
            MessageCenterServiceHelper.sendMessage(messageInfo);
        }
    }
}
