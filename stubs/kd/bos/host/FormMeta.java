// Stand-in for the host platform: the design of one form or entity (plugins, entity, table, controls, list columns).
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FormMeta {
    private final String id;
    private final JSONObject json;

    FormMeta(String id, JSONObject json) {
        this.id = id;
        this.json = json;
    }

    public String getEntity() {
        String entity = json.getString("entity");
        if (entity != null) {
            return entity;
        }
        return json.containsKey("fields") ? id : null;
    }

    public String getTable() {
        String table = json.getString("table");
        return table != null ? table : getEntity();
    }

    public String getCaption() {
        return json.getString("caption");
    }

    public List<String> getPlugins() {
        return strings("plugins");
    }

    public List<String> getListPlugins() {
        return strings("listPlugins");
    }

    public List<String> getListColumns() {
        return strings("listColumns");
    }

    public Map<String, String> getControls() {
        Map<String, String> controls = new LinkedHashMap<>();
        JSONObject obj = json.getJSONObject("controls");
        if (obj != null) {
            for (String key : obj.keySet()) {
                controls.put(key, obj.getString(key));
            }
        }
        return controls;
    }

    public String getControlKind(String key) {
        String kind = getControls().get(key);
        if (kind != null) {
            return kind;
        }
        DynamicObjectType type = getEntity() == null ? null : Metadata.entityType(getEntity());
        DynamicProperty p = type == null ? null : findField(type, key);
        if (p == null) {
            return null;
        }
        switch (p.getKind()) {
            case "ref":
                return "basedata";
            case "mulref":
                return "mulbasedata";
            case "entry":
                return "entry";
            default:
                return "text";
        }
    }

    private static DynamicProperty findField(DynamicObjectType type, String key) {
        DynamicProperty p = type.getProperty(key);
        if (p != null) {
            return p;
        }
        for (DynamicProperty entry : type.getProperties()) {
            if ("entry".equals(entry.getKind()) && entry.getEntryType().getProperty(key) != null) {
                return entry.getEntryType().getProperty(key);
            }
        }
        return null;
    }

    private List<String> strings(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
