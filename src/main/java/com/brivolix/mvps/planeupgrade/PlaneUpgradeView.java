/*
 * Drives the plane upgrade screen as the passive view of a presenter: each button and clicker
 * listener forwards to `PlaneUpgradeContracts.Presenter`, and the presenter pushes state back
 * through the `set...` and `show...` methods. Three inner panels (upgrade, unlock, evolve) and a
 * bottom plane picker redraw themselves from the presenter's state objects. `AnimateInfo` is a
 * small timed state machine ticked from `act`; it delays panel visibility changes during the
 * unlock animation and pauses input around the jump to the skin view. A second timed transition,
 * driven by `setBottomChooseState` and `updateBottomChoose`, slides and rescales the arrows,
 * avatars and scaled elements between open and closed. The presenter must be set with
 * `setPresenter` before `start`, `act` or any button click, because it is used without a null
 * check.
 */
package com.brivolix.mvps.planeupgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.managers.SoundManager;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.widgets.TryGroup;
import com.brivolix.widgets.upgrade.ArrowHintItem;
import com.brivolix.widgets.upgrade.BaseUnlockPanelManager;
import com.brivolix.widgets.upgrade.BottomPane;
import com.brivolix.widgets.upgrade.LabelButton;
import com.brivolix.widgets.upgrade.LevelBarNew;
import com.brivolix.widgets.upgrade.LevelLimitGroup;
import com.brivolix.widgets.upgrade.PlaneAnimation;
import com.brivolix.widgets.upgrade.PlaneAvatarManager;
import com.brivolix.widgets.upgrade.SkillsItemGroup;
import com.brivolix.widgets.upgrade.StateButtonsGroup;
import com.brivolix.widgets.upgrade.TwoItemProgressBarGroup;
import com.brivolix.widgets.upgrade.UpgradeElementLayout;

/**
 * Binds the scene graph parsed into `group` to the presenter contract; requests that need the host
 * screen (dialogs, purchases, navigation, top resources) are delegated to the `Adapter`.
 */
public class PlaneUpgradeView implements PlaneUpgradeContracts.View {

    /**
     * The one animation sequencer for the screen; `act` polls it every frame and
     * `onAnimateStateFinished` moves it to the next state.
     */
    private final AnimateInfo animateInfo = new AnimateInfo();
    /**
     * Last resource set pushed by the presenter, kept so `activate` can resend it; it stays null
     * until `setTopResourcesDisplay` is first called.
     */
    private IntSet topResources;

    /**
     * Timer-based state holder: a state plus a duration, finished once accumulated time reaches
     * that duration; it performs no visual work itself.
     */
    private static class AnimateInfo {
        private static final int STATE_NONE = 0;
        private static final int STATE_UNLOCKING_STEP1 = 1;
        private static final int STATE_UNLOCKING_STEP2 = 2;
        private static final int STATE_GOTO_SKIN = 3;
        private static final int STATE_RETURN_FROM_SKIN = 4;

        private int state = STATE_NONE;
        private float stateTime;
        private float stateDuration;

        /**
         * Panel visibilities held back while `STATE_UNLOCKING_STEP1` runs; `setPanelState` writes
         * them and they are applied when that step ends or when the skin view is opened.
         */
        public boolean pendingIsUnlock;
        public boolean pendingIsEvolve;
        public int pendingSkinViewPlaneId;

        /**
         * Resets elapsed time so the new state's duration counts from now; a duration of 0
         * finishes on the very next `act` call, because 0 >= 0.
         */
        public void startState(int state, float arg) {
            this.state = state;
            stateDuration = arg;
            stateTime = 0;
        }

        public int getState() {
            return state;
        }

        /**
         * Returns true on every call once the duration has elapsed, until `startState` is called
         * again; `onAnimateStateFinished` does that for each non-NONE state, so each finish is
         * handled once.
         */
        public boolean act(float delta) {
            if (state == STATE_NONE) {
                return false;
            }
            // Negative deltas are clamped so time never runs backwards; e.g. a duration of 0.5
            // with frames of 0.2 finishes on the third call (0.6 >= 0.5).
            stateTime += Math.max(0, delta);
            return stateTime >= stateDuration;
        }
    }

    /**
     * Panel shown while a plane is owned and not yet evolving; it shows the power progress, the
     * level-limit icons, and either the upgrade button or the button leading to the evolve dialog.
     */
    class UpgradePanel {
        private final Group group;
        private final Actor powerMaxIndicator;
        private final Actor levelLimitMaxIndicator;
        private final LevelBarNew powerBar;
        private final CenterLayouter centerLayouter;
        private final LevelLimitGroup levelLimitGroup;
        private final StateButtonsGroup.EvolveButton upgradeToEvolveButton;
        private final StateButtonsGroup upgradeButton;

