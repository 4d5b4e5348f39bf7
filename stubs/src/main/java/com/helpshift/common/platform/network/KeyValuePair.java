// Stand-in for the Helpshift SDK (not served by any registry): a header name and value.
package com.helpshift.common.platform.network;

public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
