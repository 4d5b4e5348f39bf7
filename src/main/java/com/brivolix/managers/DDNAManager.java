/*
 * Turns game, shop, ad and interface happenings into named analytics events and passes them to a
 * pluggable Logger backend. One instance is built by create(logger) and fetched with
 * getInstance(), which returns null until create has run. Each public on* method asks the logger
 * for a new Event, fills its parameters, often through shared helpers such as fillLevelInfo for
 * level context or createResourcesUsedInfo for spending, and ends with recordEvent. A purchase
 * takes a longer path: received and spent Products feed a Transaction, and then each reward is
 * replayed through onItemGet as its own collect event. Balances and counts are read at call time
 * from Configuration.settingData, the asset item table and other manager singletons, while the
 * price, SKU and type lookups are built once from PurchaseConstant.
 */
package com.brivolix.managers;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.PurchaseConstant;
import com.brivolix.loader.ItemLoader;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.network.FbID;

/**
 * The integer and string constants below are the codes written into event parameters, so changing
 * a value changes what the analytics backend receives for that case.
 */
public class DDNAManager {
    /**
     * Spin kinds that callers pass to onUserSpin, which records them unchanged as the spinType
     * parameter.
     */
    public static final int SPIN_TYPE_FREE = 1;
    public static final int SPIN_TYPE_AD = 2;
    public static final int SPIN_TYPE_COIN = 3;
    /**
     * Values for the uiName parameter of uiInteraction events. Each click method writes exactly
     * one of these, and some also add a second parameter such as storeType or missionType.
     */
    private static final int UI_INTERACTION_TYPE_SUPPLY_DEPOT = 0;
    private static final int UI_INTERACTION_TYPE_SHOP_ITEM_INFO = 1;
    private static final int UI_INTERACTION_TYPE_MISSION_GO = 2;
    private static final int UI_INTERACTION_TYPE_BEGINNER_SALE = 3;
    private static final int UI_INTERACTION_TYPE_NORMAL_SALE = 4;
    private static final int UI_INTERACTION_TYPE_ADS_CHALLENGE = 5;
    private static final int UI_INTERACTION_TYPE_MISSION_BUTTON = 6;
    private static final int UI_INTERACTION_TYPE_UPGRADE_BUTTON = 7;
    private static final int UI_INTERACTION_TYPE_SHOP_BUTTON = 8;
    private static final int UI_INTERACTION_TYPE_SUPPLY_SHOP_BUTTON = 9;
    private static final int UI_INTERACTION_TYPE_SKIN_PIECES_INFO_DIALOG_BOSS_GO = 10;
    private static final int UI_INTERACTION_TYPE_SKIN_PIECES_INFO_DIALOG_SUPPLY_SHOP_GO = 11;
    private static final int UI_INTERACTION_TYPE_MAIN_SCREEN_ENERGY = 12;
    private static final int UI_INTERACTION_TYPE_MAIN_SCREEN_GOLD = 13;
    private static final int UI_INTERACTION_TYPE_MAIN_SCREEN_DIAMOND = 14;
    private static final int UI_INTERACTION_TYPE_GIFT_CODE = 15;
    private static final int UI_INTERACTION_TYPE_GIFT_CODE_LIKE_US = 16;
    private static final int UI_INTERACTION_TYPE_CHEST = 17;
    private static final int UI_INTERACTION_TYPE_REWARDS = 18;
    private static final int UI_INTERACTION_TYPE_FACEBOOK_LOGIN = 19;
    private static final int UI_INTERACTION_TYPE_FACEBOOK_LOGOUT = 20;
    private static final int UI_INTERACTION_TYPE_EVENT_ITEM_OBTAIN_INFO = 21;
    private static final int UI_INTERACTION_TYPE_EVENT_SHOP = 22;
    /**
     * Revive kinds that callers hand to onPlayerRevived, which records them as reviveType without
     * checking them.
     */
    public static final int REVIVE_REASON_COIN = 1;
    public static final int REVIVE_REASON_VIDEO = 2;
    public static final int REVIVE_REASON_DIAMOND = 3;
    public static final int REVIVE_REASON_HEART = 4;
    public static final int REVIVE_REASON_GUIDE = 5;
    public static final int REVIVE_REASON_DIAMOND_ONE = 6;
    public static final int REVIVE_REASON_DIAMOND_TWO = 7;
    public static final int REVIVE_REASON_VIP = 8;
    /**
     * Crash causes recorded as crashReason. In onPlayerCrashed, CRUSH_REASON_BOSS_BULLET_HIT is
     * the one value that also adds the crashBulletId parameter.
     */
    public static final int CRUSH_REASON_UNKNOWN = 0;
    public static final int CRUSH_REASON_MOB_HIT = 1;
    public static final int CRUSH_REASON_BOSS_HIT = 2;
    public static final int CRUSH_REASON_STONE_HIT = 3;
    public static final int CRUSH_REASON_STONE_BULLET_HIT = 4;
    public static final int CRUSH_REASON_MOB_BULLET_HIT = 5;
    public static final int CRUSH_REASON_MINI_BOSS_BULLET_HIT = 6;
    public static final int CRUSH_REASON_BOSS_BULLET_HIT = 7;
    public static final int CRUSH_REASON_MINI_BOSS_HIT = 8;
    public static final int CRUSH_REASON_GLOBAL_MISSILE_HIT = 9;
    /**
     * Attribution codes for onItemGet's reason argument. They end up as itemAttribution or
     * resourceAttribution, depending on the item's type. recordPurchaseItemGet chooses among
     * SHOP_IAP, SALE, PIGGY_BANK and SPECIAL_EVENT_SHOP from the purchase type.
     */
    public static final int GAIN_ITEM_REASON_FINISH_AD_REWARD = 1;
    public static final int GAIN_ITEM_REASON_DAILY_REWARD = 2;
    public static final int GAIN_ITEM_REASON_DAILY_MISSION = 3;
    public static final int GAIN_ITEM_REASON_WEEKLY_COLLECT = 4;
    public static final int GAIN_ITEM_REASON_ACHIEVEMENT = 5;
    public static final int GAIN_ITEM_REASON_NORMAL_LEVEL_FIRST = 6;
    public static final int GAIN_ITEM_REASON_NORMAL_LEVEL_NON_FIRST = 7;
    public static final int GAIN_ITEM_REASON_BOSS_LEVEL_FIRST = 8;
    public static final int GAIN_ITEM_REASON_BOSS_LEVEL_NON_FIRST = 9;
    public static final int GAIN_ITEM_REASON_BOSS_ALL_CLEAR_REWARD = 10;
    public static final int GAIN_ITEM_REASON_SHOP_AD = 11;
    public static final int GAIN_ITEM_REASON_SHOP_DIAMOND = 12;
    public static final int GAIN_ITEM_REASON_SHOP_IAP = 13;
    public static final int GAIN_ITEM_REASON_SALE = 14;
    public static final int GAIN_ITEM_REASON_BUY_COIN_DIALOG = 15;
    public static final int GAIN_ITEM_REASON_PIGGY_BANK = 16;
    public static final int GAIN_ITEM_REASON_SPIN = 17;
    public static final int GAIN_ITEM_REASON_SPECIAL_SPIN = 18;
    public static final int GAIN_ITEM_REASON_SPECIAL_SPIN_POINT_REWARD = 19;
    public static final int GAIN_ITEM_REASON_PREPARE_BUY_BOOST = 20;
    public static final int GAIN_ITEM_REASON_BUY_ENERGY_BY_DIAMOND = 21;
    public static final int GAIN_ITEM_REASON_BUY_ENERGY_BY_AD = 22;
    public static final int GAIN_ITEM_REASON_RARE_CHEST = 23;
    public static final int GAIN_ITEM_REASON_EPIC_CHEST = 24;
    public static final int GAIN_ITEM_REASON_LEGEND_CHEST = 25;
    public static final int GAIN_ITEM_REASON_GAIN_CHEST_BY_PASS_LEVEL = 26;
    public static final int GAIN_ITEM_REASON_BUY_CHEST_BY_DIAMOND = 27;
    public static final int GAIN_ITEM_REASON_ADS_CHALLENGE = 28;
    public static final int GAIN_ITEM_REASON_SUPPLY_SHOP = 29;
    public static final int GAIN_ITEM_REASON_DAILY_LEVEL = 30;
    public static final int GAIN_ITEM_REASON_RELEASE_NOTES = 31;
    public static final int GAIN_ITEM_REASON_REDEEM_CODE = 32;
    public static final int GAIN_ITEM_REASON_SPECIAL_EVENT_REWARD = 33;
    public static final int GAIN_ITEM_REASON_SPECIAL_EVENT_SHOP = 34;
    public static final int GAIN_ITEM_REASON_SPECIAL_EVENT_WATCH_AD = 38;
    public static final int GAIN_ITEM_REASON_SPECIAL_EVENT_PURCHASE = 39;
    public static final int GAIN_ITEM_REASON_EVENT_WATCH_VIDEO_GET_50_PROP = 41;
    /**
     * Codes for the usageType parameter of resourceUsed events. Each purchase or upgrade method
     * passes its own code into createResourcesUsedInfo.
     */
    private static final int RESOURCE_CONSUME_TYPE_BUY_PLANE = 1;
    private static final int RESOURCE_CONSUME_TYPE_BUY_DRONE = 2;
    private static final int RESOURCE_CONSUME_TYPE_UPGRADE_PLANE = 3;
    private static final int RESOURCE_CONSUME_TYPE_UPGRADE_DRONE = 4;
    private static final int RESOURCE_CONSUME_TYPE_BUY_SKIN = 5;
    private static final int RESOURCE_CONSUME_TYPE_BUY_BOOSTS = 6;
    private static final int RESOURCE_CONSUME_TYPE_BUY_SHOP_ITEMS = 7;
    private static final int RESOURCE_CONSUME_TYPE_BUY_SHOP_COINS = 8;
    private static final int RESOURCE_CONSUME_TYPE_BUY_COIN_DIALOG = 9;
    private static final int RESOURCE_CONSUME_TYPE_SPIN = 10;
    private static final int RESOURCE_CONSUME_TYPE_REVIVE = 11;
    private static final int RESOURCE_CONSUME_TYPE_BUY_ENERGY = 12;
    private static final int RESOURCE_CONSUME_TYPE_BUY_RARE_CHEST = 13;
    private static final int RESOURCE_CONSUME_TYPE_BUY_EPIC_CHEST = 14;
    private static final int RESOURCE_CONSUME_TYPE_BUY_LEGEND_CHEST = 15;
    private static final int RESOURCE_CONSUME_TYPE_SUPPLY_SHOP_PURCHASE = 16;
    private static final int RESOURCE_CONSUME_TYPE_UPGRADE_SKIN = 17;
    private static final int RESOURCE_CONSUME_TYPE_SUPPLY_SHOP_REFRESH = 18;
    /**
     * The daily codes run without gaps from 19 to 24 because onUserUseDailyEntranceTicket computes
     * its usage type as DAILY_FIRST - 1 + offset. An offset of 1 gives 19, and an offset of 6
     * gives 24.
     */
    private static final int RESOURCE_CONSUME_TYPE_DAILY_FIRST = 19;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_COIN = 19;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_CHIP = 20;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_DIAMOND = 21;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_LV1_DRONE_TICKET = 22;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_LV2_DRONE_TICKET = 23;
    private static final int RESOURCE_CONSUME_TYPE_DAILY_LV3_DRONE_TICKET = 24;
    private static final int RESOURCE_CONSUME_TYPE_EVOLVE_PLANE = 31;
    private static final int RESOURCE_CONSUME_TYPE_EVOLVE_DRONE = 32;
    private static final int RESOURCE_CONSUME_TYPE_REVIVE_NEW_FLAG = 33;
    /**
     * Item id that the array form of createResourcesUsedInfo treats as gold. Its amount is
     * reported as extraGoldAmount, not as the main resource used.
     */
    private static final int PROP_GOLD_ID = 1;
    /**
     * These match ItemBean.getType() values. onItemGet sends consumables to itemCollect events and
     * sends resources, skin pieces and event-collect items to resourceCollect events. Unlockables
     * fall through both branches and produce no collect event.
     */
    private static final int ITEM_TYPE_CONSUMABLES = 1;
    private static final int ITEM_TYPE_UNLOCKABLES = 2;
    private static final int ITEM_TYPE_RESOURCES = 0;
    private static final int ITEM_TYPE_SKIN_PIECES = 3;
    private static final int ITEM_TYPE_EVENT_COLLECT = 5;
    /**
     * Virtual currency type given to resources and skin pieces when createReceivedProduct adds
     * them to a purchase's received Product.
     */
    private static final String VIRTUAL_CURRENCY_TYPE = "PREMIUM";
    /**
     * Item type labels for the received Product: TYPE1 marks consumables and TYPE2 marks
     * unlockables.
     */
    public static final String ITEM_TYPE_1 = "TYPE1";
    public static final String ITEM_TYPE_2 = "TYPE2";
    /**
     * Indexed directly by the difficulty number, so difficulty 2 becomes "hard". Slot 0 holds
     * null, and any difficulty above 3 would throw ArrayIndexOutOfBoundsException. Daily levels
     * bypass this table.
     */
    private static final String[] DIFFICULTY_STRING_REPRESENTATION = new String[]{
            null,
            "normal",
            "hard",
            "crazy"
    };
    /**
     * Item ids whose current balances fillItemInfos attaches to levelStarted events as
     * "<name>Left". Every id here must exist in the asset item table, because its bean is
     * dereferenced without a check.
     */
    private static final int[] LEVEL_STARTED_ITEM_IDS = new int[]{
            1, 2, 20, 21, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
            76, 77, 78, 79, 80, 81, 82
    };
    /**
     * Set by create and read by getInstance. It stays null until create is called, and a later
     * create replaces it.
     */
    private static DDNAManager instance;
    /**
     * Backend that builds Events, Products, Transactions and Engagements and finally records or
     * sends them. Every event in this class goes through it.
     */
    private final Logger logger;
    /**
     * Good id to price in whole cents, as produced by createPriceMap and read by
     * createSpentProduct.
     */
    private final IntIntMap priceMap;
    /**
     * Good id to store SKU string. getSku uses it and falls back to a generated name for ids it
     * does not contain.
     */
    private final IntMap<String> skuMap;
    /**
     * Good id to purchase type code. recordPurchaseItemGet uses it to choose the gain reason, and
     * -1 means the id is unknown.
     */
    private final IntIntMap typeMap;
    /**
     * Lazily built list of resource-type item ids, excluding energy. Once filled it is never
     * rebuilt, so it reflects the item table as it was on first use.
     */
    private IntArray resourcesItemIds;

