// Stand-in for the host platform: a hyperlink cell of a bill list was clicked.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.events.HyperLinkClickEvent;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {
    private static final long serialVersionUID = 1L;
    private final transient ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
