/*
 * Binds the battle spin widgets and relays between them, the presenter and the hosting screen.
 * SpinGroupManager drives the wheel and reports back through onSpinFinished. The spin button and
 * host calls such as start, onAdFinished and canFinish pass straight to the presenter. Reward
 * animations and sounds go through the Callback, and each fly animation is preceded by a reserve
 * of the same item and count.
 */
package com.brivolix.mvps.battlespin;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.ui.SpinGroupManager;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The battle spin: the wheel in "spin_group", the video button "btn_spin", and the week's round
 * of spin points ("spin_points", its reward in "round_reward_icon"/"round_reward_count" and
 * "week_remain").
 */
public class BattleSpinView implements BattleSpinContracts.View, SpinGroupManager.Listener {
    private final Callback callback;
    private final SpinGroupManager wheel;
    private final Actor btnSpin;
    private final Label spinPoints;
    private final Image roundRewardIcon;
    private final Label roundRewardCount;
    private final Label weekRemain;
    private BattleSpinContracts.Presenter presenter;

    /**
     * The presenter is still unset here; listeners read it only on click, after the factory has
     * linked it.
     */
    BattleSpinView(Group group, Callback callback, int wheelType) {
        this.callback = callback;
        // This view is the wheel's listener, so its onSpinFinished fires when the wheel stops.
        wheel = new SpinGroupManager(group.findActor("spin_group"), wheelType, this);
        btnSpin = CocosUtil.findActor(group, "btn_spin", Touchable.enabled);
        btnSpin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onSpinClicked();
            }
        });
        spinPoints = group.findActor("spin_points");
        roundRewardIcon = group.findActor("round_reward_icon");
        roundRewardCount = group.findActor("round_reward_count");
        weekRemain = group.findActor("week_remain");
    }

    @Override
    public void setPresenter(BattleSpinContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItems(int[] itemIds, int[] itemCounts) {
        wheel.createItems(itemIds, itemCounts);
    }

    @Override
    public void setSpinPoints(int points, int pointsPerRound, int roundRewardItemId, int roundRewardItemCount, long weekRemainMillis) {
        spinPoints.setText(points + "/" + pointsPerRound);
        ItemRegionUtils.setItemImage(roundRewardIcon, roundRewardItemId, false);
        roundRewardCount.setText("x" + roundRewardItemCount);
        // Milliseconds become whole seconds: 90061500 ms gives 90061 s.
        weekRemain.setText(TimeStringUtils.getTimeString(weekRemainMillis / 1000, true));
    }

    @Override
    public void setSpinButtonEnabled(boolean enabled) {
        // Disabling both blocks touch and dims to half alpha, so a dimmed button can't request a
        // second ad.
        btnSpin.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btnSpin.setColor(1, 1, 1, enabled ? 1 : 0.5f);
    }

    @Override
    public boolean showVideoAd() {
        // The result arrives later, through the host calling onAdFinished or onAdSkipped.
        return GalaxyAttackGame.showVideoAds(PendingAction.battleSpin);
    }

    @Override
    public void startSpin(int index) {
        callback.playSpinSE();
        wheel.spinTo(index);
    }

    @Override
    public void onSpinFinished() {
        presenter.onSpinFinished();
    }

    @Override
    public void showItemGet(int index, int itemId, int itemCount) {
        Actor icon = wheel.getItemIcon(index);
        // The presenter has already added the items to the saved data when this runs.
        callback.reserveItemCountForItemFlyAnimation(itemId, itemCount);
        callback.playItemFlyAnimation(itemId, itemCount, icon.getX(Align.center), icon.getY(Align.center), icon.getParent());
    }

    @Override
    public void showRoundReward(int itemId, int itemCount) {
        callback.reserveItemCountForItemFlyAnimation(itemId, itemCount);
        // The round prize has no wheel slot, so it flies from the round reward icon.
        callback.playItemFlyAnimation(itemId, itemCount, roundRewardIcon.getX(Align.center), roundRewardIcon.getY(Align.center), roundRewardIcon.getParent());
    }

    @Override
    public void updateScreen() {
        callback.updateScreen();
    }

    /**
     * Host entry point; it works only once the factory has linked the presenter.
     */
    public void start(int invokeType, int invokeLevel, boolean invokeLevelFirstPlay) {
        presenter.start(invokeType, invokeLevel, invokeLevelFirstPlay);
    }

    public boolean canFinish() {
        // The host checks this before closing; it is false while an ad or a spin is pending.
        return presenter.canFinish();
    }

    public void onFinished() {
        presenter.onFinished();
    }

    public void onAdFinished() {
        presenter.onAdFinished();
    }

    public void onAdSkipped() {
        presenter.onAdSkipped();
    }

    public void act(float delta) {
        // The wheel advances only through this per-frame call, so the host must forward act.
        wheel.act(delta);
    }

    public interface Callback {
        void updateScreen();

        void reserveItemCountForItemFlyAnimation(int itemId, int count);

        void playItemFlyAnimation(int itemId, int count, float x, float y, Group end);

        void finish();

        void playSpinSE();
    }
}
