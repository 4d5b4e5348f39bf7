// Stand-in for the Helpshift SDK (not served by any registry): the scheme the SDK's URLs use.
package com.helpshift.common.domain.network;

public class NetworkConstants {
    /** "https://" or "http://"; a setting, https by default. */
    public static String scheme = System.getProperty("helpshift.scheme", "https://");
}
