// Stand-in for the Helpshift SDK (not served by any registry): string checks.
package com.helpshift.util;

public class StringUtils {
    /** True for null, empty or blank text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
