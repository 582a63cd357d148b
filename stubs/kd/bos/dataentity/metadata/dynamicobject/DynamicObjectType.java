// Stand-in for the host platform: the type of a dynamic entity (its fields by name, "id" first).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty(new DynamicProperty("id", "pk", null, null));
    }

    public String getName() {
        return name;
    }

    public DynamicProperty getProperty(String name) {
        return byName.get(name);
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(DynamicProperty property) {
        DynamicProperty old = byName.put(property.getName(), property);
        if (old != null) {
            properties.remove(old);
        }
        properties.add(property);
    }
}
