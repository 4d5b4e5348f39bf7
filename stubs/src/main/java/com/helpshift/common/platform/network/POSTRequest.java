// Stand-in for the Helpshift SDK (not served by any registry): a POST request carrying a form query as its body.
package com.helpshift.common.platform.network;

import java.util.List;

public class POSTRequest extends Request {
    public final String query;

    public POSTRequest(String url, String query, List<KeyValuePair> headers, int timeout) {
        super(Method.POST, url, headers, timeout);
        this.query = query;
    }
}
