// Stand-in for the Helpshift SDK (not served by any registry): the status, body and headers of an answer.
package com.helpshift.common.platform.network;

import java.util.List;

public class Response {
    public final int status;
    public final String responseString;
    public final List<KeyValuePair> headers;

    public Response(int status, String responseString, List<KeyValuePair> headers) {
        this.status = status;
        this.responseString = responseString;
        this.headers = headers;
    }
}
