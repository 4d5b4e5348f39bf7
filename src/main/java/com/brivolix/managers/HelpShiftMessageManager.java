package com.brivolix.managers;

/**
 * Unread support messages, as the support SDK reports them to the launcher.
 */
public class HelpShiftMessageManager {
    private static HelpShiftMessageManager instance;
    private int unreadCount;

    public static HelpShiftMessageManager getInstance() {
        if (instance == null) {
            instance = new HelpShiftMessageManager();
        }
        return instance;
    }

    public boolean anyMessageUnread() {
        return unreadCount > 0;
    }
}