    /**
     * Builds the three PurchaseConstant lookups right away. The resource id list is built later,
     * on first use by getResourcesItemIds, so it does not depend on item assets at construction
     * time.
     */
    DDNAManager(Logger logger) {
        this.logger = logger;
        priceMap = createPriceMap();
        skuMap = createSkuMap();
        typeMap = createTypeMap();
    }

    /**
     * The constructor is package-private, so outside this package this is the way to build the
     * shared instance. Calling it again swaps in a new instance with a fresh logger.
     */
    public static void create(Logger logger) {
        instance = new DDNAManager(logger);
    }

    public static DDNAManager getInstance() {
        return instance;
    }

    /**
     * PurchaseConstant.GOOD_ID, TYPE, SKU and PRICE are parallel arrays read at the same index i,
     * so each must have at least GOOD_ID.length entries. If a good id repeats, the entry at the
     * later index wins, because IntIntMap.put overwrites.
     */
    private IntIntMap createTypeMap() {
        IntIntMap map = new IntIntMap(PurchaseConstant.GOOD_ID.length);
        for (int i = 0; i < PurchaseConstant.GOOD_ID.length; i++) {
            map.put(PurchaseConstant.GOOD_ID[i], PurchaseConstant.TYPE[i]);
        }
        return map;
    }

    /**
     * Built the same way as the type map, pairing each good id with the SKU at the same index.
     */
    private IntMap<String> createSkuMap() {
        IntMap<String> map = new IntMap<>(PurchaseConstant.GOOD_ID.length);
        for (int i = 0; i < PurchaseConstant.GOOD_ID.length; i++) {
            map.put(PurchaseConstant.GOOD_ID[i], PurchaseConstant.SKU[i]);
        }
        return map;
    }

    /**
     * Filled on the first call from Assets.instance.itemBeans, so item assets must be loaded
     * before any levelExit or userInfo event is logged. Later calls return the same cached
     * IntArray.
     */
    private IntArray getResourcesItemIds() {
        if (resourcesItemIds == null) {
            resourcesItemIds = new IntArray();
            //遍历所有资源类型的道具，其中能量(22)除外
            for (ItemBean bean : Assets.instance.itemBeans.values()) {
                if (bean.getType() == ITEM_TYPE_RESOURCES && bean.getItem_id() != 22) {
                    resourcesItemIds.add(bean.getItem_id());
                }
            }
        }
        return resourcesItemIds;
    }

    /**
     * Each price is stored as an int number of cents, so the Product real-currency amount stays an
     * integer.
     */
    private IntIntMap createPriceMap() {
        IntIntMap map = new IntIntMap(PurchaseConstant.GOOD_ID.length);
        for (int i = 0; i < PurchaseConstant.GOOD_ID.length; i++) {
            // Multiplying by 100 and rounding turns 4.99 into 499. An int cast could give 498,
            // because the float product of 4.99f and 100f can fall just below 499.
            int price = Math.round(PurchaseConstant.PRICE[i] * 100f);
            map.put(PurchaseConstant.GOOD_ID[i], price);
        }
        return map;
    }


    /**
     * Records one purchase transaction with the given receipt data and then one collect event per
     * reward. rewards may be null. In that case the transaction carries a placeholder received
     * item and no collect events follow.
     */
    public void onPurchaseMade(int good_id, IntIntMap rewards, String transactionID,
                               String transactionReceipt, String transactionReceiptSignature) {
        Product receivedProduct = createReceivedProduct(rewards);
        Product spentProduct = createSpentProduct(good_id);
        // transactionID serves both as the transaction name here and as its id on the next line.
        Transaction transaction = logger.newTransaction(transactionID, "PURCHASE", receivedProduct, spentProduct);
        transaction.setId(transactionID);
        transaction.setProductId(getSku(good_id));
        transaction.setServer("GOOGLE");
        transaction.setTransactionReceipt(transactionReceipt);
        transaction.setTransactionReceiptSignature(transactionReceiptSignature);
        logger.recordEvent(transaction);

        // Runs after recordEvent, so the backend receives the purchase transaction before the
        // per-reward collect events.
        recordPurchaseItemGet(good_id, rewards);
    }

