package kd.tsc.tsrsc.common.util;

import kd.bos.context.RequestContext;

/**
 * Page ids of the tabs the home pages open: one id per form and user, so a second click brings
 * back the tab that is already open.
 */
public final class TsrscHomePageUtil {

    private TsrscHomePageUtil() {
    }

    public static String getPageId(String formId) {
        return formId + "_" + RequestContext.get().getCurrUserId();
    }
}
