/*
 * Declares the supply shop page's presenter and view. The presenter pushes each slot's offer, the
 * refresh price and its countdown, and opens the buy or bought dialogs.
 */
package com.brivolix.mvps.supplyshop;

import com.brivolix.mvps.BaseContracts;

public interface SupplyShopContracts {
    interface Presenter extends BaseContracts.BasePresenter {
        void start();

        void act();

        void onScreenUpdated();

        void onBuyClicked(int slot);

        void onRefreshClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        /** Slot i (from 0) shows an offer, sold or not, or is closed (itemId 0). */
        void setSlot(int slot, int itemId, int itemNum, int priceItemId, int price, boolean sold);

        /**
         * secondsToNextDay is the time left until the daily reset.
         */
        void setRefresh(int diamonds, long secondsToNextDay);

        void showBuyItemDialog(int itemId, int count);

        void showItemBroughtDialog(int itemId, int itemNum);

        void updateScreen();
    }
}