    /**
     * Maps the purchase's type code to a gain reason and replays every reward through onItemGet.
     * Unknown or unmapped types log nothing extra.
     */
    private void recordPurchaseItemGet(int good_id, IntIntMap rewards) {
        if(rewards == null) return;

        int reason;
        // An id missing from typeMap yields -1 and takes the default branch. Type codes 1 and 7
        // both count as shop in-app purchases.
        switch (typeMap.get(good_id, -1)) {
            case 1:
                reason = GAIN_ITEM_REASON_SHOP_IAP;
                break;
            case 2:
                reason = GAIN_ITEM_REASON_SALE;
                break;
            case 3:
                reason = GAIN_ITEM_REASON_PIGGY_BANK;
                break;
            case 6:
                reason = GAIN_ITEM_REASON_SPECIAL_EVENT_SHOP;
                break;
            case 7:
                reason = GAIN_ITEM_REASON_SHOP_IAP;
                break;
            default:
                return;
        }

        // Uses the three-argument onItemGet, so each balance after the gain is looked up rather
        // than passed in. Rewards with a count of 0 or less are dropped inside onItemGet.
        for(IntIntMap.Entry entry: rewards){
            onItemGet(entry.key, entry.value, reason);
        }
    }

    /**
     * The fallback keeps the product id non-null. For example, unknown good 42 is sent as
     * "UnknownSkuId_42".
     */
    private String getSku(int good_id) {
        String sku = skuMap.get(good_id);
        if (sku == null) {
            return "UnknownSkuId_" + good_id;
        }
        return sku;
    }

    /**
     * The spent side is real money in USD cents from priceMap. A good id missing from the map is
     * sent as -1.
     */
    private Product createSpentProduct(int good_id) {
        Product product = logger.newProduct();
        product.setRealCurrency("USD", priceMap.get(good_id, -1));
        return product;
    }

    /**
     * Describes what the player received. Resources (type 0) and skin pieces (type 3) become
     * PREMIUM virtual currency, consumables (type 1) become TYPE1 items and unlockables (type 2)
     * become TYPE2 items. Any other type, such as event-collect items, is left out of the product.
     */
    private Product createReceivedProduct(IntIntMap rewards) {
        Product product = logger.newProduct();
        // With null rewards, a single "Reward Null" item of type "Error" is added so the
        // transaction still has a received side.
        if (rewards == null) {
            product.addItem("Reward Null", "Error", 1);
            return product;
        }
        for (IntIntMap.Entry reward : rewards.entries()) {
            int item_id = reward.key;
            int itemCount = reward.value;
            // Every reward id must exist in the item table, because the bean's type is read
            // without a null check.
            ItemBean itemBean = Assets.instance.itemBeans.get(item_id);
            switch (itemBean.getType()) {
                case 0:
                case 3:
                    product.addVirtualCurrency(itemBean.getName(), VIRTUAL_CURRENCY_TYPE, itemCount);
                    break;
                case 1:
                    product.addItem(itemBean.getName(), ITEM_TYPE_1, itemCount);
                    break;
                case 2:
                    product.addItem(itemBean.getName(), ITEM_TYPE_2, itemCount);
                    break;
            }
        }
        return product;
    }

    /**
     * The adPoint parameter is whatever PendingAction.toString() returns, so the backend value
     * follows that method.
     */
    public void onShowVideoAds(PendingAction action) {
        Event event = logger.newEvent("adShow");
        event.putParam("adPoint", action.toString());
        logger.recordEvent(event);
    }

    /**
     * The guide methods all go through setGuideStep and differ only in the step string they build.
     */
    public void guidePropDrop(String step) {
        setGuideStep(step);
    }

    /**
     * For example, nextLevel 3 records step "upgrade3". guideUpgradeDrone builds "drone3" the same
     * way.
     */
    public void guideUpgradePlane(int nextLevel) {
        setGuideStep("upgrade" + nextLevel);
    }

    public void guideUpgradeDrone(int nextLevel) {
        setGuideStep("drone" + nextLevel);
    }

    public void guideFinishFinger() {
        setGuideStep("moveShip");
    }

    /**
     * Type 1 maps to "firstShip", 2 to "shipChange" and 3 to "firstShipOver". Any other type
     * returns before an event is created, so nothing is recorded.
     */
    public void guidePlaneChoose(int type) {
        String step;
        switch (type) {
            case 1:
                step = "firstShip";
                break;
            case 2:
                step = "shipChange";
                break;
            case 3:
                step = "firstShipOver";
                break;
            default:
                return;
        }
        setGuideStep(step);
    }

    /**
     * Every guide step becomes a "guiding" event with a single step parameter.
     */
    private void setGuideStep(String step) {
        Event event = logger.newEvent("guiding");
        event.putParam("step", step);
        logger.recordEvent(event);
    }

    /**
     * Skipped and watched ads share the adClosed event name and differ only in adStatus: partial
     * here, complete in onVideoAdWatched.
     */
    public void onVideoAdSkipped(PendingAction action) {
        Event event = logger.newEvent("adClosed");
        event.putParam("adPoint", action.toString());
        event.putParam("adStatus", "partial");
        logger.recordEvent(event);
    }

    public void onVideoAdWatched(PendingAction action) {
        Event event = logger.newEvent("adClosed");
        event.putParam("adPoint", action.toString());
        event.putParam("adStatus", "complete");
        logger.recordEvent(event);
    }

    /**
     * The result flag follows the shared level fields that fillLevelInfo adds.
     */
    public void onFinishDialogAdRewardClicked(int levelID, boolean result, boolean ifFirstPlay) {
        Event event = logger.newEvent("rewardDouble");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("result", result);
        logger.recordEvent(event);
    }

    /**
     * Adds the level context shared by most gameplay events: level number, difficulty label,
     * ifFirstPlay and gameMode. Normal levels also get the boss flag. Level 1999 and test levels
     * receive a reduced set instead.
     */
    private void fillLevelInfo(Event event, int levelID, boolean ifFirstPlay) {
        // When the id is special, checkSpecialLevelId has already written the reduced fields, so
        // nothing below runs.
        if (checkSpecialLevelId(event, levelID, ifFirstPlay)) return;

        int level = Configuration.settingData.LevelIdToLevel(levelID);
        int difficulty = Configuration.settingData.LevelIdToDifficulty(levelID);
        GameInfo.LevelType type = Configuration.settingData.LevelIdToType(levelID);
        event.putParam("levelID", level);
        // Daily levels use "daily" plus the raw number, so daily difficulty 2 becomes "daily2".
        // Other levels go through the string table, where difficulty 0 gives a null value.
        if(type == GameInfo.LevelType.daily){
            event.putParam("difficulty", "daily" + difficulty);
        } else {
            event.putParam("difficulty", DIFFICULTY_STRING_REPRESENTATION[difficulty]);
        }
        event.putParam("ifFirstPlay", ifFirstPlay);

        switch (type) {
            case normal:
                event.putParam("gameMode", "expedition");
                // Every fourth normal level is flagged as boss: level 8 gives true and level 7
                // gives false. Boss and daily levels get no boss parameter.
                event.putParam("boss", level % 4 == 0);
                break;
            case boss:
                event.putParam("gameMode", "bossFight");
                break;
            case daily:
                event.putParam("gameMode", "daily");
                break;
        }
    }

    /**
     * Returns true when it has handled the id itself. Level 1999 gets only levelID 1999, and
     * test-type levels get levelID 0 plus ifFirstPlay, with no difficulty or gameMode in either
     * case.
     */
    private boolean checkSpecialLevelId(Event event, int levelID, boolean ifFirstPlay) {
        // 1999 为引导关卡
        if (levelID == 1999) {
            event.putParam("levelID", 1999);
            return true;
        }
        // The test check runs after the 1999 check, so 1999 is reported as itself even if
        // settingData would class it as test.
        if (Configuration.settingData.LevelIdToType(levelID) == GameInfo.LevelType.test) {
            event.putParam("levelID", 0);
            event.putParam("ifFirstPlay", ifFirstPlay);
            return true;
        }
        return false;
    }

