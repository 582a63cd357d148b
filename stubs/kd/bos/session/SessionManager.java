// Stand-in for the host platform: the web session manager (CSRF tokens per session).
package kd.bos.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static String getCSRFTokenValue(String globalSessionId) {
        return TOKENS.computeIfAbsent(globalSessionId, k -> UUID.randomUUID().toString().replace("-", ""));
    }
}
