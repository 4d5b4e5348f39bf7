/*
 * Shows the pre-battle dialog for one stage: the player picks a difficulty tab, toggles up to five
 * owned boost props, chooses a starting plane, and presses start to launch the battle. The stage
 * data arrives through the static battleInfo slot, which the constructor takes and clears. show()
 * then finds actors, builds drawables and animations, and refreshes the tab, reward and
 * start-button views before it attaches listeners. Every later tap edits the same mBattleInfo
 * object and re-runs those refreshes. On a successful start, the object is handed to GameScreen
 * through its own static slot.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.ui.PreparePlanePane;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class PrepareDialog extends BaseDialog {
    /**
     * Hand-off slot that a caller fills just before it builds the dialog; the constructor rejects
     * null and resets the slot, so a later dialog cannot pick up a stale stage.
     */
    public static GameInfo.BattlePrepareInfo battleInfo = null;
    /**
     * The stage being prepared; difficulty, prop flags and plane choice are written into this
     * object, and it is later handed to GameScreen.
     */
    private final GameInfo.BattlePrepareInfo mBattleInfo;

    // Layout data
    public static final float PROP_GROUP_6_ITEM_HEIGHT = 314;

    // Tabs and textures
    private Actor normalTab;
    private Actor hardTab;
    private Actor crazyTab;
    private Group rewardGroup;
    private TextureRegionDrawable normalTabBg, hardTabBg, crazyTabBg;
    private TextureRegionDrawable normalBtnBg, hardBtnBg, crazyBtnBg;
    private TextureRegionDrawable hardBtnLockedBg, crazyBtnLockedBg, starLockedBtnBg;

    // Actors
    private Image currentTabBg;
    private Group coin, diamond;
    /**
     * Horizontal center of the coin reward as laid out in the scene, captured in init() so
     * refreshReward() can move the coin back after centering it.
     */
    private float coinInitX;
    private Actor normalIcon, hardIcon, crazyIcon;
    private Group btnStart;
    private Actor requireText, starIcon, startFont;
    private Image startBg;
    private Label starCountText;
    private Actor energyIcon;
    private Label energyCount;

    // Animation
    private BaseAnimation buttonAnimation;

    /**
     * Only created when the new prepare-dialog variant is active; in the old variant it stays
     * null, which update() checks for.
     */
    private PreparePlanePane planePane;

    public PrepareDialog(Group container, BaseScreen screen) {
        super(container, screen);

        TAG="prepareDialog";

        if (battleInfo==null){
            throw new NullPointerException("[PrepareDialog] battleInfo is null");
        }
        // Keeps the reference before clearing the static slot; the object itself is shared, not
        // copied.
        mBattleInfo=battleInfo;
        battleInfo=null;
    }

    @Override
    public void show(Group parent) {
        // The order below matters: findActors() fills the fields that the other steps use, init()
        // records coinInitX before refreshReward() can move the coin, and prefetchAssets() plus
        // initAnimation() must run before the refresh calls read the drawables and
        // buttonAnimation.
        super.show(parent);
        findActors();
        init();
        initProp();
        prefetchAssets();
        refreshDifficultyTab();
        refreshReward();
        refreshStartButton();

        // Listeners go on last, so no tap can reach a handler before the view is fully populated.
        setupListeners();
    }

    private void setupListeners() {
        normalTab.setTouchable(Touchable.enabled);
        hardTab.setTouchable(Touchable.enabled);
        crazyTab.setTouchable(Touchable.enabled);
        btnStart.setTouchable(Touchable.enabled);

        normalTab.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Difficulty codes are 1 normal, 2 hard, 3 crazy throughout this class.
                onDifficultyChosen(1);
            }
        });
        hardTab.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDifficultyChosen(2);
            }
        });
        crazyTab.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onDifficultyChosen(3);
            }
        });


        btnStart.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onStartClicked();
            }
        });
    }

    private void onStartClicked() {
        // The screen is notified on every press, even when the stage turns out to be locked.
        if (screen instanceof LevelScreenV2) {
            ((LevelScreenV2) screen).onPrepareDialogStartClicked();
        }

        // 0: unlocked, -1: previous difficulty not passed, >0: stars required
        int lockStatus = getLevelLockStatus();
        // Unlocked: the click animation plays and energy is charged if the energy system is on;
        // otherwise nothing is charged and the start always goes ahead.
        if (lockStatus == 0){
            ZGame.instance.actAnimationBefore(btnStart.findActor("start_bg"),
                    new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniudianji.json")),
                    "daojuxuanze",1);

            boolean enoughEnergy = true;
            if (isEnergyEnabled()) {
                // decreaseEnergy reports whether the cost could be paid; a false result sends the
                // player to the energy shop and the battle does not start.
                enoughEnergy = EnergyManager.getInstance().decreaseEnergy(mBattleInfo.levelBean.getEnergyCost());
            }

            if (enoughEnergy) {
                MissionHintManager.getInstance().onGameStarted();
                Configuration.settingData.addTodayGameObtain(32, mBattleInfo.levelBean.getEnergyCost
                        ());
                if (ABTestManager.getInstance().isNewPrepareDialogUsed()) {
                    // In the new variant the plane is read from the embedded pane at start time;
                    // in the old variant beginPlaneId was already set by updatePropGroup6().
                    mBattleInfo.beginPlaneId = planePane.getChooseNum();
                }
                // GameScreen reads its stage data from this static slot, so it must be set before
                // the screen switch.
                GameScreen.battleInfo = mBattleInfo;
                screen.end(GameScreen.class);
            } else {
                screen.showDialog("cocos/dialogs/buyEnergyDialog.json",BuyEnergyDialog.class);
            }
        } else if (lockStatus == -1){
            // -1 means the previous difficulty has not been passed; the message names that
            // difficulty.
            TipDialog.message = getUnlockMessage();
            screen.showDialog("cocos/dialogs/tipDialog.json",TipDialog.class);
        } else {
            // Any positive status is the number of stars required; the player's current star count
            // is passed alongside it so the dialog can compare the two.
            StarsRequiredDialog.requiredCount = lockStatus;
            StarsRequiredDialog.currentCount = Configuration.settingData.getProp(24);
            screen.showDialog("cocos/dialogs/starRequiredDialog.json",StarsRequiredDialog.class);
        }
    }

    private String getUnlockMessage() {
        int prevLevelId = mBattleInfo.levelBean.getPre_id();
        // The message is chosen by the difficulty of the prerequisite level, not the selected one;
        // any code other than 1–3 throws AssertionError.
        switch (Configuration.settingData.LevelIdToDifficulty(prevLevelId)){
            case 1: return "Please pass normal\nmode first";
            case 2: return "Please pass hard\nmode first";
            case 3: return "Please pass crazy\nmode first";
            default: throw new AssertionError();
        }
    }

    private void onDifficultyChosen(int chosenDifficulty) {
        // Changing difficulty can change the lock state, the reward and the button look, so all
        // three views are refreshed.
        mBattleInfo.setDifficulty(chosenDifficulty);
        refreshDifficultyTab();
        refreshReward();
        refreshStartButton();
    }

    private void setStarRequired(boolean required, int requiredStarCount) {
        // Star-requirement widgets and the plain start label are mutually exclusive.
        requireText.setVisible(required);
        starCountText.setVisible(required);
        starIcon.setVisible(required);
        startFont.setVisible(!required);

        if (required) {
            // The count text is only set when shown; when hidden, the old text stays but is never
            // visible.
            starCountText.setText(Integer.toString(requiredStarCount));
        }
    }

    private void setStartBtnBackground(int difficulty,boolean canPlay ) {
        // Normal difficulty always uses the open background, because canPlay only picks between
        // open and locked art for hard and crazy; a value outside 1–3 leaves the drawable
        // unchanged.
        switch (difficulty) {
            case 1:
                startBg.setDrawable(normalBtnBg);
                break;
            case 2:
                startBg.setDrawable(canPlay?hardBtnBg:hardBtnLockedBg);
                break;
            case 3:
                startBg.setDrawable(canPlay?crazyBtnBg:crazyBtnLockedBg);
                break;
        }
    }

    private int getLevelLockStatus() {
        int prepareId = mBattleInfo.prepareId;
        // Unlocked stages return 0 without checking stars.
        if (Configuration.settingData.checkUnlock(prepareId)){
            return 0;
        }else {
            // When stars are short, the level's getPre_id2() value is returned as the star
            // requirement; callers read any positive result that way.
            if (!Configuration.settingData.isStarEnough(mBattleInfo.levelBean)) {
                return mBattleInfo.levelBean.getPre_id2();
            } else {
                return -1;
            }
        }
    }

    private boolean isEnergyEnabled() {
        return ABTestManager.getInstance().isEnergyEnabled();
    }

    private void refreshStartButton() {
        int lockStatus = getLevelLockStatus();
        // The idle button animation only runs while the stage can actually be started.
        buttonAnimation.setVisible(lockStatus == 0);
        // The energy cost is shown only when energy is enabled and the stage is unlocked; for
        // example, a star lock of 12 hides energy, shows the star-locked art and the text "12",
        // and hides the start label.
        setStartBtnEnergy(isEnergyEnabled() && lockStatus==0, mBattleInfo.levelBean.getEnergyCost());
        if (lockStatus>0){
            startBg.setDrawable(starLockedBtnBg);
            setStarRequired(true,lockStatus);
        }else {
            setStarRequired(false,0);
            // Here lockStatus is 0 or -1, so canPlay is false only when the previous difficulty is
            // unpassed.
            setStartBtnBackground(mBattleInfo.difficult,lockStatus!=-1);
        }
    }

    private void setStartBtnEnergy(boolean visible, int energyAmount) {
        energyCount.setVisible(visible);
        energyIcon.setVisible(visible);
        // The text is updated even while hidden, so it is already correct when the widgets become
        // visible.
        energyCount.setText(Integer.toString(energyAmount));
    }

    private void prefetchAssets() {
        // Built once per show; tab and button refreshes only swap between these drawables and load
        // no new regions.
        normalTabBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_normal_tab_selected"));
        hardTabBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_hard_tab_selected"));
        crazyTabBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_crazy_tab_selected"));
        normalBtnBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_normal"));
        hardBtnBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_hard"));
        crazyBtnBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_crazy"));

        hardBtnLockedBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_hard_locked"));
        crazyBtnLockedBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_crazy_locked"));
        starLockedBtnBg = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_prepare_dialog_btn_star_locked"));
    }

    private void findActors() {
        // All lookups are by scene name, and the casts assume the scene gives those names the
        // matching widget types.
        normalTab = group.findActor("normal_tab");
        hardTab = group.findActor("hard_tab");
        crazyTab = group.findActor("crazy_tab");
        currentTabBg = (Image) group.findActor("current_selected");

        rewardGroup = (Group) group.findActor("rewardGroup");
        // The coin and diamond groups sit inside rewardGroup, so they are searched there rather
        // than in the whole dialog.
        coin = (Group) rewardGroup.findActor("reward_coin");
        diamond = (Group) rewardGroup.findActor("reward_diamond");

        btnStart = (Group) group.findActor("btn_start");
        startBg = (Image) btnStart.findActor("start_bg");
        requireText = btnStart.findActor("require");
        starCountText = (Label) btnStart.findActor("star_count");
        starIcon = btnStart.findActor("star_icon");
        startFont = btnStart.findActor("start_font");

        normalIcon = group.findActor("difficulty_normal_icon");
        hardIcon = group.findActor("difficulty_hard_icon");
        crazyIcon = group.findActor("difficulty_crazy_icon");

        // The energy widgets are looked up on the whole dialog, not inside btn_start.
        energyCount = (Label) group.findActor("energy_count");
        energyIcon = group.findActor("energy_icon");
    }

    private void refreshDifficultyTab() {
        // The tab for the current difficulty is hidden and its icon shown instead; for example,
        // difficult=2 hides hardTab, shows hardIcon and draws hardTabBg as the selected
        // background.
        normalTab.setVisible(mBattleInfo.difficult!=1);
        hardTab.setVisible(mBattleInfo.difficult!=2);
        crazyTab.setVisible(mBattleInfo.difficult!=3);

        normalIcon.setVisible(mBattleInfo.difficult == 1);
        hardIcon.setVisible(mBattleInfo.difficult == 2);
        crazyIcon.setVisible(mBattleInfo.difficult == 3);

        switch (mBattleInfo.difficult) {
            case 1:
                currentTabBg.setDrawable(normalTabBg);
                break;
            case 2:
                currentTabBg.setDrawable(hardTabBg);
                break;
            case 3:
                currentTabBg.setDrawable(crazyTabBg);
                break;
        }
    }

    private void refreshReward() {
        // A stage already passed pays only the common coin reward, shown alone and centered on the
        // dialog; a first clear shows the first-clear coins plus crystals, with the coin moved
        // back to its laid-out position.
        if (Configuration.settingData.checkPass(mBattleInfo.prepareId)){
            String coinText = ZGame.instance.formatString(mBattleInfo.levelBean.getCoin_num_commom());
            ((Label) coin.findActor("reward_font")).setText(coinText);
            coin.setX(group.getWidth() / 2, Align.center);
            diamond.setVisible(false);
        } else {
            String coinText = ZGame.instance.formatString(mBattleInfo.levelBean.getCoin_num_first());
            ((Label) coin.findActor("reward_font")).setText(coinText);
            String diamondText = ZGame.instance.formatString(mBattleInfo.levelBean.getCrystle_num());
            ((Label)diamond.findActor("reward_font")).setText(diamondText);
            coin.setX(coinInitX, Align.center);
            diamond.setVisible(true);
        }
    }

    private void init() {
        ((Label) group.findActor("title_font_add")).setText("STAGE "+ mBattleInfo.levelBean.getName());
        int level = Configuration.settingData.LevelIdToLevel(mBattleInfo.prepareId);
        // The boss icon marks every fourth level; for example, level 8 shows it and level 9 does
        // not.
        group.findActor("boss_icon").setVisible(level % 4 == 0);
        // This must run before refreshReward() first moves the coin.
        coinInitX = coin.getX(Align.center);
        initAnimation();
    }

    private void initAnimation() {
        // The returned animation is kept so refreshStartButton() can show or hide it as the lock
        // state changes.
        buttonAnimation = ZGame.instance.addToAnimation(group.findActor("start_bg"),
                new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniusg.json")),
                "daojuxuanze",1);
    }

    private void initProp() {
        // Prop slots are numbered 1–5 in the scene and index Constant.prepareDialogPropArray
        // directly.
        for (int i=1;i<=5;i++) {
            // The loop index is copied into a final local so each listener keeps its own slot
            // number.
            final int copyI=i;
            final Group propGroup = (Group) CocosUtil.findActor(group, "propGroup"+copyI, Touchable.enabled);
            // Props start unselected: the highlight and its animation are both hidden.
            propGroup.findActor("prop_bg_choose").setVisible(false);
            ZGame.instance.addToAnimation(propGroup.findActor("prop_bg_choose"),
                    new BaseAnimation(Assets.instance.assetManager.get("animations/daojuxuanze.json",SkeletonData.class)),
                    "animation",1).setVisible(false);
            propGroup.addListener(new ClickListener(){
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    Actor propBgChoose = propGroup.findActor("prop_bg_choose");
                    Actor propBgChooseAdd = propGroup.findActor("prop_bg_chooseadd");
                    int prop_id = Constant.prepareDialogPropArray[copyI];
                    int num = Configuration.settingData.getProp(prop_id);
                    // An owned prop toggles its flag in mBattleInfo, and the highlight follows the
                    // flag.
                    if (num > 0) {
                        switch (copyI) {
                            case 1:
                                mBattleInfo.levelUp = !mBattleInfo.levelUp;
                                propBgChoose.setVisible(mBattleInfo.levelUp);
                                propBgChooseAdd.setVisible(mBattleInfo.levelUp);
                                break;
                            case 2:
                                mBattleInfo.levelMax = !mBattleInfo.levelMax;
                                propBgChoose.setVisible(mBattleInfo.levelMax);
                                propBgChooseAdd.setVisible(mBattleInfo.levelMax);
                                break;
                            case 3:
                                mBattleInfo.heart = !mBattleInfo.heart;
                                propBgChoose.setVisible(mBattleInfo.heart);
                                propBgChooseAdd.setVisible(mBattleInfo.heart);
                                break;
                            case 4:
                                mBattleInfo.bomb = !mBattleInfo.bomb;
                                propBgChoose.setVisible(mBattleInfo.bomb);
                                propBgChooseAdd.setVisible(mBattleInfo.bomb);
                                // The screen is told only when bomb is switched on, not when it is
                                // switched off.
                                if (mBattleInfo.bomb && screen instanceof LevelScreenV2){
                                    ((LevelScreenV2) screen).onBombPropsChosen();
                                }
                                break;
                            case 5:
                                mBattleInfo.shield = !mBattleInfo.shield;
                                propBgChoose.setVisible(mBattleInfo.shield);
                                propBgChooseAdd.setVisible(mBattleInfo.shield);
                                break;
                        }
                        // A selected prop shows one fewer to preview its use; for example, owning
                        // 3 shows 2 when selected and 3 again when deselected.
                        if (propBgChoose.isVisible()) {
                            ((Label) propGroup.findActor("prop_font")).setText("" + (num - 1));
                        } else {
                            ((Label) propGroup.findActor("prop_font")).setText("" + num);
                        }
                    }else {
                        // With none owned, the coin price is looked up by prop id; a price of -1
                        // offers no purchase and the tap does nothing.
                        int priceCoin = Constant.PREPARE_PROPS_PRICE_COIN[prop_id];
                        if (priceCoin!=-1){
                            // BuyItemsDialog takes its parameters from static fields, so they are
                            // set before the dialog is shown.
                            BuyItemsDialog.propsId = prop_id;
                            BuyItemsDialog.type = 1;
                            BuyItemsDialog.boostPrice = priceCoin;
                            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);

                        }
                    }
                }
            });
        }
        // Slot 6 is set up before the counts are refreshed; updatePropGroup6() also records the
        // starting plane in both variants.
        initPropGroup6();
        updatePropGroups();
        updatePropGroup6(mBattleInfo.beginPlaneId);
    }

    private void initPropGroup6() {
        // The new variant embeds a scrolling plane picker in slot 6; the old one opens a separate
        // plane dialog on tap.
        if (ABTestManager.getInstance().isNewPrepareDialogUsed()) {
            Group propGroup6 = (Group) group.findActor("propGroup6");

            propGroup6.findActor("btn_exchange").setVisible(false);
            propGroup6.findActor("plane_icon").setVisible(false);
            propGroup6.findActor("plane_name").setVisible(false);

            planePane = new PreparePlanePane(new PlaneAdapter(), mBattleInfo.beginPlaneId);

            Actor placeHolder = propGroup6.findActor("pane_placeholder");
            // Adding the pane right after the placeholder puts it just above the placeholder in
            // drawing order.
            propGroup6.addActorAfter(placeHolder, planePane);

            // The pane is laid out at a fixed item height and scaled to fit; for example, a
            // 157-high placeholder gives scale 0.5, so the pane is sized at twice the
            // placeholder's width and 314 high.
            float scaleFactor = placeHolder.getHeight()/PROP_GROUP_6_ITEM_HEIGHT;
            planePane.setScale(scaleFactor);
            planePane.setSize(placeHolder.getWidth()/scaleFactor, placeHolder.getHeight()/scaleFactor);
            planePane.setPosition(placeHolder.getX(), placeHolder.getY());

            propGroup6.findActor("corner_covers").setVisible(true);
        } else {
            ((Group) CocosUtil.findActor(group, "propGroup6", Touchable.enabled)).addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    // The plane dialog reads its preselected plane from this static field, so it
                    // must be set before showDialog.
                    PreparePlaneDialog.initChooseItem = mBattleInfo.beginPlaneId;
                    screen.showDialog("cocos/dialogs/preparePlaneDialog.json",
                            PreparePlaneDialog.class);
                }
            });
        }
    }

    /**
     * Gives the plane pane access to this dialog's screen and scene parser without handing it the
     * dialog itself; as an inner class it uses the enclosing instance's screen.
     */
    class PlaneAdapter implements PreparePlanePane.Adapter {

        @Override
        public void showDialog(String jsonName, Class<? extends BaseDialog> dialogClass) {
            screen.showDialog(jsonName, dialogClass);
        }

        @Override
        public Group parseScene(String sceneRes) {
            return PrepareDialog.this.parseScene(sceneRes);
        }
    }

    @Override
    protected void initADDActor() {
        super.initADDActor();
        // After the base setup, the plane name label is switched into ZGame's add mode.
        ZGame.instance.changeToAddMode(group.findActor("plane_name"));
    }

    /**
     * Rebuilds all five slots from current inventory, so counts stay right after purchases in
     * other dialogs.
     */
    private void updatePropGroups() {
        for (int i=1;i<=5;i++){
            Group propGroup = (Group) group.findActor("propGroup"+i);
            int prop_id = Constant.prepareDialogPropArray[i];
            Assets.instance.itemBeans.get(prop_id).getName();
            String icon_address = Assets.instance.itemBeans.get(prop_id).getIcon_address(true);
            int num = Configuration.settingData.getProp(prop_id);
            // With none owned, the icon region name gets a "_gray" suffix, and the gray background
            // replaces the normal one.
            if (num==0) {
                icon_address = icon_address + "_gray";
            }
            propGroup.findActor("prop_bg_gray").setVisible(num==0);
            propGroup.findActor("prop_bg").setVisible(num!=0);
            // The highlight's visibility stands in for the selection flag, keeping the one-fewer
            // preview from the click handler.
            boolean propBgIsChoose = propGroup.findActor("prop_bg_choose").isVisible();
            ((Label)propGroup.findActor("prop_font")).setText(""+(propBgIsChoose?num-1:num));
            ZGame.instance.changeDrawable((Image)propGroup.findActor("prop_item"),
                    Assets.instance.ui.findRegion(icon_address));
        }
    }

    @Override
    public void update() {
        super.update();
        // Prop counts are re-read on every update; the plane pane is refreshed only when it
        // exists.
        updatePropGroups();
        if (planePane != null) {
            planePane.update();
        }
    }

    public void updatePropGroup6(int beginPlaneId) {
        // Stored before the variant check, so the chosen plane is recorded even when the new pane
        // handles the display.
        mBattleInfo.beginPlaneId = beginPlaneId;
        if (ABTestManager.getInstance().isNewPrepareDialogUsed()) {
            return;
        }

        Group propGroup = (Group) group.findActor("propGroup6");
        // An earlier plane animation is removed first, so repeated calls do not stack animations.
        if (propGroup.findActor("planeAnimation") != null)
            propGroup.removeActor(propGroup.findActor("planeAnimation"));
        // Both item lookups index by the plane id itself, while planesOffsetY below is indexed by
        // id minus one.
        int prop_id = Constant.preparePlaneDialogPropArray[beginPlaneId];
        String icon_address = Assets.instance.itemBeans.get(prop_id).getIcon_address(true);
        ((Label)propGroup.findActor("plane_name")).setText(Assets.instance.spaceshipUnlockBeans.get(beginPlaneId).getName());
        ((Image)propGroup.findActor("plane_icon")).setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(icon_address)));
        propGroup.findActor("plane_icon").setVisible(true);

        // If the animation cannot be built, the exception is printed and the static icon stays
        // visible, because it is only hidden as the last step.
        try {
            Actor planeIcon = propGroup.findActor("plane_icon");
            BaseAnimation planeAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane" + beginPlaneId + ".json",
                    SkeletonData.class));
            planeAnimation.setSkin(""+Configuration.settingData.getCurPlaneSkin(beginPlaneId));
            planeAnimation.setName("planeAnimation");
            planeAnimation.setPosition(planeIcon.getX(Align.center),planeIcon.getY(Align.center));
            // The vertical draw offset is scaled by the same 0.75 as the animation, so it keeps
            // its proportion.
            planeAnimation.setScale(0.75f);
            planeAnimation.addDrawOffset(0,Constant.planesOffsetY[beginPlaneId-1]*0.75f);
            planeAnimation.setAnimation(0,"idle",true);
            planeIcon.getParent().addActor(planeAnimation);
            planeIcon.setVisible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void cleanPropGroup6() {
        Group levelGroup = (Group) group.findActor("levelGroup");
        Group powerGroup = (Group) group.findActor("powerGroup");

        // Removes progress_red2 upward and stops at the first missing name; for example, with 2
        // and 3 present and 4 absent it removes two bars, and the first bar is never touched.
        for (int i=2;levelGroup.findActor("progress_red"+i)!=null;i++){
            levelGroup.findActor("progress_red"+i).remove();
        }
        // The same rule applies to the blue bars in powerGroup.
        for (int i=2;powerGroup.findActor("progress_blue"+i)!=null;i++){
            powerGroup.findActor("progress_blue"+i).remove();
        }
    }


    @Override
    protected void layout() {
        super.layout();
    }

    @Override
    protected boolean shouldRescale() {
        // Opts this dialog into the base class rescaling.
        return true;
    }
}
