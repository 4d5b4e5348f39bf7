package com.brivolix.managers;

import com.brivolix.GameInfo;
import com.brivolix.assets.Configuration;

/**
 * Asks for a rating after victories: from stage 1005 on, every third victory, at most three times
 * and at least three days apart.
 */
public class RateManager {
    private static final int MIN_STAGE = 1005;
    private static final int VICTORIES_BETWEEN = 3;
    private static final int MAX_ASKS = 3;
    private static final long ASK_INTERVAL = 3L * 24 * 3600 * 1000;
    private static RateManager instance;

    public static RateManager getInstance() {
        if (instance == null) {
            instance = new RateManager();
        }
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getRateManagerData();
    }

    public boolean onVictory() {
        return onVictory(GameInfo.startId);
    }

    /** Counts the victory; true when the rate dialog should open now. */
    public boolean onVictory(int stageId) {
        SettingDataStorage.Data data = data();
        data.victories++;
        long now = System.currentTimeMillis();
        if (!Configuration.settingData.checkPass(MIN_STAGE) || data.askedTimes >= MAX_ASKS
                || data.victories < VICTORIES_BETWEEN || now - data.lastAskTime < ASK_INTERVAL) {
            return false;
        }
        data.victories = 0;
        data.askedTimes++;
        data.lastAskTime = now;
        Configuration.saveData();
        return true;
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Victories since the last ask. */
            public int victories;
            public int askedTimes;
            public long lastAskTime;
        }
    }
}
