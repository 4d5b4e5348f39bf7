/*
 * Drone upgrade screen view in a model-view-presenter pair. It looks up named actors in a prebuilt
 * scene group, wraps them in panel helpers, and routes every button click to the presenter. It
 * then redraws whatever state objects the presenter pushes in. Work that leaves this screen goes
 * out through the Adapter: dialogs, shops, the game screen and the full-screen click receiver.
 * Each frame, act advances a two-step unlock animation, lets the presenter act, then eases the
 * bottom drone chooser open or closed, moving the arrows and layout with it. setPresenter must run
 * before start, act or any click, since all of them dereference presenter.
 */
package com.brivolix.mvps.droneupgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.SoundManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.upgrade.ArrowHintItem;
import com.brivolix.widgets.upgrade.BasePanelManager;
import com.brivolix.widgets.upgrade.BaseUnlockPanelManager;
import com.brivolix.widgets.upgrade.BottomPane;
import com.brivolix.widgets.upgrade.DroneAvatarManager;
import com.brivolix.widgets.upgrade.LevelBarNew;
import com.brivolix.widgets.upgrade.SkillsItemGroup;
import com.brivolix.widgets.upgrade.StateButtonsGroup;
import com.brivolix.widgets.upgrade.TwoItemProgressBarGroup;
import com.brivolix.widgets.upgrade.UpgradeElementLayout;
import com.brivolix.widgets.upgrade.UpgradeObjectAnimation;

/**
 * Drone(plane) upgrade screen view
 * View responsible for showing the current Drone upgrade state, user interaction, and navigation to other screens
 */
