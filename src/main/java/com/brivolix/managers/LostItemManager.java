package com.brivolix.managers;

import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SpaceshipUnlockBean;

/**
 * Once per game version, gives back planes the purchase history says were bought but the save
 * does not hold (lost with an older version's data).
 */
public class LostItemManager {
    private static LostItemManager instance;
    private final DDNAManager ddnaManager;

    private LostItemManager(DDNAManager ddnaManager) {
        this.ddnaManager = ddnaManager;
    }

    public static void create(DDNAManager ddnaManager) {
        instance = new LostItemManager(ddnaManager);
    }

    public static LostItemManager getInstance() {
        return instance;
    }

    /** True when something was given back, so the lost item dialog should open. */
    public boolean checkItemGain() {
        if (Configuration.settingData.getLostItemObtainedVersion() >= Configuration.VERSION_CODE) return false;
        Configuration.settingData.setLostItemObtainedVersion(Configuration.VERSION_CODE);
        boolean gained = false;
        for (PurchaseHistoryManager.PurchaseHistory history : Configuration.settingData.getPurchaseManagerData().purchaseHistories) {
            for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
                int planeId = bean.getSpaceship_id();
                if (bean.getSkuId() == history.id && !Configuration.settingData.checkPlaneOwned(planeId)) {
                    Configuration.settingData.obtainPlane(planeId);
                    ddnaManager.onItemGet(10000 + planeId, 1, 0);
                    gained = true;
                }
            }
        }
        Configuration.saveData();
        return gained;
    }
}
