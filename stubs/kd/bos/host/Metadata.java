// Stand-in for the host platform: reads form and entity metadata from /metadata/<id>.json on the classpath.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class Metadata {
    private static final Map<String, JSONObject> FILES = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private Metadata() {
    }

    public static synchronized DynamicObjectType entityType(String id) {
        if (TYPES.containsKey(id)) {
            return TYPES.get(id);
        }
        JSONObject json = file(id);
        JSONObject fields = json == null ? null : json.getJSONObject("fields");
        DynamicObjectType type = fields == null ? null : buildType(id, fields, false);
        TYPES.put(id, type);
        return type;
    }

    public static synchronized FormMeta form(String id) {
        JSONObject json = file(id);
        return json == null ? null : new FormMeta(id, json);
    }

    private static JSONObject file(String id) {
        if (id == null) {
            return null;
        }
        if (!FILES.containsKey(id)) {
            JSONObject json = null;
            try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + id + ".json")) {
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        bytes.write(buf, 0, n);
                    }
                    json = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read metadata of " + id, e);
            }
            FILES.put(id, json);
        }
        return FILES.get(id);
    }

    private static DynamicObjectType buildType(String name, JSONObject fields, boolean entryRow) {
        DynamicObjectType type = new DynamicObjectType(name);
        if (entryRow) {
            type.addProperty(new DynamicProperty("seq", "int", null, null));
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String key = e.getKey();
            Object spec = e.getValue();
            if ("id".equals(key)) {
                continue;
            }
            if (spec instanceof String && ((String) spec).matches("text|long|int|decimal|boolean|date")) {
                type.addProperty(new DynamicProperty(key, (String) spec, null, null));
            } else if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("ref")) {
                type.addProperty(new DynamicProperty(key, "ref", ((JSONObject) spec).getString("ref"), null));
            } else if (spec instanceof JSONObject && ((JSONObject) spec).containsKey("mulref")) {
                String ref = ((JSONObject) spec).getString("mulref");
                DynamicObjectType rowType = new DynamicObjectType(name + "." + key);
                rowType.addProperty(new DynamicProperty("fbasedataid", "ref", ref, null));
                rowType.addProperty(new DynamicProperty("fbasedataid_id", "long", null, null));
                type.addProperty(new DynamicProperty(key, "mulref", ref, rowType));
            } else if (spec instanceof JSONObject && ((JSONObject) spec).get("entry") instanceof JSONObject) {
                DynamicObjectType rowType = buildType(name + "." + key, ((JSONObject) spec).getJSONObject("entry"), true);
                type.addProperty(new DynamicProperty(key, "entry", null, rowType));
            } else {
                throw new IllegalArgumentException("Bad field '" + key + "' in metadata of " + name + ": " + spec);
            }
        }
        return type;
    }
}
