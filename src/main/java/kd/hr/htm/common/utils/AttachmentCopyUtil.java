/*
 * Copies a source record's attachments onto the quit bill that an activity record references,
 * under the same attachment panel key. Nothing is uploaded when the activity has no quit bill or
 * when the source has no attachments.
 */
package kd.hr.htm.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 附件拷贝工具：离职活动中上传的附件同步到所属的离职单上
 */
public final class AttachmentCopyUtil {

    /**
     * 未指定附件面板时使用的默认附件面板标识
     */
    private static final String DEFAULT_ATTACH_KEY = "attachmentpanel";

    /**
     * 把表单 formId 上单据 pkId 的附件拷贝到活动记录所属的离职单（quitapply）上，附件面板不变
     *
     * @param activityDy 离职活动记录
     * @param pkId       附件所在单据ID
     * @param formId     附件所在表单标识
     * @param attachKey  附件面板标识，为空时取默认附件面板
     */
    public static void copyAttach(DynamicObject activityDy, Object pkId, String formId, String attachKey) {
        DynamicObject quitApply = activityDy.getDynamicObject("quitapply");
        if (quitApply == null) {
            return;
        }
        // Both null and empty keys fall back to the default panel. The chosen key is used both to
        // read from the source and to upload to the bill.
        String key = attachKey == null || attachKey.isEmpty() ? DEFAULT_ATTACH_KEY : attachKey;
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, key);
        if (attachments.isEmpty()) {
            return;
        }
        AttachmentServiceHelper.upload(quitApply.getDataEntityType().getName(), quitApply.getPkValue(), key, attachments);
    }
}
