// Stand-in for the host platform: message centre, keeping every message sent.
package kd.bos.servicehelper.message;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = new ArrayList<>();

    /**
     * Keeps the message and returns its number in the sent list (1 for the first).
     */
    public static synchronized Long sendMessage(MessageInfo messageInfo) {
        SENT.add(messageInfo);
        return (long) SENT.size();
    }

    public static synchronized List<MessageInfo> getSentMessages() {
        return new ArrayList<>(SENT);
    }
}
