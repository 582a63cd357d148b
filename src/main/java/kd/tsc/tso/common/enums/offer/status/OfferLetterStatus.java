package kd.tsc.tso.common.enums.offer.status;

/**
 * Status of an offer letter (tso_offerletterstatus); codes are the ids of the status records.
 */
public enum OfferLetterStatus {

    PRE_SEND(1030010L), ALR_SEND(1030020L), PRE_GENERATE(1030030L), NOSEND_OUTTIME(1030040L), ALR_DISCARD(1030050L);

    private final Long code;

    OfferLetterStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
