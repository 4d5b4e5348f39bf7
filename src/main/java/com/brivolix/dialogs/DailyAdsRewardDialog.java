/*
 * Hosts the daily ad reward view: show() creates it through its factory, with this dialog as its
 * adapter, and starts it, and act then passes each frame's delta on to it. The view calls back
 * here to refresh the screen, play item fly animations and request video ads. Ad outcomes come
 * back through the two handler overrides, which run the base handling before telling the view. The
 * view is only created in show(), so act and both handlers depend on show() having run.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.mvps.dailyads.DailyAdsRewardFactory;
import com.brivolix.mvps.dailyads.DailyAdsRewardView;
import com.brivolix.screen.BaseScreen;

public class DailyAdsRewardDialog extends BaseDialog implements DailyAdsRewardView.Adapter {

    private DailyAdsRewardView view;

    public DailyAdsRewardDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        view = new DailyAdsRewardFactory().create(group, this);
        view.start();
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showItemFlyAnimation(int itemId, int count, float flyX, float flyY, Actor sourceActor) {
        // fly through the item fly dialog if there is one, otherwise through the screen
        BaseDialog flyDialog = findItemFlyDialog();
        if (flyDialog != null) {
            // The count is reserved on the same target that then plays the fly, keeping the
            // reservation and the animation together.
            flyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
            flyDialog.itemFly(itemId, count, flyX, flyY, sourceActor);
        } else {
            screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
            screen.itemFly(itemId, count, flyX, flyY, sourceActor);
        }
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        GalaxyAttackGame.showVideoAds(pendingAction);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);
        view.onAdSkipped(action);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        view.onAdWatched(action);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Runs after the base act, so the view advances once per frame with the same delta.
        view.act(delta);
    }
}
