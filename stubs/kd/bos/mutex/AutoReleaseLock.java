// Stand-in for the host platform: mutex locks released when the current request ends.
package kd.bos.mutex;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operate.MutexHelper;

public class AutoReleaseLock {

    private static final List<String[]> REGISTERED = new ArrayList<>();

    public static AutoReleaseLock create() {
        return new AutoReleaseLock();
    }

    public void register(String dataObjId, String entityNumber, String operationKey) {
        synchronized (REGISTERED) {
            REGISTERED.add(new String[]{entityNumber, dataObjId, operationKey});
        }
    }

    public static void releaseAll() {
        List<String[]> locks;
        synchronized (REGISTERED) {
            locks = new ArrayList<>(REGISTERED);
            REGISTERED.clear();
        }
        for (String[] lock : locks) {
            MutexHelper.release(lock[0], lock[1], lock[2]);
        }
    }
}
