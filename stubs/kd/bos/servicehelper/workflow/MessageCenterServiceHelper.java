// Stand-in for the host platform: the message centre (sent messages kept in an outbox).
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.DataStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    private static final List<MessageInfo> OUTBOX = new ArrayList<>();

    public static synchronized Long sendMessage(MessageInfo message) {
        Long id = DataStore.newId();
        message.setId(id);
        OUTBOX.add(message);
        return id;
    }

    public static synchronized List<MessageInfo> getOutbox() {
        return new ArrayList<>(OUTBOX);
    }

    public static synchronized void clear() {
        OUTBOX.clear();
    }
}
