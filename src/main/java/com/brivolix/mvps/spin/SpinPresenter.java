/*
 * Runs the spin screen's logic: it picks which spin button to show on each tick, validates clicks,
 * pays for a spin by free allowance, rewarded ad or coins, then credits the item at the target
 * index and has the view animate toward it. A small state machine orders this: start() moves from
 * uninitialized to normal, an ad click waits for the ad, every paid spin waits for the wheel to
 * stop, and only the normal state accepts clicks and enables buttons. Each target index selects an
 * entry in the spin bean's item id and count arrays.
 */
package com.brivolix.mvps.spin;

import com.badlogic.gdx.Gdx;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SpinBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SpinManager;

public class SpinPresenter implements SpinContracts.Presenter {

    private static final String TAG = "SpinPresenter";

    private final SpinContracts.View view;
    private final DDNAManager ddnaManager;
    private final SpinManager spinManager;
    private final RewardVideoManager rewardVideoManager;

    /**
     * Last button type pushed to the view; starts at -1 so the first act() always calls
     * setBtnType.
     */
    private int btnType;
    private int spinType;

    /**
     * One of the STATE_ constants below; every change goes through setState so the view's button
     * touchability stays in step.
     */
    private int state;

    private static final int STATE_UNINITED = -1;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_WAITING_SPIN = 1;
    private static final int STATE_WAITING_AD_FINISH = 2;

    /**
     * Target index of the spin in progress, kept until onSpinFinished shows the reward; -1 when no
     * spin is pending.
     */
    private int pendingTarget;

    private SpinBean bean;

    private static final int COIN_COUNT_NORMAL = 3000;
    private static final int COIN_COUNT_SUPER = 6000;

    private static final int COIN_PROP_ID = 1;

    SpinPresenter(SpinContracts.View view,
                  DDNAManager ddnaManager,
                  SpinManager spinManager,
                  RewardVideoManager rewardVideoManager) {
        this.view = view;
        btnType = -1;
        this.ddnaManager = ddnaManager;
        this.spinManager = spinManager;
        this.rewardVideoManager = rewardVideoManager;
        pendingTarget = -1;
        state = STATE_UNINITED;
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        // Clicks do nothing until this runs, because the state starts uninitialized. setSpinType
        // is called before setItems because the view builds its wheel in setSpinType, and the bean
        // chosen here supplies the arrays every later target indexes.
        setState(STATE_NORMAL);
        spinType = spinManager.getBigSpinType();
        view.setSpinType(spinType);
        bean = Assets.instance.spinBeans.get(spinType);
        view.setItems(bean.getItemId(), bean.getItemCount());
        view.setSpinCoinCount(getSpinCoinCount());
    }

    @Override
    public void act(float delta) {
        updateSpinBtnState();
        updateFreeSpinCD();
    }

    /**
     * Hides the cooldown label while a free spin is available; otherwise shows the remaining
     * cooldown rounded to whole seconds, e.g. 12.6 becomes 13.
     */
    private void updateFreeSpinCD() {
        if (btnType == SpinContracts.BTN_FREE) {
            view.setSpinCD(false, 0);
        } else {
            view.setSpinCD(true, Math.round(spinManager.getFreeSpinRemainCD(spinType)));
        }
    }

    /**
     * The view is told only when the computed type differs from the cached one, so an unchanged
     * state costs no view call per tick.
     */
    private void updateSpinBtnState() {
        int newBtnState = getNewBtnType();
        if (newBtnState != btnType) {
            btnType = newBtnState;
            view.setBtnType(btnType);
        }
    }

    /**
     * Priority is free first, then ad only when the spin manager allows an ad spin and a rewarded
     * video is both ready and showable, else coin.
     */
    private int getNewBtnType() {
        if (spinManager.isFreeSpinAvailable(spinType)) {
            return SpinContracts.BTN_FREE;
        }
        if (spinManager.isAdSpinAvailable(spinType)
                && rewardVideoManager.isVideoAdReady()
                && rewardVideoManager.canShowRewardAd(6)) {
            return SpinContracts.BTN_AD;
        }
        return SpinContracts.BTN_COIN;
    }

    @Override
    public void onAdFinished() {
        // Callbacks that arrive when no ad was started from this screen are ignored. The ad is
        // recorded with the same argument 6 used by the availability checks, then a target is
        // fetched and startSpin moves the state to WAITING_SPIN.
        if (state == STATE_WAITING_AD_FINISH) {
            rewardVideoManager.onRewardAdShown(6);

            ddnaManager.onUserSpin(DDNAManager.SPIN_TYPE_AD);
            int target = spinManager.adSpin(spinType);
            startSpin(target);
        }
    }

