package com.brivolix.managers;

import com.brivolix.assets.Configuration;
import com.brivolix.utils.IntLongMap;

/**
 * Items held for a time (a plane, drone or boost to use for free until it expires), by prop id.
 */
public class TimedItemManager {
    private static TimedItemManager instance;

    public static TimedItemManager getInstance() {
        if (instance == null) {
            instance = new TimedItemManager();
        }
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getTimedItemData();
    }

    /** Epoch milliseconds when the item expires; 0 when it was never held. */
    public long expireAt(int itemId) {
        return data().expireTime.get(itemId, 0);
    }

    public boolean hasItem(int itemId) {
        return expireAt(itemId) > System.currentTimeMillis();
    }

    /** Grants the item for the given time, added to what is left of it. */
    public void addItem(int itemId, long millis) {
        long from = Math.max(expireAt(itemId), System.currentTimeMillis());
        data().expireTime.put(itemId, from + millis);
        Configuration.saveData();
    }

    public static class SettingDataStorage {
        public static class Data {
            public IntLongMap expireTime = new IntLongMap();
        }
    }
}
