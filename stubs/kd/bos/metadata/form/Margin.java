// Stand-in for the host platform: the margin of a designed control.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

public class Margin {
    private String right;

    public void setRight(String right) {
        this.right = right;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (right != null) {
            map.put("r", right);
        }
        return map;
    }
}
