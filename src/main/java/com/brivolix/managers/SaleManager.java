package com.brivolix.managers;

import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.network.SyncQueue;

/**
 * The timed sales, one slot per sale type (0 to 9). A slot runs one sale bean at a time, from its
 * start until its duration (hours) ends or it is bought; then the next bean of the type may start.
 */
public class SaleManager {
    private static SaleManager instance;

    public static SaleManager getInstance() {
        if (instance == null) {
            instance = new SaleManager();
        }
        return instance;
    }

    public int getCurrentSaleId(int type) {
        return Configuration.settingData.getCurrentSaleId()[type];
    }

    public SaleBean getCurrentSaleBean(int type) {
        return Assets.instance.saleBeans.get(getCurrentSaleId(type));
    }

    public long getRemainingMillisecond(int type) {
        SaleBean bean = getCurrentSaleBean(type);
        if (bean == null) return 0;
        return Configuration.settingData.getSaleStartTime()[type] + bean.getDuration() * 3600000L - System.currentTimeMillis();
    }

    public boolean isSaleRunning(int type) {
        return getCurrentSaleBean(type) != null && !Configuration.settingData.getSalePurchased()[type]
                && getRemainingMillisecond(type) > 0;
    }

    public void markSalePurchased(int type) {
        Configuration.settingData.getSalePurchased()[type] = true;
        SyncQueue.changeOther();
        Configuration.saveData();
    }

    /**
     * Starts the lowest-id sale of this type that never ran and whose unlock stage (0 for none) is
     * passed. Returns false when the slot is busy or no sale is left.
     */
    public boolean tryStartSale(int type) {
        if (isSaleRunning(type)) return false;
        SaleBean next = null;
        for (SaleBean bean : Assets.instance.saleBeans.values()) {
            if (bean.getType() != type || Configuration.settingData.getUnlockedSale().contains(bean.getId())) continue;
            if (bean.getUnlockStage() != 0 && !Configuration.settingData.checkPass(bean.getUnlockStage())) continue;
            if (next == null || bean.getId() < next.getId()) next = bean;
        }
        if (next == null) return false;
        Configuration.settingData.getCurrentSaleId()[type] = next.getId();
        Configuration.settingData.getSaleStartTime()[type] = System.currentTimeMillis();
        Configuration.settingData.getSalePurchased()[type] = false;
        Configuration.settingData.getUnlockedSale().add(next.getId());
        SyncQueue.changeOther();
        Configuration.saveData();
        return true;
    }
}
