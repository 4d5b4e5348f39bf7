/*
 * Drives the plane skin screen's scene2d widgets as the view side of a presenter contract. It
 * looks up actors in a pre-built group, turns arrow, try, plane, unlock, upgrade and bottom-pane
 * clicks into presenter calls, and passes dialogs and navigation on to the host Adapter. The
 * presenter pushes state back through the set methods, which fill labels, star rows, progress bars
 * and the skin list. Panel open, close and unlock animations are timed by the AnimateInfo state
 * machine, which act must advance every frame; it resumes input that was paused for entering or
 * leaving and finally asks the Adapter to go back to the plane view. setPresenter must run before
 * start, act or any click, and setBottomPaneCount must run before setBottomPaneState.
 */
package com.brivolix.mvps.planeskin;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.TryGroup;
import com.brivolix.widgets.upgrade.BasePanelManager;
import com.brivolix.widgets.upgrade.BaseUnlockPanelManager;
import com.brivolix.widgets.upgrade.BottomPane;
import com.brivolix.widgets.upgrade.PlaneAnimation;
import com.brivolix.widgets.upgrade.PlaneAvatarManager;
import com.brivolix.widgets.upgrade.ProgressBar;
import com.brivolix.widgets.upgrade.StateButtonsGroup;

/**
 * Besides the contract methods, the host drives this view through start, act, onScreenUpdated,
 * onBack, selectSkinId and dispose.
 */
public class PlaneSkinView implements PlaneSkinContracts.View {

    /**
     * Callbacks into the hosting screen for the things this view does not do itself: scene
     * parsing, the top resource bar, dialogs and screen switching.
     */
    public interface Adapter {
        void updateScreen();

        Group parseScene(String group);

        void setTopResourcesDisplay(IntSet resources_top_display);

        void returnToPlaneViewFromSkin();

        void showBuyItemsDialog(int itemId, int lackCount);

        void showBuyItemsDialog(int[] itemIdsArray, int[] lackCountsArray);

        void gotoGameScreen(GameInfo.BattlePrepareInfo info);

        void showConfirmDialog(Runnable showTryDialogRunnable);

        void showTryDialog(int planeId, int skinId, int cdMinutes);
    }

    private final Group group;
    private final Adapter adapter;
    private final SoundManager soundManager;
    private final Label planeName;
    private final Label skinName;
    private final SkinAnimation skinAnimation;
    private final Actor leftArrow;
    private final Actor rightArrow;
    private final UnlockPanel unlockPanel;
    private final UpgradePanel upgradePanel;
    private final SkinPieceGroup skinPieceGroup;
    private final PlaneAvatarManager planeAvatarManager;
    private final TryGroup tryGroup;
    /**
     * Set after construction by setPresenter; the click handlers, start, act, onBack and the other
     * lifecycle methods dereference it, so it must be set first.
     */
    private PlaneSkinContracts.Presenter presenter;
    private final Group btnPlane;
    private final AnimateInfo animateInfo;
    /**
     * Created by setBottomPaneCount and null until then; setBottomPaneState and
     * showUnlockAnimation both use it.
     */
    private SkinPane skinPane;

    /**
     * The layout helpers run on the group before any actor is looked up, and every actor name used
     * below must exist in the group or its field ends up null. Listeners are wired last, once
     * every actor they touch has been found.
     */
    PlaneSkinView(Group group, final Adapter adapter, SoundManager soundManager) {
        this.group = group;
        ScreenUtils.layoutUpgradeObjectGroup(group);
        ScreenUtils.layoutUpgradeScreenCenterGroupToBottom(group);
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(group, new String[]{"unlock", "choose"},
                new String[]{"btn_unlock", "btn_upgrade", "use_group"});
        this.adapter = adapter;
        this.soundManager = soundManager;
        planeName = group.findActor("plane_name");
        skinName = group.findActor("skin_name");
        skinAnimation = new SkinAnimation(group.findActor("plane_placeholder"), soundManager, true);
        leftArrow = group.findActor("btn_left");
        rightArrow = group.findActor("btn_right");
        unlockPanel = new UnlockPanel(group.findActor("unlock"));
        upgradePanel = new UpgradePanel(group.findActor("choose"));
        skinPieceGroup = null;
        // Both avatar images are replaced with empty groups at the same spot before the manager
        // receives them.
        planeAvatarManager = new PlaneAvatarManager(createOldAvatarGroup(), createNewAvatarGroup());
        planeAvatarManager.activate();
        tryGroup = new TryGroup(group.findActor("btn_try"), group.findActor("try_cd_group"));
        btnPlane = group.findActor("btn_plane");
        animateInfo = new AnimateInfo();

        // childrenOnly lets the items inside take touches while the group's own bounds do not
        // catch them.
        group.findActor("plane_upgrade_items").setTouchable(Touchable.childrenOnly);

        setupListeners();
    }

