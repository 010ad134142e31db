/*
 * Validates a phone number against one region with libphonenumber and reduces it to its national
 * digits.
 */
package com.nortedor.mmps.utilities;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Checks phone numbers with libphonenumber.
 */
public class PhoneFormatter {

    /**
     * The national number as digits only (for India the ten digits without "+91" or a leading 0)
     * when the number is valid in the given region code, such as "IN"; null otherwise.
     */
    public static String formatPhoneNumber(String number, String countryCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(number, countryCode);
            // A number that parses but belongs to another region, such as a +44 number checked
            // with "IN", is refused here.
            if (!phoneUtil.isValidNumberForRegion(parsed, countryCode))
                return null;
            return phoneUtil.getNationalSignificantNumber(parsed);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
