/*
 * Declares how the chest page's presenter and view talk: the presenter receives lifecycle calls,
 * clicks on chests, card bags, video watches and packs, ad results and paid purchases, and the
 * view shows button states, dialogs and animations and starts ads and purchases. Both sides carry
 * handleRechargePendingAction; the presenter's version shows the granted items and tells the view
 * through setRechargePendingActionHandled.
 */
package com.brivolix.mvps.newchest;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.PendingAction;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.mvps.BaseContracts;

public interface NewChestContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        /**
         * Updates the video watch buttons; NewChestPresenter also runs it at the end of each
         * refresh.
         */
        void act();

        void handleRechargePendingAction(int goodsIndex, IntIntMap chestsCount);

        void onAdSkipped(PendingAction pendingAction);

        void onAdWatched(PendingAction pendingAction);

        void onCardBagButtonClicked(int type);

        void onCardBagIconClicked(int type);

        void onChestButtonClicked(int type);

        void onChestIconClicked(int type);

        void onChestWatchClicked(int type);

        void onPackageButtonClicked(int shopId);

        void onScreenUpdated();

        void start();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setPackageItems(Array<PackageInfo> packageInfos);

        /**
         * type is the zero-based view index; the presenter asks the managers with chest type index
         * + 1.
         */
        void setChestButtonState(int type, int chestCount, int btnPrice);

        void setCardBagButtonState(int type, int cardCount, int btnPrice);

        void showCardBagOpenDialog(int type, Array<RewardsManager.Result> result);

        void showCardBagDetailDialog(int type);

        /**
         * cooling is true once today's watches reach max; NewChestPresenter always sends 0 as the
         * time left.
         */
        void setChestWatchButtonState(int type, boolean watchReady, boolean cooling, int current, int max, long coolingTimeLeft);

        void updateScreen();

        void showClaimDialog(ChestManager.Result[] chestRewards, int chestType);

        void showBuyDiamondDialog(int diamondCountNeeded);

        void showGetChestAnimation(int type, int chestItemId, int chestOpenCount);

        void showGetCardAnimation(int cardType, int cardItemId, int cardOpenCount);

        void setChestCount(int chestCount);

        void layoutChestAndCardBag();

        /**
         * NewChestPresenter passes the clicked pack's shop id here.
         */
        void startPurchaseFlow(int diamondCountNeeded);

        void showChestDetailDialog(int chestType, boolean isChestAlterLayout);

        void setIsChestAlterLayout(boolean isChestAlterLayout);

        void showVideoAd(PendingAction pendingAction);

        void setRechargePendingActionHandled();

        void handleRechargePendingAction(int goodsIndex, IntIntMap chestsCount);
    }

    /** A pack shown under the chests: its shop id, dollar price text, items and style. */
    class PackageInfo {
        /**
         * Shop bean id, handed back by onPackageButtonClicked to start the purchase.
         */
        public int shopId;
        /**
         * Formatted with two decimals in the US locale, so 4.99 stays "4.99" on any device.
         */
        public String price;
        public int[] itemIds;
        public int[] itemCounts;
        /**
         * Cycles 1, 2, 3 by the pack's position in the list.
         */
        public int style;
    }
}