public class DroneUpgradeView implements DroneUpgradeContracts.View {
    /**
     * Steps of the unlock animation driven by AnimateInfo and act: NONE is idle, STEP1 waits out
     * the unlock panel animation, and STEP2 waits out the evolve panel open animation.
     */
    private static final int ANIMATE_STATE_NONE = 0;
    private static final int ANIMATE_STATE_UNLOCK_STEP1 = 1;
    private static final int ANIMATE_STATE_UNLOCK_STEP2 = 2;
    /**
     * Tint for a neighbouring drone icon whose state asks for darkening; icons that are not
     * darkened are set back to white.
     */
    private final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);
    /**
     * Distance, in base-height units, that the arrow buttons drop when the bottom chooser is fully
     * closed; layoutElement multiplies it by the screen height factor.
     */
    private final float TOP_MOVE_DIS = 120;
    /**
     * Seconds one open or close transition of the bottom chooser takes; updateBottomChoose divides
     * elapsed time by it to get progress.
     */
    private final float CHANGE_TIME = 0.2f;
    /**
     * True while updateBottomChoose is easing the chooser; tempTime holds the seconds elapsed in
     * that transition and is reset to 0 when it ends.
     */
    private boolean isChangeIng;
    private float tempTime;
    /**
     * STATE_OPEN and STATE_CLOSE are chooser targets. currentState switches to the new target as
     * soon as a transition starts, not when it finishes, and starts as open.
     */
    private final int STATE_OPEN = 1;
    private final int STATE_CLOSE = 2;
    private int currentState = STATE_OPEN;
    private final Group group;
    private final DroneUpgradeView.Adapter adapter;
    private final SoundManager soundManager;
    private final DroneAvatarManager avatarManager;
    private final Label nameLabel;
    private final Label cpLabel;
    private final Image droneSkillTypeIcon;
    private final DroneAnimation droneAnimation;
    private final Group topDroneStarsGroup;
    private final UnlockPanel unlockPanel;
    private final EvolvePanel evolvePanel;
    private final Actor leftArrow;
    private final Actor rightArrow;
    private final ArrowHintItem leftArrowDrone;
    private final ArrowHintItem rightArrowDrone;
    private final Actor sliderButton;
    private final Actor btnTry;
    private final UpgradeElementLayout upgradeElementLayout;
    private final DroneUpgradeView.DronePane bottomPane;
    /**
     * Holds the current unlock animation step, its duration and elapsed time, plus the panel
     * visibility held back while step 1 runs.
     */
    private final AnimateInfo animateInfo;
    /**
     * Laid-out y of the left arrow. It is the fully open position that layoutElement interpolates
     * from, and both arrows share it.
     */
    private final float initArrowBtnPosY;
    /**
     * Whether the screen is showing; while false, resource-id sets are only stored in topResources
     * and later replayed by activate.
     */
    private boolean active;
    private IntSet topResources;
    private DroneUpgradeContracts.Presenter presenter;

    /**
     * Constructor
     *
     * @param group        base root group
     * @param adapter      callback for the view to get information from other entities or request an action
     * @param soundManager sound manager instance
     */
    DroneUpgradeView(Group group, DroneUpgradeView.Adapter adapter, SoundManager soundManager) {
        // Every actor below is found by name in the scene group and cast to the expected type.
        // Renaming or retyping a scene node therefore leads to a null or a ClassCastException here
        // or on first use.
        this.group = group;
        this.adapter = adapter;
        this.soundManager = soundManager;
        avatarManager = new DroneAvatarManager((Image) group.findActor("avatar"));
        ScreenUtils.layoutUpgradeObjectGroup(group);
        nameLabel = (Label) group.findActor("drone_name");
        cpLabel = (Label) group.findActor("drone_cp");
        droneSkillTypeIcon = (Image) group.findActor("drone_skill_type_icon");
        droneAnimation = new DroneAnimation((Group) group.findActor("drone_container"), soundManager);
        topDroneStarsGroup = (Group) group.findActor("drone_star_group");
        unlockPanel = new UnlockPanel((Group) group.findActor("unlock"));
        evolvePanel = new EvolvePanel((Group) group.findActor("evolve"));
        leftArrow = group.findActor("btn_left");
        rightArrow = group.findActor("btn_right");
        leftArrowDrone = new ArrowHintItem(group.findActor("left_drone"));
        rightArrowDrone = new ArrowHintItem(group.findActor("right_drone"));
        sliderButton = group.findActor("clicker");
        btnTry = group.findActor("btn_try");

        // The chooser is moved to the front so it draws above the other children. childrenOnly
        // lets its children receive touches while the group itself does not.
        Group planeChooseGroup = (Group) group.findActor("plane_choose");
        planeChooseGroup.toFront();
        planeChooseGroup.setTouchable(Touchable.childrenOnly);

        upgradeElementLayout = new UpgradeElementLayout(group, "unlock", "upgrade", "evolve", "drone_cp",
                "drone_container", "plane_upgrade_right");
        bottomPane = new DroneUpgradeView.DronePane(planeChooseGroup);
        animateInfo = new AnimateInfo();
        // The item container passes touches only to its children.
        group.findActor("plane_upgrade_items").setTouchable(Touchable.childrenOnly);

        ScreenUtils.layoutUpgradeScreenCenterGroupToBottom(group);
        ScreenUtils.layoutUpgradeScreenBoxOrBtn(group,
                new String[]{"unlock", "evolve"}, new String[]{"btn_buy_group", "btn_evolve_group"});

        bottomPane.createSliderGroup("slide_group", "plane_bg", "plane_bg_close");
        // Read only after all the layout helper calls above, so it holds the final open-state
        // position rather than the raw scene value.
        initArrowBtnPosY = leftArrow.getY();

        setupListener();

        // Both stay like this until activate and setTopResourcesDisplay are called. If the
        // presenter never pushes a set, activate hands the adapter a null set.
        active = false;
        this.topResources = null;
    }

    /**
     * Makes every control touchable and attaches click listeners that only forward to the
     * presenter. The presenter field is read at click time, so it may be set after construction as
     * long as it is set before the first click.
     */
    private void setupListener() {
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        btnTry.setTouchable(Touchable.enabled);
        leftArrowDrone.getInnerGroup().findActor("icon").setTouchable(Touchable.enabled);
        rightArrowDrone.getInnerGroup().findActor("icon").setTouchable(Touchable.enabled);
        // The small neighbouring-drone icons and the big arrow buttons both call onArrowClicked,
        // with true meaning left, so tapping either does the same thing.
        leftArrowDrone.getInnerGroup().findActor("icon").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(true);
            }
        });
        rightArrowDrone.getInnerGroup().findActor("icon").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(false);
            }
        });
        leftArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(true);
            }
        });
        rightArrow.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(false);
            }
        });
        btnTry.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onTryClicked();
            }
        });
        // The slider's parent is enabled too, because scene2d hit testing does not descend into
        // the children of a group whose touchable is disabled.
        sliderButton.getParent().setTouchable(Touchable.enabled);
        sliderButton.setTouchable(Touchable.enabled);
        sliderButton.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onSliderButtonClick();
            }
        });
    }

    /**
     * While unlock step 1 plays, the visible panel is not switched now. The choice is kept in
     * animateInfo and applied by act when step 1 ends, so the unlock panel stays on screen for its
     * animation. Panel contents are updated either way.
     */
    @Override
    public void setPanelState(DroneUpgradeContracts.PanelState state) {
        if (animateInfo.state == ANIMATE_STATE_UNLOCK_STEP1) {
            animateInfo.unlockStep1PendingIsUnlock = state.isUnlock;
        } else {
            unlockPanel.group.setVisible(state.isUnlock);
            evolvePanel.group.setVisible(!state.isUnlock);
        }
        // Only the panel that matches isUnlock receives new data; the other keeps whatever it last
        // showed.
        if (state.isUnlock) {
            unlockPanel.setState(state.unlockPanelState);
        } else {
            evolvePanel.setState(state.evolveDronePanelState);
        }
    }

    @Override
    public void setArrowState(boolean leftVisible, boolean rightVisible) {
        leftArrow.setVisible(leftVisible);
        rightArrow.setVisible(rightVisible);
    }

    /**
     * Each side is handled the same way. A null state clears the hint's id to -1 and leaves its
     * icon image as it was.
     */
    @Override
    public void setTopDronesState(DroneUpgradeContracts.BottomPaneState leftDroneState, DroneUpgradeContracts.BottomPaneState rightDroneState) {
        if (leftDroneState != null) {
            leftArrowDrone.setPlaneId(leftDroneState.droneId);
            Image image = (Image) leftArrowDrone.getInnerGroup().findActor("icon");
            // The region name is built from the id; for example, drone id 3 reads "drone_part3"
            // from the big UI atlas.
            TextureAtlas.AtlasRegion r = Assets.instance.exBigUI.findRegion("drone_part" + leftDroneState.droneId);
            ZGame.instance.changeDrawable(image, r);
            image.setColor(leftDroneState.darken ? DARKEN_COLOR : Color.WHITE);
            // Drawn at 60% size around its centre. The origin is used when drawing, so setting it
            // after the scale still pivots the scale on the centre.
            image.setScale(0.6f);
            image.setOrigin(Align.center);
        } else {
            leftArrowDrone.setPlaneId(-1);
        }

        if (rightDroneState != null) {
            rightArrowDrone.setPlaneId(rightDroneState.droneId);
            Image image = (Image) rightArrowDrone.getInnerGroup().findActor("icon");
            TextureAtlas.AtlasRegion r = Assets.instance.exBigUI.findRegion("drone_part" + rightDroneState.droneId);
            ZGame.instance.changeDrawable(image, r);
            image.setColor(rightDroneState.darken ? DARKEN_COLOR : Color.WHITE);
            image.setScale(0.6f);
            image.setOrigin(Align.center);
        } else {
            rightArrowDrone.setPlaneId(-1);
        }

    }

    @Override
    public void setSlideButtonState(boolean isShow) {
        // Hiding is one-way. The listeners are removed and the slider's parent group is detached
        // from its own parent, and the show branch does not attach it again.
        if (!isShow) {
            for (EventListener listener : sliderButton.getListeners()) {
                sliderButton.removeListener(listener);
            }
            sliderButton.getParent().remove();
        } else {
            // Showing snaps the slider and the top layout straight to fully open (p = 1) with no
            // transition.
            bottomPane.setSliderButtonState(1);
            layoutElement(1);
        }
    }

    @Override
    public void setBottomChooseState(boolean isOpen) {
        // A request is taken only if no transition is running and the target differs from
        // currentState. Requests made during a running transition are dropped, not queued.
        // Example: while closed, a call with true starts opening; a call with false 0.1 s later is
        // ignored.
        int currentChooseType = isOpen ? STATE_OPEN : STATE_CLOSE;
        if (!isChangeIng && currentState != currentChooseType) {
            isChangeIng = true;
            currentState = currentChooseType;
        }
    }


    /**
     * Places the top elements for chooser openness p, where 1 is fully open and 0 fully closed.
     * Example with factor 1.5: at p = 0 the arrows sit 180 below initArrowBtnPosY at scale 1.4; at
     * p = 0.5 they sit 90 below at scale 1.2; at p = 1 they sit at initArrowBtnPosY at scale 1.
     */
    private void layoutElement(float p) {
        // Ratio of the adjusted screen height to the base height, so the drop distance grows on
        // taller screens.
        float factor = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        float tempY = MathUtils.lerp(initArrowBtnPosY - factor * TOP_MOVE_DIS, initArrowBtnPosY, p);
        float initScale = 1.4f;
        float tempScale = MathUtils.lerp(initScale, 1, p);
        leftArrowDrone.setOpenScale(p);
        rightArrowDrone.setOpenScale(p);
        leftArrow.setY(tempY);
        rightArrow.setY(tempY);
        leftArrow.setScale(tempScale);
        rightArrow.setScale(tempScale);
        upgradeElementLayout.setOpenScale(p);
        avatarManager.setOpenScale(p);
    }


    /**
     * Redraws the header for the selected drone: avatar, animation, name, CP text, evolve stars
     * and skill-type icon.
     */
    @Override
    public void setBaseInfo(DroneUpgradeContracts.BaseInfo baseInfo) {
        // A drone that is not owned is shown darkened in both the avatar and the animation.
        avatarManager.setState(baseInfo.droneId, !baseInfo.owned);
        droneAnimation.setState(baseInfo.droneId, !baseInfo.owned);
        nameLabel.setText(baseInfo.name);
        // A negative cp is treated as unknown and shown as "CP:?????"; zero and above are printed
        // as is.
        cpLabel.setText(baseInfo.cp >= 0 ? ("CP:" + baseInfo.cp) : "CP:?????");
        // The lit count is capped by the number of star images. With five stars, level 3 lights
        // the first three and leaves two dark, level 7 lights all five, and level 0 or below
        // lights none.
        int tmpLevel = Math.min(baseInfo.currentEvolveLevel, topDroneStarsGroup.getChildren().size);
        TextureAtlas.AtlasRegion regionStarLight = Assets.instance.ui.findRegion("drone_evolve_star_light");
        TextureAtlas.AtlasRegion regionStarDark = Assets.instance.ui.findRegion("drone_evolve_star_dark");
        for (int i = 0; i < topDroneStarsGroup.getChildren().size; i++) {
            Image image = (Image) topDroneStarsGroup.getChildren().get(i);
            ZGame.instance.changeDrawable(image, i < tmpLevel ? regionStarLight : regionStarDark);
        }
        topDroneStarsGroup.setVisible(true);
        droneSkillTypeIcon.setVisible(true);
        String typeNameSkill;
        // Type 1 maps to the attack icon and 2 to the shield icon. Any other value, including 0 or
        // a negative one, falls through to aid.
        switch (baseInfo.droneType) {
            case 1:
                typeNameSkill = "skill_type_attack";
                break;
            case 2:
                typeNameSkill = "skill_type_shield";
                break;
            default:
                typeNameSkill = "skill_type_aid";
        }
        TextureAtlas.AtlasRegion regionSkillType = Assets.instance.ui.findRegion(typeNameSkill);
        ZGame.instance.changeDrawable(droneSkillTypeIcon, regionSkillType);
    }

    @Override
    public void setTopResourcesDisplay(IntSet resourceIds) {
        // The set is always stored so activate can replay it; the adapter is told right away only
        // while the screen is active.
        topResources = resourceIds;
        if (active) {
            adapter.setTopResourcesDisplay(resourceIds);
        }
    }

    @Override
    public void setBottomPaneState(Array<DroneUpgradeContracts.BottomPaneState> items) {
        bottomPane.setState(items);
    }

    @Override
    public void setPresenter(DroneUpgradeContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Start a screen from initial Drone id
     *
     * @param initialDroneId the initial drone id
     */
    public void start(int initialDroneId) {
        // Requires setPresenter to have been called; this only hands the id to the presenter,
        // which then pushes state back through the setters.
        presenter.start(initialDroneId);
    }

    /**
     * Make this screen visible
     */
    public void activate() {
        // Replays the last stored resource set to the adapter on every activation, so resources
        // pushed while inactive still appear.
        active = true;
        adapter.setTopResourcesDisplay(topResources);
        avatarManager.activate();
    }

    /**
     * Make this screen invisible
     */
    public void deactivate() {
        active = false;
        avatarManager.deactivate();
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    /**
     * Implemented by the owner of this view. The view calls it for everything outside its own
     * scene group, and its parseScene is handed to the bottom pane's base class.
     */
    public interface Adapter {
        /**
         * Notify manager to update resources in the UI
         *
         * @param resourceIds set of resource ids to update
         */
        void setTopResourcesDisplay(IntSet resourceIds);

        /**
         * Notify manager to parse scene file to group
         *
         * @param scenePath path of the scene file
         * @return parsed group
         */
        Group parseScene(String scenePath);

        /**
         * Display a confirm dialog to the user
         *
         * @param onConfirm callback invoked when user confirm
         */
        void showConfirmDialog(Runnable onConfirm);

        /**
         * Notify manager to show piece shop screen.
         *
         * @param droneId      drone to buy pieces of
         * @param selectId     selected item ID
         * @param token        extra argument passed through to the manager
         */
        void showBuyPiecesDialog(int droneId, int selectId, int token);

        /**
         * Notify manager to show piece shop screen.
         *
         * @param droneIds  drones to buy pieces of
         * @param countLack the count lack to evolve
         */
        void showBuyItemsDialog(int[] droneIds, int[] countLack);

        /**
         * Notify manager to show the shop for a single item.
         *
         * @param itemId   item to buy
         * @param itemLack the count lacking
         */
        void showBuyItemsDialog(int itemId, int itemLack);

        /**
         * Show an Evolve drone skill confirm dialog.
         *
         * @param count     the count lack to evolve
         * @param onConfirm callback invoked when user confirm
         */
        void showEvolveSkillDialog(int count, Runnable onConfirm, boolean ha);

        /**
         * Notify manager upgrade scene resources like money, und and power may has changed
         */
        void updateScreen();

        /**
         * Notify manager to go to game screen
         *
         * @param battleInitInfo arg for the game screen
         */
        void gotoGameScreen(GameInfo.BattlePrepareInfo battleInitInfo);

        /**
         * Add a full-screen click receiver
         */
        void startFullScreenClickReceiver(LClickListener clickListener);

        /**
         * Remove the full-screen click receiver
         */
        void stopFullScreenClickReceiver();
    }

    /**
     * Animation that contains a drone, which may play different animations
     */
    static class DroneAnimation extends UpgradeObjectAnimation {
        /**
         * Scale applied to every newly built drone skeleton animation.
         */
        private static final float DRONE_SCALE = 0.8f;
        /**
         * Starts at -1 so the first setState always builds an animation.
         */
        private int droneId = -1;

        public DroneAnimation(Group group, SoundManager soundManager) {
            super(group, soundManager, 0.6f);
        }

        /**
         * Change the drone to show
         *
         * @param droneId drone id to show
         */
        public void setState(int droneId, boolean darken) {
            // The skeleton is rebuilt only when the id changes. Its data must already be loaded in
            // the asset manager under a path such as "animations/drone4.json" for id 4, or the get
            // call fails. On a switch, an owned drone plays the transform animation and an unowned
            // one idles.
            if (this.droneId != droneId) {
                SkeletonData skeletonData = Assets.instance.assetManager.get(
                        "animations/drone" + droneId + ".json", SkeletonData.class);
                BaseAnimation animation = new BaseAnimation(skeletonData);
                animation.setScale(DRONE_SCALE);
                setAnimation(animation);
                if (!darken) {
                    // plays a transform animation instead idle animation if not darken
                    showTransformAnimation();
                } else {
                    showIdleAnimation();
                }
            }
            // Darkening is applied on every call, so a change in ownership of the same drone only
            // updates the tint without rebuilding.
            this.droneId = droneId;
            setDarken(darken);
        }
    }

    /**
     * Panel for unlocking a drone
     */
    class UnlockPanel {
        private final TwoItemProgressBarGroup twoItemProgressBarGroup;
        private final BaseUnlockPanelManager panelManager;
        private final StateButtonsGroup.Button button;
        private final Group videoBtnGroup;
        private final Group videoContent;
        private final Group unlockContent;
        private final Label videoProgress;
        private final Image videoEnabledIcon;
        private final Image videoDisabledIcon;
        private final Image videoIcon;
        private final Image adLoad;
        private final Actor reachUnlock;
        /**
         * Package-visible so the outer view can toggle this panel's visibility directly.
         */
        Group group;

        UnlockPanel(Group group) {
            this.group = group;

            twoItemProgressBarGroup = new TwoItemProgressBarGroup((Group) group.findActor("progress_group"));

            panelManager = new BaseUnlockPanelManager(this.group.findActor("evolve_bg"),
                    this.group.findActor("content"), "unlock");
            Group btnGroup = (Group) this.group.findActor("btn_unlock");
            // The unlock button's cost icon is forced to its natural size.
            btnGroup.findActor("cost_icon").setScale(1.0f);
            button = new StateButtonsGroup.Button(btnGroup);

            videoBtnGroup = (Group) this.group.findActor("btn_video");
            videoContent = (Group) this.group.findActor("video_content");
            unlockContent = (Group) this.group.findActor("unlock_content");
            videoProgress = (Label) videoBtnGroup.findActor("count");
            videoEnabledIcon = (Image) videoBtnGroup.findActor("enabled_icon");
            videoDisabledIcon = (Image) videoBtnGroup.findActor("disabled_icon");
            videoIcon = (Image) videoBtnGroup.findActor("ad_icon");
            adLoad = (Image) videoBtnGroup.findActor("ad_load");
            reachUnlock = videoBtnGroup.findActor("reach_unlock");

            // The loading spinner turns one full circle every 2 seconds, forever;
            // updateVideoButton only toggles whether it is visible.
            adLoad.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360f, 2.0f)));

            ((Group) group.findActor("btn_buy_pieces")).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onAddDronePiecesBtnClicked();
                }
            });

            setupListener();
        }

        private void setupListener() {
            button.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockButtonClicked();
                }
            });
            videoBtnGroup.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onVideoButtonClicked();
                }
            });
        }

        /**
         * @param droneState a unlock state of drone
         */
        public void setState(DroneUpgradeContracts.UnlockPanelState droneState) {
            // The unlock button is enabled only for a drone that is not unlocked by videos. Video
            // drones show the video content and video button instead of the unlock content.
            DroneUpgradeContracts.ButtonState buttonState = droneState.buttonState;
            button.setState(!droneState.isVideoDrone, buttonState.itemIds,
                    buttonState.itemCounts, buttonState.showLightEffect);
            videoContent.setVisible(droneState.isVideoDrone);
            unlockContent.setVisible(!droneState.isVideoDrone);
            ((Label) videoContent.findActor("video_tip_info")).setText(droneState.needVideoCount + " videos to unlock");
            videoBtnGroup.setVisible(droneState.isVideoDrone);
            videoProgress.setText(droneState.currentVideoCount + " / " + droneState.needVideoCount);
            // Example: 3 watched of 5 needed shows "3 / 5" with the ad icon. At 5 of 5, or more,
            // the count and icon give way to the reach-unlock marker.
            boolean reached = droneState.currentVideoCount >= droneState.needVideoCount;
            videoIcon.setVisible(!reached);
            videoProgress.setVisible(!reached);
            reachUnlock.setVisible(reached);
            // Runs after the lines above, so it decides the final visibility of the ad icon.
            updateVideoButton(reached, droneState.videoReady);
            twoItemProgressBarGroup.setState(droneState.commonItemId, droneState.commonItemCount,
                    droneState.specificItemId, droneState.specificItemCount, droneState.totalItemNeeded);
        }


        /**
         * @return time needed to play the animation
         */
        public float showUnlockAnimation() {
            return panelManager.showUnlockAnimation();
        }

        /**
         * Always leaves the button touchable with the enabled icon, whatever the inputs. The ad
         * icon shows when a video is ready, the spinner shows while it is not, and neither shows
         * once the target is reached.
         */
        public void updateVideoButton(boolean reached, boolean ready) {
            videoBtnGroup.setTouchable(Touchable.enabled);
            videoEnabledIcon.setVisible(true);
            videoDisabledIcon.setVisible(false);
            videoIcon.setVisible(ready && !reached);
            adLoad.setVisible(!ready && !reached);
        }
    }


    /**
     * Panel for evolving a drone
     */
    class EvolvePanel implements SkillsItemGroup.IconAdapter {
        private final LevelBarNew evolveBar;
        private final Group group;
        private final Group maxEvolveGroup;
        private final Group buttonGroup;
        private final Group progressGroup;
        /**
         * Keeps the power count label centred together with the power font image and the evolve
         * bar when the text changes.
         */
        private final CenterLayouter centerLayouter;
        private final BasePanelManager panelManager;
        private final Image evolveLimitIcon;
        private final SkillsItemGroup skillsItemGroup;
        private final StateButtonsGroup.Button btnBuy;
        private final StateButtonsGroup.EvolveButton btnReadyToDlg;

        public EvolvePanel(Group group) {
            evolveBar = new LevelBarNew((Group) group.findActor("evolve_bar"));
            this.group = group;
            maxEvolveGroup = (Group) group.findActor("evolve_max_group");
            buttonGroup = (Group) group.findActor("btn_group");
            progressGroup = (Group) group.findActor("evolve_progress_group");
            Label powerCount = (Label) group.findActor("power_count");
            centerLayouter = new CenterLayouter(powerCount, group.findActor("power_font"), group.findActor("evolve_bar"));
            panelManager = new BaseUnlockPanelManager(group.findActor("bg"), group.findActor("content"),
                    "unlock");
            evolveLimitIcon = (Image) group.findActor("evolve_max_normal");
            skillsItemGroup = new SkillsItemGroup(group, this);

            Group btnGroup = (Group) group.findActor("btn_evolve_group");
            btnBuy = new StateButtonsGroup.Button((Group) btnGroup.findActor("btn_evolve_up"));
            btnReadyToDlg = new StateButtonsGroup.EvolveButton((Group) btnGroup.findActor("btn_evolve_to_dlg"));


            btnReadyToDlg.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onNormalToEvolveDlgButtonClicked();
                }
            });

            btnBuy.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onEvolveButtonClicked();
                }
            });
        }

        /**
         * @return time needed to play the animation
         */
        public float showOpenAnimation() {
            return panelManager.showOpenAnimation();
        }

        public void setState(DroneUpgradeContracts.EvolveDronePanelState droneState) {
            progressGroup.setVisible(!droneState.reachMaxEvolve);
            maxEvolveGroup.setVisible(droneState.reachMaxEvolve);
            // The gap narrows once the current count reaches 100. For example, 42 of 100 gives "42
            // / 100" and 150 of 300 gives "150 /300".
            String split = droneState.currentTotalPowerCount < 100 ? " / " : " /";
            centerLayouter.setLabelTextAlignCenter(droneState.currentTotalPowerCount + split + droneState.maxTotalPowerCount);

            evolveBar.setProgress(droneState.currentSubLevel, droneState.maxSubLevel);
            skillsItemGroup.setIconsState(droneState.iconNames, droneState.iconBgNames, droneState.currentEvolveLevel);
            // The limit icon appears once the current sub level is at or above the bar's maximum.
            boolean isBarReachMax = droneState.currentSubLevel >= droneState.maxSubLevel;
            evolveLimitIcon.setVisible(isBarReachMax);

            // The first argument passed is reachMaxEvolve.
            setEvolveButtonsState(droneState.reachMaxEvolve, droneState.buttonState, droneState.showEvolveBtnLight);
        }

        /**
         * When the first argument is true, both buttons are set with false, with the buy button
         * keeping the item ids and counts and the dialog button getting an empty label. Otherwise
         * the dialog button gets enabled, the "EVOLVE" label and the light flag, while the buy
         * button gets the inverse of enabled. Which of the two receives true therefore follows
         * evolveBtnState.enabled.
         */
        private void setEvolveButtonsState(boolean canEvolve, DroneUpgradeContracts.ButtonState evolveBtnState, boolean showEvolveLight) {
            if (canEvolve) {
                btnBuy.setState(false, evolveBtnState.itemIds, evolveBtnState.itemCounts, false);
                btnReadyToDlg.setState(false, "", false);
            } else {
                btnReadyToDlg.setState(evolveBtnState.enabled, "EVOLVE", showEvolveLight);
                btnBuy.setState(!evolveBtnState.enabled, evolveBtnState.itemIds, evolveBtnState.itemCounts, evolveBtnState.showLightEffect);
            }
        }

        /**
         * Tells the presenter first, then installs a full-screen receiver. The next click anywhere
         * removes that receiver and hides the description of the same icon index.
         */
        @Override
        public void onIconClicked(int index) {
            presenter.onSkillIconClicked(index);
            adapter.startFullScreenClickReceiver(new LClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    howDealFullScreenClicker(index);
                }
            });
        }

        /**
         * The index is the one captured when the icon was clicked, so the description that was
         * opened is the one that gets closed.
         */
        private void howDealFullScreenClicker(int index) {
            adapter.stopFullScreenClickReceiver();
            skillsItemGroup.showSkillDes(false, index, "", -1);
        }
    }

    /**
     * Bottom pane with all drones
     */
    class DronePane extends BottomPane<DronePane.Item> {

        public DronePane(Group group) {
            // Hands the base class the adapter's parseScene and Constant.DRONE_NUM.
            super(group, adapter::parseScene, Constant.DRONE_NUM);
        }

        public void setState(Array<DroneUpgradeContracts.BottomPaneState> paneState) {
            // Stops at the shorter of the state list and the item list, so extra states are
            // ignored and extra items keep their old state. scrollTo is called for every selected
            // entry, in index order.
            for (int i = 0; i < paneState.size && i < items.size(); i++) {
                items.get(i).setState(paneState.get(i));
                if (paneState.get(i).selected) {
                    scrollTo(i);
                }
            }
        }

        @Override
        protected DronePane.Item createItem(Group group, int id) {
            return new DronePane.Item(group, id);
        }

        /**
         * Caches the last applied drone id, type and evolve level, all starting at -1, plus the
         * background type, starting at 0. Each part of the card is redrawn only when its value
         * changes. A first state with background type 0 therefore keeps the background the scene
         * loaded.
         */
        class Item extends BottomPane.Item {
            private final Group droneStarGroup;
            private final Image droneTypeIcon;
            private final Image specialIconBg;
            private final float bgWidth;
            private final float bgHeight;
            private int droneId = -1;
            private int bgType;
            private int droneType = -1;
            private int droneEvolveLevel = -1;
            private boolean selected;

            protected Item(Group group, int id) {
                super(group);
                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPaneItemClicked(id);
                    }
                });
                droneStarGroup = (Group) group.findActor("stars_new");
                droneTypeIcon = (Image) group.findActor("skill_type_icon");
                specialIconBg = (Image) this.group.findActor("plane_item_bg_add");
                // The background's scene position and size are recorded so updateCardBgIcon can
                // put them back after every drawable swap.
                iconPos.set(specialIconBg.getX(), specialIconBg.getY());
                specialIconBg.setTouchable(Touchable.disabled);
                bgWidth = specialIconBg.getWidth();
                bgHeight = specialIconBg.getHeight();
                // The extra background is hidden when Configuration.poor is set; it is still
                // updated and tinted.
                specialIconBg.setVisible(!Configuration.poor);
            }

            protected void updateCardBgIcon(String name) {
                TextureAtlas.AtlasRegion r = Assets.instance.exBigUI.findRegion(name);
                ZGame.instance.changeDrawable(specialIconBg, r);
                specialIconBg.setSize(bgWidth, bgHeight);
                specialIconBg.setPosition(iconPos.x, iconPos.y);
            }

            /**
             * Set the state of the drone container of this slot
             *
             * @param droneState state of drone
             */
            public void setState(DroneUpgradeContracts.BottomPaneState droneState) {
                if (this.droneId != droneState.droneId) {
                    this.droneId = droneState.droneId;
                    TextureAtlas.AtlasRegion r = Assets.instance.exBigUI.findRegion("drone_part" + this.droneId);
                    ZGame.instance.changeDrawable(icon, r);
                    icon.setOrigin(Align.center);
                    // The drone part icon is drawn at 1.38 times its size around its centre.
                    icon.setScale(1.38f);
                }

                if (this.droneType != droneState.droneType) {
                    this.droneType = droneState.droneType;
                    String typeName;
                    switch (droneType) {
                        case 1:
                            typeName = "skill_type_attack";
                            break;
                        case 2:
                            typeName = "skill_type_shield";
                            break;
                        default:
                            typeName = "skill_type_aid";
                    }
                    TextureAtlas.AtlasRegion r = Assets.instance.ui.findRegion(typeName);
                    ZGame.instance.changeDrawable(droneTypeIcon, r);
                    droneTypeIcon.setVisible(true);
                }

                if (this.droneEvolveLevel != droneState.evolveLevel) {
                    this.droneEvolveLevel = droneState.evolveLevel;
                    final int tmpLevel = Math.min(this.droneEvolveLevel, droneStarGroup.getChildren().size);
                    TextureAtlas.AtlasRegion regionStarLight = Assets.instance.ui.findRegion("drone_evolve_star_light");
                    TextureAtlas.AtlasRegion regionStarDark = Assets.instance.ui.findRegion("drone_evolve_star_dark");
                    for (int i = 0; i < droneStarGroup.getChildren().size; i++) {
                        Image image = (Image) droneStarGroup.getChildren().get(i);
                        ZGame.instance.changeDrawable(image, i < tmpLevel ? regionStarLight : regionStarDark);
                    }
                    droneStarGroup.setVisible(true);
                }

                if (this.bgType != droneState.bgType) {
                    this.bgType = droneState.bgType;
                    updateCardBgIcon("drone_bottom_pane_bg_" + this.bgType);
                }
                // The tint, darkening, red dot and chosen indicator are applied on every call, not
                // only when they change.
                specialIconBg.setColor(droneState.darken ? dark : Color.WHITE);
                setDarken(droneState.darken);
                redDot.setVisible(droneState.showRedDot);
                chosenIndicator.setVisible(droneState.selected);

                // The switch animation plays only when the item goes from unselected to selected;
                // deselecting just hides the indicator.
                if (selected != droneState.selected) {
                    if (droneState.selected) {
                        chosenIndicator.showSwitchAnimation();
                    }
                }
                selected = droneState.selected;
            }

        }
    }

    /**
     * Animation information
     */
    static class AnimateInfo {
        /**
         * The state is one of the ANIMATE_STATE values; stateTime accumulates in act until it
         * reaches stateDuration.
         */
        int state;
        float stateDuration;
        float stateTime;
        boolean unlockStep1PendingIsUnlock;

        /**
         * Starting a step always resets its elapsed time to 0.
         */
        public void setState(int state, float stateDuration) {
            this.state = state;
            this.stateDuration = stateDuration;
            stateTime = 0.0f;
        }

        /**
         * Returns true once elapsed time reaches the duration and keeps returning true on later
         * calls until setState is called. Negative deltas add nothing, a duration of 0 completes
         * on the first call, and NONE always returns false.
         */
        public boolean act(float delta) {
            if (state == ANIMATE_STATE_NONE) {
                return false;
            } else {
                stateTime += Math.max(0.0f, delta);
                return stateTime >= stateDuration;
            }
        }
    }


    @Override
    public void showConfirmDialog(Runnable onConfirm) {
        adapter.showConfirmDialog(onConfirm);
    }

    @Override
    public void showBuyPiecesDialog(int droneId, int selectId, int token) {
        adapter.showBuyPiecesDialog(droneId, selectId, token);
    }

    @Override
    public void showBuyItemsDialog(int[] droneIds, int[] countLack) {
        adapter.showBuyItemsDialog(droneIds, countLack);
    }

    @Override
    public void showEvolveSkillDialog(int count, Runnable onConfirm) {
        // This view always passes false as the adapter's third argument.
        adapter.showEvolveSkillDialog(count, onConfirm, false);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }


    @Override
    public void showUnlockAnimation(int planeId) {
        // The unlock panel is forced visible for step 1, whichever panel was showing before.
        unlockPanel.group.setVisible(true);
        evolvePanel.group.setVisible(false);
        soundManager.onUpgradeScreenPlaneUnlocked();
        // planeId is counted from 1 here and the pane index from 0, so plane 1 animates item 0.
        bottomPane.playUnlockAnimation(planeId - 1);
        droneAnimation.showTransformAnimation();
        // Step 1 lasts as long as the unlock panel reports its animation takes. The pending flag
        // is cleared afterwards, so the evolve panel is shown when step 1 ends unless
        // setPanelState reports isUnlock true during step 1.
        animateInfo.setState(ANIMATE_STATE_UNLOCK_STEP1, unlockPanel.showUnlockAnimation());
        animateInfo.unlockStep1PendingIsUnlock = false;
    }

    @Override
    public void showBuyItemsDialog(int itemId, int itemLack) {
        adapter.showBuyItemsDialog(itemId, itemLack);
    }

    @Override
    public void showUpgradeAnimation() {
        // Both drone animations are requested back to back, followed by the upgrade sound.
        droneAnimation.showUpgradeAnimation();
        droneAnimation.showTransformAnimation();
        soundManager.onPlaneUpgraded();
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battleInitInfo) {
        adapter.gotoGameScreen(battleInitInfo);
    }

    @Override
    public void updateDescriptionDlgState(boolean show, int iconIndex, String skillDescription, int level) {
        evolvePanel.skillsItemGroup.showSkillDes(show, iconIndex, skillDescription, level);
    }

    @Override
    public void updateVideoButton(boolean reached, boolean ready) {
        unlockPanel.updateVideoButton(reached, ready);
    }

    /**
     * Handle a {@code PendingAction} requester from video request
     *
     * @param pendingAction pending action to handle
     */
    public void handleVideoPendingAction(PendingAction pendingAction) {
        presenter.handleVideoPendingAction(pendingAction);
    }

    /**
     * Handle skipped a {@code PendingAction} requester from video request
     *
     * @param pendingAction pending action to handle
     */
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        presenter.handleVideoSkippedAction(pendingAction);
    }

    /**
     * Per frame, in this order: advance the unlock animation steps, let the presenter act, then
     * ease the bottom chooser.
     */
    public void act(float delta) {
        if (animateInfo.act(delta)) {
            switch (animateInfo.state) {
                case ANIMATE_STATE_UNLOCK_STEP1:
                    // At the end of step 1, the panel visibility held back by setPanelState is
                    // applied. Then step 2 runs for the evolve panel's open animation duration,
                    // whichever panel was chosen.
                    unlockPanel.group.setVisible(animateInfo.unlockStep1PendingIsUnlock);
                    evolvePanel.group.setVisible(!animateInfo.unlockStep1PendingIsUnlock);
                    animateInfo.setState(ANIMATE_STATE_UNLOCK_STEP2, evolvePanel.showOpenAnimation());
                    break;
                case ANIMATE_STATE_UNLOCK_STEP2:
                    // At the end of step 2 the sequence returns to idle, and act stops reporting
                    // completion.
                    animateInfo.setState(ANIMATE_STATE_NONE, 0.0f);
                    break;
            }
        }
        presenter.act();
        updateBottomChoose(delta);
    }

    /**
     * Progress is tempTime / CHANGE_TIME, clamped to 0..1 and reversed when closing. Example: with
     * deltas of 0.05, opening gives p 0.25, 0.5, 0.75, 1, and closing gives 0.75, 0.5, 0.25, 0.
     */
    private void updateBottomChoose(float delta) {
        if (isChangeIng) {
            tempTime += delta;
            float p = MathUtils.clamp(tempTime / CHANGE_TIME, 0, 1);
            if (currentState == STATE_CLOSE) {
                p = 1 - p;
            }
            // Exact float comparison works because clamp returns the bound itself once tempTime
            // reaches CHANGE_TIME. The final p is still applied below before the transition stops.
            if (p == 1 || p == 0) {
                tempTime = 0;
                isChangeIng = false;
            }
            bottomPane.setSliderButtonState(p);
            layoutElement(p);
        }
    }


    /**
     * Forwards to the presenter, so it needs setPresenter to have been called.
     */
    public int getCurrentDroneId() {
        return presenter.getCurrentDroneId();
    }

    public void dispose() {
        // Only the avatar manager is released here.
        avatarManager.dispose();
    }


    /**
     * Returns the unlock button group from the unlock panel, or null if the scene has no node with
     * that name.
     */
    public Actor getBuyButton() {
        if (unlockPanel != null) {
            return unlockPanel.group.findActor("btn_unlock");
        }
        return null;
    }

}
