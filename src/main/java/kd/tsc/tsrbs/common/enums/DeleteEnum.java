package kd.tsc.tsrbs.common.enums;

/**
 * Values of the logical delete flag (isdelete).
 */
public enum DeleteEnum {

    NO_DELETE("0");

    private final String code;

    DeleteEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
