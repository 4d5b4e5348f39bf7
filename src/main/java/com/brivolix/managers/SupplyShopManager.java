package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.SupplyShopEntryLoader;
import com.brivolix.loader.SupplyShopSlotLoader;
import com.brivolix.loader.beans.SupplyShopEntryBean;
import com.brivolix.loader.beans.SupplyShopSlotBean;

/**
 * The supply shop: each open slot offers one entry, drawn by weight from the slot's entries.
 * Offers are drawn again each day for free, or on demand for diamonds; a bought offer stays sold
 * until the next draw.
 */
public class SupplyShopManager {
    public static final int REFRESH_DIAMONDS = 20;
    private static final int MAX_SLOTS = 20;
    private static SupplyShopManager instance;
    private final SupplyShopSlotLoader.SupplyShopSlotBeans slotBeans;
    private final SupplyShopEntryLoader.SupplyShopEntryBeans entryBeans;

    private SupplyShopManager(SupplyShopSlotLoader.SupplyShopSlotBeans slotBeans, SupplyShopEntryLoader.SupplyShopEntryBeans entryBeans) {
        this.slotBeans = slotBeans;
        this.entryBeans = entryBeans;
    }

    public static void create() {
        instance = new SupplyShopManager(Assets.instance.supplyShopSlotBeans, Assets.instance.supplyShopEntryBeans);
    }

    public static SupplyShopManager getInstance() {
        return instance;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getSupplyShopData();
    }

    /** Draws the offers of a save that has none yet. */
    public void onLoaded() {
        if (!data().drawn) {
            refresh();
        }
    }

    public void onNewDayBegun() {
        refresh();
    }

    /** Draws every open slot again and clears the sold marks. */
    private void refresh() {
        SettingDataStorage.Data data = data();
        int level = Configuration.settingData.getPlayerLevel();
        for (SupplyShopSlotBean slot : slotBeans.values()) {
            int index = slot.getId();
            data.bought[index] = false;
            data.entryIds[index] = level >= slot.getUnlockLevel() ? drawEntry(slot) : 0;
        }
        data.drawn = true;
        Configuration.saveData();
    }

    private int drawEntry(SupplyShopSlotBean slot) {
        int sum = 0;
        for (int id : slot.getEntryIds()) sum += entryBeans.get(id).getWeight();
        int roll = MathUtils.random(sum - 1);
        for (int id : slot.getEntryIds()) {
            roll -= entryBeans.get(id).getWeight();
            if (roll < 0) return id;
        }
        return slot.getEntryIds()[0];
    }

    /** The offer of a slot, or null while the slot is closed. */
    public SupplyShopEntryBean getEntry(int slotId) {
        int id = data().entryIds[slotId];
        return id == 0 ? null : entryBeans.get(id);
    }

    public boolean isBought(int slotId) {
        return data().bought[slotId];
    }

    /** Pays the offer's price and grants its items; false when sold or not affordable. */
    public boolean buy(int slotId) {
        SupplyShopEntryBean entry = getEntry(slotId);
        if (entry == null || isBought(slotId)
                || !Configuration.settingData.subProp(entry.getPriceItemId(), entry.getPrice())) return false;
        data().bought[slotId] = true;
        Configuration.settingData.addProp(entry.getItemId(), entry.getItemNum());
        DDNAManager.getInstance().onPurchaseSupplyShopItem(entry.getItemId(), entry.getItemNum());
        return true;
    }

    /** Draws new offers for diamonds (prop 2); false when not affordable. */
    public boolean refreshByDiamond() {
        if (!Configuration.settingData.subProp(2, REFRESH_DIAMONDS)) return false;
        DDNAManager.getInstance().onRefreshSupplyShopByDiamond(2, REFRESH_DIAMONDS);
        refresh();
        return true;
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Indexed by slot id; 0 for a closed slot. */
            public int[] entryIds = new int[MAX_SLOTS];
            public boolean[] bought = new boolean[MAX_SLOTS];
            public boolean drawn;
        }
    }
}
