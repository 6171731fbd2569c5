/*
 * Null-or-empty checks for String and CharSequence; a length of zero counts as empty.
 */
package com.gardelin.util;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str==null || str.length()<1;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs==null || cs.length()<1;
    }

}