    /**
     * Swaps the new_avatar actor for an empty Group placed at the actor's bottom-centre point and
     * inserted right after it in the same parent, so the group keeps the actor's draw order; the
     * actor is then removed. The local group shadows the field, so only the findActor line reads
     * the field.
     */
    private Group createNewAvatarGroup() {
        Actor oldAvatarImage = group.findActor("new_avatar");
        Group group = new Group();
        group.setPosition(oldAvatarImage.getX(Align.bottom), oldAvatarImage.getY(Align.bottom));
        oldAvatarImage.getParent().addActorAfter(oldAvatarImage, group);
        oldAvatarImage.remove();
        return group;
    }

    /**
     * Same swap as createNewAvatarGroup, done for the avatar Image; here the group is inserted
     * before it is positioned, which ends in the same result.
     */
    private Group createOldAvatarGroup() {
        Image oldAvatarImage = group.findActor("avatar");
        Group group = new Group();
        oldAvatarImage.getParent().addActorAfter(oldAvatarImage, group);
        group.setPosition(oldAvatarImage.getX(Align.bottom), oldAvatarImage.getY(Align.bottom));
        oldAvatarImage.remove();
        return group;
    }

    /**
     * The arrows are made touchable explicitly. Each handler reads presenter at click time, so a
     * presenter set after construction is the one that receives the calls.
     */
    private void setupListeners() {
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        leftArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The flag tells the presenter which arrow was pressed: true for the left one,
                // false for the right one.
                presenter.onArrowClicked(true);
            }
        });
        rightArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(false);
            }
        });
        tryGroup.addBtnListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onTryClicked();
            }
        });
        btnPlane.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onPlaneClicked();
            }
        });
    }

    @Override
    public void setBaseInfo(PlaneSkinContracts.BaseInfo baseInfo) {
        planeName.setText(baseInfo.name);
        skinName.setText(baseInfo.skinName);
        skinAnimation.setPlaneId(baseInfo.planeId, baseInfo.skinId, !baseInfo.owned, null);
        if (planeAvatarManager != null) {
            planeAvatarManager.setState(baseInfo.planeId, baseInfo.skinId, !baseInfo.owned);
        }
    }

    @Override
    public void setPanelState(PlaneSkinContracts.PanelState panelState) {
        if (animateInfo.getState() == AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP1) {
            // 如果当前正在播放解锁动画, 则记录当前的 isUnlock, 需要等动画播放结束后再根据 isUnlock 设置 unlock panel 和 upgrade panel 的显示与隐藏
            animateInfo.pendingStep1IsUnlock = panelState.isUnlock;
        } else {
            upgradePanel.group.setVisible(!panelState.isUnlock);
            unlockPanel.group.setVisible(panelState.isUnlock);
        }
        if (panelState.isUnlock) {
            unlockPanel.setState(panelState.unlockPanelState);
        } else {
            upgradePanel.setState(panelState.upgradePanelState);
        }
    }

    @Override
    public void setBottomPaneState(PlaneSkinContracts.BottomPaneState[] bottomPaneState) {
        skinPane.setState(bottomPaneState);
    }

    @Override
    public void setBottomPaneCount(int count) {
        Group bottomPaneGroup = group.findActor("plane_choose");
        skinPane = new AlternativeSkinPane(bottomPaneGroup, adapter::parseScene, count);
    }

    @Override
    public void setArrowState(boolean leftEnabled, boolean rightEnabled) {
        leftArrow.setVisible(leftEnabled);
        rightArrow.setVisible(rightEnabled);
    }

    @Override
    public void setSkinPiecesInfo(boolean enabled, int skinPiecesItemId, int skinPiecesCount) {
        if (skinPieceGroup != null) {
            skinPieceGroup.setPieces(enabled, skinPiecesItemId, skinPiecesCount);
        }
    }

    @Override
    public void setTryState(boolean handheld, boolean enabled, long timeDiff) {
        tryGroup.setTryState(handheld, enabled, timeDiff);
    }

    @Override
    public void showUpgradeAnimation() {
        soundManager.onPlaneUpgraded();
        upgradePanel.showUpgradeAnimation();
        skinAnimation.showTransformAnimation();
        skinAnimation.showUpgradeAnimation();
    }

    @Override
    public void showUnlockAnimation(int planeUnlockTotalCount) {
        skinPane.playUnlockAnimation(planeUnlockTotalCount - 1);
        soundManager.onUpgradeScreenPlaneUnlocked();
        unlockPanel.group.setVisible(true);
        upgradePanel.group.setVisible(false);
        animateInfo.pendingStep1IsUnlock = false;
        // 先播放 unlock panel 的解锁动画, 结束后再根据 pendingStep1IsUnlock 切换面板并播放 upgrade panel 的打开动画.
        animateInfo.startState(AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP1, unlockPanel.showUnlockAnimation());
    }

    /**
     * This and the following dialog and navigation methods pass straight through to the adapter.
     */
    @Override
    public void showBuyItemsDialog(int itemId, int lackCount) {
        adapter.showBuyItemsDialog(itemId, lackCount);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo info) {
        adapter.gotoGameScreen(info);
    }

    @Override
    public void showBuyItemsDialog(int[] itemIdsArray, int[] lackCountsArray) {
        adapter.showBuyItemsDialog(itemIdsArray, lackCountsArray);
    }

    @Override
    public void showConfirmDialog(Runnable showTryDialogRunnable) {
        adapter.showConfirmDialog(showTryDialogRunnable);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showCurrentSkinChangedAnimation() {
        skinAnimation.showTransformAnimation();
        skinAnimation.showSkinAnimation();
    }

    @Override
    public void backToPlaneView() {
        if (animateInfo.getState() == AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP1) {
            unlockPanel.group.setVisible(animateInfo.pendingStep1IsUnlock);
            upgradePanel.group.setVisible(!animateInfo.pendingStep1IsUnlock);
        }
        if (unlockPanel.group.isVisible()) {
            animateInfo.startState(AnimateInfo.STATE_EXIT_SKIN, unlockPanel.showCloseAnimation());
        } else {
            animateInfo.startState(AnimateInfo.STATE_EXIT_SKIN, upgradePanel.showCloseAnimation());
        }
        GalaxyAttackGame.pauseInputProcessor();
    }

    @Override
    public void showTryDialog(int planeId, int skinId, int cdMinutes) {
        adapter.showTryDialog(planeId, skinId, cdMinutes);
    }

    @Override
    public void setPresenter(PlaneSkinContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void start(int planeId) {
        // presenter.start runs first so any panel state it pushes is in place before
        // startEnterSkinAnimation picks which panel to open.
        presenter.start(planeId);
        adapter.setTopResourcesDisplay(null);
        startEnterSkinAnimation();
    }

    /**
     * Opens whichever panel is visible, and falls back to the unlock panel when the upgrade panel
     * is hidden. Input stays paused until act ends ENTER_SKIN.
     */
    protected void startEnterSkinAnimation() {
        if (upgradePanel.group.isVisible()) {
            animateInfo.startState(AnimateInfo.STATE_ENTER_SKIN, upgradePanel.showOpenAnimation());
        } else {
            animateInfo.startState(AnimateInfo.STATE_ENTER_SKIN, unlockPanel.showOpenAnimation());
        }
        GalaxyAttackGame.pauseInputProcessor();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void act(float deltaTime) {
        // animateInfo.act reports true once the state's duration has passed. Each case then starts
        // the next state, which resets the timer, so each transition fires once. Step 1 chains
        // into step 2, timed by the upgrade panel's open animation. Step 2 simply ends. Enter and
        // exit both resume input, and exit also hands control back to the adapter.
        if (animateInfo.act(deltaTime)) {
            switch (animateInfo.getState()) {
                // 第 1 步结束后, 根据 pendingStep1IsUnlock 切换面板, 接着播放 upgrade panel 的打开动画.
                case AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP1:
                    unlockPanel.group.setVisible(animateInfo.pendingStep1IsUnlock);
                    upgradePanel.group.setVisible(!animateInfo.pendingStep1IsUnlock);
                    animateInfo.startState(AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP2, upgradePanel.showOpenAnimation());
                    break;
                case AnimateInfo.STATE_PLAY_UNLOCK_ANIMATION_STEP2:
                    animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                    break;
                case AnimateInfo.STATE_ENTER_SKIN:
                    animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                    GalaxyAttackGame.resumeInputProcessor();
                    break;
                case AnimateInfo.STATE_EXIT_SKIN:
                    animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                    GalaxyAttackGame.resumeInputProcessor();
                    adapter.returnToPlaneViewFromSkin();
                    break;
            }
        }

        // The presenter ticks every frame, whatever the animation state.
        presenter.act();
    }

    public void onBack() {
        // 退出皮肤动画中..., 不做任何操作(强制等待播放完退出皮肤的动画)
        if (animateInfo.getState() == AnimateInfo.STATE_EXIT_SKIN) {
            return;
        }
        // Outside the exit animation, back behaves the same as a click on the plane button.
        presenter.onPlaneClicked();
    }

    /**
     * Only the avatar manager is released here.
     */
    public void dispose() {
        if (planeAvatarManager != null) {
            planeAvatarManager.dispose();
        }
    }

    public void selectSkinId(int id) {
        presenter.selectSkinId(id);
    }

    /**
     * Adds a one-shot skin-change effect that plays on the upgradeAnimation inherited from
     * PlaneAnimation.
     */
    static class SkinAnimation extends PlaneAnimation {
        public SkinAnimation(Group toGroup, SoundManager soundManager, boolean isFromUpgradePanel) {
            super(toGroup, soundManager, isFromUpgradePanel);
        }

        public void showSkinAnimation() {
            if (upgradeAnimation == null) {
                return;
            }
            upgradeAnimation.setVisible(true);
            // Track 0 with looping off, so the effect plays once.
            upgradeAnimation.setAnimation(0, "pifu", false);
        }
    }

    /**
     * The upgrade side of the panel. Opening and closing come from a BaseUnlockPanelManager over
     * the content group, stars from a static star manager, and all other content from
     * AlternativeUpgradeContentManager.
     */
    private class UpgradePanel {
        public final Group group;
        private final BasePanelManager panelManager;
        private final StarsManager starsManager;
        private final UpgradeContentManager upgradeContentManager;
        private static final int STARS_COUNT = 5;

        public UpgradePanel(Group group) {
            this.group = group;
            panelManager = new BaseUnlockPanelManager(group.findActor("unlock_bg"), group.findActor("content"),
                    "unlock");
            starsManager = createStarsManager();
            upgradeContentManager = new AlternativeUpgradeContentManager(group);
        }

        /**
         * The star actors are named upgrade_star_1 to upgrade_star_5, so index i reads name i + 1.
         */
        StarsManager createStarsManager() {
            Image[] stars = new Image[STARS_COUNT];
            for (int i = 0; i < stars.length; i++) {
                stars[i] = group.findActor("upgrade_star_" + (i + 1));
            }
            return new NoAnimationStarsManager(stars);
        }

        public void setState(PlaneSkinContracts.UpgradePanelState newState) {
            starsManager.setLevel(newState.level);
            upgradeContentManager.setState(newState);
        }

        public void showUpgradeAnimation() {
            starsManager.playLevelUpAnimation();
        }

        public float showOpenAnimation() {
            return panelManager.showOpenAnimation();
        }

        public float showCloseAnimation() {
            return panelManager.showCloseAnimation();
        }
    }

    /**
     * The unlock side of the panel: the same manager type over unlockGroup, plus an unlock-only
     * animation whose duration times unlock step 1.
     */
    private class UnlockPanel {
        public final Group group;
        private final BaseUnlockPanelManager panelManager;
        private final UnlockContentManager unlockContentManager;

        public UnlockPanel(Group group) {
            this.group = group;
            panelManager = new BaseUnlockPanelManager(group.findActor("unlock_bg"), group.findActor("unlockGroup"),
                    "unlock");
            unlockContentManager = new AlternativeUnlockContentManager(group);
        }

        public void setState(PlaneSkinContracts.UnlockPanelState state) {
            unlockContentManager.setState(state);
        }

        public float showUnlockAnimation() {
            return panelManager.showUnlockAnimation();
        }

        public float showOpenAnimation() {
            return panelManager.showOpenAnimation();
        }

        public float showCloseAnimation() {
            return panelManager.showCloseAnimation();
        }
    }

    static class SkinPieceGroup {
        private final Group group;
        private final Label skinPiecesCount;
        private final Image skinPiecesIcon;

        SkinPieceGroup(Group anchor) {
            group = anchor;
            skinPiecesCount = group.findActor("skin_pieces_count");
            skinPiecesIcon = group.findActor("skin_pieces_icon");
        }

        /**
         * When disabled, the group is hidden and neither the count nor the icon is touched, so
         * itemId is never looked up. When enabled, the icon path comes from the item's bean and is
         * resolved in the ui atlas.
         */
        public void setPieces(boolean enabled, int itemId, int count) {
            group.setVisible(enabled);
            if (enabled) {
                skinPiecesCount.setText(Integer.toString(count));
                String iconPath = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconPath);
                ZGame.instance.changeDrawable(skinPiecesIcon, region);
            }
        }
    }

    private interface UpgradeContentManager {
        void setState(PlaneSkinContracts.UpgradePanelState state);
    }

    private interface UnlockContentManager {
        void setState(PlaneSkinContracts.UnlockPanelState state);
    }

    /**
     * Shows a level on a row of stars; UpgradePanel uses it, with one spine-animated and one
     * static implementation below.
     */
    protected interface StarsManager {
        void setLevel(int level);

        void playLevelUpAnimation();
    }

    /**
     * Holds one running state and its timer; startState replaces whatever was running. The state
     * values are plain ints and are not ordered by sequence.
     */
    private static class AnimateInfo {
        public static final int STATE_NONE = 0;
        // 进入皮肤动画, 还在播放中...
        public static final int STATE_ENTER_SKIN = 3;
        // 退出皮肤动画, 还在播放中...阻止用户操作
        public static final int STATE_EXIT_SKIN = 4;
        // 解锁动画第 1 步还在播放中...
        public static final int STATE_PLAY_UNLOCK_ANIMATION_STEP1 = 1;
        // 解锁动画第 2 步还在播放中...
        public static final int STATE_PLAY_UNLOCK_ANIMATION_STEP2 = 2;
        /**
         * Panel choice parked during unlock step 1: true keeps the unlock panel, false switches to
         * the upgrade panel.
         */
        public boolean pendingStep1IsUnlock;
        private int state = STATE_NONE;
        private float stateDuration = 0f;
        private float stateTime = 0f;

        public int getState() {
            return state;
        }

        /**
         * A negative delta counts as zero. Returns true from the first frame where stateTime
         * reaches stateDuration and keeps returning true until startState is called; a duration of
         * 0 finishes on the next act. For example, a duration of 0.5 with 0.2-second frames gives
         * 0.2 and 0.4 as false, then 0.6 as true.
         */
        public boolean act(float deltaTime) {
            if (state == STATE_NONE) {
                return false;
            }
            stateTime += Math.max(0f, deltaTime);
            return stateTime >= stateDuration;
        }

        /**
         * Resets the timer; starting STATE_NONE makes act return false without counting.
         */
        public void startState(int state, float stateDuration) {
            this.state = state;
            this.stateDuration = stateDuration;
            stateTime = 0f;
        }
    }

    private class AlternativeUnlockContentManager implements UnlockContentManager {
        private final ProgressBar progressBar;
        private final Image itemIcon;
        private final Group btnUnlock;
        private final Label pieceItemCount;
        private final BaseAnimation btnUnlockLightEffect;

        AlternativeUnlockContentManager(Group group) {
            progressBar = new ProgressBar(group.findActor("bar_content"), group.findActor("bar_progress_label"));
            itemIcon = group.findActor("item_icon");
            btnUnlock = group.findActor("btn_unlock");
            pieceItemCount = group.findActor("item_count");
            // The spine effect is attached to the unlock button and stays hidden until a state
            // sets showLightEffect.
            btnUnlockLightEffect = new BaseAnimation(Assets.instance.assetManager.get("animations/anniudaiji.json", SkeletonData.class));
            ZGame.instance.addToAnimation(btnUnlock, btnUnlockLightEffect, "evolve", 1);
            btnUnlockLightEffect.setVisible(false);

            btnUnlock.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockClicked();
                }
            });
        }

        @Override
        public void setState(PlaneSkinContracts.UnlockPanelState state) {
            // If the region is missing, the previous icon stays. After a swap, the origin is
            // centred so that scaling or rotation pivots on the middle of the icon.
            String iconPath = Assets.instance.itemBeans.get(state.itemId).getIcon_address(true);
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconPath);
            if (region != null) {
                ZGame.instance.changeDrawable(itemIcon, region);
                itemIcon.setOrigin(Align.center);
            }

            pieceItemCount.setText(ZGame.instance.formatString(state.itemWeHave));

            // Progress is the owned count over the needed count, for example 30 of 50.
            progressBar.setProgress(state.itemWeHave, state.itemNeeded);
            btnUnlockLightEffect.setVisible(state.showLightEffect);
        }
    }

    /**
     * Fills the upgrade panel in one of three layouts. noUpgrade shows only the power value. max
     * shows the max indicator with the item icon and count. Otherwise, the progress bar and
     * upgrade button are refreshed as well.
     */
    private class AlternativeUpgradeContentManager implements UpgradeContentManager {
        /**
         * One-slot arrays reused on every call to hand a single cost item to the button.
         */
        private final int[] tmpItemIds = new int[1];
        private final int[] tmpItemCounts = new int[1];
        private final Label cpLabel;
        private final Group noUpgradeGroup;
        private final Label noUpgradeValueLabel;
        private final Group upgradeGroup;
        private final ProgressBar progressBar;
        private final Image itemIcon;
        private final Label itemCount;
        private final Label powerLabel;
        private final Group useGroup;
        private final StateButtonsGroup.Button btnUpgrade;
        private final Actor maxIndicator;
        private final Actor btnUse;
        private final Actor btnUseDisabled;
        private final Group upgradableGroup;

        AlternativeUpgradeContentManager(Group group) {
            cpLabel = group.findActor("cp_label");
            noUpgradeGroup = group.findActor("no_upgrade_group");
            noUpgradeValueLabel = noUpgradeGroup.findActor("power_value_label");
            upgradeGroup = group.findActor("upgrade_group");
            useGroup = group.findActor("use_group");
            upgradableGroup = upgradeGroup.findActor("upgradable_group");
            progressBar = new ProgressBar(upgradeGroup.findActor("bar_content"), upgradeGroup.findActor("bar_progress_label"));
            itemIcon = upgradeGroup.findActor("item_icon");
            itemCount = upgradeGroup.findActor("item_count");
            powerLabel = upgradeGroup.findActor("power_value_label");
            btnUpgrade = new StateButtonsGroup.Button((Group) upgradeGroup.findActor("btn_upgrade"));
            maxIndicator = upgradeGroup.findActor("max_indicator");
            btnUse = useGroup.findActor("btn_use");
            btnUpgrade.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUpgradeClicked();
                }
            });
            btnUseDisabled = useGroup.findActor("btn_use_disabled");
            // btn_use never takes touches here, and setState also keeps both use buttons hidden.
            btnUse.setTouchable(Touchable.disabled);
        }

        @Override
        public void setState(PlaneSkinContracts.UpgradePanelState state) {
            noUpgradeGroup.setVisible(state.noUpgrade);
            upgradeGroup.setVisible(!state.noUpgrade);

            if (state.noUpgrade) {
                noUpgradeValueLabel.setText(state.powerString);
            } else {
                powerLabel.setText(state.powerString);
                upgradableGroup.setVisible(!state.max);
                maxIndicator.setVisible(state.max);
                // At max, the progress bar and upgrade button are not refreshed and keep their
                // last values.
                if (!state.max) {
                    updateUpgradable(state);
                }

                ItemRegionUtils.setItemImage(itemIcon, state.skinPieceItemId, true);
                itemCount.setText(ZGame.instance.formatString(state.skinPiecesWeHave));
            }

            btnUse.setVisible(false);
            btnUseDisabled.setVisible(false);
            // For example, a cp of 1500 shows CP:1500.
            cpLabel.setText("CP:" + state.cp);
        }

        protected void updateUpgradable(PlaneSkinContracts.UpgradePanelState state) {
            progressBar.setProgress(state.skinPiecesWeHave, state.skinPiecesNeeded);
            tmpItemIds[0] = state.itemId;
            tmpItemCounts[0] = state.itemCount;
            // The button receives the single cost id and count as one-element arrays, plus the
            // light-effect flag.
            btnUpgrade.setState(true, tmpItemIds, tmpItemCounts, state.lightEffect);
        }
    }

    /**
     * A skin list whose items come from a parsed scene file and add a star row and a selection
     * background to the base item.
     */
    class AlternativeSkinPane extends SkinPane {
        public AlternativeSkinPane(Group group, BottomPane.Adapter adapter, int pendingTotalCount) {
            super(group, adapter, pendingTotalCount);
        }

        @Override
        protected Item createItemInternal(int id) {
            Group itemGroup;
            // Each item parses its own copy of the scene.
            itemGroup = adapter.parseScene("cocos/group/newSkinPreparePlaneItem.json");
            return new Item(itemGroup, id);
        }

        class Item extends SkinPane.Item {
            public static final int STAR_COUNT = 5;
            /**
             * Tint applied to the stars of unselected items; selected items use white.
             */
            private final Color starDarkenColor = new Color(0.8f, 0.8f, 0.8f, 1f);
            private final Group starsGroup;
            private final Image[] stars;
            private final Drawable normalStar;
            private final Drawable goldStar;
            private final Drawable platinumStar;
            private final Image specialIconBg;

            protected Item(Group itemGroup, int id) {
                super(itemGroup, id);
                starsGroup = itemGroup.findActor("stars");
                stars = new Image[STAR_COUNT];
                for (int i = 0; i < stars.length; i++) {
                    stars[i] = starsGroup.findActor("star_" + i);
                }
                normalStar = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_skin_bottom_pane_star_normal"));
                goldStar = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_skin_bottom_pane_star_gold"));
                platinumStar = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_skin_bottom_pane_star_platinum"));
                // This actor may be absent from the scene, so setState checks it for null.
                specialIconBg = itemGroup.findActor("plane_item_bg_add");

            }

            @Override
            public void setState(PlaneSkinContracts.BottomPaneState state) {
                super.setState(state);
                starsGroup.setVisible(state.showStars);
                if (specialIconBg != null) {
                    specialIconBg.setVisible(state.selected);
                }
                if (state.showStars) {
                    updateStars(state.level, state.selected);
                }
            }

            /**
             * Five stars cover ten levels: the first level minus five stars turn platinum and the
             * rest up to level turn gold. For example, level 3 gives gold, gold, gold, normal,
             * normal; level 7 gives platinum, platinum, gold, gold, gold; level 0 is all normal
             * and level 10 or more is all platinum.
             */
            private void updateStars(int level, boolean highlight) {
                for (int i = 0; i < stars.length; i++) {
                    if (i + stars.length < level) {
                        changeDrawable(stars[i], platinumStar);
                    } else if (i < level) {
                        changeDrawable(stars[i], goldStar);
                    } else {
                        changeDrawable(stars[i], normalStar);
                    }
                    stars[i].setColor(highlight ? Color.WHITE : starDarkenColor);
                }
            }

            /**
             * Keeps the star's centre while resizing it to the new drawable's minimum size. For
             * example, a 20x20 star centred at (50, 50), swapped for a 24x24 drawable, stays
             * centred at (50, 50).
             */
            private void changeDrawable(Image image, Drawable drawable) {
                float x = image.getX(Align.center);
                float y = image.getY(Align.center);
                image.setDrawable(drawable);
                image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
                image.setPosition(x, y, Align.center);
            }
        }
    }

    /**
     * The bottom list of skins built on BottomPane; each item reports its id to the presenter when
     * clicked.
     */
    class SkinPane extends BottomPane<SkinPane.Item> {
        public SkinPane(Group group, BottomPane.Adapter adapter, int pendingTotalCount) {
            super(group, adapter, pendingTotalCount);
        }

        @Override
        protected Item createItem(Group itemGroup, int id) {
            return new Item(itemGroup, id);
        }

        /**
         * Pairs items and states by index and stops at the shorter of the two, so any extra items
         * keep their old state. Each selected entry scrolls the pane to its index.
         */
        public void setState(PlaneSkinContracts.BottomPaneState[] bottomPaneState) {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (i >= bottomPaneState.length) {
                    break;
                }
                item.setState(bottomPaneState[i]);
                if (bottomPaneState[i].selected) {
                    scrollTo(i);
                }
            }
        }

        class Item extends BottomPane.Item {
            private boolean selected;
            /**
             * Starting at -1 means the first setState loads an icon for any real plane and skin
             * id.
             */
            private int planeId = -1;
            private int skinId = -1;

            protected Item(Group itemGroup, int id) {
                super(itemGroup);
                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPaneClicked(id);
                    }
                });
            }

            public void setState(PlaneSkinContracts.BottomPaneState state) {
                // The icon is reloaded only when the plane or skin changes.
                if (planeId != state.planeId || skinId != state.skinId) {
                    planeId = state.planeId;
                    skinId = state.skinId;
                    TextureAtlas.AtlasRegion region;
                    // Skin 1 uses the plain plane image, taken from ui for planes up to 3 and from
                    // exBigUI above that. Other skins use prepare_plane<plane>_<skin> from
                    // exBigUI; for example, plane 2 with skin 3 gives prepare_plane2_3.
                    if (state.skinId != 1) {
                        String ex = "prepare_plane" + planeId + "_" + state.skinId;
                        region = Assets.instance.exBigUI.findRegion(ex);
                    } else {
                        if (planeId <= 3) {
                            region = Assets.instance.ui.findRegion("prepare_plane" + planeId);
                        } else {
                            region = Assets.instance.exBigUI.findRegion("prepare_plane" + planeId);
                        }
                    }
                    ZGame.instance.changeDrawable(icon, region);
                }
                setDarken(state.darken);
                redDot.setVisible(false);
                chosenIndicator.setVisible(state.selected);
                // The switch animation runs only on a change from unselected to selected, not on
                // every refresh while an item stays selected.
                if (selected != state.selected && state.selected) {
                    chosenIndicator.showSwitchAnimation();
                }
                selected = state.selected;
                inUseIndicator.setVisible(state.inUse);
            }
        }
    }

    /**
     * Positions and toggles a use button and its in-use indicator, remembering their starting
     * centres at construction.
     */
    protected static class ChooseButton {
        private final Actor inUseIndicator;
        private final Group btnUse;
        private final float initChooseX;
        private final float initNoChooseX;

        ChooseButton(Actor indicator, Group button) {
            inUseIndicator = indicator;
            btnUse = button;
            initChooseX = indicator.getX(Align.center);
            initNoChooseX = button.getX(Align.center);
        }

        /**
         * false moves both back to their starting centres; true centres both horizontally in their
         * parents, for example at x 200 in a parent 400 wide.
         */
        public void setCenter(boolean canChoose) {
            if (canChoose == false) {
                btnUse.setX(initNoChooseX, Align.center);
                inUseIndicator.setX(initChooseX, Align.center);
            } else {
                btnUse.setX(btnUse.getParent().getWidth() / 2f, Align.center);
                inUseIndicator.setX(inUseIndicator.getParent().getWidth() / 2f, Align.center);
            }
        }

        public void setState(boolean choosed) {
            btnUse.setVisible(!choosed);
            inUseIndicator.setVisible(choosed);
        }
    }

    /**
     * A star row driven by one spine animation per star, with each animation taking the place of
     * its star image.
     */
    static class AnimationStarsManager implements StarsManager {
        private final BaseAnimation[] animations;
        private int level;

        public AnimationStarsManager(Image[] stars) {
            animations = new BaseAnimation[stars.length];
            for (int i = 0; i < stars.length; i++) {
                animations[i] = new BaseAnimation(Assets.instance.assetManager.get("animations/shengjilanxing.json", SkeletonData.class));
                ZGame.instance.changeToAnimation(stars[i], animations[i], "normal", 1);
            }
        }

        @Override
        public void setLevel(int level) {
            this.level = level;
            for (int i = 0; i < animations.length; i++) {
                // The skeleton is reset to its setup pose before each switch so that bone state
                // from the previous clip does not carry over.
                animations[i].getSkeleton().setToSetupPose();
                if (i + animations.length < level) {
                    animations[i].setAnimation(0, "platinum", true);
                } else if (i < level) {
                    animations[i].setAnimation(0, "gold", true);
                } else {
                    animations[i].setAnimation(0, "normal", true);
                }
            }
        }

        @Override
        public void playLevelUpAnimation() {
            // Levels 6 to 10 animate star level minus 6 to platinum, levels 1 to 5 animate star
            // level minus 1 to gold, and any other level does nothing. For example, level 7
            // animates zero-based star 1 and level 3 animates star 2. The looping idle clip is
            // queued after the one-shot clip.
            if (level > animations.length && level <= animations.length * 2) {
                BaseAnimation lastAnimation = animations[level - 1 - animations.length];
                lastAnimation.getSkeleton().setToSetupPose();
                lastAnimation.setAnimation(0, "upgrade_to_platinum", false);
                lastAnimation.addAnimation(0, "platinum", true, 0f);
            } else if (level < 1 || level > animations.length) {
                // ignore
            } else {
                BaseAnimation lastAnimation = animations[level - 1];
                lastAnimation.getSkeleton().setToSetupPose();
                lastAnimation.setAnimation(0, "upgrade_to_gold", false);
                lastAnimation.addAnimation(0, "gold", true, 0f);
            }
        }
    }

    /**
     * A static star row: its three regions are looked up once and applied with the same
     * level-to-star rule as the skin list.
     */
    protected static class NoAnimationStarsManager implements StarsManager {
        private final Image[] stars;
        private final TextureAtlas.AtlasRegion platinumStar;
        private final TextureAtlas.AtlasRegion goldStar;
        private final TextureAtlas.AtlasRegion normalStar;

        NoAnimationStarsManager(Image[] stars) {
            this.stars = stars;
            platinumStar = Assets.instance.ui.findRegion("skin_dialog_star_platinum");
            goldStar = Assets.instance.ui.findRegion("skin_dialog_star_gold");
            normalStar = Assets.instance.ui.findRegion("skin_dialog_star_normal");
        }

        @Override
        public void setLevel(int level) {
            for (int i = 0; i < stars.length; i++) {
                if (i + stars.length < level) {
                    ZGame.instance.changeDrawable(stars[i], platinumStar);
                } else if (i < level) {
                    ZGame.instance.changeDrawable(stars[i], goldStar);
                } else {
                    ZGame.instance.changeDrawable(stars[i], normalStar);
                }
            }
        }

        @Override
        public void playLevelUpAnimation() {

        }
    }
}