    @Override
    public void onAdSkipped() {
        // A skipped ad returns to normal without a spin, making the buttons touchable again.
        if (state == STATE_WAITING_AD_FINISH) {
            setState(STATE_NORMAL);
        }
    }

    @Override
    public void onSpinFinished() {
        // The reward is read from pendingTarget for display only; the item itself was already
        // added in startSpin.
        if (state == STATE_WAITING_SPIN) {
            setState(STATE_NORMAL);

            int itemId = bean.getItemId()[pendingTarget];
            int itemCount = bean.getItemCount()[pendingTarget];
            view.showItemGet(pendingTarget, itemId, itemCount);
            pendingTarget = -1;
        }
    }

    @Override
    public void onBtnClicked(int btnType) {
        switch (btnType) {
            case SpinContracts.BTN_FREE:
                onFreeBtnClicked();
                break;
            case SpinContracts.BTN_AD:
                onAdBtnClicked();
                break;
            // The prop button type is accepted but does nothing here.
            case SpinContracts.BTN_PROP:
                break;
            case SpinContracts.BTN_COIN:
                onCoinBtnClicked();
                break;
            default:
                break;
        }
    }

    /**
     * Spin type 4 costs COIN_COUNT_SUPER (6000); any other type costs COIN_COUNT_NORMAL (3000).
     */
    private int getSpinCoinCount() {
        return spinType == 4 ? COIN_COUNT_SUPER : COIN_COUNT_NORMAL;
    }

    private void onCoinBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }
        int amount = getSpinCoinCount();
        // A spin happens only when subProp returns true for the coin prop and this price;
        // otherwise the view is asked to offer a coin purchase for the same amount.
        if (Configuration.settingData.subProp(COIN_PROP_ID, amount)) {
            ddnaManager.onBuySpinChance(COIN_PROP_ID, amount);
            int target = spinManager.coinSpin(spinType);
            view.update();
            ddnaManager.onUserSpin(DDNAManager.SPIN_TYPE_COIN);
            startSpin(target);
        } else {
            view.showBuyCoinsDialog(COIN_PROP_ID, amount);
        }
    }

    private void onAdBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }

        // Rechecks at click time the conditions getNewBtnType used to show this button; any
        // failing check leaves the state unchanged.
        if (!spinManager.isAdSpinAvailable(spinType)) {
            return;
        }

        if (!rewardVideoManager.isVideoAdReady()) {
            return;
        }

        if (!rewardVideoManager.canShowRewardAd(6)) {
            return;
        }

        boolean started = showVideoAds();
        // The state changes only if showVideoAds reports the ad started, so a failed launch leaves
        // the buttons touchable.
        if (started) {
            setState(STATE_WAITING_AD_FINISH);
        }
    }

    private boolean showVideoAds() {
        return GalaxyAttackGame.showVideoAds(PendingAction.spin);
    }

    private void onFreeBtnClicked() {
        if (state != STATE_NORMAL) {
            return;
        }
        if (spinManager.isFreeSpinAvailable(spinType)) {
            int target = spinManager.freeSpin(spinType);
            ddnaManager.onUserSpin(DDNAManager.SPIN_TYPE_FREE);
            startSpin(target);
        }
    }

    private void startSpin(int target) {
        // Setting WAITING_SPIN first makes the buttons untouchable before anything else happens.
        // The item is added through settingData.addProp at once, before the wheel animates; the
        // view then spins toward the target and reserves the item count for the fly animation
        // shown in onSpinFinished. A target outside the bean's arrays throws
        // ArrayIndexOutOfBoundsException here.
        setState(STATE_WAITING_SPIN);
        pendingTarget = target;

        int itemId = bean.getItemId()[target];
        int itemCount = bean.getItemCount()[target];
        Gdx.app.log(TAG, "target " + target);

        Configuration.settingData.addProp(itemId, itemCount);
        Configuration.settingData.onSpinStarted();
        ddnaManager.onItemGet(itemId, itemCount, DDNAManager.GAIN_ITEM_REASON_SPIN);
        view.startSpin(pendingTarget);
        view.addItemGetAnimationPendingCount(itemId, itemCount);
        view.update();
    }

    private void setState(int state) {
        this.state = state;
        // Buttons are touchable only in STATE_NORMAL.
        view.setButtonsEnabled(this.state == STATE_NORMAL);
    }

    @Override
    public boolean shouldKeepFocusOnSpin() {
        // True while waiting for an ad or a spin, and also before start() has run.
        return state != STATE_NORMAL;
    }
}
