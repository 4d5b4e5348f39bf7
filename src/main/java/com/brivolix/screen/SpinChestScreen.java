/*
 * Hosts a two-page screen, a spin wheel and a chest page, switched by two bottom-bar buttons.
 * Callers pick the start page and the back destination through the static fields page and
 * returnScreen, which the constructor reads once and then resets. show() builds both page groups
 * and their views before wiring the bottom bar, and render() advances only the spin view each
 * frame. While the spin view asks to keep focus, page switching, going back and the coin, diamond
 * and energy dialogs are all blocked. The view callbacks open dialogs by first writing static
 * fields on the dialog class and then calling showDialog.
 */
package com.brivolix.screen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ChestClaimedDialog;
import com.brivolix.dialogs.ChestTipDialog;
import com.brivolix.dialogs.ShopDialog;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.mvps.chest.ChestFactory;
import com.brivolix.mvps.chest.ChestView;
import com.brivolix.mvps.spin.SpinFactory;
import com.brivolix.mvps.spin.SpinView;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class SpinChestScreen extends BaseScreen implements SpinView.Listener, ChestView.Adapter {

    public static final int PAGE_SPIN = 0;
    public static final int PAGE_CHEST = 1;
    /**
     * Set before constructing the screen; any value other than PAGE_CHEST opens the spin page, and
     * the constructor resets it to -1 so a later construction defaults to spin again.
     */
    public static int page = -1;
    /**
     * Consumed by the constructor; when null, back navigation falls back to the shared menu
     * return.
     */
    public static ReturnScreen returnScreen;
    private final int initPage;
    private final ReturnScreen mReturnScreen;
    private int currentPage;
    private Group centerGroup;
    private Group spinGroup;
    private SpinView spinView;
    private Group chestGroup;
    private ChestView chestView;
    private Group bottomBarChestRedDot;
    private BtnActors bottomBarSpin;
    private BtnActors bottomBarChest;

    public SpinChestScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "spinChest";
        // For example, page 1 gives the chest page, while -1 or 5 both give PAGE_SPIN.
        initPage = page != PAGE_CHEST ? PAGE_SPIN : PAGE_CHEST;
        page = -1;
        mReturnScreen = returnScreen == null ? ReturnMenuScreen.instance : returnScreen;
        returnScreen = null;
    }

    @Override
    protected void initButtons() {
        // The back button is optional in the layout, so a missing actor just skips the listener.
        Actor backBtn = findActor("btn_back", Touchable.enabled);
        if (backBtn != null) backBtn.addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                back();
            }
        });

        Group rootGroup = scene;
        Actor coinGroup = CocosUtil.findActor(rootGroup, "coin", Touchable.enabled);
        if (coinGroup != null) {
            Group group = (Group) coinGroup;
            // Advancing the new animation by a random 0–3 seconds makes the icon start mid-cycle
            // rather than at its first frame.
            ZGame.instance.addToAnimation(group.findActor("coin_icon"), new BaseAnimation(Assets.instance.assetManager.get("animations/djxzjinbi.json", SkeletonData.class)), "animation", 1).act(MathUtils.random(0f, 3f));
            coinGroup.addListener(new SoundButtonListener(group.findActor("coin_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    onCoinClicked();
                }
            });
        }

        Actor diamondGroup = CocosUtil.findActor(rootGroup, "diamond", Touchable.enabled);
        if (diamondGroup != null) {
            Group group = (Group) diamondGroup;
            ZGame.instance.addToAnimation(group.findActor("diamond_icon"), new BaseAnimation(Assets.instance.assetManager.get("animations/djxzzuanshi.json", SkeletonData.class)), "animation", 1).act(MathUtils.random(0f, 3f));
            diamondGroup.addListener(new SoundButtonListener(group.findActor("diamond_add")) {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    onDiamondClicked();
                }
            });
        }

        Actor energyGroup = CocosUtil.findActor(rootGroup, "energy", Touchable.enabled);
        if (energyGroup != null) {
            Actor addBtn = ((Group) energyGroup).findActor("energy_add");
            // Unlike the coin and diamond listeners, this one overrides clicked directly instead
            // of touchUpEffect with a super call.
            energyGroup.addListener(new SoundButtonListener(addBtn) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onEnergyClicked();
                }
            });
        }
    }

    protected void onEnergyClicked() {
        // Ignored while the spin page holds focus; the diamond and coin handlers below use the
        // same guard.
        if (isFocusingOnSpin()) return;
        showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    protected void onDiamondClicked() {
        if (isFocusingOnSpin()) return;
        // ShopDialog reads initType when it opens, so it must be set before showDialog: 1 here for
        // diamonds, 2 for coins.
        ShopDialog.initType = 1;
        showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    protected void onCoinClicked() {
        if (isFocusingOnSpin()) return;
        ShopDialog.initType = 2;
        showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    @Override
    public void show() {
        super.show();
        centerGroup = (Group) scene.findActor("center");
        // With childrenOnly, the center group itself takes no touches, but the page groups added
        // to it still do.
        centerGroup.setTouchable(Touchable.childrenOnly);

        // Reset to -1 so the first setCurrentPage(initPage) never matches and returns early. The
        // views must exist before setupBottomBar, because setCurrentPage toggles their groups and
        // queries spinView.
        currentPage = -1;
        adjustBackground();
        setupRedDot();
        createSpinView();
        createChestView();
        setupBottomBar();
    }

    private void setupRedDot() {
        bottomBarChestRedDot = (Group) scene.findActor("chest_red_dot");
        RedDotHelper.setupRedDotAnimation(bottomBarChestRedDot);
    }

    private void adjustBackground() {
        // Stretches the background to the adjusted screen height and pins it to the bottom edge.
        scene.findActor("spin_bg").setHeight(Configuration.adjustScreenHeight);
        scene.findActor("spin_bg").setY(0);
    }

    private void createSpinView() {
        spinGroup = parseScene("cocos/group/spinDialogPageGroup.json");
        centerGroup.addActor(spinGroup);

        ScreenUtils.scaleCenterGroup(spinGroup, true);

        // The screen passes itself as the SpinView.Listener, so spin events come back through
        // playSpinSE and the video callbacks.
        spinView = new SpinFactory().create(spinGroup, this);
        spinView.start();
    }

    private void createChestView() {
        chestGroup = parseScene("cocos/group/spinDialogChestGroup.json");
        centerGroup.addActor(chestGroup);

        ScreenUtils.scaleCenterGroup(chestGroup, true);

        // The screen acts as the ChestView.Adapter, receiving the dialog, red-dot and item-fly
        // callbacks below.
        chestView = new ChestFactory().createView(chestGroup, this);
        chestView.start();
    }

    private void setupBottomBar() {
        bottomBarSpin = new BtnActors((Group) scene.findActor("btn_spin"));
        bottomBarChest = new BtnActors((Group) scene.findActor("btn_chest"));

        bottomBarSpin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setCurrentPage(PAGE_SPIN);
            }
        });
        bottomBarChest.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setCurrentPage(PAGE_CHEST);
            }
        });

        setCurrentPage(initPage);
    }

    private void setCurrentPage(int currentPage) {
        // Reselecting the current page does nothing, which also keeps the button states unchanged.
        if (this.currentPage == currentPage) return;
        if (isFocusingOnSpin()) return;

        this.currentPage = currentPage;
        // The button for the shown page is disabled and grayed. For example, PAGE_CHEST enables
        // the spin button and grays the chest button.
        bottomBarSpin.setEnabled(currentPage != PAGE_SPIN);
        bottomBarChest.setEnabled(currentPage != PAGE_CHEST);

        // Only one page group is visible at a time, and both stay attached to centerGroup.
        spinGroup.setVisible(currentPage == PAGE_SPIN);
        chestGroup.setVisible(currentPage == PAGE_CHEST);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The clamp applies after super.render, so only spinView gets the capped step; a 0.1 s
        // frame becomes about 0.033 s.
        delta = Math.min(delta, 1 / 30.f);

        spinView.act(delta);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        // The base handling runs first, then the spin view gets the same action to settle any
        // video-gated reward.
        spinView.onVideoAdFinished(action);
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);
        spinView.onVideoAdSkipped(action);
    }

    @Override
    protected boolean back() {
        // The base class must accept the back request first. Even then, an active spin focus
        // returns false without navigating.
        if (super.back()) {
            if (isFocusingOnSpin()) return false;
            mReturnScreen.apply(this);
            return true;
        }
        return false;
    }

    private boolean isFocusingOnSpin() {
        // True only on the spin page while the spin view asks to keep focus.
        return currentPage == PAGE_SPIN && spinView.shouldKeepFocusOnSpin();
    }

    @Override
    public void updateScreen() {
        update();
    }

    @Override
    public void update() {
        super.update();
        // The null check covers update calls that arrive before show() has created the chest view.
        if (chestView != null) {
            chestView.onScreenUpdated();
        }
    }

    @Override
    public void showBuyDiamondDialog(int diamondCount) {
        BuyItemsDialog.propsId = 2;
        // Requests only the shortfall: required minus owned prop 2. For example, needing 50 while
        // owning 30 asks for 20.
        BuyItemsDialog.propsCount = diamondCount - Configuration.settingData.getProp(2);
        BuyItemsDialog.type = 4;
        showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void showClaimDialog(ChestManager.Result[] results, int chestType) {
        // ChestClaimedDialog reads these statics when it is built, so they are assigned before
        // showDialog.
        ChestClaimedDialog.results = results;
        ChestClaimedDialog.type = chestType;
        showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int propsId, int count) {
        // Forwards the reservation to the top resource display, keyed by the same prop id the fly
        // animation uses.
        getTopResourceDisplayManager().reserveItemCountForUpdater(propsId, count);
    }

    @Override
    public void showHintDialog() {
        showDialog("cocos/dialogs/chestTipDialog.json", ChestTipDialog.class);
    }

    @Override
    public void setChestCount(int count) {
        // Shows the chest count on the chest button's red dot.
        RedDotHelper.setRedDotCount(bottomBarChestRedDot, count);
    }

    @Override
    public void playItemFlyAnimation(int itemId, int itemCount, float itemX, float itemY, Actor endPosition) {
        super.itemFly(itemId, itemCount, itemX, itemY, endPosition);
    }

    @Override
    public void showBuyCoinsDialog(int coinType, int coinCount) {
        BuyItemsDialog.propsId = coinType;
        // Same shortfall rule as the diamond case, but the prop id comes from coinType and the
        // dialog type is 2.
        BuyItemsDialog.propsCount = coinCount - Configuration.settingData.getProp(coinType);
        BuyItemsDialog.type = 2;
        showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void playSpinSE() {
        SoundManager.getInstance().onSpinStarted();
    }

    /**
     * Wraps one bottom-bar button group, whose children must include btn_bg and btn_bg_gray;
     * setEnabled swaps which of the two is visible.
     */
    private static class BtnActors {
        private final Group root;
        private final Actor bg;
        private final Actor bgGray;

        BtnActors(Group root) {
            this.root = root;
            this.bg = root.findActor("btn_bg");
            this.bgGray = root.findActor("btn_bg_gray");
        }

        public void addListener(EventListener listener) {
            root.addListener(listener);
        }

        public void setEnabled(boolean enabled) {
            // A disabled button ignores touches and shows its gray background instead of the
            // normal one.
            root.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            bg.setVisible(enabled);
            bgGray.setVisible(!enabled);
        }
    }

    /**
     * Captures a state and a number, then writes them into UpgradeScreen's statics just before
     * ending to that screen, so it opens where the player left it.
     */
    public static class ReturnUpgradeScreen implements ReturnScreen {
        private final int initState;
        private final int initNum;

        ReturnUpgradeScreen(int initState, int initNum) {
            this.initState = initState;
            this.initNum = initNum;
        }

        @Override
        public void apply(BaseScreen screen) {
            UpgradeScreen.initState = initState;
            UpgradeScreen.initNum = initNum;
            screen.end(UpgradeScreen.class);
        }
    }

    public static class ReturnMenuScreen implements ReturnScreen {
        /**
         * This shared instance is the default destination when no returnScreen was set.
         */
        public static ReturnMenuScreen instance = new ReturnMenuScreen();

        @Override
        public void apply(BaseScreen screen) {
            screen.end(MenuScreen.class);
        }
    }

    /**
     * Decides where back leads; apply receives the current screen and ends it toward the chosen
     * destination.
     */
    public interface ReturnScreen {
        void apply(BaseScreen screen);
    }
}
