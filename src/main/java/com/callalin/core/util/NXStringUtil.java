/*
 * Null and empty checks, plus an email format test built on them.
 */
package com.callalin.core.util;

import java.util.regex.Pattern;

/**
 * String checks the SDK uses everywhere. An empty string counts as null.
 */
public class NXStringUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    /**
     * Same result as isNotNull: "" is false and "  " is true.
     */
    public static boolean isNotEmpty(String value) {
        return !isNull(value);
    }

    public static boolean isValidEmail(String value) {
        return isNotNull(value) && EMAIL_PATTERN.matcher(value).matches();
    }
}
