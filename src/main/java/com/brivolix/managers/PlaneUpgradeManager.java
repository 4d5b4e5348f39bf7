package com.brivolix.managers;

import com.brivolix.assets.Configuration;
import com.brivolix.loader.SpaceshipUnlockLoader;
import com.brivolix.loader.SpaceshipUpgradeLoader;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;

/**
 * Picks the next plane upgrade. Type 1 raises the level limit, type 2 the power; the power may
 * only rise up to the level limit shown, so the limit is raised whenever the power has caught up.
 */
public class PlaneUpgradeManager {
    private static PlaneUpgradeManager instance;
    private SpaceshipUpgradeLoader.SpaceshipUpgradeBeans upgradeBeans;
    private SpaceshipUnlockLoader.SpaceshipUnlockBeans unlockBeans;

    public static PlaneUpgradeManager getInstance() {
        if (instance == null) {
            instance = new PlaneUpgradeManager();
        }
        return instance;
    }

    public void setUpgradeBeans(SpaceshipUpgradeLoader.SpaceshipUpgradeBeans upgradeBeans, SpaceshipUnlockLoader.SpaceshipUnlockBeans unlockBeans) {
        this.upgradeBeans = upgradeBeans;
        this.unlockBeans = unlockBeans;
    }

    /**
     * The bean of the next step (its id is the current level's id + 1, as the upgrade table is
     * laid out), or null when both the level limit and the power are at their maximum.
     */
    public SpaceshipUpgradeBean getNextUpgradeBean(int planeId, int levelLimit, int power) {
        SpaceshipUnlockBean unlockBean = unlockBeans.get(planeId);
        if (unlockBean == null) return null;
        SpaceshipUpgradeBean nextLimit = levelLimit < unlockBean.getType1max()
                ? upgradeBeans.get(Configuration.changeToUpgradeId(planeId, 1, levelLimit) + 1) : null;
        SpaceshipUpgradeBean nextPower = power < unlockBean.getType2max()
                ? upgradeBeans.get(Configuration.changeToUpgradeId(planeId, 2, power) + 1) : null;
        if (nextPower == null) return nextLimit;
        SpaceshipUpgradeBean currentLimit = upgradeBeans.get(Configuration.changeToUpgradeId(planeId, 1, levelLimit));
        if (nextLimit == null || currentLimit == null || nextPower.getShow() <= currentLimit.getShow()) {
            return nextPower;
        }
        return nextLimit;
    }
}
