package com.brivolix.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.LevelDailyLoader;
import com.brivolix.loader.ShipBonusLoader;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.network.SyncQueue;

import java.util.Calendar;

/**
 * Daily challenge levels. Ids are 4000 + type * 100 + level. Each type unlocks its levels one by
 * one as they are passed; the first play of a type each day is free, later plays cost one
 * entrance ticket. Daily levels open once stage 1015 is passed.
 */
public class DailyLevelManager {
    private static final int UNLOCK_LEVEL_ID = 1015;
    private static final int TYPE_COUNT = 10;
    private static DailyLevelManager instance;

    private final IntMap<Array<LevelDailyBean>> levelsByType = new IntMap<>();
    private final ShipBonusLoader.ShipBonusBeans shipBonusBeans;

    private DailyLevelManager(LevelDailyLoader.LevelDailyBeans levelBeans, ShipBonusLoader.ShipBonusBeans shipBonusBeans) {
        this.shipBonusBeans = shipBonusBeans;
        for (LevelDailyBean bean : levelBeans.values()) {
            int type = getType(bean.getId());
            if (!levelsByType.containsKey(type)) {
                levelsByType.put(type, new Array<LevelDailyBean>());
            }
            levelsByType.get(type).add(bean);
        }
    }

    public static void create() {
        instance = new DailyLevelManager(Assets.instance.levelDailyBeans, Assets.instance.shipBonusBeans);
    }

    public static DailyLevelManager getInstance() {
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getDailyLevelData();
    }

    private static int getType(int levelId) {
        return (levelId - 4000) / 100;
    }

    private static int getLevel(int levelId) {
        return levelId % 100;
    }

    /** Starts a new day's free plays once the local day has changed since the last refresh. */
    public void tryRefresh() {
        SettingDataStorage.Data data = data();
        long now = System.currentTimeMillis();
        if (startOfDay(now) != startOfDay(data.lastRefreshTime)) {
            data.lastRefreshTime = now;
            java.util.Arrays.fill(data.todayPlayed, 0);
            Configuration.saveData();
        }
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Milliseconds to the next local midnight, when the free plays come back. */
    public long getNextRefreshRemainingTime() {
        long now = System.currentTimeMillis();
        return startOfDay(now) + 24L * 3600 * 1000 - now;
    }

    public Array<LevelDailyBean> getLevelBeans(int type) {
        Array<LevelDailyBean> beans = levelsByType.get(type);
        return beans == null ? new Array<LevelDailyBean>() : beans;
    }

    public int getMaxUnlockedLevel(int type) {
        return Math.min(data().levelMaxUnlocked[type], getLevelBeans(type).size);
    }

    /** Entrance tickets a play of this type costs now. */
    public int getLevelTypeCost(int type) {
        tryRefresh();
        return data().todayPlayed[type] == 0 ? 0 : 1;
    }

    public boolean isLevelTypeLocked(int type) {
        return !Configuration.settingData.checkPass(UNLOCK_LEVEL_ID) || getLevelBeans(type).size == 0;
    }

    public boolean isTypeOpened(int type) {
        return getMaxUnlockedLevel(type) >= 1;
    }

    /** Types that can be played for free now. */
    public int getFreeLevelCount() {
        int count = 0;
        for (int type = 1; type < TYPE_COUNT; type++) {
            if (!isLevelTypeLocked(type) && isTypeOpened(type) && getLevelTypeCost(type) == 0) count++;
        }
        return count;
    }

    /** The plane bonuses of a daily level; the planes listed are the ones it can be played with. */
    public Array<ShipBonusBean> getShipBonus(int levelId) {
        Array<ShipBonusBean> result = new Array<>();
        for (ShipBonusBean bean : shipBonusBeans.values()) {
            if (bean.getLevelId() == levelId) result.add(bean);
        }
        return result;
    }

    public void onDailyLevelStarted(int levelId) {
        tryRefresh();
        SettingDataStorage.Data data = data();
        data.todayPlayed[getType(levelId)]++;
        data.playedLevels.add(levelId);
        Configuration.saveData();
    }

    public boolean isLevelPlayed(int levelId) {
        return data().playedLevels.contains(levelId);
    }

    public boolean isLevelPassed(int levelId) {
        return getLevel(levelId) < data().levelMaxUnlocked[getType(levelId)];
    }

    /** Passing the highest unlocked level unlocks the next one. */
    public void onDailyLevelPassed(int levelId) {
        int type = getType(levelId);
        if (getLevel(levelId) >= data().levelMaxUnlocked[type]) {
            data().levelMaxUnlocked[type] = getLevel(levelId) + 1;
            SyncQueue.changeOther();
        }
        Configuration.saveData();
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Indexed by type; level 1 of each type is open from the start. */
            public int[] levelMaxUnlocked = new int[TYPE_COUNT];
            public int[] todayPlayed = new int[TYPE_COUNT];
            public IntSet playedLevels = new IntSet();
            public long lastRefreshTime;

            public Data() {
                java.util.Arrays.fill(levelMaxUnlocked, 1);
            }
        }
    }
}
