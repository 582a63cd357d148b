// Stand-in for the host platform: the current request's context (user, organisation, session).
package kd.bos.context;

import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Metadata;

public class RequestContext {

    private static final long DEFAULT_USER_ID = 1L;
    private static final long DEFAULT_ORG_ID = 100000L;

    /**
     * One static context shared by every thread, with fixed user and org ids, whereas the platform
     * holds each request's logged-in values per thread.
     */
    private static volatile RequestContext current = newContext();

    private long currUserId = DEFAULT_USER_ID;
    private long orgId = DEFAULT_ORG_ID;
    private final String globalSessionId = UUID.randomUUID().toString().replace("-", "");

    private static RequestContext newContext() {
        return new RequestContext();
    }

    public static RequestContext get() {
        return current;
    }

    public static void reset() {
        current = newContext();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        DynamicObject user = Metadata.entityType("bos_user") == null ? null : DataStore.load("bos_user", currUserId);
        String name = user == null ? null : user.getString("name");
        return name == null || name.isEmpty() ? getUserId() : name;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
