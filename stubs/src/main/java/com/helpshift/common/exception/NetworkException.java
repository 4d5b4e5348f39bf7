// Stand-in for the Helpshift SDK (not served by any registry): the kinds of network failure, with the route that failed.
package com.helpshift.common.exception;

public enum NetworkException {
    GENERIC, NO_CONNECTION, UNKNOWN_HOST, SSL_PEER_UNVERIFIED, SSL_HANDSHAKE;

    /** The url of the request that failed last with this kind. */
    public String route;
}
