/*
 * Regex checks for mainland mobile numbers and for letters-and-digits-only text; null input never
 * matches.
 */
package com.elnorex.phonelocation.util;

import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /** Mainland mobile numbers: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * ASCII letters and digits only, at least one character, so an empty string fails.
     */
    private static final Pattern CHAR_AND_NUMBER = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isPhoneNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /** The password rule: letters and digits only. */
    public static boolean isOnlyCharAndNumber(String text) {
        return text != null && CHAR_AND_NUMBER.matcher(text).matches();
    }

    /**
     * As a plain negation it reports null and empty text as containing special characters.
     */
    public static boolean containsSpecialChar(String text) {
        return !isOnlyCharAndNumber(text);
    }
}