    /**
     * Collects the loadout, power, VIP points, carried item balances and energy state at level
     * start into one levelStarted event.
     */
    public void onGameStarted(int levelID, boolean ifFirstPlay, int itemPreUsed,
                              int planeType, int skinType, int powerSum, int droneType,
                              int energyUsed, boolean ifUseFreeEntrance,
                              int gameEventName, int gameEventTokenCount) {
        Event event = logger.newEvent("levelStarted");
        fillLevelInfo(event, levelID, ifFirstPlay);

        event.putParam("itemPreUsed", itemPreUsed);
        event.putParam("planeType", planeType);
        event.putParam("droneType", droneType);
        event.putParam("skinType", skinType);
        event.putParam("powerSum", powerSum);
        // vipLeft comes from VIPManager's current VIP point total at call time.
        event.putParam("vipLeft", getDnaVipPoint());
        GameInfo.LevelType levelType = Configuration.settingData.LevelIdToType(levelID);
        // ifUseTicket appears only on daily levels, and the type lookup is reused below for the
        // event fields.
        if(levelType == GameInfo.LevelType.daily){
            event.putParam("ifUseTicket", ifUseFreeEntrance);
        }
        fillItemInfos(event);

        fillEnergyInfos(event, energyUsed);

        // Event token data is kept only for normal and boss levels, and a negative event name
        // forces the token count to -1. For example, name 3 with 12 tokens sends 12, while name -1
        // with 12 tokens sends -1. Daily and test levels always send -1 for both.
        if (levelType == GameInfo.LevelType.normal
                || levelType == GameInfo.LevelType.boss) {
            event.putParam("gameEventName", gameEventName);
            event.putParam("gameEventTokenCount", gameEventName < 0 ? -1 : gameEventTokenCount);
        } else {
            event.putParam("gameEventName", -1);
            event.putParam("gameEventTokenCount", -1);
        }
        logger.recordEvent(event);
    }

    /**
     * Energy values are read from EnergyManager when the event is built, so energyLeft reflects
     * the balance at that moment.
     */
    private void fillEnergyInfos(Event event, int energyUsed) {
        event.putParam("energyUsed", energyUsed);
        event.putParam("energyLeft", EnergyManager.getInstance().getCurrentEnergy());
        event.putParam("energyMax", EnergyManager.getInstance().getMaxRegainEnergy());
        // A remaining unlimited-energy time of 0 or more counts as infinite, and a negative value
        // means no unlimited energy.
        event.putParam("ifEnergyInfinite", EnergyManager.getInstance().getUnlimitedEnergyLeftTime() >= 0);
    }

    /**
     * Adds one "<name>Left" parameter per id in LEVEL_STARTED_ITEM_IDS, in array order, using the
     * item's current stored count.
     */
    private void fillItemInfos(Event event) {
        ItemLoader.ItemBeans itemBeans = Assets.instance.itemBeans;
        for (int item_id : LEVEL_STARTED_ITEM_IDS) {
            event.putParam(itemBeans.get(item_id).getName() + "Left", Configuration.settingData.getProp(item_id));
        }
    }

    /**
     * Shared by levelStarted, itemCollect and userInfo so all three report the same VIPManager
     * value.
     */
    private int getDnaVipPoint() {
        return VIPManager.getInstance().getVIPPoint();
    }


    /**
     * Besides the shared level fields, it records the wave, timing, plane state and crash reason.
     * crashBulletID is attached only for boss bullet hits.
     */
    public void onPlayerCrashed(int levelID, boolean ifFirstPlay, int wave, int playTime, int planeType, int planeUpLevel, int levelLimit, int crashReason, int crashBulletID, int waveTime) {
        Event event = logger.newEvent("crash");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("wave", wave);
        event.putParam("playTime", playTime);
        event.putParam("planeType", planeType);
        event.putParam("planeUpLevel", planeUpLevel);
        event.putParam("levelLimit", levelLimit);
        event.putParam("crashReason", crashReason);
        event.putParam("waveTime", waveTime);
        if (crashReason == CRUSH_REASON_BOSS_BULLET_HIT) {
            event.putParam("crashBulletId", crashBulletID);
        }
        logger.recordEvent(event);
    }

    /**
     * Carries the same run fields as a crash, plus reviveType, so a crash and the revive that
     * follows can be matched by wave and time.
     */
    public void onPlayerRevived(int levelID, boolean ifFirstPlay, int wave, int playTime, int planeType, int planeUpLevel, int levelLimit, int crashReason, int reviveType) {
        Event event = logger.newEvent("revive");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("wave", wave);
        event.putParam("playTime", playTime);
        event.putParam("planeType", planeType);
        event.putParam("planeUpLevel", planeUpLevel);
        event.putParam("levelLimit", levelLimit);
        event.putParam("crashReason", crashReason);
        event.putParam("reviveType", reviveType);
        logger.recordEvent(event);
    }

    /**
     * Ends a run with its result and stats plus the current balance of every cached resource item.
     */
    public void onLevelExit(int levelID, boolean ifFirstPlay, boolean result, int completeWave, int playTime, int reviveTimes, int planeUpLevel, int levelLimit, boolean ifReward, int planeType, int skinType, int gameEventName, int gameEventTokenCount) {
        Event event = logger.newEvent("levelExit");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("result", result);
        event.putParam("completeWave", completeWave);
        event.putParam("playTime", playTime);
        event.putParam("reviveTimes", reviveTimes);
        event.putParam("planeUpLevel", planeUpLevel);
        event.putParam("levelLimit", levelLimit);
        event.putParam("ifRewardDouble", ifReward);
        event.putParam("planeType", planeType);
        event.putParam("skinType", skinType);
        event.putParam("gameEventName", gameEventName);
        // Unlike onGameStarted, this does not reset the event fields by level type: any
        // non-negative event name keeps its token count.
        event.putParam("gameEventTokenCount", gameEventName < 0 ? -1 : gameEventTokenCount);
        fillResourcesInfo(event);
        logger.recordEvent(event);
    }

    /**
     * Attaches "<name>Left" with the stored balance for each id from getResourcesItemIds. On first
     * use this also builds that cached list.
     */
    private void fillResourcesInfo(Event event) {
        IntArray resourcesItemIds = getResourcesItemIds();
        for (int i = 0; i < resourcesItemIds.size; i++) {
            int item_id = resourcesItemIds.get(i);
            ItemBean bean = Assets.instance.itemBeans.get(item_id);
            int prop = Configuration.settingData.getProp(item_id);
            event.putParam(bean.getName() + "Left", prop);
        }
    }

    /**
     * Records which item was used during a run and at which wave, on top of the shared level
     * fields.
     */
    public void onGameItemUsed(int levelID, boolean ifFirstPlay, int wave, int itemID) {
        Event event = logger.newEvent("itemUsed");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("wave", wave);
        event.putParam("itemID", itemID);
        logger.recordEvent(event);
    }

    /**
     * Same run statistics as levelExit, without the reward flag, event tokens or resource
     * balances.
     */
    public void onRestartClicked(int levelID, boolean ifFirstPlay, boolean result, int completeWave, int playTime, int reviveTimes, int planeUpLevel, int levelLimit, int planeType, int skinType) {
        Event event = logger.newEvent("restart");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("result", result);
        event.putParam("completeWave", completeWave);
        event.putParam("playTime", playTime);
        event.putParam("reviveTimes", reviveTimes);
        event.putParam("planeUpLevel", planeUpLevel);
        event.putParam("levelLimit", levelLimit);
        event.putParam("planeType", planeType);
        event.putParam("skinType", skinType);
        logger.recordEvent(event);
    }

    /**
     * 快捷方法，自动查询countAfterGetItem
     */
    public void onItemGet(int item_id, int itemGetCount, int reason) {
        // Passes -1 as countAfterGetItem, which tells the four-argument form to look up the count
        // itself.
        onItemGet(item_id, itemGetCount, -1, reason);
    }

    /**
     * Logs an item gain, choosing itemCollect or resourceCollect by the item's type. A
     * countAfterGetItem of -1 means the balance after the gain should be looked up here.
     */
    public void onItemGet(int item_id, int itemGetCount, int countAfterGetItem, int reason) {
        // Gains of zero or less log nothing, so callers can forward reward entries without
        // filtering them first.
        if(itemGetCount <= 0) return;

        ItemBean bean = Assets.instance.itemBeans.get(item_id);

        // Item 22's balance comes from EnergyManager rather than settingData, but only when the
        // caller did not pass a count.
        if(bean.getItem_id() == 22){
            if(countAfterGetItem == -1){
                countAfterGetItem = EnergyManager.getInstance().getCurrentEnergy();
            }
        } else if(bean.getType() == ITEM_TYPE_EVENT_COLLECT){
            int eventsId = SpecialEventManager.getInstance().getEventIdFromPropId(bean.getItem_id());
            if(eventsId != -1){
                countAfterGetItem = SpecialEventManager.getInstance().getCollectedItemsCount(eventsId);
            }
        } else if(bean.getType() == ITEM_TYPE_RESOURCES
                || bean.getType() == ITEM_TYPE_CONSUMABLES
                || bean.getType() == ITEM_TYPE_SKIN_PIECES){
            if(countAfterGetItem == -1){
                countAfterGetItem = Configuration.settingData.getProp(item_id);
            }
        }

        // Unlockables and any other types match no case and record nothing, even though the
        // lookups above may have run.
        switch (bean.getType()) {
            case ITEM_TYPE_RESOURCES:
            case ITEM_TYPE_SKIN_PIECES:
            case ITEM_TYPE_EVENT_COLLECT:
                logResourceCollect(bean, item_id, itemGetCount, countAfterGetItem, reason);
                break;
            case ITEM_TYPE_CONSUMABLES:
                logItemCollect(bean, item_id, itemGetCount, countAfterGetItem, reason);
                break;
        }
    }

