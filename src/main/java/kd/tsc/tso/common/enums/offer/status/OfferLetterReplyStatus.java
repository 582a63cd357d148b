package kd.tsc.tso.common.enums.offer.status;

/**
 * The candidate's reply to an offer letter (tso_offerletterreplystatus); codes are the ids of the status records.
 */
public enum OfferLetterReplyStatus {

    PRE_REPLY(1040010L), ALR_OUTTIME(1040020L), ALR_ACCEPT(1040030L), ALR_REFUSE(1040040L);

    private final Long code;

    OfferLetterReplyStatus(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
