/*
 * Runs a dialog that pages through one plane's skins so the player can preview, unlock, equip,
 * upgrade or try each one. show() looks up the named actors, counts the skins in the skin bean
 * table, and builds the scrolling skin strip, the bottom bar, the plane animation and the
 * background. Button listeners then change skinId or the saved settings and call update(), which
 * redraws the strip, the plane preview and the unlock or upgrade panel from
 * Configuration.settingData. Skin beans are keyed planeId * 10 + 1000 + skinId, and upgrade beans
 * use that key * 100 + level. Closing hands the borrowed universe background back and tells an
 * UpgradeScreen whether to go on to the drone view.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.SkinBean;
import com.brivolix.loader.beans.SkinUpgradeBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.screen.AniUpgradeScreen;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.UpgradeScreen;
import com.brivolix.ui.RollRegion;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

/**
 * 飞机皮肤的选择、解锁与升级界面
 */
public class SkinDialog extends BaseDialog {

    /**
     * Scale applied to the "bg" group around (400, 890) in layout(); protected static so a
     * subclass can read it.
     */
    protected static float screenScale = 1.32f;

    private Group bottomBar;
    private Actor btnLeft;
    private Actor btnRight;
    private Label planeName;
    private Label skinName;

    private Group unlockGroup;
    private Label unlockMessageLabel;
    private Image unlockCostIcon;
    private Label unlockCostNum;

    private Group chooseGroup;
    private Actor upgradeGroup;

    private UpgradeButton btnUpgrade;
    private ChooseButton btnChoose;

    private SkinPieceGroup skinPieces;
    private Label upgradeMessageLabel;
    private ScrollPane scrollPane;

    /**
     * planeId starts at 1 and is replaced in the constructor when the dialog is opened from an
     * UpgradeScreen. skinId is 1-based and stays within 1..skinTotal through the arrow buttons and
     * the strip taps.
     */
    private int planeId = 1;
    private int skinId = 1;
    private int skinTotal = 1;

    private StarsManager starsManager;

    /**
     * Set right after a level-up so the next update() leaves the stars the level-up just drew;
     * update() clears it again.
     */
    private boolean doNotUpdateStars;
    // 是否关闭时跳转到无人机界面
    protected boolean closeToDrone;

