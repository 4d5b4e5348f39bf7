/*
 * Declares the shop page's presenter and view and the plain data passed between them. The
 * presenter builds ShopItemsTypeData sections that hold ItemData subclasses and hands them to
 * View.setShopItems. It then keeps the ad chest current through the setAdChest calls and answers
 * purchases and videos with the reward dialogs.
 */
package com.brivolix.mvps.shop;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.PendingAction;
import java.util.ArrayList;
import java.util.List;
import com.brivolix.mvps.BaseContracts;

public interface ShopContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void act(float delta);

        void handleRechargePendingAction(int productId, IntIntMap grantedItems);

        void handleVideoPendingAction(PendingAction pendingAction);

        void handleVideoSkippedAction(PendingAction pendingAction);

        void onAdChestClicked(int id);

        void onBuyButtonClicked(int id);

        void onScreenUpdated();

        void start();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setShopItems(List<ShopItemsTypeData> shopItems);

        void startPurchaseFlow(int id);

        void showVideoAd(PendingAction pendingAction);

        void showRewardDialog(int itemId, int itemCount);

        void updateScreen();

        void showBuyDiamondDialog(int itemCount);

        /**
         * countDown is given in whole seconds and is never negative; the presenter always passes
         * free as false.
         */
        void setAdChestButtonState(int id, boolean loading, boolean lockedToCount, long countDown, boolean free);

        void setAdChestRedDotState(int id, boolean shown);

        void setAdChestVipInfo(int id, boolean hasVip, int vipLevel, float modification);

        /**
         * The two arrays run in parallel, with an item id and its count at the same index.
         */
        void showRewardDialog(int[] previousInt, int[] currentIntArray, Runnable onDismiss);

        void setRechargePendingActionHandled();

        void setTopRedDotState(boolean visible);

        void showPopupDialogs(IntArray popupDialogs);
    }

    /** Item types: 1 diamonds for dollars, 2 coins for diamonds, 4 the daily ad chest. */
    class ItemData {
        public int id;
        public int type;
    }

    /** A shop pack: price type 1 is dollars, any other diamonds. */
    class ShopItemData extends ItemData {
        public int priceType;
        /**
         * The presenter casts this to int when spending diamonds, so a fractional diamond price is
         * truncated.
         */
        public float price;
        public String shopIcon;
        public int specialFlag;
        public boolean oneTimeOffer;
        public int rewardProp;
        public int rewardCount;
        /**
         * The presenter fills this with the same first count it puts in rewardCount.
         */
        public int offerOriginalCount;
    }

    /** The ad chest: displayType 1 shows one reward, 2 several. */
    class DailyAdItemData extends ItemData {
        public int displayType;
        public String hintContent;
        public String iconName;
        /**
         * Parallel with itemCounts; the presenter fills one entry in each.
         */
        public int[] itemIds;
        public int[] itemCounts;
    }

    /** One section of the shop. */
    class ShopItemsTypeData {
        public int type;
        /**
         * The presenter sends its sections in the order type 1, type 4, type 2.
         */
        public List<ItemData> itemList = new ArrayList<>();
    }
}
