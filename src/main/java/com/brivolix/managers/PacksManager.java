package com.brivolix.managers;

import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.packs.PackItem;
import com.brivolix.utils.ItemObtainer;

/**
 * Card packs: the player holds packs as a prop (the pack item's item id), bought with crystals
 * (prop 2) one at a time or in bulk, and opening one grants its reward group.
 */
public class PacksManager {
    private static final int CRYSTAL_ID = 2;
    private static PacksManager instance;

    public static PacksManager getInstance() {
        if (instance == null) {
            instance = new PacksManager();
        }
        return instance;
    }

    public PackItem getPackItemById(int type) {
        for (PackItem item : Assets.instance.gameConfig.getPacksConfig().getPackItems()) {
            if (item.getId() == type) return item;
        }
        return null;
    }

    public int getCardBulkCount() {
        return Assets.instance.gameConfig.getPacksConfig().getBulkCount();
    }

    public int getPackCount(int type) {
        return Configuration.settingData.getProp(getPackItemById(type).getItemId());
    }

    /** Opens count packs; null when fewer are held. */
    private Array<RewardsManager.Result> open(int type, int count) {
        PackItem item = getPackItemById(type);
        if (!Configuration.settingData.subProp(item.getItemId(), count)) return null;
        Array<RewardsManager.Result> results = new Array<>();
        for (int i = 0; i < count; i++) {
            results.addAll(RewardsManager.getInstance().getReward(item.getRewardGroupId(), true));
        }
        ItemObtainer.obtainRewardResults(results, Configuration.settingData);
        return results;
    }

    public Array<RewardsManager.Result> open(int type) {
        return open(type, 1);
    }

    public Array<RewardsManager.Result> bulkOpen(int type) {
        return open(type, getCardBulkCount());
    }

    /** Buys count packs for price crystals and opens them; null when not affordable. */
    private Array<RewardsManager.Result> purchaseThenOpen(int type, int count, int price) {
        PackItem item = getPackItemById(type);
        if (!Configuration.settingData.subProp(CRYSTAL_ID, price)) return null;
        // Logged as crystals spent on shop items (usage type 7).
        DDNAManager.getInstance().onUserPurchasePacks(CRYSTAL_ID, price, 7);
        Configuration.settingData.addProp(item.getItemId(), count);
        return open(type, count);
    }

    public Array<RewardsManager.Result> purchaseThenOpen(int type) {
        return purchaseThenOpen(type, 1, getPackItemById(type).getPrice());
    }

    public Array<RewardsManager.Result> bulkPurchaseThenOpen(int type) {
        return purchaseThenOpen(type, getCardBulkCount(), getPackItemById(type).getBulkPurchasePrice());
    }
}
