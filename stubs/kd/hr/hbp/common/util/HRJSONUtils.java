// Stand-in for the host platform: HR JSON helpers (fastjson underneath).
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.lang.reflect.Type;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

public class HRJSONUtils {

    public static <T> T cast(String json, Class<T> type, Class<?>[] generics) throws IOException {
        Type target = generics == null || generics.length == 0 ? type : new ParameterizedTypeImpl(generics, null, type);
        try {
            return type.cast(JSON.parseObject(json, target));
        } catch (RuntimeException e) {
            throw new IOException("Cannot read JSON as " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }
}
