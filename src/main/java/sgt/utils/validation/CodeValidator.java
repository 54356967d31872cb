package sgt.utils.validation;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Checks a phone number against the numbering plan of its country calling code.
 */
public final class CodeValidator {

    /**
     * The national number comes without its leading trunk 0, for example (886, "912345678").
     */
    public static boolean validate(int countryCode, String nationalNumber) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse("+" + countryCode + nationalNumber, null));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
