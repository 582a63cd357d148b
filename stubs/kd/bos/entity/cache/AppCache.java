// Stand-in for the host platform: the application caches, one per app number, in memory.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {

    private static final Map<String, MemoryAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appNumber) {
        return CACHES.computeIfAbsent(appNumber, k -> new MemoryAppCache());
    }

    public static void clear() {
        CACHES.clear();
    }

    /**
     * Values are held in this process's memory, one map per app number, and are lost when the
     * process ends, unlike the platform's app cache, which is shared between servers.
     */
    private static final class MemoryAppCache implements IAppCache {
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        @Override
        public void put(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }
    }
}
