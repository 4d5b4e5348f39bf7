/*
 * Analytics sink that the launcher hands out via getUserEventTracker, for named events, user
 * actions and errors.
 */
package com.brivolix;

import java.util.Map;

public interface UserEventTracker {
    void logEvent(String eventName, Map<String, String> parameterMap);
    void logUserAction(String action, String value);
    void logError(String msg, String reason, String stackTrace);
}
