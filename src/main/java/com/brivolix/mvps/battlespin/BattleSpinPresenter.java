/*
 * Runs one spin per start as a small state machine: ready, waiting for the ad, spinning, done. A
 * click asks the view for a video ad; onAdFinished rolls the prize and starts the wheel. When the
 * wheel stops, onSpinFinished grants the prize, a spin point and any round reward. canFinish
 * blocks leaving mid-ad or mid-spin, and onFinished reports a skip unless a prize was granted.
 */
package com.brivolix.mvps.battlespin;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.beans.SpinBean;
import com.brivolix.managers.BattleSpinManager;

/**
 * The spin offered after a battle: a video spins the wheel of the ad spin (spin bean 2) once; the
 * prize is granted and adds a point to the week's round, and a full round grants its reward.
 * Leaving without a spin counts as skipping it.
 */
class BattleSpinPresenter implements BattleSpinContracts.Presenter {
    private static final int STATE_READY = 0;
    private static final int STATE_WAITING_AD = 1;
    private static final int STATE_SPINNING = 2;
    private static final int STATE_DONE = 3;

    private final BattleSpinContracts.View view;
    private final BattleSpinManager manager;
    private final SettingData settingData;
    private final SpinBean bean;
    private int state;
    /**
     * Index of the rolled prize, set in onAdFinished and read again in onSpinFinished.
     */
    private int target;

    BattleSpinPresenter(BattleSpinContracts.View view, BattleSpinManager manager, SettingData settingData, SpinBean bean) {
        this.view = view;
        this.manager = manager;
        this.settingData = settingData;
        this.bean = bean;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int invokeType, int invokeLevel, boolean invokeLevelFirstPlay) {
        // Every start returns to ready, allowing one more spin.
        state = STATE_READY;
        view.setItems(bean.getItemId(), bean.getItemCount());
        view.setSpinButtonEnabled(true);
        updatePoints();
    }

    private void updatePoints() {
        // The current round picks which reward the points bar advertises.
        int round = manager.getCurrentSpinPointsRound();
        view.setSpinPoints(manager.getCurrentSpinPoints(), BattleSpinManager.SPIN_POINT_PER_ROUND,
                BattleSpinManager.SPIN_POINTS_REWARD_ITEM_IDS[round], BattleSpinManager.SPIN_POINTS_REWARD_ITEM_COUNTS[round],
                manager.getWeekRemainTime());
    }

    @Override
    public void onSpinClicked() {
        // The state moves only if the ad actually showed; otherwise the button stays usable.
        if (state == STATE_READY && view.showVideoAd()) {
            state = STATE_WAITING_AD;
        }
    }

    /** Picks the prize by the bean's rates and spins to it. */
    @Override
    public void onAdFinished() {
        // Ignores ad results that arrive outside a pending ad, such as a second finish.
        if (state != STATE_WAITING_AD) {
            return;
        }
        int[] rates = bean.getItemRate();
        int sum = 0;
        for (int rate : rates) sum += rate;
        // Weighted pick. With rates {5,3,2} the sum is 10 and roll is 0..9. Roll 6 drops by 5 to
        // 1, which is below 3, so target is 1.
        int roll = MathUtils.random(sum - 1);
        target = 0;
        while (roll >= rates[target]) {
            roll -= rates[target++];
        }
        state = STATE_SPINNING;
        view.setSpinButtonEnabled(false);
        view.startSpin(target);
    }

    @Override
    public void onAdSkipped() {
        // Only a pending ad goes back to ready; a skip arriving after the spin began changes
        // nothing.
        if (state == STATE_WAITING_AD) {
            state = STATE_READY;
        }
    }

    @Override
    public void onSpinFinished() {
        if (state != STATE_SPINNING) {
            return;
        }
        // Set before granting, so a repeated wheel callback returns early and can't grant twice.
        state = STATE_DONE;
        int itemId = bean.getItemId()[target];
        int count = bean.getItemCount()[target];
        settingData.addProp(itemId, count);
        view.showItemGet(target, itemId, count);
        manager.increaseSpinPoints();
        int round = manager.claimCurrentSpinPointsRoundReward();
        // Only a non-negative round index from the manager grants the round reward.
        if (round >= 0) {
            int rewardId = BattleSpinManager.SPIN_POINTS_REWARD_ITEM_IDS[round];
            int rewardCount = BattleSpinManager.SPIN_POINTS_REWARD_ITEM_COUNTS[round];
            settingData.addProp(rewardId, rewardCount);
            view.showRoundReward(rewardId, rewardCount);
        }
        updatePoints();
        view.updateScreen();
    }

    @Override
    public boolean canFinish() {
        return state != STATE_SPINNING && state != STATE_WAITING_AD;
    }

    @Override
    public void onFinished() {
        // Any state but done counts as a skip, including ready after a skipped ad; canFinish keeps
        // the other two states from reaching here.
        if (state != STATE_DONE) {
            manager.onUserSkippedBattleSpin();
        }
    }
}