    /**
     * itemCollect stores the after-gain balance under a key built from the item name, for example
     * "<name>Left", together with the current VIP points.
     */
    private void logItemCollect(ItemBean bean, int item_id, int itemGetCount, int countAfterGetItem, int reason) {
        Event event = logger.newEvent("itemCollect");
        event.putParam("itemID", item_id);
        event.putParam("collectAmount", itemGetCount);
        event.putParam("itemAttribution", reason);
        event.putParam(bean.getName() + "Left", countAfterGetItem);
        event.putParam("vipLeft", getDnaVipPoint());
        logger.recordEvent(event);
    }

    /**
     * resourceName holds the numeric item id, not the item name.
     */
    private void logResourceCollect(ItemBean bean, int item_id, int itemGetCount, int countAfterGetItem, int reason) {
        Event event = logger.newEvent("resourceCollect");
        event.putParam("resourceName", item_id);
        event.putParam("collectAmount", itemGetCount);
        event.putParam("resourceAttribution", reason);
        // Only resource-type items get a "<name>Left" balance. Skin pieces and event-collect items
        // report just the amount and the attribution.
        if (bean.getType() == ITEM_TYPE_RESOURCES) {
            event.putParam(bean.getName() + "Left", countAfterGetItem);
        }
        logger.recordEvent(event);
    }

    /**
     * Per-wave progress event. waveId is passed through as a string alongside the numeric wave
     * count.
     */
    public void onWavePassed(int levelID, boolean ifFirstPlay, int completeWave, int playTime, int thisWaveTime, int reviveTimes, int planeUpLevel, int planeType, int skinType, String waveId) {
        Event event = logger.newEvent("waveComplete");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("completeWave", completeWave);
        event.putParam("playTime", playTime);
        event.putParam("thisWaveTime", thisWaveTime);
        event.putParam("reviveTimes", reviveTimes);
        event.putParam("planeUpLevel", planeUpLevel);
        event.putParam("planeType", planeType);
        event.putParam("skinType", skinType);
        event.putParam("waveId", waveId);
        logger.recordEvent(event);
    }

    /**
     * Free special spins always record ifFree true along with whether the free option was clicked.
     */
    public void onFreeSpecialSpinFinished(int levelID, boolean ifFirstPlay, int specialSpinType, boolean ifClickFree) {
        Event event = logger.newEvent("specialSpin");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("triggerType", specialSpinType);
        event.putParam("ifFree", true);
        event.putParam("ifClickFree", ifClickFree);
        logger.recordEvent(event);
    }

    /**
     * Paid special spins record ifFree false. adStatus is "complete" when ifWatchVideo is true and
     * "partial" otherwise, matching the ad-closed wording.
     */
    public void onSpecialSpinFinished(int levelID, boolean ifFirstPlay, int specialSpinType, boolean ifClickFree, boolean ifWatchVideo) {
        Event event = logger.newEvent("specialSpin");
        fillLevelInfo(event, levelID, ifFirstPlay);
        event.putParam("ifFree", false);
        event.putParam("triggerType", specialSpinType);
        event.putParam("ifWatched", ifClickFree);
        event.putParam("adStatus", ifWatchVideo ? "complete" : "partial");
        logger.recordEvent(event);
    }

    public void onPlayerLevelUp(int levelID, boolean ifFirstPlay, int wave, int playTime, int planeUpLevel, int levelLimit) {
        // upLevel is sent only when the value passed as planeUpLevel is 2 or 5; other values record
        // nothing.
        if (planeUpLevel == 2 || planeUpLevel == 5) {
            Event event = logger.newEvent("upLevel");
            fillLevelInfo(event, levelID, ifFirstPlay);
            event.putParam("wave", wave);
            event.putParam("playTime", playTime);
            event.putParam("planeUpLevel", planeUpLevel);
            event.putParam("levelLimit", levelLimit);
            logger.recordEvent(event);
        }
    }

    /**
     * Builds, but does not record, a resourceUsed event for one spent item. It returns null for
     * unknown ids and for types other than resources or skin pieces, and every caller checks for
     * null before recording.
     */
    private Event createResourcesUsedInfo(int item_id, int usedCount, int usageType) {
        ItemBean itemBean = Assets.instance.itemBeans.get(item_id);
        if (itemBean != null && (itemBean.getType() == ITEM_TYPE_RESOURCES
                || itemBean.getType() == ITEM_TYPE_SKIN_PIECES)) {
            // The balance is read after the spend has been applied by the caller, so it is the
            // amount left, not the amount before.
            int resourceLeft = Configuration.settingData.getProp(item_id);
            Event event = logger.newEvent("resourceUsed");
            event.putParam("resourceName", item_id);
            event.putParam("usedAmount", usedCount);
            event.putParam("usageType", usageType);
            // As with collect events, skin pieces get no "<name>Left" balance.
            if(itemBean.getType() == ITEM_TYPE_RESOURCES){
                event.putParam(itemBean.getName() + "Left", resourceLeft);
            }
            return event;
        }
        return null;
    }

    /**
     * Builds the event for a cost made of several items. Gold is reported as extraGoldAmount next
     * to the main item. Both arrays must be the same length.
     */
    private Event createResourcesUsedInfo(int[] items_id, int[] countArray, int usageType) {
        // A one-element cost is handled by the single-item form, so gold alone is reported as the
        // main resource there.
        if (items_id.length == 1) return createResourcesUsedInfo(items_id[0], countArray[0], usageType);

        // -1 marks that no non-gold item has been seen yet. Gold defaults to 0 when it is absent
        // from the cost.
        int usedNonPrimeItemId = -1, usedNonPrimeItemAmount = -1, goldUsedAmount = 0;
        // With ids {1, 5} and counts {300, 2}, the event describes item 5 used twice, with
        // extraGoldAmount 300. If several non-gold ids appear, only the last one is reported.
        for (int i = 0; i < items_id.length; ++i) {
            int item_id = items_id[i];
            if (item_id == PROP_GOLD_ID) {
                goldUsedAmount = countArray[i];
            } else {
                usedNonPrimeItemId = item_id;
                usedNonPrimeItemAmount = countArray[i];
            }
        }

        // A multi-item cost with no non-gold entry, or an empty array, produces no event.
        if (usedNonPrimeItemId == -1) return null;

        Event event = createResourcesUsedInfo(usedNonPrimeItemId, usedNonPrimeItemAmount, usageType);
        if (event == null) return null;

        // goldLeft is the gold balance read after the spend, paired with the gold amount that was
        // just spent.
        event.putParam("extraGoldAmount", goldUsedAmount);
        event.putParam("goldLeft", Configuration.settingData.getProp(PROP_GOLD_ID));

        return event;
    }

