// Stand-in for the host platform: a custom control raised an event.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String eventArgs;

    public CustomEventArgs(Object source, String eventArgs) {
        super(source);
        this.eventArgs = eventArgs;
    }

    public String getEventArgs() {
        return eventArgs;
    }
}
