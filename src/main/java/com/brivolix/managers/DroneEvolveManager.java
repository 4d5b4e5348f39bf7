package com.brivolix.managers;

import com.brivolix.assets.Configuration;
import com.brivolix.config.droneevolve.DroneEvolveConfig;
import com.brivolix.config.droneevolve.DroneEvolveItem;
import com.brivolix.config.droneevolve.DroneSkillItem;
import com.brivolix.network.SyncQueue;

/**
 * Evolve levels of the drones. An owned drone starts at level 1; each level has sub levels 0 to
 * (needed props - 1), bought one by one. Video drones count the videos watched for them here.
 */
public class DroneEvolveManager {
    private static DroneEvolveManager instance;
    private DroneEvolveConfig config;

    public static DroneEvolveManager getInstance() {
        if (instance == null) {
            instance = new DroneEvolveManager();
        }
        return instance;
    }

    public void setDroneEvolveConfig(DroneEvolveConfig config) {
        this.config = config;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getDroneEvolveData();
    }

    public void onDroneUnlocked(int droneId) {
        if (data().levels[droneId] < 1) {
            data().levels[droneId] = 1;
            data().subLevels[droneId] = 0;
        }
    }

    public int getAdCount(int droneId) {
        return data().droneVideos[droneId];
    }

    public void obtainedVideoWithDrone(int droneId) {
        data().droneVideos[droneId]++;
        SyncQueue.changeOther();
        Configuration.saveData();
    }

    public int getMaxEvolveLevel(int droneId) {
        return config.getEvolveItems(droneId).length;
    }

    public int getCurrentEvolveLevel(int droneId) {
        return data().levels[droneId];
    }

    public int getCurrentEvolveSubLevel(int droneId) {
        return data().subLevels[droneId];
    }

    /** The level shown and used for the power step: 1 to the top level. */
    public int getDisplayLevel(int droneId, int level) {
        return Math.max(1, Math.min(level, getMaxEvolveLevel(droneId)));
    }

    private DroneEvolveItem getEvolveItem(int droneId, int level) {
        return config.getEvolveItems(droneId)[getDisplayLevel(droneId, level) - 1];
    }

    public DroneEvolveItem getCurrentEvolveItem(int droneId) {
        return getEvolveItem(droneId, getCurrentEvolveLevel(droneId));
    }

    /** level is 1-based. */
    public DroneSkillItem getDroneSkillItem(int droneId, int level) {
        return config.getSkillItems(droneId)[level - 1];
    }

    private int maxSubLevel(int droneId, int level) {
        return getEvolveItem(droneId, level).getSubLevelNeededPropIds().length - 1;
    }

    /** Sub levels gained over the levels below the given one, plus the given sub level. */
    public int getCurrentTotalLevel(int droneId, int level, int subLevel) {
        int total = subLevel;
        for (int l = 1; l < level; l++) {
            total += maxSubLevel(droneId, l);
        }
        return total;
    }

    public int getCurrentTotalLevel(int droneId) {
        return getCurrentTotalLevel(droneId, getCurrentEvolveLevel(droneId), getCurrentEvolveSubLevel(droneId));
    }

    public int getCurrentMaxLevel(int droneId) {
        int level = getCurrentEvolveLevel(droneId);
        return getCurrentTotalLevel(droneId, level, maxSubLevel(droneId, level));
    }

    public boolean isSubLevelMaxed(int droneId) {
        return getCurrentEvolveSubLevel(droneId) >= maxSubLevel(droneId, getCurrentEvolveLevel(droneId));
    }

    public boolean isEvolveLevelMaxed(int droneId) {
        return getCurrentEvolveLevel(droneId) >= getMaxEvolveLevel(droneId);
    }

    public int getNextSubLevelNeededPropId(int droneId) {
        return getCurrentEvolveItem(droneId).getSubLevelNeededPropIds()[getCurrentEvolveSubLevel(droneId)];
    }

    public int getNextSubLevelNeededPropCount(int droneId) {
        return getCurrentEvolveItem(droneId).getSubLevelNeededPropCounts()[getCurrentEvolveSubLevel(droneId)];
    }

    /**
     * 0: the sub level rose; 1: not enough props; 2: the sub level is maxed, so the drone must
     * evolve first; 3: everything is maxed.
     */
    public int increaseSubLevel(int droneId) {
        if (isSubLevelMaxed(droneId)) {
            return isEvolveLevelMaxed(droneId) ? 3 : 2;
        }
        if (!Configuration.settingData.subProp(getNextSubLevelNeededPropId(droneId), getNextSubLevelNeededPropCount(droneId))) {
            return 1;
        }
        data().subLevels[droneId]++;
        SyncQueue.changeOther();
        return 0;
    }

    /** Raises the evolve level by one once the current level has all its sub levels. */
    public boolean evolve(int droneId) {
        if (!Configuration.settingData.checkDroneOwned(droneId) || !isSubLevelMaxed(droneId) || isEvolveLevelMaxed(droneId)) {
            return false;
        }
        data().levels[droneId]++;
        data().subLevels[droneId] = 0;
        SyncQueue.changeOther();
        return true;
    }

    /** Whether the drone can evolve now or afford its next sub level. */
    public boolean droneEvolvable(int droneId) {
        if (!Configuration.settingData.checkDroneOwned(droneId)) return false;
        if (isSubLevelMaxed(droneId)) return !isEvolveLevelMaxed(droneId);
        return Configuration.settingData.checkProp(getNextSubLevelNeededPropId(droneId), getNextSubLevelNeededPropCount(droneId));
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Indexed by drone id, like the drone arrays of SettingData. */
            public int[] levels = new int[9];
            public int[] subLevels = new int[9];
            public int[] droneVideos = new int[9];
        }
    }
}
