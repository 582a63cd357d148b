// Stand-in for the host platform: the operation mutex (locks per entity, record and operation).
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.mutex.AutoReleaseLock;
import kd.bos.mutex.impl.MutexLockInfo;

public class MutexHelper {

    /**
     * In this stub, locks live only in a static map inside one JVM and are dropped by clear,
     * whereas the platform's operation mutex is shared across the servers of a cluster.
     */
    private static final Map<String, Holder> LOCKS = new HashMap<>();

    private static final class Holder {
        private final long userId;
        private final String userName;

        private Holder(long userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }
    }

    public static synchronized boolean require(MutexLockInfo lockInfo, StringBuilder reason) {
        RequestContext ctx = RequestContext.get();
        String key = key(lockInfo.getEntityNumber(), lockInfo.getDataObjId(), lockInfo.getOperationKey());
        Holder holder = LOCKS.get(key);
        if (holder != null && holder.userId != ctx.getCurrUserId()) {
            reason.append(String.format("用户“%s”正在对该数据执行“%s”操作，请稍后再试。",
                    holder.userName, lockInfo.getOperationKey()));
            return false;
        }
        if (holder == null) {
            LOCKS.put(key, new Holder(ctx.getCurrUserId(), ctx.getUserName()));
        }
        return true;
    }

    public static synchronized void release(String entityNumber, String dataObjId, String operationKey) {
        LOCKS.remove(key(entityNumber, dataObjId, operationKey));
    }

    public static synchronized void clear() {
        AutoReleaseLock.releaseAll();
        LOCKS.clear();
    }

    private static String key(String entityNumber, String dataObjId, String operationKey) {
        return entityNumber + "|" + dataObjId + "|" + operationKey;
    }
}
