// Stand-in for the host platform: listens to an attachment panel's uploads and removals.
package kd.bos.form.control.events;

public interface UploadListener {
    void upload(UploadEvent evt);

    void remove(UploadEvent evt);
}
