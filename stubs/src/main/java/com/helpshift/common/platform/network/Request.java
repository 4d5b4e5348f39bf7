// Stand-in for the Helpshift SDK (not served by any registry): a request to send (method, url, headers, timeout in ms).
package com.helpshift.common.platform.network;

import java.util.List;

public class Request {
    public final Method method;
    public final String url;
    public final List<KeyValuePair> headers;
    public final int timeout;

    public Request(Method method, String url, List<KeyValuePair> headers, int timeout) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
    }
}
