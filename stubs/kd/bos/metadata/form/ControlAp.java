// Stand-in for the host platform: a designed control, turned into the client's control description.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp {
    private String key;
    private LocaleString name;
    private Style style;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    protected abstract String getType();

    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", key);
        map.put("type", getType());
        if (name != null) {
            map.put("name", name.getLocaleValue());
        }
        if (style != null) {
            map.put("s", style.toMap());
        }
        return map;
    }
}
