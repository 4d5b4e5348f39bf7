package com.brivolix.managers;

import com.brivolix.assets.Configuration;

/**
 * The "like us" dialog: offered from the third launch on, at most three times, three days apart.
 */
public class FacebookLikeManager {
    private static final int MIN_LAUNCHES = 3;
    private static final int MAX_SHOWS = 3;
    private static final long SHOW_INTERVAL = 3L * 24 * 3600 * 1000;
    private static FacebookLikeManager instance;

    public static FacebookLikeManager getInstance() {
        if (instance == null) {
            instance = new FacebookLikeManager();
        }
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.facebookLikeData();
    }

    /** Counts a launch. */
    public void onCreate() {
        data().launchCount++;
    }

    /** True when the dialog is due; the show is then counted. */
    public boolean shouldShowFacebookDialog() {
        SettingDataStorage.Data data = data();
        long now = System.currentTimeMillis();
        if (data.launchCount < MIN_LAUNCHES || data.shownTimes >= MAX_SHOWS || now - data.lastShownTime < SHOW_INTERVAL) {
            return false;
        }
        data.shownTimes++;
        data.lastShownTime = now;
        Configuration.saveData();
        return true;
    }

    public static class SettingDataStorage {
        public static class Data {
            public int launchCount;
            public int shownTimes;
            public long lastShownTime;
        }
    }
}
