/*
 * Keeps the epoch time each plane's trial ends, by plane id, in the saved setting data; startTry
 * sets it and getPlaneTryLeftTime reads what remains.
 */
package com.brivolix.managers;

import com.brivolix.assets.Configuration;
import com.brivolix.utils.IntLongMap;

/**
 * Planes lent to the player for a while before buying them.
 */
public class TryPlaneManager {
    private static TryPlaneManager instance;

    public static TryPlaneManager getInstance() {
        if (instance == null) {
            instance = new TryPlaneManager();
        }
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getTryPlaneData();
    }

    /** Milliseconds of trying left; 0 when none. */
    public long getPlaneTryLeftTime(int planeId) {
        // A plane with no entry reads 0, so the difference is negative and clamps to 0.
        return Math.max(0, data().tryEndTime.get(planeId, 0) - System.currentTimeMillis());
    }

    public void startTry(int planeId, long millis) {
        // Replaces any running trial instead of adding to it.
        data().tryEndTime.put(planeId, System.currentTimeMillis() + millis);
        Configuration.saveData();
    }

    public static class SettingDataStorage {
        public static class Data {
            public IntLongMap tryEndTime = new IntLongMap();
        }
    }
}
