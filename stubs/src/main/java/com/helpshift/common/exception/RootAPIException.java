// Stand-in for the Helpshift SDK (not served by any registry): the unchecked exception an API call fails with.
package com.helpshift.common.exception;

public class RootAPIException extends RuntimeException {
    public final NetworkException exceptionType;

    private RootAPIException(Exception cause, NetworkException exceptionType, String message) {
        super(message + " (" + exceptionType + (exceptionType.route != null ? " " + exceptionType.route : "") + ")", cause);
        this.exceptionType = exceptionType;
    }

    public static RootAPIException wrap(Exception cause, NetworkException exceptionType, String message) {
        return new RootAPIException(cause, exceptionType, message);
    }
}