    /**
     * skinId starts on the plane's equipped skin, so the dialog opens with the skin in use
     * selected.
     */
    public SkinDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "skinDialog";
        if (screen instanceof UpgradeScreen) {
            UpgradeScreen upgradeScreen = (UpgradeScreen) screen;
            planeId = upgradeScreen.getPlaneUpgradeObject().getCurrentPlaneId();
        }
        skinId = Configuration.settingData.getCurPlaneSkin(planeId);
    }

    @Override
    protected void layout() {
        super.layout();
        Group bgGroup = group.findActor("bg");
        // The origin is fixed before scaling so the enlarged background grows around (400, 890)
        // and not around its corner.
        bgGroup.setOrigin(400, 890);
        bgGroup.setScale(screenScale);
        ScreenUtils.layoutUpgradeObjectGroup(group);
    }

    @Override
    public void show(Group parent) {
        // The order below matters: findActors() must fill chooseGroup before createStarsManager()
        // reads the star images, and checkSkinTotal() must set skinTotal before initPane() builds
        // one strip item per skin.
        super.show(parent);
        findActors();
        starsManager = createStarsManager();
        checkSkinTotal();
        initPane();
        initBottomBar();
        initDialogAnimation();
        initBgUniverse();
    }

    /**
     * Actors are found by name, so renaming a node in the layout file leaves the matching field
     * null.
     */
    private void findActors() {
        bottomBar = group.findActor("bottom_bar");
        btnLeft = group.findActor("btn_left");
        btnRight = group.findActor("btn_right");

        planeName = group.findActor("plane_name");
        skinName = group.findActor("skin_name");

        unlockGroup = group.findActor("unlock");
        chooseGroup = group.findActor("choose");

        unlockMessageLabel = unlockGroup.findActor("font_unlock_message");
        unlockCostIcon = unlockGroup.findActor("cost_icon");
        unlockCostNum = unlockGroup.findActor("cost_num");

        btnUpgrade = createUpgradeButton(chooseGroup.findActor("btn_upgrade"), chooseGroup.findActor("upgrade_max"));
        upgradeGroup = chooseGroup.findActor("upgrade_group");

        // The first actor becomes the in-use indicator and "btn_noChoose" the equip button that
        // shows while this skin is not in use.
        btnChoose = createChooseButton(chooseGroup.findActor("btn_choose"), chooseGroup.findActor("btn_noChoose"));
        upgradeMessageLabel = chooseGroup.findActor("font_upgrade_message");

        skinPieces = new SkinPieceGroup(group.findActor("skin_pieces"));
    }

    protected UpgradeButton createUpgradeButton(Group first, Actor second) {
        return new UpgradeButton(first, second);
    }

    protected ChooseButton createChooseButton(Actor first, Group second) {
        return new ChooseButton(first, second);
    }

    /**
     * Looks up "upgrade_star_1" to "upgrade_star_5" into array slots 0 to 4; subclasses can return
     * a manager that animates.
     */
    protected StarsManager createStarsManager() {
        Image[] stars = new Image[5];
        for (int i = 0; i < 5; i++) {
            stars[i] = (Image) chooseGroup.findActor("upgrade_star_" + (i + 1));
        }
        return new NoAnimationStarsManager(stars);
    }

    /**
     * Moves the bar by half the gap between the 1280 design height and the adjusted height, for
     * example by (1280 - 1136) / 2 = 72 when the adjusted height is 1136.
     */
    private void initBottomBar() {
        bottomBar.setY(bottomBar.getY() + (1280.0f - Configuration.adjustScreenHeight) / 2.0f);
        bottomBar.findActor("btn_plane").addListener(new SoundButtonListener());
        // The drone button records closeToDrone before close(), so hideAnimation() can pass it on
        // to the UpgradeScreen.
        bottomBar.findActor("btn_drone").addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closeToDrone = true;
                close();
            }
        });
    }

    /**
     * Either swaps the "universe_bg" placeholder for a scrolling region, or borrows
     * MenuScreen.universeGroup in place of the "universe" placeholder. The borrowed case uses the
     * same condition giveBackUniverse() checks, so what is borrowed here is handed back on close.
     */
    private void initBgUniverse() {
        if (!(screen instanceof AniUpgradeScreen) || MenuScreen.universeGroup == null) {
            // 换上滚动背景
            Actor backupBgActor = group.findActor("universe_bg");
            RollRegion backupBgRoll = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg1"), 50, Assets.instance.getHugeUI2Scale());
            // Inserting before the placeholder keeps the new actor at the same draw depth once the
            // placeholder is removed.
            backupBgActor.getParent().addActorBefore(backupBgActor, backupBgRoll);
            backupBgActor.remove();
        } else {
            // 使用现有的universe
            Actor dumbUniverse = group.findActor("universe");
            dumbUniverse.getParent().addActorBefore(dumbUniverse, MenuScreen.universeGroup);
            dumbUniverse.remove();
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();

        ScreenUtils.setupCoinAndDiamond((Group) group.findActor("top"), screen);
        // the top bar's coin and diamond counts follow each update
        getTopResourceDisplayManager();

        CocosUtil.findActor(group, "btn_upgrade", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onUpgradeClicked();
            }
        });
        CocosUtil.findActor(group, "btn_plane", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });
        // Equips the selected skin, but only if it is owned; the change is logged, saved as the
        // plane's current skin, and redrawn by update().
        CocosUtil.findActor(group, "btn_noChoose", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Configuration.settingData.checkPlaneSkinOwner(planeId, skinId)) {
                    GalaxyAttackGame.launcherListener.getUserEventTracker()
                            .logUserAction("PlaneSkinChanged_" + planeId, Integer.toString(skinId));
                    Configuration.settingData.setCurPlaneSkin(planeId, skinId);

                    showSkinChangedAnimation();

                    update();
                }
            }
        });
        // Owned skins are ignored. Otherwise the cost is read from the skin bean: with enough of
        // the item a confirm dialog opens, and without it the buy dialog opens, but only on an
        // UpgradeScreen.
        CocosUtil.findActor(group, "btn_unlock", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Configuration.settingData.checkPlaneSkinOwner(planeId, skinId)) {
                    return;
                }
                // Key example: plane 3, skin 2 gives 3 * 10 + 1000 + 2 = 1032.
                SkinBean skinBean = Assets.instance.skinBeans.get(planeId * 10 + 1000 + skinId);
                int itemId = skinBean.getItem_id();
                int spend = skinBean.getSpend();
                if (Configuration.settingData.checkProp(itemId, spend)) {
                    showUnlockSkinConfirmDialog(itemId, spend);
                } else {
                    if (screen instanceof UpgradeScreen) {
                        ((UpgradeScreen) screen).showBuyItemsDialog(itemId, spend);
                    }
                }
            }
        });

        CocosUtil.findActor(group, "btn_left", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The lower bound of 1 and the upper bound of skinTotal on the right button keep
                // skinId inside the built strip items.
                if (skinId > 1) {
                    Gdx.app.log("SkinDialog", " " + skinId);
                    skinId--;
                    onCurrentSkinChanged();
                }
            }
        });
        CocosUtil.findActor(group, "btn_right", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (skinId < skinTotal) {
                    skinId++;
                    onCurrentSkinChanged();
                }
            }
        });
        // Starts a battle with the plane and the selected skin, whether or not the skin is owned,
        // by storing the prepare info in the static GameScreen.battleInfo before switching
        // screens.
        CocosUtil.findActor(group, "btn_try", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                GameInfo.BattlePrepareInfo prepareInfo = new GameInfo.BattlePrepareInfo(0);
                prepareInfo.beginPlaneId = planeId;
                prepareInfo.trySkinId = skinId;
                GameScreen.battleInfo = prepareInfo;
                screen.end(GameScreen.class);
            }
        });

    }

    /**
     * The items are taken only when the player confirms, and the unlock runs only if subProp
     * reports that the deduction succeeded.
     */
    protected void showUnlockSkinConfirmDialog(int prop, int spend) {
        ConfirmDialog confirmDialog = (ConfirmDialog) screen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
        confirmDialog.setYesRunable(() -> {
            // 扣除解锁所需道具
            if (Configuration.settingData.subProp(prop, spend)) {
                // 解锁皮肤
                onSkinUnlocked(prop, spend);
            }
        });
    }

    /**
     * Grants the skin and equips it at once, then plays the unlock sound; update() redraws the
     * strip, the preview and the panel with the new ownership.
     */
    private void onSkinUnlocked(int prop, int spend) {
        DDNAManager.getInstance().onPurchasePlaneSkin(prop, spend, planeId, skinId);
        DDNAManager.getInstance().onUserUnlockSkin(planeId, skinId);

        Configuration.settingData.obtainPlaneSkin(planeId, skinId);
        Configuration.settingData.setCurPlaneSkin(planeId, skinId);
        // 播放解锁音效
        SoundManager.getInstance().onUpgradeScreenPlaneUnlocked();

        update();
    }

    /**
     * Looks up the bean for the next level, for example (1032) * 100 + (4 + 1) = 103205 for skin
     * key 1032 at level 4. When no such bean exists the skin is at its maximum and the click does
     * nothing.
     */
    private void onUpgradeClicked() {
        int currentLevel = Configuration.settingData.getPlaneSkinLevel(planeId, skinId);
        int skinLevelId = (planeId * 10 + 1000 + skinId) * 100 + (currentLevel + 1);
        SkinUpgradeBean skinUpgradeBean = Assets.instance.skinUpgradeBeans.get(skinLevelId);
        if (skinUpgradeBean != null) {
            // subProps takes the item and spend arrays of the bean; on failure nothing is saved
            // and the buy dialog is offered instead.
            if (Configuration.settingData.subProps(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend())) {
                DDNAManager.getInstance().onUpgradePlaneSkin(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend());
                DDNAManager.getInstance().onUserUpgradeSkin(planeId, skinId);

                Configuration.settingData.setPlaneSkinLevel(planeId, skinId, currentLevel + 1);
                // The stars are drawn for the new level here, and doNotUpdateStars then stops the
                // following update() from overwriting them through setLevel.
                starsManager.playLevelUpAnimation(currentLevel + 1);
                doNotUpdateStars = true;
                SoundManager.getInstance().onPlaneUpgraded();

                showUpgradeAnimation();

                update();
            } else {
                // The buy dialog opens only on an UpgradeScreen.
                if (screen instanceof UpgradeScreen) {
                    UpgradeScreen baseScreen = (UpgradeScreen) screen;
                    baseScreen.showBuyItemsDialog(skinUpgradeBean.getItemId(), skinUpgradeBean.getSpend());
                }
            }
        }
    }

    /**
     * Hook run after the arrow buttons change skinId; the base version only redraws.
     */
    protected void onCurrentSkinChanged() {
        update();
    }

    /**
     * Counts consecutive skin beans starting at skin 1. If skins 1 to 3 exist, the loop stops when
     * skinTotal is 4 and the decrement leaves 3. If skin 1 has no bean, the result is 0 and no
     * strip items are built.
     */
    private void checkSkinTotal() {
        while (Assets.instance.skinBeans.get(planeId * 10 + 1000 + skinTotal) != null) {
            skinTotal++;
        }
        skinTotal--;
    }

    private void initPane() {
        Table chooseTable = new Table();
        chooseTable.setName("chooseTable");
        scrollPane = new ScrollPane(chooseTable);

        Group scrollGroup = group.findActor("plane_choose");
        ScreenUtils.adjustUpgradeScrollPane(scrollGroup, scrollPane);
        scrollGroup.addActor(scrollPane);

        // Shifts the strip by the same half height difference as the bottom bar.
        group.findActor("plane_choose").setY(group.findActor("plane_choose").getY() + (1280.0f - Configuration.adjustScreenHeight) / 2.0f);

        // Items are named "skin" + i so updatePane() can find them again. The icon region for skin
        // 1 has no suffix and later skins add "_" + i, for example "prepare_plane3_2".
        for (int i = 1; i <= skinTotal; i++) {
            Group child = createTableChildren();
            child.setName("skin" + i);
            GalaxyAttackGame.instance.changeDrawable((Image) child.findActor("plane_item_icon"),
                    Assets.instance.bigUI.findRegion("prepare_plane" + planeId + (i == 1 ? "" : "_" + i)));
            child.setScale(0.68f);
            initPlaneListener(i, child);
            // Scaling does not change the size the table lays out, so the cell is sized to the
            // scaled size by hand, and the -40 side padding makes neighbouring items overlap.
            Cell<Group> cell = chooseTable.add(child).pad(0, -40, 0, -40);
            cell.width(child.getWidth() * 0.68f);
            cell.height(child.getHeight() * 0.68f);
        }
    }

    private void initDialogAnimation() {
        BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/plane" + planeId + ".json"));
        // planeId is 1-based while planesOffsetY is indexed from 0, hence planeId - 1.
        animation.addDrawOffset(0, Constant.planesOffsetY[planeId - 1]);
        animation.setSkin("" + skinId);
        ZGame.instance.changeToAnimation(group.findActor("plane_icon"), animation, "idle", 1);
    }

    /**
     * All children lose touch and only "bgGroup" gets it back, so a tap anywhere on the item
     * reaches the one listener added in initPlaneListener().
     */
    protected Group createTableChildren() {
        Group child = parseScene("cocos/group/preparePlaneItem.json");
        child.findActor("prop_num").setVisible(false);
        for (Actor actor : child.getChildren()) {
            actor.setTouchable(Touchable.disabled);
        }
        child.findActor("bgGroup").setTouchable(Touchable.enabled);
        return child;
    }

    /**
     * Taps are ignored while the scroll pane is panning, so a drag is not read as a selection, and
     * they are also ignored on the skin already selected, which avoids replaying the preview.
     */
    private void initPlaneListener(final int id, Group child) {
        child.findActor("bgGroup").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                if (scrollPane.isPanning()) {
                    return;
                }
                if (id == skinId) {
                    return;
                }
                skinId = id;
                update();
            }
        });
    }

    /**
     * Scales the group to 1 over 0.1 s around the screen centre, then resumes the game's input
     * processor. childrenOnly lets the group's children take touches while the group itself does
     * not.
     */
    @Override
    public void showAnimation() {
        group.setOrigin(Constant.BASE_WIDTH / 2, Constant.BASE_HEIGHT / 2);
        group.setTouchable(Touchable.childrenOnly);

        SequenceAction sequenceAction = Actions.sequence(Actions.scaleTo(1, 1, 0.1f), Actions.run(new Runnable() {
            @Override
            public void run() {
                GalaxyAttackGame.resumeInputProcessor();
            }
        }));
        group.addAction(sequenceAction);
    }

    /**
     * Removes the layer and the group at once with no closing animation, then returns the borrowed
     * background before telling the UpgradeScreen where to go next.
     */
    @Override
    protected void hideAnimation() {
        layer.remove();
        group.remove();
        giveBackUniverse();
        if (screen instanceof UpgradeScreen) {
            ((UpgradeScreen) screen).onSkinDialogClosed(closeToDrone);
        }
    }

    /**
     * Both dialog sound hooks are overridden empty, so opening and closing this dialog play no
     * dialog sound.
     */
    @Override
    protected void playDialogOpenSE() {
    }

    @Override
    protected void playDialogCloseSE() {
    }

    /**
     * Redraws the strip, then the preview, then the panel. Stars are refreshed unless a level-up
     * has just drawn them, and the flag is cleared so later updates redraw them again.
     */
    @Override
    public void update() {
        super.update();
        updatePane();
        updatePlane();
        updateFont(!doNotUpdateStars);
        doNotUpdateStars = false;
    }

    /**
     * Hides the left arrow on the first skin and the right arrow on the last. With skinTotal 1
     * both are hidden.
     */
    private void updatePane() {
        btnLeft.setVisible(true);
        btnRight.setVisible(true);
        if (skinId <= 1) {
            btnLeft.setVisible(false);
        }
        if (skinId >= skinTotal) {
            btnRight.setVisible(false);
        }

        for (int i = 1; i <= skinTotal; i++) {
            Group child = (Group) ((Group) scrollPane.getActor()).findActor("skin" + i);
            Actor chooseIndicator = child.findActor("plane_item_choose");
            // Owned skins show a white icon and locked ones a gray one; the in-use mark follows
            // the saved current skin, not the selection.
            if (Configuration.settingData.checkPlaneSkinOwner(planeId,i)){
                child.findActor("plane_item_icon").setColor(Color.WHITE);
            }else{
                child.findActor("plane_item_icon").setColor(Color.GRAY);
            }
            child.findActor("in_use_indicator").setVisible(i == Configuration.settingData.getCurPlaneSkin(planeId));
            if (chooseIndicator != null) {
                if (i == skinId) {
                    chooseIndicator.setVisible(true);
                    // An animated indicator plays "fjxzqh" once, and on completion switches to
                    // looping "feijixuanze" and removes its own listener, so the listener fires
                    // only once for each selection.
                    if (chooseIndicator instanceof BaseAnimation) {
                        BaseAnimation aniChooseIndicator = (BaseAnimation) chooseIndicator;
                        aniChooseIndicator.setAnimation(0, "fjxzqh", false);
                        aniChooseIndicator.addStateListener(new AnimationState.AnimationStateAdapter() {
                            @Override
                            public void complete(AnimationState.TrackEntry entry) {
                                super.complete(entry);
                                ((BaseAnimation) chooseIndicator).setAnimation(0, "feijixuanze", true);
                                ((BaseAnimation) chooseIndicator).clearStateListener();
                            }
                        });
                    }
                } else {
                    chooseIndicator.setVisible(false);
                }
            }
        }

    }

    private void updatePlane() {
        Actor planeIcon = group.findActor("plane_icon");
        if (planeIcon instanceof BaseAnimation) {
            BaseAnimation animation = (BaseAnimation) planeIcon;
            animation.setSkin(skinId + "");
            // An owned skin plays "transform" once, queues a looping "idle" and plays the
            // transform sound. A locked skin is tinted gray and only idles.
            if (Configuration.settingData.checkPlaneSkinOwner(planeId, skinId)) {
                animation.setAnimation(0, "transform", false);
                animation.addAnimation(0, "idle", true, 0);
                SoundManager.getInstance().onUpgradeScreenPlaneTransform();
                planeIcon.setColor(Color.WHITE);
            } else {
                planeIcon.setColor(Color.GRAY);
                animation.setAnimation(0, "idle", true);
            }
        }
    }

    /**
     * An item id of Integer.MAX_VALUE marks a skin with no unlock item; such skins take the
     * upgrade path even when not owned, and they show no piece counter.
     */
    private void updateFont(boolean updateStars) {
        SkinBean skinBean = Assets.instance.skinBeans.get(planeId * 10 + 1000 + skinId);
        planeName.setText(Assets.instance.spaceshipUnlockBeans.get(planeId).getName());
        skinName.setText(skinBean.getName());

        unlockGroup.setVisible(false);
        chooseGroup.setVisible(false);
        updatePieces(skinBean);
        if (Configuration.settingData.checkPlaneSkinOwner(planeId, skinId) || skinBean.getItem_id() == Integer.MAX_VALUE) {
            updateUpgrade(skinBean, updateStars);
        } else {
            updateUnlock(skinBean);
        }
    }

    private void updatePieces(SkinBean skinBean) {
        int itemId = skinBean.getItem_id();
        if (itemId == Integer.MAX_VALUE) {
            skinPieces.setPieces(false, 0, 0);
        } else {
            skinPieces.setPieces(true, itemId, Configuration.settingData.getProp(itemId));
        }
    }

    /**
     * The damage shown before unlocking comes from the level 0 upgrade bean, key skin key * 100,
     * for example 103200.
     */
    protected void updateUnlock(SkinBean skinBean) {
        int itemId = skinBean.getItem_id();
        String icon = Assets.instance.itemBeans.get(itemId).getIcon_address(false);
        int cost = skinBean.getSpend();

        unlockGroup.setVisible(true);
        SkinUpgradeBean skinLevelZero = Assets.instance.skinUpgradeBeans.get(skinBean.getId() * 100); // 0级
        String damage = skinLevelZero.getShow();
        unlockMessageLabel.setText("DAMAGE " + damage);

        ZGame.instance.changeDrawable(unlockCostIcon, Assets.instance.ui.findRegion(icon));
        unlockCostNum.setText("" + cost);
        // Re-centres the icon and the number together after the cost text changes width.
        ZGame.instance.alignCenter(unlockCostIcon, unlockCostNum);
    }

    /**
     * For a skin without an unlock item the upgrade controls are hidden and only the equip button
     * shows, centred. Otherwise the label shows the current level's damage, and a missing next
     * level bean switches the button to its max state.
     */
    private void updateUpgrade(SkinBean skinBean, boolean updateStars) {
        chooseGroup.setVisible(true);
        if (skinBean.getItem_id() == Integer.MAX_VALUE) {
            setupUpgradeVisible(false);
            updateBtnChoose();
        } else {
            setupUpgradeVisible(true);
            int currentLevel = Configuration.settingData.getPlaneSkinLevel(planeId, skinId);
            SkinUpgradeBean currentUpgradeBean = Assets.instance.skinUpgradeBeans.get(skinBean.getId() * 100 + currentLevel);
            String currentDamage = currentUpgradeBean.getShow();
            upgradeMessageLabel.setText("DAMAGE " + currentDamage);

            SkinUpgradeBean nextUpgradeBean = Assets.instance.skinUpgradeBeans.get(skinBean.getId() * 100 + (currentLevel + 1));
            if (nextUpgradeBean == null) {
                btnUpgrade.setBtnState(true, null, null);
            } else {
                btnUpgrade.setBtnState(false, nextUpgradeBean.getItemId(), nextUpgradeBean.getSpend());
                boolean enough = Configuration.settingData.checkProps(nextUpgradeBean.getItemId(), nextUpgradeBean.getSpend());
                btnUpgrade.setBtnHighlighted(enough);
            }
            if (updateStars) {
                starsManager.setLevel(currentLevel);
            }
            updateBtnChoose();
        }
    }

    /**
     * Returns whether the selected skin is the one in use, after showing either the in-use
     * indicator or the equip button.
     */
    protected boolean updateBtnChoose() {
        boolean inUse = Configuration.settingData.getCurPlaneSkin(planeId) == skinId;
        btnChoose.setState(inUse);
        return inUse;
    }

    /**
     * The choose button is centred exactly when the upgrade controls are hidden.
     */
    private void setupUpgradeVisible(boolean isVisible) {
        upgradeGroup.setVisible(isVisible);
        btnChoose.setCenter(!isVisible);
    }

    /**
     * Puts the shared universe back as the first child of the screen's "center" group, so it draws
     * behind that group's other children.
     */
    private void giveBackUniverse() {
        if (screen instanceof AniUpgradeScreen && MenuScreen.universeGroup != null) {
            ((Group) screen.findActor("center")).addActorAt(0, MenuScreen.universeGroup);
        }
    }

    /**
     * Both animation hooks do nothing here and run after an upgrade or an equip; a subclass can
     * override them.
     */
    protected void showUpgradeAnimation() {
    }

    protected void showSkinChangedAnimation() {
    }

    /**
     * setLevel draws a level directly, and playLevelUpAnimation is called once a level has just
     * been gained.
     */
    protected interface StarsManager {
        void setLevel(int level);

        void playLevelUpAnimation(int level);
    }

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

        /**
         * With five stars, levels up to 5 turn the first level stars gold. Above 5 the first level
         * - 5 stars turn platinum and the rest stay gold: level 7 gives two platinum and three
         * gold, and level 10 gives five platinum.
         */
        @Override
        public void setLevel(int level) {
            for (int i = 0; i < stars.length; i++) {
                if (stars.length + i < level) {
                    ZGame.instance.changeDrawable(stars[i], platinumStar);
                } else if (i < level) {
                    ZGame.instance.changeDrawable(stars[i], goldStar);
                } else {
                    ZGame.instance.changeDrawable(stars[i], normalStar);
                }
            }
        }

        @Override
        public void playLevelUpAnimation(int level) {
            setLevel(level);
        }
    }

    /**
     * Keeps the two actors' starting horizontal centres so setCenter(false) can restore the layout
     * positions after they were centred.
     */
    protected static class ChooseButton {
        private final Actor inUseIndicator;
        private final Group btnUse;
        private final float initChooseX;
        private final float initNoChooseX;

        ChooseButton(Actor inUseIndicator, Group btnUse) {
            this.inUseIndicator = inUseIndicator;
            this.btnUse = btnUse;
            initChooseX = this.inUseIndicator.getX(Align.center);
            initNoChooseX = this.btnUse.getX(Align.center);
        }

        /**
         * Centring uses each actor's parent width, so both actors need a parent when this is
         * called.
         */
        public void setCenter(boolean center) {
            if (!center) {
                btnUse.setX(initNoChooseX, Align.center);
                inUseIndicator.setX(initChooseX, Align.center);
            } else {
                btnUse.setX(btnUse.getParent().getWidth() / 2, Align.center);
                inUseIndicator.setX(inUseIndicator.getParent().getWidth() / 2, Align.center);
            }
        }

        /**
         * Exactly one of the two actors is visible: the indicator when the skin is in use, the
         * equip button otherwise.
         */
        public void setState(boolean using) {
            btnUse.setVisible(!using);
            inUseIndicator.setVisible(using);
        }
    }

    static class UpgradeButton {
        private final Group btn;
        private final Actor max;

        private final Image btnUpgradeCost1Icon;
        private final Label btnUpgradeCost1Num;
        private final Image btnUpgradeCost2Icon;
        private final Label btnUpgradeCost2Num;

        UpgradeButton(Group btn, Actor max) {
            this.btn = btn;
            this.btnUpgradeCost1Icon = btn.findActor("cost_icon1");
            this.btnUpgradeCost1Num = btn.findActor("cost_num1");
            this.btnUpgradeCost2Icon = btn.findActor("cost_icon2");
            this.btnUpgradeCost2Num = btn.findActor("cost_num2");
            this.max = max;
        }

        /**
         * The max state shows only the max actor. Otherwise the first cost slot is always filled,
         * and the second is written only when itemId has more than one entry; itemId and spend are
         * read at the same indexes.
         */
        public void setBtnState(boolean isMax, int[] itemId, int[] spend) {
            max.setVisible(isMax);
            btn.setVisible(!isMax);
            if (!isMax) {
                String icon = Assets.instance.itemBeans.get(itemId[0]).getIcon_address(false);
                ZGame.instance.changeDrawable(btnUpgradeCost1Icon,
                        Assets.instance.ui.findRegion(icon));
                BaseScreen.formatString(btnUpgradeCost1Num, itemId[0], spend[0]);

                if (itemId.length > 1) {
                    icon = Assets.instance.itemBeans.get(itemId[1]).getIcon_address(false);
                    ZGame.instance.changeDrawable(btnUpgradeCost2Icon,
                            Assets.instance.ui.findRegion(icon));

                    BaseScreen.formatString(btnUpgradeCost2Num, itemId[1], spend[1]);
                }
            }
        }

        public void setBtnHighlighted(boolean highlighted) {
        }
    }

    static class SkinPieceGroup {
        private final Group group;
        private final Label skinPiecesCount;
        private final Image skinPiecesIcon;

        SkinPieceGroup(Group group) {
            this.group = group;
            this.skinPiecesCount = group.findActor("skin_pieces_count");
            this.skinPiecesIcon = group.findActor("skin_pieces_icon");
        }

        /**
         * Counts are shown for the given item using its cut icon, getIcon_address(true), while the
         * cost icons elsewhere in the dialog use getIcon_address(false).
         */
        public void setPieces(boolean visible, int itemId, int cnt) {
            group.setVisible(visible);
            if (visible) {
                skinPiecesCount.setText(Integer.toString(cnt));
                String cutIconAddress = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
                TextureAtlas.AtlasRegion icon = Assets.instance.ui.findRegion(cutIconAddress);
                ZGame.instance.changeDrawable(skinPiecesIcon, icon);
            }
        }
    }
}
