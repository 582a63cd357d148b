// Stand-in for the host platform: attachments of a record's attachment panel, kept in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AttachmentServiceHelper {

    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new HashMap<>();

    public static synchronized List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> kept = ATTACHMENTS.get(key(formId, pk, panelKey));
        if (kept != null) {
            for (Map<String, Object> attachment : kept) {
                result.add(new HashMap<>(attachment));
            }
        }
        return result;
    }

    public static synchronized Map<String, Object> addAttachment(String formId, Object pk, String panelKey, String name, String url) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", "rc-upload-" + UUID.randomUUID().toString().replace("-", ""));
        attachment.put("name", name);
        attachment.put("url", url);
        ATTACHMENTS.computeIfAbsent(key(formId, pk, panelKey), k -> new ArrayList<>()).add(attachment);
        return new HashMap<>(attachment);
    }

    public static synchronized void clear() {
        ATTACHMENTS.clear();
    }

    private static String key(String formId, Object pk, String panelKey) {
        return formId + "|" + pk + "|" + panelKey;
    }
}
