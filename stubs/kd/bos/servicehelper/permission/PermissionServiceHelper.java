// Stand-in for the host platform: the permission service (grants kept in memory).
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    /**
     * True only for exact grants added here, not for the platform's role assignments.
     */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(key(userId, appId, entityNum, permItemId));
    }

    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        GRANTS.add(key(userId, appId, entityNum, permItemId));
    }

    public static void clear() {
        GRANTS.clear();
    }

    private static String key(long userId, String appId, String entityNum, String permItemId) {
        return userId + "|" + appId + "|" + entityNum + "|" + permItemId;
    }
}
