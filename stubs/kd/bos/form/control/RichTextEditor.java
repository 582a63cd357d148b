// Stand-in for the host platform: a rich text editor with its text and focus listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;

public class RichTextEditor extends Control {
    private String text;
    private final List<InputFocusListener> focusListeners = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addInputFocusListener(InputFocusListener listener) {
        if (!focusListeners.contains(listener)) {
            focusListeners.add(listener);
        }
    }

    /** Stand-in member: the browser focused the editor. */
    public void fireFocus() {
        FireFocusEvent evt = new FireFocusEvent(this);
        for (InputFocusListener listener : new ArrayList<>(focusListeners)) {
            listener.inputFocus(evt);
        }
    }
}
