/*
 * Treats null, the empty string and strings made only of whitespace characters as blank; anything
 * else is not.
 */
package com.tordevio.core.util;

public class UtilsBridge {

    public static boolean isSpace(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
