// Stand-in for the host platform: the application metadata cache.
package kd.bos.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static AppInfo getAppInfo(String appNumber) {
        return APPS.computeIfAbsent(appNumber, n -> new AppInfo(
                UUID.nameUUIDFromBytes(("app:" + n).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "")));
    }
}
