// Stand-in for the Helpshift SDK (not served by any registry): the transport that sends a Request.
package com.helpshift.common.platform.network;

public interface HTTPTransport {
    Response makeRequest(Request request);
}
