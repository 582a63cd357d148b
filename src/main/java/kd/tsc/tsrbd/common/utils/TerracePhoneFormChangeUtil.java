package kd.tsc.tsrbd.common.utils;

/**
 * Phone numbers as stored ("+86-13800000000") turned into the form written in messages.
 */
public final class TerracePhoneFormChangeUtil {

    private static final String HOME_AREA_CODE = "+86";

    private TerracePhoneFormChangeUtil() {
    }

    /** "+86-138..." gives "138...", "+852-9123..." gives "+852 9123...", others stay as they are. */
    public static String getFormChangePhone(String phone) {
        if (phone == null || !phone.startsWith("+") || phone.indexOf('-') < 0) {
            return phone;
        }
        String code = phone.substring(0, phone.indexOf('-'));
        String number = phone.substring(phone.indexOf('-') + 1);
        return HOME_AREA_CODE.equals(code) ? number : code + " " + number;
    }
}
