/*
 * Declares the contract between the spin presenter and its view: the presenter receives frame
 * ticks, button clicks and ad and spin completion callbacks, and drives the view through setters
 * for buttons, wheel items, cooldown text and rewards.
 */
package com.brivolix.mvps.spin;

import com.brivolix.mvps.BaseContracts;

public interface SpinContracts {

    /**
     * Button type codes shared by both sides; the view binds its three buttons to FREE, AD and
     * COIN, and the presenter does nothing for PROP.
     */
    int BTN_FREE = 1;
    int BTN_AD = 2;
    int BTN_PROP = 3;
    int BTN_COIN = 4;

    interface Presenter extends BaseContracts.BasePresenter {

        void act(float delta);

        void onAdFinished();

        void onAdSkipped();

        void onSpinFinished();

        void onBtnClicked(int btnType);

        void start();

        boolean shouldKeepFocusOnSpin();
    }

    interface View extends BaseContracts.BaseView<Presenter> {

        void setButtonsEnabled(boolean enabled);

        void setItems(int[] itemIds, int[] itemCounts);

        void startSpin(int target);

        void setBtnType(int btnType);

        void setSpinType(int spinType);

        void showItemGet(int target, int itemId, int itemCount);

        void update();

        void showBuyCoinsDialog(int propId, int amount);

        void setSpinCD(boolean visible, int freeSpinCD);

        void addItemGetAnimationPendingCount(int itemId, int itemCount);

        void setSpinCoinCount(int coinCount);
    }
}
