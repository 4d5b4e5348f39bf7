/*
 * Declares the contract for the gift pack page. The presenter builds PackageInfo entries and gives
 * the view two lists, the shop packs and the pop-up sales. It then sends count-downs, purchase
 * flows and claim dialogs through the View calls.
 */
package com.brivolix.mvps.giftpack;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.managers.ChestManager;
import com.brivolix.mvps.BaseContracts;

public interface PackageContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void act();

        /**
         * The implementation reads focus as the paid product id and param as a map from granted
         * item id to count.
         */
        void handleRechargePendingAction(int focus, IntIntMap param);

        void navExtra(int param);

        void onPackageButtonClicked(int shopId);

        void onPopupBuyButtonClicked(int shopId);

        void onScreenUpdated();

        void start();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setPackageItems(Array<PackageInfo> normalInfos, Array<PackageInfo> preferInfos);

        void startPurchaseFlow(int iapItemId);

        void updateScreen();

        void setRechargePendingActionHandled();

        void focusOnItem(int index);

        void showClaimDialog(ChestManager.Result[] results, int price);

        void setPreferItemCountDown(int index, String time);
    }

    /** A pack on sale: its shop id, price text, items and look (style, or background and animation). */
    class PackageInfo {
        public int shopId;
        public String title;
        public String offRadio;
        public String price;
        public int[] itemIds;
        public int[] itemCounts;
        /**
         * Set from 1 to 3 for shop packs, cycling in list order. Pop-up entries leave it 0 and use
         * bgName and aniName instead.
         */
        public int style;
        public String bgName;
        public String aniName;
    }
}
