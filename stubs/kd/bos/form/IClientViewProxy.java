// Stand-in for the host platform: calls sent to the browser's side of a form.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);
}
