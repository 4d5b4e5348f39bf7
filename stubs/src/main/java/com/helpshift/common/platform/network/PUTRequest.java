// Stand-in for the Helpshift SDK (not served by any registry): a PUT request carrying a form query as its body.
package com.helpshift.common.platform.network;

import java.util.List;

public class PUTRequest extends Request {
    public final String query;

    public PUTRequest(String url, String query, List<KeyValuePair> headers, int timeout) {
        super(Method.PUT, url, headers, timeout);
        this.query = query;
    }
}
