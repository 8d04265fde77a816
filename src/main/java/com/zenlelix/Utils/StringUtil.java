/*
 * Null-safe emptiness check for strings; a string of only spaces counts as non-empty.
 */
package com.zenlelix.Utils;

public class StringUtil {

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.isEmpty();
    }
}
