// Stand-in for the Helpshift SDK (not served by any registry): the HTTP method of a Request.
package com.helpshift.common.platform.network;

public enum Method {
    GET, POST, PUT
}
