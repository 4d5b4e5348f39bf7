package com.brivolix.managers;

import com.brivolix.assets.Configuration;
import com.brivolix.config.evolve.EvolveConfig;
import com.brivolix.config.evolve.EvolveItem;
import com.brivolix.network.SyncQueue;

/**
 * Evolve levels of the planes. A plane at evolve level 0 has not evolved; from level 1 on, each
 * level has sub levels 0 to (modifiers - 1), bought one by one with props, and the power
 * modifier of the current sub level replaces the upgrade table's multiplier.
 */
public class PlaneEvolveManager {
    private static PlaneEvolveManager instance;
    private final EvolveConfig config;

    private PlaneEvolveManager(EvolveConfig config) {
        this.config = config;
    }

    public static void create(EvolveConfig config) {
        instance = new PlaneEvolveManager(config);
    }

    public static PlaneEvolveManager getInstance() {
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getEvolveData();
    }

    public EvolveItem[] getPlaneAllEvolveItem(int planeId) {
        return config.getPlaneEvolveItems(planeId);
    }

    /** level is 1-based; null when the plane has no such level. */
    public EvolveItem getEvolveItem(int planeId, int level) {
        EvolveItem[] items = getPlaneAllEvolveItem(planeId);
        return items == null || level < 1 || level > items.length ? null : items[level - 1];
    }

    public EvolveItem getCurrentEvolveItem(int planeId) {
        return getEvolveItem(planeId, getPlaneEvolveLevel(planeId));
    }

    public int getPlaneEvolveLevel(int planeId) {
        return data().evolveLevels[planeId];
    }

    public int getPlaneSubLevel(int planeId) {
        return data().evolveSubLevels[planeId];
    }

    private int getMaxEvolveLevel(int planeId) {
        EvolveItem[] items = getPlaneAllEvolveItem(planeId);
        return items == null ? 0 : items.length;
    }

    private static int maxSubLevel(EvolveItem item) {
        return item.getSubLevelPowerModifiers().length - 1;
    }

    /** -1 when the plane has not evolved, so callers fall back to the upgrade table. */
    public float getPowerModifierAtLevel(int planeId, int level, int subLevel) {
        EvolveItem item = getEvolveItem(planeId, level);
        if (item == null) return -1;
        float[] modifiers = item.getSubLevelPowerModifiers();
        return modifiers[Math.min(subLevel, modifiers.length - 1)];
    }

    public float getPowerModifier(int planeId) {
        return getPowerModifierAtLevel(planeId, getPlaneEvolveLevel(planeId), getPlaneSubLevel(planeId));
    }

    /** Sub levels gained over all evolve levels reached so far. */
    public int getCurrentTotalLevel(int planeId) {
        int level = getPlaneEvolveLevel(planeId);
        int total = 0;
        for (int l = 1; l < level; l++) {
            total += maxSubLevel(getEvolveItem(planeId, l));
        }
        return level > 0 ? total + getPlaneSubLevel(planeId) : 0;
    }

    /** The total level reached when the current evolve level has all its sub levels. */
    public int getCurrentMaxLevel(int planeId) {
        int total = 0;
        for (int l = 1; l <= getPlaneEvolveLevel(planeId); l++) {
            total += maxSubLevel(getEvolveItem(planeId, l));
        }
        return total;
    }

    public boolean isSubLevelMaxed(int planeId) {
        EvolveItem item = getCurrentEvolveItem(planeId);
        return item == null || getPlaneSubLevel(planeId) >= maxSubLevel(item);
    }

    private boolean isEvolveLevelMaxed(int planeId) {
        return getPlaneEvolveLevel(planeId) >= getMaxEvolveLevel(planeId);
    }

    /**
     * The sub level n+1 costs entry n of the current level's requirement arrays; a maxed sub level
     * costs nothing (0), as the evolve button reads its cost before it learns the level is maxed.
     */
    public int getNextSubLevelRequiredPropId(int planeId) {
        EvolveItem item = getCurrentEvolveItem(planeId);
        return isSubLevelMaxed(planeId) ? 0 : item.getSubLevelRequiredPropIds()[getPlaneSubLevel(planeId)];
    }

    public int getNextSubLevelRequiredPropCount(int planeId) {
        EvolveItem item = getCurrentEvolveItem(planeId);
        return isSubLevelMaxed(planeId) ? 0 : item.getSubLevelRequiredPropCounts()[getPlaneSubLevel(planeId)];
    }

    /**
     * 0: the sub level rose; 1: not enough props; 2: the sub level is maxed, so the plane must
     * evolve first; 3: everything is maxed.
     */
    public int increaseSubLevel(int planeId) {
        if (isSubLevelMaxed(planeId)) {
            return isEvolveLevelMaxed(planeId) ? 3 : 2;
        }
        int propId = getNextSubLevelRequiredPropId(planeId);
        int count = getNextSubLevelRequiredPropCount(planeId);
        if (!Configuration.settingData.subProp(propId, count)) return 1;
        data().evolveSubLevels[planeId]++;
        SyncQueue.changeOther();
        return 0;
    }

    /**
     * Raises the evolve level by one, starting at sub level 0. A plane evolves once it is owned,
     * its upgrades are at their top and its current level has all its sub levels.
     */
    public boolean evolve(int planeId) {
        if (!canEvolve(planeId)) return false;
        data().evolveLevels[planeId]++;
        data().evolveSubLevels[planeId] = 0;
        SyncQueue.changeOther();
        return true;
    }

    private boolean canEvolve(int planeId) {
        if (!Configuration.settingData.checkPlaneOwned(planeId) || isEvolveLevelMaxed(planeId)) return false;
        if (getPlaneEvolveLevel(planeId) == 0) {
            return PlaneUpgradeManager.getInstance().getNextUpgradeBean(planeId,
                    Configuration.settingData.getPlaneLevelMax(planeId),
                    Configuration.settingData.getPlaneBulletLevel(planeId)) == null;
        }
        return isSubLevelMaxed(planeId);
    }

    /** Whether the plane can evolve now or afford its next sub level. */
    public boolean planeEvolvable(int planeId) {
        if (canEvolve(planeId)) return true;
        if (!Configuration.settingData.checkPlaneOwned(planeId) || getPlaneEvolveLevel(planeId) == 0
                || isSubLevelMaxed(planeId)) return false;
        return Configuration.settingData.checkProp(getNextSubLevelRequiredPropId(planeId),
                getNextSubLevelRequiredPropCount(planeId));
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Indexed by plane id, like the plane arrays of SettingData. */
            public int[] evolveLevels = new int[11];
            public int[] evolveSubLevels = new int[11];
        }
    }
}
