package kd.tsc.tso.common.enums.offer.status;

/**
 * Status of an offer (tso_offerstatus); codes are the ids of the status records.
 */
public enum OfferStatus {

    PRE_APPLY(1010010L), APPLYING(1010020L), APPLY_PASS(1010030L), APPLY_TERM(1010040L), ALR_DISCARD(1010050L);

    private final Long code;

    OfferStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
