/*
 * Null-safe helpers: null counts as empty and converts to an empty string.
 */
package com.pritatra.massagechaircomm.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getUnnullString(String str) {
        return str == null ? "" : str;
    }
}
