/*
 * Screen for one special event's reward road. The event id and an optional return target are
 * copied from static fields when the screen is built. Init creates the event view from its scene
 * group, and the screen forwards its lifecycle, frame time, video ad results and refreshes to that
 * view. The view calls back through the Adapter methods to open dialogs, the shop and item fly
 * effects.
 */
package com.brivolix.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.dialogs.ItemObtainSourceInfoDialog;
import com.brivolix.dialogs.ItemObtainedDialog;
import com.brivolix.dialogs.LastSpecialEventUnclaimedDialog;
import com.brivolix.dialogs.PropConvertDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.mvps.specialevent.SpecialEventFactory;
import com.brivolix.mvps.specialevent.SpecialEventView;

/**
 * A special event's reward road (mvps/specialevent). eventId must be set before it opens;
 * returnScreen, when set, is where back leads (else the stage list). Both are read once.
 */
public class SpecialEventScreen extends BaseScreen implements SpecialEventView.Adapter {
    /**
     * Read but not cleared by the constructor, so it holds until set again.
     */
    public static int eventId;
    public static ReturnScreen returnScreen;

    private final int mEventId;
    private final ReturnScreen mReturnScreen;
    private SpecialEventView view;

    public SpecialEventScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "specialEvent";
        mEventId = eventId;
        mReturnScreen = returnScreen;
        // Cleared, so a later open with none set goes back to the stage list.
        returnScreen = null;
    }

    @Override
    protected void init() {
        super.init();
        Group eventGroup = parseScene("cocos/group/specialEventGroup.json");
        groups[CENTER].addActor(eventGroup);
        view = new SpecialEventFactory().create(eventGroup, this);
        // Needs init's group to exist; the view starts on the event copied at construction.
        view.start(mEventId);
    }

    @Override
    protected void start() {
        super.start();
        view.onScreenStarted();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Frame time is capped at 1/30 s for the view: a 0.1 s frame reaches it as about 0.033 s.
        view.render(Math.min(delta, 1 / 30f));
    }

    @Override
    public void update() {
        super.update();
        // Skips a refresh that comes before init has made the view.
        if (view != null) {
            view.onScreenUpdated();
        }
    }

    @Override
    protected void out() {
        // The view is told it is leaving before the parent's exit steps run.
        view.onScreenExited();
        super.out();
    }

    @Override
    protected boolean back() {
        if (!super.back()) {
            return false;
        }
        // A return target chooses the next screen itself; otherwise back ends at the stage list.
        if (mReturnScreen != null) {
            mReturnScreen.apply(this);
        } else {
            end(StageScreen.class);
        }
        return true;
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        // The parent handles the ad result first, then the view gets the same pending action.
        super.handleVideoPendingAction(pendingAction);
        view.onVideoAdWatched(pendingAction);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);
        view.onVideoAdSkipped(pendingAction);
    }

    /** The shop, from the item source dialog. */
    public void gotoShopWithDefaultId() {
        // The shop id is not used by gotoShop here, so 0 is only a filler.
        gotoShop(0);
    }

    @Override
    public TextureAtlas getTextureAtlas() {
        return Assets.instance.ui;
    }

    @Override
    public boolean showVideoAds(PendingAction pendingAction) {
        return GalaxyAttackGame.showVideoAds(pendingAction);
    }

    @Override
    public void showItemObtainSourceDialog(int itemId) {
        ItemObtainSourceInfoDialog.propId = itemId;
        showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    @Override
    public SkeletonData getAnimationSkeletonData() {
        return Assets.instance.assetManager.get("animations/shop_icons.json", SkeletonData.class);
    }

    /** No event shop is built; the game's shop opens. */
    @Override
    public void gotoShop(int shopId) {
        showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    @Override
    public void updateScreen() {
        // The view's refresh request is run as a full screen update, which calls back into the
        // view.
        update();
    }

    /** The last event's extra items were turned into these. */
    @Override
    public void showLastEventConvertDialog(int rewardPropId, int convertPropCount, PropConvertDialog.Listener listener) {
        // The converted reward is shown as a one-item obtained dialog, and its close is forwarded
        // to the convert listener.
        ItemObtainedDialog.itemIds = new int[]{rewardPropId};
        ItemObtainedDialog.itemCounts = new int[]{convertPropCount};
        ItemObtainedDialog.onCloseListener = listener::onClose;
        showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void showLastEventUnclaimedRewardDialog(LastSpecialEventUnclaimedDialog.Listener listener) {
        LastSpecialEventUnclaimedDialog.listener = listener;
        showDialog("cocos/dialogs/lastSpecialEventUnclaimedDialog.json", LastSpecialEventUnclaimedDialog.class);
    }

    @Override
    public void showItemFlyAnimation(int itemId, int count, float x, float y, Actor from) {
        // The count is reserved with the top resource display before the fly animation starts.
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
        itemFly(itemId, count, x, y, from);
    }

    @Override
    public void showEventFinishedDialog() {
        TipDialog.message = "The event has ended";
        showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public void showItemObtainedDialog(int[] itemIds, int[] itemCounts) {
        // The arrays are passed on as they are and read by the dialog when it opens.
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = itemCounts;
        showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    /**
     * A place back can lead to, given the screen that is leaving.
     */
    public interface ReturnScreen {
        void apply(BaseScreen screen);
    }

    /** Back leads to the home screen, opened as given. */
    public static class ReturnHome implements ReturnScreen {
        private final HomeScreen.InitParam param;

        public ReturnHome(HomeScreen.InitParam param) {
            this.param = param;
        }

        @Override
        public void apply(BaseScreen screen) {
            // The home screen reads its start settings from this static field, so it is set before
            // end.
            HomeScreen.initParam = param;
            screen.end(HomeScreen.class);
        }
    }
}
