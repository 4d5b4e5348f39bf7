// Stand-in for the deltaDNA Android SDK (not served by any registry): the SDK's settings.
package com.deltadna.android.sdk.helpers;

public class Settings {
    private boolean debugMode;

    /** In debug mode the SDK logs what it does in detail. */
    public Settings setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
