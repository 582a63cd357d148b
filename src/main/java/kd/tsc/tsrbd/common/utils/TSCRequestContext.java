package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * Shortcuts to the current request's context.
 */
public final class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
