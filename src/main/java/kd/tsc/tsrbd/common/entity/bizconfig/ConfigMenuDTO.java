package kd.tsc.tsrbd.common.entity.bizconfig;

import java.io.Serializable;

/**
 * One item of a configuration side menu: caption, menu key and client id.
 */
public class ConfigMenuDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String key;

    private final String id;

    public ConfigMenuDTO(String name, String key, String id) {
        this.name = name;
        this.key = key;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }
}
