/*
 * Static helpers that accept null without throwing, each giving a fixed answer for null input.
 */
package com.cydelix.reference.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /**
     * True for null, "" and strings of whitespace only.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        // Whitespace follows Character.isWhitespace, so tabs and newlines count, but the no-break
        // space does not.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * True when the string is not empty and holds only digits.
     */
    public static boolean isNumeric(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            // Checks characters only, not size or sign: "99999999999" passes though it exceeds
            // int, and "-5" fails.
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String str, String search) {
        if (str == null || search == null) {
            return false;
        }
        return str.contains(search);
    }

    public static boolean startsWith(String str, String prefix) {
        if (str == null || prefix == null) {
            // True only when both are null, so startsWith(null, "a") and startsWith("a", null) are
            // both false.
            return str == null && prefix == null;
        }
        return str.startsWith(prefix);
    }

    /**
     * Replaces every occurrence; a null or empty search string leaves the text as it is.
     */
    public static String replace(String text, String search, String replacement) {
        if (text == null || search == null || search.length() == 0 || replacement == null) {
            return text;
        }
        return text.replace(search, replacement);
    }

    /**
     * Returns null for a null array but "" for an empty one. A null element adds nothing, so {"a",
     * null, "b"} with "," gives "a,,b"; a null separator joins with nothing between.
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }
}
