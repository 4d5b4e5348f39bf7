/*
 * Hosts the boss preparation view and acts as its adapter. show() builds the view for the static
 * bossId inside this dialog's group and starts it; act() then drives it every frame. Requests from
 * the view (tips, energy purchase, video ads, item fly animations, starting the battle) are
 * forwarded to the screen or the game. Only the two boss-related video results are reported back
 * to the view.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.mvps.bossprepare.BossPrepareFactory;
import com.brivolix.mvps.bossprepare.BossPrepareView;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;

public class BossPrepareDialog extends BaseDialog implements BossPrepareView.Adapter {
    /**
     * Must be set before show(), which reads it when creating the view.
     */
    public static int bossId;
    private BossPrepareView view;

    public BossPrepareDialog(Group parent, BaseScreen screen) {
        super(parent, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        // Created after super.show(), so the group it fills exists; act() relies on show() having
        // assigned it.
        view = new BossPrepareFactory().createView(group, bossId, this);
        view.start();
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    @Override
    public void showTipDialog() {
        screen.showDialog("cocos/dialogs/bossPrepareTipDialog.json", BossPrepareTipDialog.class);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo info) {
        GameScreen.battleInfo = info;
        // The battle info is stored before switching screens, so GameScreen can read it.
        screen.end(GameScreen.class);
    }

    @Override
    public boolean showVideoAd(PendingAction action) {
        return GalaxyAttackGame.showVideoAds(action);
    }

    @Override
    public void reserveItemFlyAnimationCount(int itemId, int itemNum) {
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemNum);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        // The base handling runs first; any other pending action is not passed to the view.
        if(action == PendingAction.cleanUpBossCD ||
                action == PendingAction.bossAllClearReward)
            view.onVideoAdWatched();
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);
        // Skips are filtered by the same two actions as completed videos.
        if(action == PendingAction.cleanUpBossCD ||
                action == PendingAction.bossAllClearReward)
            view.onVideoAdSkipped();
    }

    @Override
    public void playItemFlyAnimation(int itemId, int itemNum, float x, float y, Actor srcActor) {
        screen.itemFly(itemId, itemNum, x, y, srcActor);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        view.act(delta);
    }
}
