// Stand-in for the host platform: a message handed to the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

/**
 * Only bizDataId and tag can be read back here; the platform class also has getters for the rest.
 */
public class MessageInfo {
    private String title;
    private String content;
    private List<Long> userIds;
    private String entityNumber;
    private Long bizDataId;
    private String tag;
    private Long senderId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getBizDataId() {
        return bizDataId;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    /**
     * The message template key.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }
}