        /**
         * Looks up its child actors by scene name, so renaming an actor in the scene file breaks
         * this constructor; `power_bar` is used both as the bar and as the third element centred
         * by the layouter.
         */
        UpgradePanel(Group group) {
            this.group = group;
            powerMaxIndicator = group.findActor("power_max_indicator");
            levelLimitMaxIndicator = group.findActor("level_limit_max_indicator");

            //power progress
            {
                powerBar = new LevelBarNew((Group) group.findActor("power_bar"));
                Label powerLabel = (Label) group.findActor("power_label");
                Actor powerFont = group.findActor("power_font");
                Actor powerBarActor = group.findActor("power_bar");
                centerLayouter = new CenterLayouter(powerLabel, powerFont, powerBarActor);
            }

            levelLimitGroup = new LevelLimitGroup((Group) group.findActor("level_limit_icons"));

            //buttons
            {
                upgradeToEvolveButton = new StateButtonsGroup.EvolveButton(
                        (Group) group.findActor("btn_upgrade_to_evolveDlg"));
                // The three groups are the normal, big and disabled variants of the upgrade
                // button; which one appears is chosen by `setButtonState`.
                upgradeButton = new StateButtonsGroup(
                        (Group) group.findActor("btn_upgrade"),
                        (Group) group.findActor("btn_upgrade_big"),
                        (Group) group.findActor("btn_upgrade_disabled"));
                ((Group) group.findActor("btn_upgrade")).findActor("cost_icon").setScale(1f);
            }

            //button event handler
            upgradeButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUpgradeButtonClicked();
                }
            });
            upgradeToEvolveButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onToEvolveDialogButtonClicked();
                }
            });
        }

        /**
         * Both limits are reached when the current value meets or exceeds the maximum, e.g. power
         * 10 of 10 with level limit 5 of 5 makes `readyToEvolve` true, shows the evolve entry and
         * switches the upgrade button off.
         */
        public void setState(PlaneUpgradeContracts.UpgradePanelState state) {
            boolean reachMaxLevelLimit = state.maxLevelLimit <= state.levelLimit;
            boolean reachMaxPower = state.maxPower <= state.power;
            boolean readyToEvolve = reachMaxLevelLimit && reachMaxPower;

            // Text is `power / maxPower`, e.g. "7 / 10", centred together with the font icon and
            // the bar.
            centerLayouter.setLabelTextAlignCenter(state.power + " / " + state.maxPower);

            //evolve button replaces upgrade button once both limits are reached
            upgradeToEvolveButton.setState(readyToEvolve, "EVOLVE", state.showEvolveLight);
            // The second argument enables the upgrade button only while evolving is not yet
            // possible, so the upgrade and evolve buttons never both appear.
            upgradeButton.setButtonState(state.upgradeButtonState, !readyToEvolve);
            upgradeButton.setNorButtonCountProgress(state.upgradeButtonState, !readyToEvolve);

            levelLimitMaxIndicator.setVisible(reachMaxLevelLimit);
            powerMaxIndicator.setVisible(reachMaxPower);

            powerBar.setProgress(state.power, state.maxPower);
            levelLimitGroup.setState(state.levelLimit, state.maxLevelLimit, state.nextUpgradeLevelLimit);
        }

        /**
         * The returned value is used as an `AnimateInfo` duration in seconds; returning 0 makes
         * the `GOTO_SKIN` state end on the next frame.
         */
        public float showCloseAnimation() {
            return 0;
        }

        public float showOpenAnimation() {
            return 0;
        }

        public void showOpenStateWithoutAnimation() {
        }

        public void showUpgradeAnimation(int currentUpgradeLevel) {
        }
    }

    /**
     * Panel shown for a plane that is not yet owned; it offers unlocking with collected items or
     * with a real-money purchase, showing item progress and the VIP points earned.
     */
    class UnlockPanel {
        private final Group group;
        private final TwoItemProgressBarGroup twoItemProgressBarGroup;
        private final BaseUnlockPanelManager panelManager;
        private final VIPPointUIManager vipPointUIManager;
        private final StateButtonsGroup itemBuyButton;
        private final LabelButton moneyBuyButton;

        /**
         * Both button listeners only notify the presenter; the actual unlocking and purchasing
         * happen outside this view.
         */
        UnlockPanel(Group group) {
            this.group = group;
            //progress
            {
                twoItemProgressBarGroup = new TwoItemProgressBarGroup(
                        (Group) group.findActor("progress_group")
                );
            }

            //base unlock panel
            {
                panelManager = new BaseUnlockPanelManager(group.findActor("unlock_bg"), group.findActor("unlockGroup"), "unlock");
            }

            {
                vipPointUIManager = new VIPPointUIManager((Group) group.findActor("vip"));
            }

            //item buy button
            {
                // The cost icon is shrunk to 0.9 and nudged 6 units right before the button
                // wrapper is built, so the wrapper sees the adjusted icon.
                Actor itemIcon = ((Group) group.findActor("btn_buy")).findActor("cost_icon");
                itemIcon.setScale(0.9f);
                itemIcon.setX(itemIcon.getX() + 6);

                // No big variant is passed (null) for the buy button; its normal and locked groups
                // are switched by `setButtonState`.
                itemBuyButton = new StateButtonsGroup(
                        (Group) group.findActor("btn_buy"),
                        null,
                        (Group) group.findActor("btn_buy_locked"),
                        true);
            }

            //money buy button
            {
                moneyBuyButton = new LabelButton(
                        (Group) group.findActor("btn_money"),
                        "cost_num"
                );
                addMoneyBuyButtonLightEffect();
            }

            //button event handler
            itemBuyButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockPanelItemUnlockButtonClicked();
                }
            });
            moneyBuyButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onUnlockPanelPurchaseButtonClicked();
                }
            });
        }

        /**
         * Attaches a looping Spine animation from `animations/anniudaiji.json` under the
         * `money_btn` actor; the skeleton data must already be loaded in the asset manager, or
         * `get` fails.
         */
        protected void addMoneyBuyButtonLightEffect() {
            //gen light effect
            BaseAnimation animation =
                    new BaseAnimation(
                            Assets.instance.assetManager.get(
                                    "animations/anniudaiji.json",
                                    SkeletonData.class
                            )
                    );
            ZGame.instance.addToAnimation(moneyBuyButton.group.findActor("money_btn"), animation, "lan", 1);
        }

        /**
         * VIP points are the USD price in cents, rounded: e.g. 4.99 gives `Math.round(499.0)` =
         * 499 and the label "+499"; the money button shows the same price formatted after "$ ".
         */
        public void setState(PlaneUpgradeContracts.UnlockPanelState context) {
            //update money buy button
            moneyBuyButton.setText("$ " + ZGame.instance.formatString(context.usdPrice));

            //update credit points
            int creditPoint = Math.round(context.usdPrice * 100);
            ((Label) (((Group) group.findActor("vip")).findActor("vip_point"))).setText("+" + creditPoint);

            //update up button state
            itemBuyButton.setButtonState(context.itemUnlockBtnState, true);

            //update vip float
            vipPointUIManager.setGroupInfo(context.usdPrice);

            // Progress counts a common item and a plane-specific item towards one total
            // requirement.
            twoItemProgressBarGroup.setState(context.commonItemId, context.commonItemCount, context.specificItemId, context.specificItemCount, context.totalItemNeeded);
        }

        /**
         * Returns the unlock animation length, which `showPlaneUnlockedAnimation` uses as the
         * duration of `STATE_UNLOCKING_STEP1`.
         */
        public float playUnlockAnimation() {
            return panelManager.showUnlockAnimation();
        }

        /**
         * Sets an item icon from its id and writes the formatted count into the paired label.
         */
        public void setItem(Image icon, Label iconCount, int itemId, int count) {
            ItemRegionUtils.setItemImage(icon, itemId, true);
            iconCount.setText(ZGame.instance.formatString(count));
        }
    }

    /**
     * Panel shown while evolving; it shows sub-level progress toward the next evolve level and
     * skill icons, and it implements `IconAdapter` so `SkillsItemGroup` reports icon clicks here.
     */
    class EvolvePanel implements SkillsItemGroup.IconAdapter {

        private final LevelBarNew evolveBar;
        private final Group group;
        private final Group maxEvolveGroup;
        private final Group buttonGroup;
        private final Group progressGroup;
        private final CenterLayouter centerLayouter;
        private final Image evolveLimitIcon;

        private final SkillsItemGroup skillsItemGroup;
        private final StateButtonsGroup.Button btnBuy;
        private final StateButtonsGroup.EvolveButton btnReadyToDlg;

        /**
         * The label, font icon and bar are centred as one row; the static `evolve_title_max` actor
         * is removed from the scene at construction time.
         */
        public EvolvePanel(Group group) {
            evolveBar = new LevelBarNew(
                    (Group) group.findActor("evolve_bar")
            );

            this.group = group;
            this.maxEvolveGroup = (Group) group.findActor("evolve_max_group");
            this.buttonGroup = (Group) group.findActor("btn_group");
            this.progressGroup = (Group) group.findActor("evolve_progress_group");
            Label currentCount = (Label) group.findActor("power_count");
            Actor allCount = group.findActor("power_font");
            Actor priceGroup = group.findActor("evolve_bar");
            centerLayouter = new CenterLayouter(currentCount, allCount, priceGroup);
            this.evolveLimitIcon = (Image) group.findActor("evolve_max_normal");

            //remove the existing label
            group.findActor("evolve_title_max").remove();

            //skills items group
            {
                // Passing `this` as the adapter routes skill icon clicks to `onIconClicked`.
                skillsItemGroup = new SkillsItemGroup(group, this);
            }

            {
                // Both evolve buttons live in `btn_evolve_group`, and both listeners call the same
                // presenter method; `setEvolveButtonsState` decides which one is shown.
                Group evolveButtonGroup = (Group) group.findActor("btn_evolve_group");

                btnBuy = new StateButtonsGroup.Button(
                        (Group) evolveButtonGroup.findActor("btn_evolve_up"));
                btnReadyToDlg = new StateButtonsGroup.EvolveButton(
                        (Group) evolveButtonGroup.findActor("btn_evolve_to_dlg"));

                //event handler for evolveDlg button
                btnReadyToDlg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onEvolveBuyButtonClicked();
                    }
                });

                btnBuy.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onEvolveBuyButtonClicked();
                    }
                });
            }
        }

        /**
         * The progress group and the max-evolve group are mutually exclusive and switched by
         * `reachMaxEvolve`.
         */
        public void setState(PlaneUpgradeContracts.EvolvePanelState state) {
            progressGroup.setVisible(!state.reachMaxEvolve);
            maxEvolveGroup.setVisible(state.reachMaxEvolve);

            {
                // The separator drops its trailing space from three digits up, e.g. 45 and 60 give
                // "45 / 60", while 120 and 150 give "120 /150".
                String labelText = state.currentTotalPowerCount + (state.currentTotalPowerCount < 100 ? " / " : " /") + state.maxTotalPowerCount;
                centerLayouter.setLabelTextAlignCenter(labelText);
            }

            evolveBar.setProgress(state.currentSubLevel, state.maxSubLevel);

            skillsItemGroup.setIconsState(state.iconNames, state.iconBgNames, state.currentEvolveLevel);

            // The limit icon appears once the sub-level meets or exceeds its maximum, e.g. 3 of 3.
            boolean reachMaxLevelInEvolve = state.currentSubLevel >= state.maxSubLevel;
            evolveLimitIcon.setVisible(reachMaxLevelInEvolve);

            setEvolveButtonsState(state.reachMaxEvolve, state.evolveButtonState, state.showEvolveBtnLight);
        }

        /**
         * At max evolve both buttons are switched off; otherwise `buttonState.enabled` selects
         * exactly one: enabled shows the "EVOLVE" dialog button, disabled shows the item buy
         * button.
         */
        private void setEvolveButtonsState(boolean reachMaxEvolve, StateButtonsGroup.ButtonState buttonState, boolean showEvolveBtnLight) {
            if (reachMaxEvolve) {
                btnBuy.setState(false, buttonState.itemIds, buttonState.counts, false);
                btnReadyToDlg.setState(false, "", false);
            } else {
                btnReadyToDlg.setState(buttonState.enabled, "EVOLVE", showEvolveBtnLight);
                btnBuy.setState(!buttonState.enabled, buttonState.itemIds, buttonState.counts, buttonState.lightEffect);
            }
        }


        /**
         * Shows the skill description through the presenter, then arms a full-screen click catcher
         * so the next tap anywhere closes it.
         */
        @Override
        public void onIconClicked(final int index) {
            //notify presenter
            presenter.onSkillIconClicked(index);

            // The final `index` is captured so the catcher closes the same description that was
            // opened.
            adapter.startFullScreenClickReceiver(new LClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    howDealFullScreenClicker(index);
                }
            });
        }

        /**
         * Stops the catcher before hiding the description, so one tap closes it exactly once; -1
         * and the empty text are passed along with the hide request.
         */
        private void howDealFullScreenClicker(int index) {
            adapter.stopFullScreenClickReceiver();
            skillsItemGroup.showSkillDes(false, index, "", -1);
        }
    }

    /**
     * Scrollable bottom strip with `Constant.PLANE_NUM` plane items, each built from a scene
     * parsed by the adapter.
     */
    class PlanePane extends BottomPane<PlanePane.Item> {

        public PlanePane(Group group, PlaneUpgradeView.Adapter adapter) {
            super(group, adapter::parseScene, Constant.PLANE_NUM);
        }

        @Override
        protected Item createItem(Group group, int id) {
            return new Item(group, id);
        }

        /**
         * Walks the states and stops at the number of built items, so extra states are ignored; if
         * several are selected, `scrollTo` runs for each and the last selected one wins.
         */
        public void setState(PlaneUpgradeContracts.BottomPaneState[] states) {
            for (int i = 0; i < states.length; ++i) {
                if (i >= items.size()) {
                    break;
                }

                items.get(i).setState(states[i]);

                if (states[i].selected) {
                    scrollTo(i);
                }
            }
        }

        /**
         * One plane tile; it caches the shown plane and skin so the icon texture is only replaced
         * when they change.
         */
        class Item extends BottomPane.Item {
            /**
             * The -1 start values never match a real state, so the first `setState` always loads
             * an icon.
             */
            private int planeId = -1;
            private int skinId = -1;
            private final Image specialIconBg;
            private boolean selected = false;

            /**
             * The icon is positioned at the special background's spot; that background is made
             * non-touchable so taps fall through to `bg`, whose listener reports this tile's id.
             */
            protected Item(Group group, int id) {
                super(group);
                specialIconBg = group.findActor("plane_item_bg_add");

                //place icon at the special icon bg position
                iconPos.set(specialIconBg.getX(), specialIconBg.getY());

                //set special icon bg not touchable
                specialIconBg.setTouchable(Touchable.disabled);

                bg.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onBottomPlaneClicked(id);
                    }
                });
            }

            public void setState(PlaneUpgradeContracts.BottomPaneState paneState) {
                // Region choice, for example: skin 3 of plane 5 loads "prepare_plane5_3" from
                // `exBigUI`; skin 1 of plane 2 loads "prepare_plane2" from `ui`; skin 1 of plane 6
                // loads "prepare_plane6" from `exBigUI`.
                if (planeId != paneState.planeId || skinId != paneState.skinId) {
                    //change icon
                    planeId = paneState.planeId;
                    skinId = paneState.skinId;

                    final TextureAtlas.AtlasRegion region;
                    if (paneState.skinId != 1) {
                        region = Assets.instance.exBigUI.findRegion("prepare_plane" + planeId + "_" + paneState.skinId);
                    } else {
                        if (planeId <= 3) {
                            region = Assets.instance.ui.findRegion("prepare_plane" + planeId);
                        } else {
                            region = Assets.instance.exBigUI.findRegion("prepare_plane" + planeId);
                        }
                    }
                    ZGame.instance.changeDrawable(
                            icon,
                            region
                    );
                }

                //show darken icon for locked planes
                setDarken(paneState.darken);

                //update red dot state
                redDot.setVisible(paneState.showRedDot);

                // The switch animation plays only on the change from unselected to selected, not
                // on every refresh of an already selected tile.
                chosenIndicator.setVisible(paneState.selected);
                if (selected != paneState.selected && paneState.selected) {
                    //play selected animation
                    chosenIndicator.showSwitchAnimation();
                }

                //update special icon background
                if (Configuration.poor) {
                    // With `Configuration.poor` set, the highlighted background is never shown,
                    // even for the selected tile.
                    specialIconBg.setVisible(false);
                } else {
                    specialIconBg.setVisible(paneState.selected);
                }

                //update currently selected state
                selected = paneState.selected;
            }
        }
    }

    /**
     * Root group of the parsed upgrade scene; every actor lookup in this class searches beneath
     * it.
     */
    private final Group group;
    private final Adapter adapter;
    private final SoundManager soundManager;
    /**
     * Forwarded only to `PlaneAnimation`, which receives it at construction.
     */
    private final boolean alternativeLayout;

    private final UpgradePanel upgradePanel;
    private final UnlockPanel unlockPanel;
    private final EvolvePanel evolvePanel;
    private final PlaneAnimation planeAnimation;
    private final Label planeName;
    private final Label planeCp;
    private final Actor topEvolveBg;
    private final Label topEvolveLabel;
    private final Actor planeUpgradeRoot;
    private final Actor leftArrow;
    private final Actor rightArrow;

    /**
     * Small plane thumbnails beside the main plane; tapping one switches planes just like the
     * arrow buttons.
     */
    private ArrowHintItem leftPlaneArrow;
    private ArrowHintItem rightPlaneArrow;
    private UpgradeElementLayout upgradeElementLayout;

    private final Actor sliderButton;
    private final TryGroup tryGroup;
    private final Group btnSkin;
    private final PlaneAvatarManager avatarManager;
    private final PlanePane planePane;

    /**
     * Arrow Y captured after all layout passes in the constructor; `layoutElement` moves both
     * arrows relative to it.
     */
    private final float initArrowBtnPosY;

    /**
     * Set after construction by `setPresenter`; every listener dereferences it when clicked.
     */
    private PlaneUpgradeContracts.Presenter presenter;
    /**
     * True between `activate` and `deactivate`; it gates forwarding of top resources to the
     * adapter.
     */
    private boolean active;

    /**
     * Construction order matters: the object-group layout runs before the panels read their
     * actors, the avatar placeholders are swapped before the bottom-group layout, and the arrow Y
     * is read last so it reflects the final layout.
     */
    PlaneUpgradeView(Group group, Adapter as, SoundManager soundManager, boolean alternativeLayout) {
        this.group = group;
        this.adapter = as;
        this.soundManager = soundManager;
        this.alternativeLayout = alternativeLayout;

        ScreenUtils.layoutUpgradeObjectGroup(group);

        upgradePanel = new UpgradePanel(
                (Group) group.findActor("upgrade")
        );

        unlockPanel = new UnlockPanel(
                (Group) group.findActor("unlock")
        );

        evolvePanel = new EvolvePanel(
                (Group) group.findActor("evolve")
        );

        planeAnimation = new PlaneAnimation(
                (Group) group.findActor("plane_placeholder"),
                soundManager,
                alternativeLayout
        );

        planeName = group.findActor("plane_name");

        planeCp = group.findActor("plane_cp");

        topEvolveBg = group.findActor("evolve_title_bg");

        topEvolveLabel = group.findActor("evolve_title_label");

        planeUpgradeRoot = group.findActor("plane_upgrade_items");

        //arrows
        {
            leftArrow = group.findActor("btn_left");
            rightArrow = group.findActor("btn_right");
        }

        leftPlaneArrow = new ArrowHintItem(
                (Group) group.findActor("left_plane"));

        rightPlaneArrow = new ArrowHintItem(
                (Group) group.findActor("right_plane"));

        // These named actors are the ones `UpgradeElementLayout` rescales as the bottom picker
        // opens and closes.
        String[] needUpdateScaleActorNames = new String[]{
                "unlock", "upgrade", "evolve", "plane_cp", "plane_upgrade_right", "plane_placeholder"
        };

        upgradeElementLayout = new UpgradeElementLayout(group, needUpdateScaleActorNames);

        sliderButton = group.findActor("clicker");

        tryGroup = new TryGroup(
                group.findActor("btn_try"),
                (Group) group.findActor("try_cd_group"),
                (Group) group.findActor("try_extra_group")
        );

        btnSkin = (Group) group.findActor("btn_skin");

        // The old and new avatar placeholders are swapped for plain holder groups that the manager
        // fills and scales.
        avatarManager = new PlaneAvatarManager(
                createOldAvatarGroup(),
                createNewAvatarGroup()
        );

        // `childrenOnly` lets taps pass through empty parts of the container while its children
        // still receive them.
        group.findActor("plane_upgrade_items").setTouchable(Touchable.childrenOnly);

        ScreenUtils.layoutUpgradeScreenCenterGroupToBottom(group);

        {
            Group paneGroup = (Group) group.findActor("plane_choose");
            // Brought to the front so the plane picker draws above the rest of the scene and
            // receives touches first.
            paneGroup.toFront();
            paneGroup.setTouchable(Touchable.childrenOnly);

            //layout button size according to different language
            ScreenUtils.layoutUpgradeScreenBoxOrBtn(group, new String[]{"unlock", "upgrade", "evolve"}, new String[]{"btn_group", "btn_buy_group", "btn_money", "btn_evolve_group"});

            planePane = new PlanePane(paneGroup, as);
            planePane.createSliderGroup("slide_group", "plane_bg", "plane_bg_close");
        }

        // Input is not forwarded to the adapter until `activate` is called.
        initArrowBtnPosY = leftArrow.getY();
        //setup basic listeners
        setupListeners();
        active = false;
    }

    /**
     * Builds a holder at the placeholder's bottom-centre point with the placeholder's size,
     * inserts it right after the placeholder so the draw order is kept, then removes the
     * placeholder; the origin is bottom-left, so scaling grows up and to the right from that
     * anchor.
     */
    private Group createNewAvatarGroup() {
        Group holder = new Group();

        Actor oldAvatar = group.findActor("new_avatar");

        holder.setPosition(oldAvatar.getX(Align.bottom), oldAvatar.getY(Align.bottom));
        oldAvatar.getParent().addActorAfter(oldAvatar, holder);
        holder.setSize(oldAvatar.getWidth(), oldAvatar.getHeight());
        holder.setOrigin(Align.bottomLeft);
        holder.setTouchable(Touchable.disabled);

        oldAvatar.remove();
        return holder;
    }

    /**
     * Same replacement as `createNewAvatarGroup`, applied to the `avatar` image; it is inserted
     * before the position is copied, which gives the same result.
     */
    private Group createOldAvatarGroup() {
        Group holder = new Group();

        Image oldAvatar = (Image) group.findActor("avatar");
        oldAvatar.getParent().addActorAfter(oldAvatar, holder);
        holder.setPosition(oldAvatar.getX(Align.bottom), oldAvatar.getY(Align.bottom));
        holder.setSize(oldAvatar.getWidth(), oldAvatar.getHeight());
        holder.setOrigin(Align.bottomLeft);
        holder.setTouchable(Touchable.disabled);

        oldAvatar.remove();
        return holder;
    }

    /**
     * Arrows and thumbnail icons are forced touchable before their listeners are attached; the
     * left arrow and the left thumbnail both report `true`, and the right ones report `false`.
     */
    private void setupListeners() {
        leftArrow.setTouchable(Touchable.enabled);
        rightArrow.setTouchable(Touchable.enabled);
        leftPlaneArrow.getInnerGroup().findActor("icon").setTouchable(Touchable.enabled);
        rightPlaneArrow.getInnerGroup().findActor("icon").setTouchable(Touchable.enabled);

        leftPlaneArrow.getInnerGroup().findActor("icon").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onArrowClicked(true);
            }
        });
        rightPlaneArrow.getInnerGroup().findActor("icon").addListener(new SoundButtonListener() {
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

        tryGroup.addBtnListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onTryButtonClicked();
            }
        });

        btnSkin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onSkinButtonClicked();
            }
        });

        // The clicker's parent must also be touchable, or hits would never reach the clicker
        // inside it.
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
     * A negative CP hides the CP label; an evolve level of 0 hides the top evolve title, and
     * otherwise it reads e.g. "EVOLVE2".
     */
    @Override
    public void setBaseInfo(PlaneUpgradeContracts.BaseInfo context) {
        planeAnimation.setPlaneId(context.planeId, context.skinId, !context.owned, context.evolveAniName);
        planeName.setText(context.name);
        if (context.cp >= 0) {
            planeCp.setVisible(true);
            planeCp.setText("CP:" + context.cp);
        } else {
            planeCp.setVisible(false);
        }
        topEvolveBg.setVisible(context.evolveLevel > 0);
        topEvolveLabel.setVisible(context.evolveLevel > 0);
        topEvolveLabel.setText("EVOLVE" + context.evolveLevel);

        // The avatar is drawn in its locked look when the plane is not owned, just as the plane
        // animation is.
        avatarManager.setState(context.planeId, context.skinId, !context.owned);
    }

    @Override
    public void setCurrentArrowState(boolean showLeft, boolean showRight) {
        leftArrow.setVisible(showLeft);
        rightArrow.setVisible(showRight);
    }

    /**
     * Closed: the clicker's listeners are stripped and its parent is taken out of the scene, so it
     * stops reacting; open: the slider is reset to its fully open value, 1.
     */
    @Override
    public void setSlideButtonState(boolean open) {
        if (!open) {
            //change input receiver
            final Array<EventListener> listeners = sliderButton.getListeners();
            for (EventListener listener : listeners) {
                sliderButton.removeListener(listener);
            }
            sliderButton.getParent().remove();
        } else {
            //reset position
            planePane.setSliderButtonState(1);
        }
    }

    /**
     * A null side hides that thumbnail by setting id -1; otherwise the `player{id}` icon is loaded
     * and tinted with `DARKEN_COLOR` when it is darkened.
     */
    @Override
    public void setTopPlanesState(PlaneUpgradeContracts.BottomPaneState left, PlaneUpgradeContracts.BottomPaneState right) {
        if (left != null) {
            leftPlaneArrow.setPlaneId(left.planeId);

            Image icon = (Image) leftPlaneArrow.getInnerGroup().findActor("icon");

            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + left.planeId);
            ZGame.instance.changeDrawable(
                    icon, region);

            icon.setColor(left.darken ? DARKEN_COLOR : Color.WHITE);
        } else {
            leftPlaneArrow.setPlaneId(-1);
        }
        if (right != null) {
            rightPlaneArrow.setPlaneId(right.planeId);

            Image icon = (Image) rightPlaneArrow.getInnerGroup().findActor("icon");

            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("player" + right.planeId);
            ZGame.instance.changeDrawable(
                    icon, region);

            icon.setColor(right.darken ? DARKEN_COLOR : Color.WHITE);
        } else {
            rightPlaneArrow.setPlaneId(-1);
        }
    }

    /**
     * True while an open/close transition of the bottom picker is running; `updateBottomChoose`
     * clears it when progress reaches an end.
     */
    private boolean isChangeIng;
    /**
     * Seconds elapsed in the current transition; reset to 0 when the transition ends.
     */
    private float tempTime;
    /**
     * Distance in base-height units the arrows drop when closed; it is scaled by the screen ratio
     * in `layoutElement`.
     */
    private final float TOP_MOVE_DIS = 120;
    private final float CHANGE_TIME = 0.2f;
    private final int STATE_OPEN = 1;
    private final int STATE_CLOSE = 2;
    /**
     * Starts open, so a first request to open is ignored as redundant.
     */
    private int currentState = STATE_OPEN;

    /**
     * Requests are dropped while a transition is running or when the target equals the current
     * state; the movement itself happens over later `act` frames.
     */
    @Override
    public void setBottomChooseState(boolean open) {
        int state = open ? STATE_OPEN : STATE_CLOSE;
        if (isChangeIng || currentState == state) {
            return;
        }
        isChangeIng = true;
        currentState = state;
    }

    /**
     * Progress 1 is fully open and 0 fully closed; the arrows move from `initArrowBtnPosY -
     * moveDis` up to `initArrowBtnPosY` and shrink from a scale of 1.4 to 1.
     */
    private void layoutElement(float progress) {
        // e.g. with a ratio of 1 and progress 0.5, the arrows sit 60 units below their start at a
        // scale of 1.2.
        float adjustRatio = Configuration.adjustScreenHeight / Constant.BASE_HEIGHT;
        float moveDis = TOP_MOVE_DIS * adjustRatio;
        float leftArrowY = MathUtils.lerp(initArrowBtnPosY - moveDis, initArrowBtnPosY, progress);

        float scale = MathUtils.lerp(1.40f, 1f, progress);

        leftArrow.setY(leftArrowY);
        rightArrow.setY(leftArrowY);

        leftArrow.setScale(scale);
        rightArrow.setScale(scale);

        //比如移动战机 左边的箭头
        rightPlaneArrow.setOpenScale(progress);
        leftPlaneArrow.setOpenScale(progress);

        upgradeElementLayout.setOpenScale(progress);

        //设置头像的 x y缩放
        avatarManager.setAvatarOpenScale(progress);
    }

    /**
     * Panel contents always update, but while `STATE_UNLOCKING_STEP1` runs, visibility is only
     * recorded as pending so the unlock panel stays on screen during its animation.
     */
    @Override
    public void setPanelState(PlaneUpgradeContracts.PanelState state) {
        btnSkin.setVisible(state.skinVisible);

        // Outside that step, the upgrade panel shows only when the plane is neither locked nor
        // evolving.
        if (animateInfo.getState() != AnimateInfo.STATE_UNLOCKING_STEP1) {
            unlockPanel.group.setVisible(state.isUnlock);
            evolvePanel.group.setVisible(state.isEvolve);
            upgradePanel.group.setVisible(!state.isUnlock && !state.isEvolve);
        } else {
            //set pending states
            animateInfo.pendingIsUnlock = state.isUnlock;
            animateInfo.pendingIsEvolve = state.isEvolve;
        }

        // Only the panel matching the mode gets new data; unlock takes priority over evolve.
        if (state.isUnlock) {
            unlockPanel.setState(state.unlockPanelState);
        } else if (state.isEvolve) {
            evolvePanel.setState(state.evolvePanelState);
        } else {
            upgradePanel.setState(state.upgradePanelState);
        }
    }


    /**
     * Always stores the set; it is forwarded only while active, and `activate` resends the stored
     * value later.
     */
    @Override
    public void setTopResourcesDisplay(IntSet resources) {
        //save display
        this.topResources = resources;
        //notify adapter
        if (active) {
            adapter.setTopResourcesDisplay(resources);
        }
    }

    @Override
    public void setTryState(boolean visible, boolean buttonGreen, long cdEndTime) {
        tryGroup.setTryState(visible, buttonGreen, cdEndTime);
    }

    @Override
    public void setTryGroupExtra(boolean visible, boolean lightEffect, long expireTime, int level) {
        tryGroup.setExtraInfo(visible, lightEffect, expireTime, level);
    }
    @Override
    public void showSkinView(int planeId) {
        //ensure panels are updated
        if (animateInfo.getState() == AnimateInfo.STATE_UNLOCKING_STEP1) {
            // Switching to the skin view replaces the unlock state, so its pending visibilities
            // are applied here; otherwise `onAnimateStateFinished` would never apply them.
            unlockPanel.group.setVisible(animateInfo.pendingIsUnlock);
            evolvePanel.group.setVisible(animateInfo.pendingIsEvolve);
            upgradePanel.group.setVisible(!animateInfo.pendingIsUnlock && !animateInfo.pendingIsEvolve);
        }
        // Input stays paused until the `GOTO_SKIN` state finishes, which resumes input and asks
        // the adapter to open the skin view for the stored plane id.
        animateInfo.startState(AnimateInfo.STATE_GOTO_SKIN, upgradePanel.showCloseAnimation());
        animateInfo.pendingSkinViewPlaneId = planeId;
        GalaxyAttackGame.pauseInputProcessor();
    }

    @Override
    public void setPlanePaneState(PlaneUpgradeContracts.BottomPaneState[] states) {
        planePane.setState(states);
    }

    /**
     * Opens or closes the skill description bubble in the evolve panel.
     */
    @Override
    public void updateDescriptionDlgState(boolean open, int index, String des, int level) {
        evolvePanel.skillsItemGroup.showSkillDes(open, index, des, level);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showConfirmDialog(Runnable callback) {
        adapter.showConfirmDialog(callback);
    }

    /**
     * Shows the unlock panel at once; clearing both pending flags means that, unless
     * `setPanelState` changes them during the animation, the upgrade panel appears when step 1
     * ends.
     */
    @Override
    public void showPlaneUnlockedAnimation(int index) {
        //play transform animation
        soundManager.onUpgradeScreenPlaneUnlocked();
        // The pane's unlock animation receives the index shifted down by one.
        planeAnimation.showTransformAnimation();

        //scroll plane pane
        planePane.playUnlockAnimation(index - 1);


        //hide current panel
        upgradePanel.group.setVisible(false);
        evolvePanel.group.setVisible(false);

        //show unlock panel and play animation
        unlockPanel.group.setVisible(true);

        //set transform states
        animateInfo.pendingIsUnlock = false;
        animateInfo.pendingIsEvolve = false;

        // The duration comes from the unlock panel animation and paces the first step of the
        // sequence.
        float animDuration =
                unlockPanel.playUnlockAnimation();

        animateInfo.startState(AnimateInfo.STATE_UNLOCKING_STEP1, animDuration);
    }

    @Override
    public void startPurchaseFlow(int productId) {
        //start purchase flow
        adapter.startPurchaseFlow(productId);
    }

    /**
     * The transform animation is started with the skin name before the generic upgrade effect and
     * sound.
     */
    @Override
    public void showUpgradeAnimation(int currentUpgradeLevel, String skinName) {
        planeAnimation.showTransformEvolveAnimation(skinName);
        //show effects
        planeAnimation.showUpgradeAnimation();
        upgradePanel.showUpgradeAnimation(currentUpgradeLevel);
        //play audio
        soundManager.onPlaneUpgraded();
    }

    @Override
    public void showBuyItemsDialog(int itemId, int count) {
        adapter.showBuyItemsDialog(itemId, count);
    }

    @Override
    public void showEvolveSkillDialog(int evolveLevel, Runnable callback) {
        adapter.showEvolveSkillDialog(evolveLevel, callback, true);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo info) {
        adapter.gotoGameScreen(info);
    }

    @Override
    public void showTipDialog(String tipStringKey) {
        adapter.showTipDialog(tipStringKey);
    }

    @Override
    public void showBuyItemsDialog(int[] itemId, int[] count) {
        adapter.showBuyItemsDialog(itemId, count);
    }

    @Override
    public void onShipUpgradeClicked() {
        adapter.onShipPowerUpgraded();
    }

    @Override
    public void showTryDialog(int planeId, int skinId, int maxSkillEvolve) {
        adapter.showTryDialog(planeId, skinId, maxSkillEvolve);
    }
    @Override
    public void showTryDialogV2(int planeId,boolean isFree) {
        adapter.showTryDialogV2(planeId,isFree);
    }

    @Override
    public void showPopupSequenceDialog(IntArray conditionSequence, PopupSaleDialog.Listener listener) {
        adapter.showPopSequenceDialog(conditionSequence, listener);
    }

    /**
     * Must be called before `start`, `act` or any click is delivered.
     */
    @Override
    public void setPresenter(PlaneUpgradeContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Hands the initial plane to the presenter, which then pushes state back through this view.
     */
    public void start(int currentPlaneId) {
        presenter.start(currentPlaneId);
    }

    /**
     * Per-frame order: finish and advance the animation state, advance the bottom picker
     * transition, then let the presenter tick.
     */
    public void act(float delta) {
        if (animateInfo.act(delta)) {
            //state finished
            onAnimateStateFinished(animateInfo.getState());
        }
        updateBottomChoose(delta);
        presenter.act();
    }

    /**
     * e.g. closing with `tempTime` 0.05 gives 0.05 / 0.2 = 0.25, inverted to progress 0.75; the
     * transition ends when progress lands on 0 when closing or on 1 when opening.
     */
    private void updateBottomChoose(float delta) {
        if (isChangeIng) {
            tempTime += delta;
            float progress = MathUtils.clamp(tempTime / CHANGE_TIME, 0, 1);
            if (currentState == STATE_CLOSE) {
                progress = 1 - progress;
            }
            if (progress == 1 || progress == 0) {
                tempTime = 0;
                isChangeIng = false;
            }
            planePane.setSliderButtonState(progress);
            layoutElement(progress);
        }
    }

    /**
     * Advances the sequence: step 1 applies the pending visibilities and starts step 2; step 2,
     * goto-skin and return-from-skin each end in `STATE_NONE`, and the two skin states also resume
     * input.
     */
    protected void onAnimateStateFinished(int stateId) {
        switch (stateId) {
            // `act` returns false in this state, so this case is not reached from `act`.
            case AnimateInfo.STATE_NONE: {
                //do nothing
                break;
            }

            case AnimateInfo.STATE_UNLOCKING_STEP1: {
                //update panel state
                unlockPanel.group.setVisible(animateInfo.pendingIsUnlock);
                evolvePanel.group.setVisible(animateInfo.pendingIsEvolve);
                upgradePanel.group.setVisible(!animateInfo.pendingIsUnlock && !animateInfo.pendingIsEvolve);
                //go to step2
                animateInfo.startState(AnimateInfo.STATE_UNLOCKING_STEP2, upgradePanel.showOpenAnimation());
                break;
            }

            case AnimateInfo.STATE_UNLOCKING_STEP2: {
                //final state
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                break;
            }
            // Input is resumed and the state is reset before the adapter switches views, so the
            // skin view starts with input enabled.
            case AnimateInfo.STATE_GOTO_SKIN: {
                GalaxyAttackGame.resumeInputProcessor();
                //update panel state
                upgradePanel.showOpenStateWithoutAnimation();
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                adapter.showSkinView(animateInfo.pendingSkinViewPlaneId);
                break;
            }
            case AnimateInfo.STATE_RETURN_FROM_SKIN: {
                GalaxyAttackGame.resumeInputProcessor();
                //return from skin
                animateInfo.startState(AnimateInfo.STATE_NONE, 0);
                break;
            }
        }
    }

    /**
     * Resends the stored top resources, which may still be null if the presenter never set them.
     */
    public void activate() {
        active = true;
        adapter.setTopResourcesDisplay(topResources);
        if (avatarManager != null) {
            avatarManager.activate();
        }
    }

    /**
     * Also tells the presenter the screen was exited, as `onExited` does.
     */
    public void deactivate() {
        active = false;
        presenter.onExited();
        if (avatarManager != null) {
            avatarManager.deactivate();
        }
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void handleRechargePendingAction(int action) {
        presenter.handleRechargePendingAction(action);
    }

    public void dispose() {
        avatarManager.dispose();
    }

    /**
     * Input is paused for the open animation's duration, and `onAnimateStateFinished` resumes it.
     */
    public void onReturnFromSkin() {
        animateInfo.startState(AnimateInfo.STATE_RETURN_FROM_SKIN, upgradePanel.showOpenAnimation());
        GalaxyAttackGame.pauseInputProcessor();
    }

    public int getCurrentPlaneId() {
        return presenter.getCurrentPlaneId();
    }

    public void onExited() {
        presenter.onExited();
    }

    /**
     * Returns the normal upgrade button actor, for callers that need to locate it on screen.
     */
    public Actor getUpButton() {
        if (upgradePanel != null)
            return upgradePanel.group.findActor("btn_upgrade");
        return null;
    }

    /**
     * Services the view needs from its host screen; the view calls them and never handles their
     * results itself.
     */
    public interface Adapter {
        /**
         * Used by the plane pane to build each tile from a named scene.
         */
        Group parseScene(String sceneName);

        void setTopResourcesDisplay(IntSet actives);

        void showEvolveSkillDialog(int currentEvolveLevel, Runnable callback, boolean autoClose);

        void showConfirmDialog(Runnable yesCallback);

        void showBuyItemsDialog(int itemId, int count);

        /**
         * Installs a listener that catches the next tap anywhere on screen;
         * `stopFullScreenClickReceiver` removes it.
         */
        void startFullScreenClickReceiver(LClickListener receiver);

        void stopFullScreenClickReceiver();

        /**
         * Called once the goto-skin transition finishes, with the plane id stored in
         * `showSkinView`.
         */
        void showSkinView(int planeViewToShow);

        void gotoGameScreen(GameInfo.BattlePrepareInfo info);

        void updateScreen();

        void showTipDialog(String tipStringKey);

        void showBuyItemsDialog(int[] itemId, int[] count);

        void onShipPowerUpgraded();

        void showTryDialog(int planeId, int skinId, int unlockEvolveLevel);

        void showPopSequenceDialog(IntArray alreadyShownSequence, PopupSaleDialog.Listener listener);

        void startPurchaseFlow(int productId);

        void showTryDialogV2(int planeId,boolean isFree);
    }

    /**
     * Multiplying the icon texture by 0.3 on each colour channel, at full opacity, dims the
     * thumbnails of locked planes.
     */
    private static final Color DARKEN_COLOR = new Color(0.3f, 0.3f, 0.3f, 1);
}
