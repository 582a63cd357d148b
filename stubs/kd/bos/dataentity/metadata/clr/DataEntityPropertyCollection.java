// Stand-in for the host platform: the ordered property list of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {
    private static final long serialVersionUID = 1L;

    public boolean containsKey(String name) {
        for (DynamicProperty p : this) {
            if (p.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
