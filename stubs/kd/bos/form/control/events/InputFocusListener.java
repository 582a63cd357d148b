// Stand-in for the host platform: listens to an input control gaining focus.
package kd.bos.form.control.events;

public interface InputFocusListener {
    void inputFocus(FireFocusEvent evt);
}
