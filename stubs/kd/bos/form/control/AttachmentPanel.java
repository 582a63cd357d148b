// Stand-in for the host platform: an attachment panel holding its files (uid, name, url, ...).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> data = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        if (!uploadListeners.contains(listener)) {
            uploadListeners.add(listener);
        }
    }

    public void bindData(List<Map<String, Object>> files) {
        data.clear();
        data.addAll(files);
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    /** Stand-in member: the browser uploaded these files. */
    public void fireUpload(Object[] files) {
        for (Object file : files) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) file;
            data.add(map);
        }
        UploadEvent evt = new UploadEvent(this, files);
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.upload(evt);
        }
    }

    /** Stand-in member: the browser removed this file. */
    public void fireRemove(Map<String, Object> file) {
        Object uid = file.get("uid");
        data.removeIf(f -> uid != null && uid.equals(f.get("uid")));
        UploadEvent evt = new UploadEvent(this, new Object[]{file});
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.remove(evt);
        }
    }
}
