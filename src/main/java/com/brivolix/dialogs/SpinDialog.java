/*
 * Hosts a spin page inside a full-size dialog, with a bottom bar that switches pages and an
 * animated currency display at the top. show() loads the center group, sizes the background,
 * builds the spin view and then the bottom bar; that order matters because selecting the first
 * page toggles the visibility of the spin group. After that, the dialog implements
 * SpinView.Listener, so the spin view calls back into it to refresh the screen, fly reward items,
 * play sound and open the purchase dialog. The dialog also forwards frame updates and video ad
 * results to the view.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SoundManager;
import com.brivolix.mvps.spin.SpinFactory;
import com.brivolix.mvps.spin.SpinView;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

public class SpinDialog extends BaseDialog implements SpinView.Listener {

    private static final int PAGE_SPIN = 0;
    private static final int PAGE_CHEST = 1;
    private static final float COMING_SOON_DURATION = 1.0f;

    private Group centerGroup;
    private BtnActors bottomBarSpin;
    private BtnActors bottomBarChest;
    private Actor chestComingSoon;

    private int currentPage;
    private Group spinGroup;
    private SpinView spinView;

    public SpinDialog(Group root, BaseScreen screen) {
        super(root, screen);
    }

    @Override
    public void show(Group layer) {
        super.show(layer);
        centerGroup = (Group) group.findActor("center");
        // The center group itself ignores touches, while its children still receive them.
        centerGroup.setTouchable(Touchable.childrenOnly);

        // Resetting to an invalid page makes sure the first setCurrentPage(PAGE_SPIN) is not
        // skipped by its equality guard, so the button states get set.
        currentPage = -1;
        adjustBackground();
        // This must run before setupBottomBar, because setCurrentPage reads spinGroup, which would
        // still be null.
        createSpinView();
        setupBottomBar();

        ScreenUtils.setupCoinAndDiamond((Group) group.findActor("top"), screen);
    }

    private void setupBottomBar() {
        bottomBarSpin = new BtnActors((Group) group.findActor("btn_spin"));
        bottomBarChest = new BtnActors((Group) group.findActor("btn_chest"));
        chestComingSoon = group.findActor("chest_coming_soon");

        bottomBarSpin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setCurrentPage(PAGE_SPIN);
            }
        });
        bottomBarChest.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clearing first restarts the show, wait and hide sequence on each tap, so the
                // notice stays visible for a full second after the last tap.
                chestComingSoon.clearActions();
                chestComingSoon.addAction(Actions.sequence(
                        Actions.show(),
                        Actions.delay(COMING_SOON_DURATION),
                        Actions.hide()
                ));
            }
        });

        setCurrentPage(PAGE_SPIN);
    }

    private void setCurrentPage(int pageId) {
        // Selecting the page already shown does nothing.
        if (currentPage == pageId) {
            return;
        }
        currentPage = pageId;
        // The button for the current page is disabled and grayed out, and the other button stays
        // clickable.
        bottomBarSpin.setEnabled(pageId != PAGE_SPIN);
        bottomBarChest.setEnabled(pageId != PAGE_CHEST);

        spinGroup.setVisible(pageId == PAGE_SPIN);
    }

    private void adjustBackground() {
        group.findActor("spin_bg").setHeight(Configuration.adjustScreenHeight);
        // Centers the stretched background on the 1280-unit design height; for example, a height
        // of 1440 gives y = (1280 - 1440) / 2 = -80.
        group.findActor("spin_bg").setY((1280f - Configuration.adjustScreenHeight) / 2);
    }

    //<editor-fold desc="Spin">
    protected void createSpinView() {
        spinGroup = parseScene("cocos/group/spinDialogPageGroup.json");
        centerGroup.addActor(spinGroup);

        spinView = new SpinFactory().create(spinGroup, this);
        spinView.start();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The spin view only advances when the dialog forwards each frame's delta here.
        spinView.act(delta);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        // The base dialog handles the ad result first, then the spin view gets the same action.
        spinView.onVideoAdFinished(action);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);
        spinView.onVideoAdSkipped(action);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemId, int count) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
    }

    @Override
    public void playItemFlyAnimation(int itemId, int count, float x, float y, Actor container) {
        super.itemFly(itemId, count, x, y, container);
    }

    @Override
    public void playSpinSE() {
        SoundManager.getInstance().onSpinStarted();
    }
    //</editor-fold>

    //<editor-fold desc="Dialogs">
    @Override
    public void showBuyCoinsDialog(int itemId, int count) {
        BuyItemsDialog.propsId = itemId;
        // Requests only the shortfall: needing 50 while owning 30 asks to buy 20.
        BuyItemsDialog.propsCount = count - Configuration.settingData.getProp(itemId);
        BuyItemsDialog.type = 2;
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }
    //</editor-fold>

    @Override
    protected boolean isBigDialog() {
        return true;
    }

    /**
     * Wraps one bottom-bar button group and swaps its normal and gray backgrounds to match its
     * enabled state.
     */
    private static class BtnActors {

        private final Group root;
        private final Actor bg;
        private final Actor bgGray;

        BtnActors(Group root) {
            this.root = root;
            bg = root.findActor("btn_bg");
            bgGray = root.findActor("btn_bg_gray");
        }

        public void addListener(EventListener listener) {
            root.addListener(listener);
        }

        public void setEnabled(boolean enabled) {
            // A disabled button receives no clicks, so its listener cannot fire.
            root.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            bg.setVisible(enabled);
            bgGray.setVisible(!enabled);
        }

    }

}
