/*
 * Grants the rewards of a completed purchase and reports what was granted. obtainPurchaseReward
 * finds the purchase id in PurchaseConstant.GOOD_ID and uses the type at the same index to pick
 * the shop, sale, supply depot or plane unlock handler. Each handler writes props, planes, ad-free
 * state or purchase marks into Configuration.settingData and informs SaleManager or
 * SupplyDepotManager where needed. It then returns a map from item id to count. Plane rewards use
 * item ids offset by 10000, both when granted and when reported.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.PurchaseConstant;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.utils.WebTime;

public class PurchaseManager {
    public static final int PURCHASE_TYPE_SHOP = 1;
    public static final int PURCAHSE_TYPE_SALE = 2;
    public static final int PURCAHSE_TYPE_SUPPLY_DEPOT = 3;
    public static final int PURCHASE_TYPE_UNLOCK_PLANE = 4;

    /**
     * Maps a sku id to a spaceship id. It is built on the first plane unlock lookup from the
     * spaceship unlock beans and kept afterwards.
     */
    private IntIntMap skuIdToShipId;

    /**
     * Maps a purchase id to its index in the parallel PurchaseConstant arrays such as TYPE and
     * PRICE.
     */
    private final IntIntMap mPurchaseIdToIndex = new IntIntMap(PurchaseConstant.GOOD_ID.length);
    private final SaleManager saleManager;
    private final SupplyDepotManager supplyDepotManager;

    // =======================================================================================
    // FACTORY
    // =======================================================================================
    private static PurchaseManager instance;
    public static PurchaseManager getInstance(){
        if (instance == null){
            instance = new PurchaseManager(
                    SaleManager.getInstance(),
                    SupplyDepotManager.getInstance());
        }
        return instance;
    }

    // =======================================================================================
    // METHOD
    // =======================================================================================
    PurchaseManager(SaleManager saleManager,
                    SupplyDepotManager supplyDepotManager){
        int[] ids = PurchaseConstant.GOOD_ID;
        for (int i = 0; i < ids.length; ++i){
            mPurchaseIdToIndex.put(ids[i], i);
        }
        this.saleManager = saleManager;
        this.supplyDepotManager = supplyDepotManager;
    }

    /**
     * Returns the granted item id to count map. It returns null for an unknown id or a sku with no
     * plane or a good its dialog grants (type 5), and throws for any other type.
     */
    public IntIntMap obtainPurchaseReward(int id){
        int ind = mPurchaseIdToIndex.get(id, -1);
        if (ind == -1){
            Gdx.app.log("PurchaseManager", "unknown id " + id);
            return null;
        }
        switch (PurchaseConstant.TYPE[ind]){
            case PURCHASE_TYPE_SHOP:
                return handleShopPurchase(id);
            case PURCAHSE_TYPE_SALE:
                return handleSalePurchase(id);
            case PURCAHSE_TYPE_SUPPLY_DEPOT:
                return handleSupplyDepotPurchase(id);
            case PURCHASE_TYPE_UNLOCK_PLANE:
                return handleUnlockPlane(id);
            case 5: // the dialog that sold it grants the items
                return null;
            default:
                throw new AssertionError();
        }
    }

    /**
     * The price in dollars of a purchase id, or 0 for an unknown id.
     */
    public float getPrice(int id){
        int ind = mPurchaseIdToIndex.get(id, -1);
        return ind == -1 ? 0 : PurchaseConstant.PRICE[ind];
    }

    private IntIntMap handleUnlockPlane(int id){
        int planeId = getPlaneIdBySkuId(id);
        // A sku without a spaceship unlock bean yields null and grants nothing.
        if (planeId < 0)
            return null;

        // activate plane
        Configuration.settingData.obtainPlane(planeId);
        // The reported item id is 10000 plus the plane id, matching the range obtainProps treats
        // as planes; plane 3 is reported as item 10003 with count 1.
        return createSingleIntIntMap(getPlaneItemIdByPlaneId(planeId), 1);
    }

    private int getPlaneIdBySkuId(int skuId) {
        if (skuIdToShipId == null){
            skuIdToShipId = new IntIntMap();
            for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()){
                skuIdToShipId.put(bean.getSkuId(), bean.getSpaceship_id());
            }
        }
        return skuIdToShipId.get(skuId, -1);
    }

    private int lastSupplyDepotCoinGet;

    private IntIntMap handleSupplyDepotPurchase(int id) {
        // give the coins (prop id 1)
        int money = (int) supplyDepotManager.getCoin();
        Configuration.settingData.addProp(1, money);

        supplyDepotManager.onPurchased();

        lastSupplyDepotCoinGet = money;

        return createSingleIntIntMap(1, money);
    }

    public int getLastSupplyDepotCoinGet(){
        return lastSupplyDepotCoinGet;
    }

    private void obtainProps(int[] itemIds, int[] itemNums){
        for (int i = 0; i < itemIds.length; ++i){
            int itemId = itemIds[i];
            int num = itemNums[i];

            // item ids from 10000 to 20000 are planes
            if (itemId >= 10000 &&
                    itemId <= 20000) {
                Configuration.settingData.obtainPlane(
                        itemId - 10000);
            }
            else {
                Configuration.settingData.addProp(itemId, num);
            }
        }
    }

    private IntIntMap handleSalePurchase(int id){
        // Ids of 801 and above are looked up among holiday sales and lower ids among regular
        // sales; the bean must exist or the next line throws.
        SaleBean sb = id >= 801 ? Assets.instance.holidaySaleBeans.get(id) : Assets.instance.saleBeans.get(id);

        // give items
        int[] itemIds = sb.getItemId();
        int[] itemNums = sb.getItemNum();
        obtainProps(itemIds, itemNums);

        // notify no ad
        if (sb.isNoAd()){
            Configuration.settingData.setAdFree(true);
        }

        // notify sale manager
        int currentId = saleManager.getCurrentSaleId(sb.getType());
        // The sale manager is told only when the bought sale is the one currently offered for its
        // type, so buying an older sale leaves the current one open.
        if (currentId == sb.getId()){
            saleManager.markSalePurchased(sb.getType());
        }

        return createIntIntMap(sb.getItemId(), sb.getItemNum());
    }

    private IntIntMap handleShopPurchase(int id){
        // The shop bean must exist for this id. Its purchase time comes from WebTime, the same
        // clock the purchase history uses.
        ShopBean sb = Assets.instance.shopBeans.get(id);
        // give the items
        int[] itemIds = sb.getItem_id();
        int[] itemNums = sb.getItem_num();
        obtainProps(itemIds, itemNums);

        // set ad free status
        if (sb.isAd_free()){
            Configuration.settingData.setAdFree(true);
        }

        // set last time bought
        Configuration.settingData.setShopItemLastBuyTime(
                WebTime.getNowTime(),
                id);
        // set items are purchased
        Configuration.settingData.setShopItemPurchased(id);

        // The returned map is built from the same arrays that were granted. A repeated item id
        // keeps only its last count in the map, even though obtainProps granted every entry.
        return createIntIntMap(sb.getItem_id(), sb.getItem_num());
    }

    private static IntIntMap createSingleIntIntMap(int key, int value){
        IntIntMap retVal = new IntIntMap(1);
        retVal.put(key, value);
        return retVal;
    }

    /**
     * keys and values are parallel arrays, and values must be at least as long as keys.
     */
    private static IntIntMap createIntIntMap(int[] keys, int[] values){
        IntIntMap retVal = new IntIntMap(keys.length);
        for (int i = 0; i < keys.length; ++i){
            retVal.put(keys[i], values[i]);
        }
        return retVal;
    }

    private int getPlaneItemIdByPlaneId(int planeId){
        return 10000 + planeId;
    }
}
