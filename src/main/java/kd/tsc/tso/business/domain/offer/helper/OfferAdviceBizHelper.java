package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.form.IPageCache;

/**
 * Values the offer advice page keeps for the pages it opens.
 */
public final class OfferAdviceBizHelper {

    private OfferAdviceBizHelper() {
    }

    /**
     * The value the parent page cached under key, null when there is none.
     */
    public static String getParentCache(IPageCache parentCache, String key) {
        return parentCache == null ? null : parentCache.get(key);
    }
}