    /**
     * Plane purchases add the plane type as flightType on top of the resource usage fields.
     */
    public void onPurchasePlane(int[] items_id, int[] countArray, int planeType) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_BUY_PLANE);
        if (event == null) return;
        event.putParam("flightType", planeType);
        logger.recordEvent(event);
    }

    /**
     * Supply shop purchases and refreshes log only the resource usage fields, each with its own
     * usage type.
     */
    public void onPurchaseSupplyShopItem(int item_id, int itemCount) {
        Event event = createResourcesUsedInfo(item_id, itemCount, RESOURCE_CONSUME_TYPE_SUPPLY_SHOP_PURCHASE);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * The caller supplies the usage type directly, unlike the other spend methods that fix it.
     */
    public void onUserPurchasePacks(int item_id, int usedCount, int usageType) {
        Event event = createResourcesUsedInfo(item_id, usedCount, usageType);
        if (event == null) return;
        logger.recordEvent(event);
    }

    public void onRefreshSupplyShopByDiamond(int item_id, int usedCount) {
        Event event = createResourcesUsedInfo(item_id, usedCount, RESOURCE_CONSUME_TYPE_SUPPLY_SHOP_REFRESH);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * Skin upgrades may cost several items. Gold is folded into extraGoldAmount by the array
     * helper.
     */
    public void onUpgradePlaneSkin(int[] items_id, int[] countArray) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_UPGRADE_SKIN);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * Both drone purchase overloads end in logPurchaseDroneEvent, which does the null check and
     * adds funnelType.
     */
    public void onPurchaseDrone(int[] items_id, int[] countArray, int droneType) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_BUY_DRONE);
        logPurchaseDroneEvent(droneType, event);
    }

    public void onPurchaseDrone(int item_id, int count, int droneType) {
        Event event = createResourcesUsedInfo(item_id, count, RESOURCE_CONSUME_TYPE_BUY_DRONE);
        logPurchaseDroneEvent(droneType, event);
    }

    /**
     * Skips silently when the resource helper returned null, for example for an unknown item id.
     */
    protected void logPurchaseDroneEvent(int droneType, Event event) {
        if (event == null) return;
        event.putParam("funnelType", droneType);
        logger.recordEvent(event);
    }

    /**
     * levelLimit and power are optional: a negative value leaves the parameter out of the event.
     */
    public void onUpgradePlane(int[] items_id, int[] countArray, int planeType, int levelLimit, int power) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_UPGRADE_PLANE);
        if (event == null) return;
        event.putParam("flightType", planeType);
        if(levelLimit >= 0){
            event.putParam("levelLimit", levelLimit);
        }
        if(power >= 0) {
            event.putParam("power", power);
        }
        logger.recordEvent(event);
    }

    /**
     * Plane and drone evolution log the target evolve level and sub-level after the resource usage
     * fields.
     */
    public void onEvolvePlane(int[] items_id, int[] countArray, int planeType, int toEvolveLevel, int toEvolveSubLevel) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_EVOLVE_PLANE);
        recordPlaneEvolveEvent(event, planeType, toEvolveLevel, toEvolveSubLevel);
    }

    /**
     * Handles a null event from the resource helper and adds a fixed power value, the plane type
     * and the evolve targets.
     */
    private void recordPlaneEvolveEvent(Event event, int planeType, int toEvolveLevel, int toEvolveSubLevel) {
        if (event == null) return;
        event.putParam("power", 26);
        event.putParam("flightType", planeType);
        event.putParam("evolveLevel", toEvolveLevel);
        event.putParam("evolveSubLevel", toEvolveSubLevel);
        logger.recordEvent(event);
    }

    /**
     * Both drone upgrade overloads share recordDroneUpgradeEvent, which adds the drone type and
     * power index.
     */
    public void onUpgradeDrone(int[] items_id, int[] countArray, int droneType, int powerIndex) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_UPGRADE_DRONE);
        recordDroneUpgradeEvent(droneType, powerIndex, event);
    }

    public void onUpgradeDrone(int item_id, int upgradedCount, int droneType, int powerIndex) {
        Event event = createResourcesUsedInfo(item_id, upgradedCount, RESOURCE_CONSUME_TYPE_UPGRADE_DRONE);
        recordDroneUpgradeEvent(droneType, powerIndex, event);
    }

    protected void recordDroneUpgradeEvent(int droneType, int powerIndex, Event event) {
        if (event == null) return;
        event.putParam("funnelType", droneType);
        event.putParam("power", powerIndex);
        logger.recordEvent(event);
    }

    /**
     * Skin purchases record the plane and skin involved with the spend.
     */
    public void onPurchasePlaneSkin(int item_id, int itemCount, int planeType, int skinType) {
        Event event = createResourcesUsedInfo(item_id, itemCount, RESOURCE_CONSUME_TYPE_BUY_SKIN);
        if (event == null) return;
        event.putParam("flightType", planeType);
        event.putParam("skinType", skinType);
        logger.recordEvent(event);
    }

    /**
     * itemPrepare carries the boost count the caller passes.
     */
    public void onPurchaseBoosts(int item_id, int itemCount, int boostCount) {
        Event event = createResourcesUsedInfo(item_id, itemCount, RESOURCE_CONSUME_TYPE_BUY_BOOSTS);
        if (event == null) return;
        event.putParam("itemPrepare", boostCount);
        logger.recordEvent(event);
    }

    /**
     * The same statsCount lands in itemStore for item purchases and in goldStore when coins are
     * bought, matching the chosen usage type.
     */
    public void onPurchaseShopItem(int item_id, int itemCount, int statsCount, boolean ifBuyCoin) {
        int usageType = ifBuyCoin ? RESOURCE_CONSUME_TYPE_BUY_SHOP_COINS : RESOURCE_CONSUME_TYPE_BUY_SHOP_ITEMS;
        Event event = createResourcesUsedInfo(item_id, itemCount, usageType);
        if (event == null) return;
        if (usageType == RESOURCE_CONSUME_TYPE_BUY_SHOP_ITEMS) {
            event.putParam("itemStore", statsCount);
        } else {
            event.putParam("goldStore", statsCount);
        }
        logger.recordEvent(event);
    }

    /**
     * Coin purchases from the buy-coin dialog log only the resource usage fields under their own
     * usage type.
     */
    public void onPurchaseCoinInBuyCoinDialog(int item_id, int amount) {
        Event event = createResourcesUsedInfo(item_id, amount, RESOURCE_CONSUME_TYPE_BUY_COIN_DIALOG);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * Buying a spin chance logs only the resource usage fields.
     */
    public void onBuySpinChance(int item_id, int itemCount) {
        Event event = createResourcesUsedInfo(item_id, itemCount, RESOURCE_CONSUME_TYPE_SPIN);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * Buying a revive chance logs only the resource usage fields.
     */
    public void onBuyReviveChance(int item_id, int usedCount) {
        Event event = createResourcesUsedInfo(item_id, usedCount, RESOURCE_CONSUME_TYPE_REVIVE_NEW_FLAG);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * energyBuyTimes comes from GainEnergyManager's diamond purchase count at the time of logging.
     */
    public void onBuyEnergy(int item_id, int itemIncreaseCount) {
        Event event = createResourcesUsedInfo(item_id, itemIncreaseCount, RESOURCE_CONSUME_TYPE_BUY_ENERGY);
        if (event == null) return;
        event.putParam("energyBuyTimes", GainEnergyManager.getInstance().getDiamondPurchasesTime());
        logger.recordEvent(event);
    }

    /**
     * Chest types 1, 2 and 3 map to the rare, epic and legend usage codes.
     */
    public void onBuyChest(int item_id, int usedCount, int chestType) {
        int usageType;
        switch (chestType) {
            case 1:
                usageType = RESOURCE_CONSUME_TYPE_BUY_RARE_CHEST;
                break;
            case 2:
                usageType = RESOURCE_CONSUME_TYPE_BUY_EPIC_CHEST;
                break;
            case 3:
                usageType = RESOURCE_CONSUME_TYPE_BUY_LEGEND_CHEST;
                break;
            default:
                // Any other chest type throws before an event is built, so the failure happens
                // before any logging.
                throw new AssertionError("unknown type " + chestType);
        }
        Event event = createResourcesUsedInfo(item_id, usedCount, usageType);
        if (event == null) return;
        logger.recordEvent(event);
    }

    /**
     * Click events below share the uiInteraction name and are told apart by the uiName constant.
     * Some add a detail parameter.
     */
    public void onUserClickShopItemInfo(int type) {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SHOP_ITEM_INFO);
        event.putParam("storeType", type);
        logger.recordEvent(event);
    }

    public void onUserClickSupplyDepot() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SUPPLY_DEPOT);
        logger.recordEvent(event);
    }

    public void onUserClickMissionGo(int missionType) {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_MISSION_GO);
        event.putParam("missionType", missionType);
        logger.recordEvent(event);
    }

    /**
     * Values other than 0 and 1 record nothing.
     */
    public void onUserClickSaleButton(int saleType) {
        // 0: 新手礼包, 1: 普通礼包
        if (saleType == 0 || saleType == 1) {
            Event event = logger.newEvent("uiInteraction");

            if (saleType == 0) {
                event.putParam("uiName", UI_INTERACTION_TYPE_BEGINNER_SALE);
            } else {
                event.putParam("uiName", UI_INTERACTION_TYPE_NORMAL_SALE);
            }
            logger.recordEvent(event);
        }
    }

    /**
     * Records the sound, music and vibration toggles as they are when the settings dialog closes.
     */
    public void onUserCloseSettingDialog(boolean soundEnabled, boolean musicEnabled, boolean vibrateEnabled) {
        Event event = logger.newEvent("setting");
        event.putParam("sound", soundEnabled);
        event.putParam("music", musicEnabled);
        event.putParam("vibrate", vibrateEnabled);
        logger.recordEvent(event);
    }

    /**
     * Missions and mission duties both use the questsComplete and questsClaimed event names, so
     * the type code alone separates them.
     */
    public void onMissionFinished(int missionType) {
        Event event = logger.newEvent("questsComplete");
        event.putParam("completeType", missionType);
        logger.recordEvent(event);
    }

    public void onMissionClaimed(int missionType) {
        Event event = logger.newEvent("questsClaimed");
        event.putParam("claimedType", missionType);
        logger.recordEvent(event);
    }

    /**
     * spinType is recorded as given, normally one of the SPIN_TYPE constants.
     */
    public void onUserSpin(int spinType) {
        Event event = logger.newEvent("spin");
        event.putParam("spinType", spinType);
        logger.recordEvent(event);
    }

    public void onMissionDutyFinished(int missionDutyType) {
        Event event = logger.newEvent("questsComplete");
        event.putParam("completeType", missionDutyType);
        logger.recordEvent(event);
    }

    public void onMissionDutyClaimed(int missionDutyType) {
        Event event = logger.newEvent("questsClaimed");
        event.putParam("claimedType", missionDutyType);
        logger.recordEvent(event);
    }

    /**
     * Snapshot of the player's totals: purchases, videos watched, hours since install, progress,
     * cumulative resource gains, energy, VIP state, advertising id and login id.
     */
    public void logUserInfoEvent() {
        Event event = logger.newEvent("userInfo");
        addUserPurchaseInfo(event);
        event.putParam("videoWatchTimes", Configuration.settingData.getVideoWatchTimes());
        // Milliseconds are divided down to hours with integer division. For example, 7,200,000 ms
        // gives 2 and 5,399,999 ms gives 1.
        event.putParam("hourSinceInstall", (System.currentTimeMillis() - Configuration.settingData.getInstallTime()) / 60 / 60 / 1000);
        event.putParam("maxLevel", Configuration.settingData.getMaxPassedNormalLevel());
        addUserResourcesInfo(event);
        event.putParam("energyLeft", EnergyManager.getInstance().getCurrentEnergy());
        event.putParam("energyMax", EnergyManager.getInstance().getMaxRegainEnergy());
        event.putParam("ifEnergyInfinite", EnergyManager.getInstance().getUnlimitedEnergyLeftTime() >= 0);
        event.putParam("vipLevel", VIPManager.getInstance().getVIPLevel());
        // vipPrice carries the same VIP point value that other events send as vipLeft.
        event.putParam("vipPrice", getDnaVipPoint());
        addUserADIDInfo(event);

        // The login id is attached only while FbID reports a logged-in session.
        if (FbID.getInstance().isFbLogin()) {
            event.putParam("facebookId", FbID.getInstance().getID());
        }

        logger.recordEvent(event);
    }

    /**
     * A player counts as paying once the total purchase count is above zero. payAmount is
     * PurchaseHistoryManager's float total.
     */
    protected void addUserPurchaseInfo(Event event) {
        PurchaseHistoryManager purchaseHistoryManager = PurchaseHistoryManager.getInstance();
        int totalPurchaseTime = purchaseHistoryManager.getTotalPurchaseTime();
        float totalPurchaseAmount = purchaseHistoryManager.getTotalPurchaseAmount();
        event.putParam("ifPayUser", totalPurchaseTime > 0);
        event.putParam("payTimes", totalPurchaseTime);
        event.putParam("payAmount", totalPurchaseAmount);
    }

    /**
     * Uses the lifetime gain count from settingData under "<name>Amount", unlike
     * fillResourcesInfo, which sends current balances under "<name>Left".
     */
    private void addUserResourcesInfo(Event event) {
        IntArray resourcesItemIds = getResourcesItemIds();
        for (int i = 0; i < resourcesItemIds.size; i++) {
            int item_id = resourcesItemIds.get(i);
            ItemBean itemBean = Assets.instance.itemBeans.get(item_id);
            int cumulatedAmount = Configuration.settingData.getItemGainCount(item_id);
            event.putParam(itemBean.getName() + "Amount", cumulatedAmount);
        }
    }

    /**
     * The advertising id comes from the launcher listener and is left out when it returns null.
     */
    private void addUserADIDInfo(Event event) {
        String adid = GalaxyAttackGame.launcherListener.getADID();
        if(adid != null){
            event.putParam("adID", adid);
        }
    }

    /**
     * The energyInfinite event has no parameters.
     */
    public void onUnlimitedEnergyDialogShown() {
        Event event = logger.newEvent("energyInfinite");
        logger.recordEvent(event);
    }

    /**
     * notificationType is recorded as given.
     */
    public void onNotificationClicked(int notificationType) {
        Event event = logger.newEvent("notification");
        event.putParam("notificationType", notificationType);
        logger.recordEvent(event);
    }

    /**
     * Sends both the version code recorded at install and the running version, so results can be
     * grouped by upgrade path.
     */
    public void onABDetermined(String campaignName, String abTest) {
        Event event = logger.newEvent("abTest");
        event.putParam("installVersion", Configuration.settingData.getInstallVersionCode());
        event.putParam("nowVersion", Configuration.VERSION_CODE);
        event.putParam("abTest", abTest);
        event.putParam("abTestCampaignName", campaignName);
        logger.recordEvent(event);
    }

    /**
     * Parameter order differs from the argument order: r goes to recencyValue, f to frequencyValue
     * and m to monetaryValue.
     */
    public void onRFMTypeChanged(int r, int f, int m, int type) {
        Event event = logger.newEvent("rfmCheck");
        event.putParam("frequencyValue", f);
        event.putParam("monetaryValue", m);
        event.putParam("recencyValue", r);
        event.putParam("rfmType", type);
        logger.recordEvent(event);
    }

    /**
     * Engagement creation and requests pass straight through to the logger. Results reach the
     * caller through EngagementListener.
     */
    public Engagement newEngagement(String engagementName) {
        return logger.newEngagement(engagementName);
    }

    public void requestEngagement(Engagement engagement, EngagementListener listener) {
        logger.requestEngagement(engagement, listener);
    }

    /**
     * chestType is recorded as given.
     */
    public void onChestOpened(int chestType) {
        Event event = logger.newEvent("openChest");
        event.putParam("chestType", chestType);
        logger.recordEvent(event);
    }

    public void onUserClickAdsChallenge() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_ADS_CHALLENGE);
        logger.recordEvent(event);
    }

    public void onUserClickMissionButton() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_MISSION_BUTTON);
        logger.recordEvent(event);
    }

    public void onUserClickUpgradeButton() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_UPGRADE_BUTTON);
        logger.recordEvent(event);
    }

    /**
     * Event that also carries purchase details: id, product SKU, store name, and the receipt with
     * its signature.
     */
    public interface Transaction extends Event {
        public void setId(String transactionID);

        public void setProductId(String productId);

        public void setServer(String server);

        public void setTransactionReceipt(String transactionReceipt);

        public void setTransactionReceiptSignature(String transactionReceiptSignature);
    }

    /**
     * Minimal event contract: every parameter is a string key with an Object value, left to the
     * backend to serialize.
     */
    public interface Event {
        void putParam(String key, Object value);
    }

    /**
     * Received and spent contents of a transaction. setRealCurrency takes an integer amount, which
     * this class supplies in cents.
     */
    public interface Product {
        public void addItem(String itemName, String itemType, int itemAmount);

        public void addVirtualCurrency(String virtualCurrencyName, String virtualCurrencyType, int virtualCurrencyAmount);

        public void setRealCurrency(String realCurrencyType, int realCurrencyAmount);
    }

    /**
     * Read-only accessor over keyed values, with nested objects reached through getObject. getInt
     * and getLong take a default value.
     */
    public interface SimpleJsonWrapper {
        public boolean has(String flagName);

        public boolean getBoolean(String flagName);

        public int getInt(String flagName, int defaultValue);

        public long getLong(String flagName, long defaultValue);

        public String getString(String flagName);

        public SimpleJsonWrapper getObject(String path);
    }

    /**
     * Parameter holder for an engagement request, filled by callers before requestEngagement.
     */
    public interface Engagement {
        void putParam(String key, Object value);
    }

    /**
     * Callback for requestEngagement: onCompleted reports success with a result string, and
     * onError reports a throwable.
     */
    public interface EngagementListener {
        void onCompleted(boolean success, String result);

        void onError(Throwable t);
    }

    /**
     * Backend abstraction. The class only creates objects through it and hands them back to
     * recordEvent or requestEngagement.
     */
    public interface Logger {
        public Event newEvent(String eventName);

        public Product newProduct();

        /**
         * The third argument is what was received and cost is what was spent, matching the order
         * onPurchaseMade uses.
         */
        public Transaction newTransaction(String transactionName, String transactionType, Product product, Product cost);

        public void recordEvent(Event event);

        public Engagement newEngagement(String engagementName);

        public void requestEngagement(Engagement engagement, EngagementListener listener);

        public String getUserId();
    }

    public void onUserClickGift() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_GIFT_CODE);
        logger.recordEvent(event);
    }

    public void onUserClickGiftDialogLikeUs() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_GIFT_CODE_LIKE_US);
        logger.recordEvent(event);
    }

    /**
     * The update-page popup uses location 1. Its click events use popupClickButton 1 for going
     * ahead and 2 for closing.
     */
    public void onNewVersionDialogShown() {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", "updatePage");
        event.putParam("popupLocation", 1);
        logger.recordEvent(event);
    }

    public void onNewVersionDialogClose() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "updatePage");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 2);
        logger.recordEvent(event);
    }

    public void onNewVersionDialogGo() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "updatePage");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 1);
        logger.recordEvent(event);
    }

    public void onUserClickChest() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_CHEST);
        logger.recordEvent(event);
    }

    public void onUserClickRewards() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_REWARDS);
        logger.recordEvent(event);
    }

    public void onUserClickFacebookLogin() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_FACEBOOK_LOGIN);
        logger.recordEvent(event);
    }

    public void onUserClickFacebookLogout() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_FACEBOOK_LOGOUT);
        logger.recordEvent(event);
    }

    /**
     * The login outcome is sent as the string "success" or "fail", not as a boolean.
     */
    public void onFacebookLoginResult(boolean success) {
        Event event = logger.newEvent("facebookInfo");
        event.putParam("facebookStatus", success ? "success" : "fail");
        logger.recordEvent(event);
    }

    /**
     * eventJumpType records which obtain source the player picked in the dialog.
     */
    public void onUserEventItemObtainSourceDialogInteraction(int obtainSource) {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_EVENT_ITEM_OBTAIN_INFO);
        event.putParam("eventJumpType", obtainSource);
        logger.recordEvent(event);
    }

    /**
     * eventStoreType carries the event id of the shop the player opened.
     */
    public void onUserClickEventShopItem(int eventId) {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_EVENT_SHOP);
        event.putParam("eventStoreType", eventId);
        logger.recordEvent(event);
    }

    public void onUserClickMenuShopButton() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SHOP_BUTTON);
        logger.recordEvent(event);
    }

    public void onUserClickSupplyShopTab() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SUPPLY_SHOP_BUTTON);
        logger.recordEvent(event);
    }

    public void onUserClickSkinPiecesInfoDialogBossGo() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SKIN_PIECES_INFO_DIALOG_BOSS_GO);
        logger.recordEvent(event);
    }

    public void onUserClickSkinPiecesInfoDialogSupplyShopGo() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_SKIN_PIECES_INFO_DIALOG_SUPPLY_SHOP_GO);
        logger.recordEvent(event);
    }

    /**
     * Unlock and upgrade share the skin event name and differ by activity: 1 for unlock, 2 for
     * upgrade.
     */
    public void onUserUnlockSkin(int planeType, int skinType) {
        Event event = logger.newEvent("skin");
        event.putParam("activity", 1);
        event.putParam("flightType", planeType);
        event.putParam("skinType", skinType);
        logger.recordEvent(event);
    }

    public void onUserUpgradeSkin(int planeType, int skinType) {
        Event event = logger.newEvent("skin");
        event.putParam("activity", 2);
        event.putParam("flightType", planeType);
        event.putParam("skinType", skinType);
        logger.recordEvent(event);
    }

    /**
     * A free refresh sends resetType 0 and a paid one sends 2.
     */
    public void onUserRefreshSupplyShop(boolean ifFree) {
        Event event = logger.newEvent("reset");
        event.putParam("store", "supplyShop");
        event.putParam("resetType", ifFree ? 0 : 2);
        logger.recordEvent(event);
    }

    /**
     * Returns whatever user id the logger backend reports.
     */
    public String getUserId() {
        return logger.getUserId();
    }

    /**
     * Logs a daily entrance ticket spend with level fields written inline. Unlike fillLevelInfo,
     * it skips the special-id handling and adds no ifFirstPlay.
     */
    public void onUserUseDailyEntranceTicket(int item_id, int amount, int offset, int levelId) {
        // The usage code is offset-based: offset 1 gives 19 and offset 3 gives 21 within the daily
        // range.
        Event event = createResourcesUsedInfo(item_id, amount, RESOURCE_CONSUME_TYPE_DAILY_FIRST - 1 + offset);
        if (event == null) return;
        int level = Configuration.settingData.LevelIdToLevel(levelId);
        int difficulty = Configuration.settingData.LevelIdToDifficulty(levelId);
        GameInfo.LevelType type = Configuration.settingData.LevelIdToType(levelId);
        event.putParam("levelID", level);
        if(type == GameInfo.LevelType.daily){
            event.putParam("difficulty", "daily" + difficulty);
        } else {
            event.putParam("difficulty", DIFFICULTY_STRING_REPRESENTATION[difficulty]);
        }
        switch (type) {
            case normal:
                event.putParam("gameMode", "expedition");
                event.putParam("boss", level % 4 == 0);
                break;
            case boss:
                event.putParam("gameMode", "bossFight");
                break;
            case daily:
                event.putParam("gameMode", "daily");
                break;
        }
        logger.recordEvent(event);
    }

    /**
     * type and code are recorded as given, as failedType and failedReason.
     */
    public void onVideoAdFailedToLoad(int type, int code) {
        Event event = logger.newEvent("adFailedToLoad");
        event.putParam("failedType", type);
        event.putParam("failedReason", code);
        logger.recordEvent(event);
    }

    public void onVideoAdLoaded() {
        Event event = logger.newEvent("adLoaded");
        logger.recordEvent(event);
    }

    /**
     * Only the failure type is recorded.
     */
    public void onShowAdFailed(int type) {
        Event event = logger.newEvent("showAdFailed");
        event.putParam("failedType", type);
        logger.recordEvent(event);
    }

    /**
     * Main-screen clicks on gold, diamond and energy each send their own uiName code.
     */
    public void onUserClickMenuCoin() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_MAIN_SCREEN_GOLD);
        logger.recordEvent(event);
    }

    public void onUserClickMenuDiamond() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_MAIN_SCREEN_DIAMOND);
        logger.recordEvent(event);
    }

    public void onUserClickMenuEnergy() {
        Event event = logger.newEvent("uiInteraction");
        event.putParam("uiName", UI_INTERACTION_TYPE_MAIN_SCREEN_ENERGY);
        logger.recordEvent(event);
    }

    /**
     * Generic popup events. The named dialog methods below build the same popupShow and popupClick
     * shapes with fixed content strings.
     */
    public void onPopupShow(String content, int location) {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", content);
        event.putParam("popupLocation", location);
        logger.recordEvent(event);
    }

    public void onPopupClicked(String content, int location, int button) {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", content);
        event.putParam("popupLocation", location);
        event.putParam("popupClickButton", button);
        logger.recordEvent(event);
    }

    /**
     * Records the event id, which reward index was claimed and the token count sent by the caller.
     */
    public void onSpecialEventRewardClaimed(int eventId, int rewardIndex, int tokenCount) {
        Event event = logger.newEvent("gameEventRewardClaim");
        event.putParam("gameEventName", eventId);
        event.putParam("claimType", rewardIndex);
        event.putParam("gameEventTokenCount", tokenCount);
        logger.recordEvent(event);
    }

    /**
     * The labor event popup follows the update-page pattern: location 1, with button 2 for exit
     * and 1 for go.
     */
    public void onUserExitSpecialEventDialog() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "laborEventShow");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 2);
        logger.recordEvent(event);
    }

    public void onUserSpecialEventDialogClickGo() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "laborEventShow");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 1);
        logger.recordEvent(event);
    }

    public void onSpecialEventDialogShown() {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", "laborEventShow");
        event.putParam("popupLocation", 1);
        logger.recordEvent(event);
    }

    /**
     * Holiday sale popups use location 2 when opened from the main menu and 1 otherwise. Button 1
     * means buy and 2 means exit.
     */
    public void onHolidaySaleDialogShown(boolean fromMainMenu, String dialogName) {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", dialogName);
        event.putParam("popupLocation", fromMainMenu ? 2 : 1);
        logger.recordEvent(event);
    }

    public void onUserExitHolidaySaleDialog(boolean fromMainMenu, String dialogName) {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", dialogName);
        event.putParam("popupLocation", fromMainMenu ? 2 : 1);
        event.putParam("popupClickButton", 2);
        logger.recordEvent(event);
    }

    public void onHolidaySaleDialogClickBuy(boolean fromMainMenu, String dialogName) {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", dialogName);
        event.putParam("popupLocation", fromMainMenu ? 2 : 1);
        event.putParam("popupClickButton", 1);
        logger.recordEvent(event);
    }

    /**
     * Marks the start of a special event by its id.
     */
    public void onSpecialEventStarted(int eventId) {
        Event event = logger.newEvent("gameEventStart");
        event.putParam("gameEventName", eventId);
        logger.recordEvent(event);
    }

    /**
     * saleType 0 is reported as "starterPack", and any other value as "stagePack".
     */
    public void onSaleDialogShown(int saleType, boolean fromMainMenu) {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", saleType == 0 ? "starterPack" : "stagePack");
        event.putParam("popupLocation", fromMainMenu ? 2 : 1);
        logger.recordEvent(event);
    }

    /**
     * The like-page popup uses location 1, with button 1 for go and 2 for exit.
     */
    public void onFacebookLikeDialogShown() {
        Event event = logger.newEvent("popupShow");
        event.putParam("popupContent", "facebookPage");
        event.putParam("popupLocation", 1);
        logger.recordEvent(event);
    }

    public void onFacebookLikeDialogGoClicked() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "facebookPage");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 1);
        logger.recordEvent(event);
    }

    public void onUserExitFacebookLikeDialog() {
        Event event = logger.newEvent("popupClick");
        event.putParam("popupContent", "facebookPage");
        event.putParam("popupLocation", 1);
        event.putParam("popupClickButton", 2);
        logger.recordEvent(event);
    }

    /**
     * Drone evolution records the target evolve level and sub-level, like plane evolution but
     * without the fixed power value.
     */
    public void onEvolveDrone(int[] items_id, int[] countArray, int planeType, int toEvolveLevel, int toEvolveSubLevel) {
        Event event = createResourcesUsedInfo(items_id, countArray, RESOURCE_CONSUME_TYPE_EVOLVE_DRONE);
        if (event == null) return;

        event.putParam("flightType", planeType);
        event.putParam("evolveLevel", toEvolveLevel);
        event.putParam("evolveSubLevel", toEvolveSubLevel);
        logger.recordEvent(event);
    }

    /**
     * errorCode is recorded as failedReason.
     */
    public void onPurchaseVerificationFail(int errorCode) {
        Event event = logger.newEvent("purchaseVerificationFail");
        event.putParam("failedReason", errorCode);
        logger.recordEvent(event);
    }

    /**
     * Packs the six flags into one bitmask, one bit each: life 0x01, shield 0x02, sprint 0x04,
     * laser 0x08, bomb 0x10 and clean map 0x20. For example, bomb plus shield gives 0x12, which is
     * 18.
     */
    public int getItemUsedCode(boolean bombSkill, boolean laserSkill, boolean sprintBoost, boolean shieldBoost, boolean lifeBoost, boolean cleanMap) {
        return (bombSkill ? 0x10 : 0) |
                (cleanMap ? 0x20 : 0) |
                (laserSkill ? 0x08 : 0) |
                (sprintBoost ? 0x04 : 0) |
                (shieldBoost ? 0x02 : 0) |
                (lifeBoost ? 0x01 : 0);
    }
}
