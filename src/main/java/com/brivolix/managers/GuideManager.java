/*
 * Runs one-time tutorial guides across the home, stage, level, prepare and game screens. Screens
 * and dialogs call the public on… hooks of the single GuideManager. A hook either starts a new
 * Guide or forwards the event to the current guide when it is of the matching subclass. A new
 * guide starts only when no guide is active, its name is not recorded as finished, and its unlock
 * test passes. Each guide is a small state machine that places highlight layers over actors and
 * moves forward only when events arrive in the expected order; an out-of-order event sends it to
 * an illegal state. Most hooks end with cleanUpFinishedGuide, which empties the slot once
 * isFinished is true. Completion is recorded by name through a Recorder, and death and boost
 * counters go through a Storage.
 */
package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.EmergencyDialog;
import com.brivolix.dialogs.FingerDialog;
import com.brivolix.dialogs.FinishDialogV2;
import com.brivolix.dialogs.GuideDialog;
import com.brivolix.dialogs.NoHitGuideDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.dialogs.PrepareV2Dialog;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.gameGroup.GuideFingerLayerdGroup;
import com.brivolix.gameGroup.GuideLayerGroup;
import com.brivolix.gameGroup.GuideLayerLabelGroup;
import com.brivolix.gameGroup.SupplyDepotGuideLayerGroup;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;
import com.brivolix.screen.UpgradeScreen;
import com.brivolix.screen.StageScreen;
import com.brivolix.utils.CommonItemUtils;
import com.brivolix.utils.Pair;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.HashSet;
import java.util.Set;

/**
 * Lazy singleton holding at most one active guide in mCurrentGuide; the nested guide classes are
 * inner classes so they can reach the recorder, mStageScreen and the manager's helpers.
 */
public class GuideManager {

    /**
     * Plane ids 1 to 3; canShowPlaneChooseGuide and targetPlaneId only look at ids from 4 upward.
     */
    public static final int[] CAN_USE_PLANE_IDS = {1, 2, 3};

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    public static GuideManager instance;

    /**
     * Guide names are the keys passed to the Recorder, so changing one changes which recorded
     * completion entry is looked up for that guide.
     */
    private final static String GUIDE_FIRST_ENTER = "firstEnter";
    private final static String GUIDE_MOVE_FINGER = "moveFinger";
    private final static String GUIDE_PROPS_DROPPED = "propsDropped";
    /**
     * The three prop-drop keys come from getPropDropGuideIndex and also choose the text in
     * getDropIndex and the report name in getDnaUploadPropName.
     */
    private final static String GUIDE_PROPS_DROPPED_LEVEL_UP = "propsDropped_levelUp";
    private static final String GUIDE_PROPS_DROPPED_PLANE = "propsDropped_plane";
    private static final String GUIDE_PROPS_DROPPED_LEVEL_MAX = "propsDropped_levelMax";
    /**
     * Passed straight to PlaneChooseGuide as its name, so forceFinishGuidePlaneChoose marks the
     * same entry the guide itself marks.
     */
    private static final String GUIDE_CHOOSE_PLANE = "propsDropped_choose_plane";
    private static final String GUIDE_PREPARE_ITEM = "prepareItem";
    private static final String GUIDE_UPGRADE = "upgrade";
    private static final String GUIDE_BUY_DRONE = "buyDrone";
    private static final String GUIDE_DEPOT_SUPPLY = "depotSupply";
    private static final String GUIDE_BOSS = "boss";
    private static final String GUIDE_DAILY = "daily";
    private static final String GUIDE_DEAD_HELP_PROP = "deadHelpProp";

    /**
     * Text ids are keys into Assets.instance.guideBeans through getMessage; several constants
     * share a value and so select the same text entry.
     */
    private final static int TEXT_ID_EMERGENCY_TEXT = 1;
    private static final int TEXT_ID_ENTER_GUIDE_LEVEL = 2;
    private final static int TEXT_ID_MOVE_FINGER = 1;
    private final static int TEXT_ID_PROPS_DROPPED = 4;
    private final static int TEXT_ID_UPGRADE = 5;
    private final static int TEXT_ID_PREPARE_PROPS = 6;
    private final static int TEXT_ID_USE_PROPS = 7;
    private static final int TEXT_ID_BUY_DRONE = 8;
    private static final int TEXT_BOSS = 7;
    private static final int TEXT_DAILY = 8;
    private static final int V2_TEXT_ID_PLANE_CHOOSE = 5;


    /**
     * Wires in SettingDataRecorder and SettingDataStorage, so both completion flags and
     * death/boost counters live in Configuration.settingData.
     */
    public static GuideManager getInstance() {
        if(instance == null) {
            instance = new GuideManager(new SettingDataRecorder(), new SettingDataStorage());
        }
        return instance;
    }


    /**
     * Death-stage and boost-prop counters used by addPlayerDeadStageId and showThreeDeadGuide.
     */
    private final Storage storage;
    /**
     * Answers whether a guide name is finished and records completions; guides call it through
     * Guide.markFinished.
     */
    private final Recorder mRecorder;
    /**
     * The only running guide; null means none. Every path that creates a guide first checks this
     * is null, so two guides never run at once.
     */
    private Guide mCurrentGuide;
    /**
     * Last StageScreen passed to stageScreenStarted; PrepareGuide, BossGuide and DailyGuide read
     * it when the stage screen settles, so it must be set before they are told.
     */
    private StageScreen mStageScreen;

    /**
     * Package-private so another Recorder can be supplied in place of the settings-backed one.
     */
    GuideManager(Recorder recorder, SettingDataStorage storage) {
        this.mRecorder = recorder;
        this.storage = storage;
    }

    /**
     * Requires Assets.instance.guideBeans to hold an entry for the id; every dialog helper in
     * Guide fetches its text through this.
     */
    protected String getMessage(int id) {
        return Assets.instance.guideBeans.get(id).getText();
    }

    /**
     * Reports every guide as finished except the boss guide, and ignores marks, so with it only
     * the boss guide can ever start and it stays unfinished each time it is checked.
     */
    static class NoGuideRecorder implements Recorder {

        @Override
        public boolean isGuideFinished(String name) {
            if(name.equals(GUIDE_BOSS)) {
                return false;
            }
            return true;
        }

        @Override
        public void markGuideFinished(String name) {

        }
    }

    /**
     * Keeps finished names in a HashSet for the life of the object only; marking the same name
     * twice leaves one entry.
     */
    static class InMemoryRecorder implements Recorder {

        Set<String> record = new HashSet<>();

        @Override
        public boolean isGuideFinished(String name) {
            return record.contains(name);
        }

        @Override
        public void markGuideFinished(String name) {
            record.add(name);
        }
    }

    /**
     * Completion store keyed by guide name; markGuideFinished is expected to make later
     * isGuideFinished calls for that name return true.
     */
    interface Recorder {
        boolean isGuideFinished(String name);

        void markGuideFinished(String name);
    }

    /**
     * Delegates both calls to Configuration.settingData under the same name.
     */
    static class SettingDataRecorder implements Recorder {

        @Override
        public boolean isGuideFinished(String name) {
            return Configuration.settingData.isNamedGuideFinished(name);
        }

        @Override
        public void markGuideFinished(String name) {
            Configuration.settingData.markNamedGuideFinished(name);
        }
    }

    /**
     * Counters behind the three-deaths guide: setPlayerDeadStage counts deaths per stage, and the
     * boost flag suppresses both the count and the guide.
     */
    interface Storage {
        void setPlayerDeadStage(int stageId);

        void setUsedBoostProp(boolean usedBoostProp);

        boolean isUsedBoostProp();

        boolean haveDeadThree();
    }

    /**
     * Each call re-reads the Data object from Configuration.settingData through data(), so no copy
     * is cached here.
     */
    public static class SettingDataStorage implements Storage{
        Data data() {
            return Configuration.settingData.getGuideManagerData();
        }

        /**
         * Counts consecutive deaths on one stage. Example: deaths on stage 5, 5, 5 give counts 1,
         * 2, 3 and haveDeadThree turns true; a following death on stage 6 resets to stage 6 with
         * count 1.
         */
        @Override
        public void setPlayerDeadStage(int stageId) {
            // stageId starts at -1, so the first recorded death always takes this branch and sets
            // the count to 1.
            if(stageId != data().stageId) {
                data().stageId = stageId;
                data().deadCount = 1;
            }else {
                data().stageId = stageId;
                ++ data().deadCount;
            }
        }

        @Override
        public void setUsedBoostProp(boolean usedBoostProp) {
            data().usedBoostProp = usedBoostProp;
        }

        @Override
        public boolean isUsedBoostProp() {
            return data().usedBoostProp;
        }

        @Override
        public boolean haveDeadThree() {
            // True from the third consecutive death on the same stage onward, until another stage
            // resets the count.
            return data().deadCount >= 3;
        }


        /**
         * Persisted guide counters; stageId -1 is the no-stage marker, and deadCount and
         * usedBoostProp default to 0 and false.
         */
        public static class Data {
            int stageId = -1;
            int deadCount;
            boolean usedBoostProp;
        }
    }

    /**
     * Base of every guide: holds the name used for recording and the shared dialog helpers.
     * Subclasses implement start and report completion through isFinished.
     */
    abstract class Guide {

        private final String mGuideName;

        Guide(String guideName) {
            mGuideName = guideName;
        }

        protected abstract void start();

        /**
         * Only records the name; the guide stays in mCurrentGuide until its own isFinished turns
         * true, so subclasses must also update their state.
         */
        protected void markFinished() {
            mRecorder.markGuideFinished(mGuideName);
        }

        /**
         * @return whether the guide is over and can be cleaned up.
         */
        protected boolean isFinished() {
            // Default for subclasses that never end by themselves; such a guide is only removed
            // when a hook replaces it.
            return false;
        }

        /**
         * Opens the guide dialog layout, moves it to the bottom centre, then starts it with the
         * looked-up text and the given callback.
         */
        protected void showGuideDialogBottom(BaseScreen screen, int text, GuideDialog.Callback callback) {
            GuideDialog dialog = (GuideDialog) screen.showDialog("cocos/dialogs/guideDialog.json", GuideDialog.class);
            dialog.setBottomCenter();
            dialog.start(getMessage(text), callback);
        }

        protected void showGuideDialog(BaseScreen screen, int text, GuideDialog.Callback callback) {
            GuideDialog dialog = (GuideDialog) screen.showDialog("cocos/dialogs/guideDialog.json", GuideDialog.class);
            dialog.start(getMessage(text), callback);
        }

        /**
         * Returns the dialog so callers can copy a highlight's mask into it with
         * copyGuideLayerMask.
         */
        protected NoHitGuideDialog showNoHitDialog(BaseScreen screen, int text, GuideDialog.Callback callback) {
            NoHitGuideDialog dialog = (NoHitGuideDialog) screen.showDialog("cocos/dialogs/guideDialog.json", NoHitGuideDialog.class);
            dialog.start(getMessage(text), callback);
            return dialog;
        }

        protected NoHitGuideDialog showNoHitBottomDialog(BaseScreen screen, int textId, GuideDialog.Callback callback) {
            NoHitGuideDialog dialog = (NoHitGuideDialog) screen.showDialog("cocos/dialogs/guideDialog.json", NoHitGuideDialog.class);
            dialog.setBottomCenter();
            dialog.start(getMessage(textId), callback);
            return dialog;
        }

        /**
         * Shows the finger dialog layout with the looked-up text and hands over its callback.
         */
        protected void showFingerDialog(BaseScreen screen, int text, FingerDialog.Callback callback) {
            FingerDialog dialog = (FingerDialog) screen.showDialog("cocos/dialogs/fingerDialog.json", FingerDialog.class);
            dialog.start(getMessage(text), callback);
        }

        /**
         * Default blocks the back action while such a guide is current; BuyDroneGuide and
         * UpgradeGuide override it.
         */
        public boolean isBackEnabled() {
            return false;
        }
    }

    /**
     * Guide bound to a single screen for its whole life, with dialog shortcuts that use that
     * screen.
     */
    abstract class SingleScreenGuide extends Guide {

        protected final BaseScreen mScreen;

        SingleScreenGuide(BaseScreen screen, String guideName) {
            super(guideName);
            mScreen = screen;
        }

        @Override
        protected abstract void start();

        protected void showGuideDialog(int text, GuideDialog.Callback callback) {
            super.showGuideDialog(mScreen, text, callback);
        }

        protected void showFingerDialog(int text, FingerDialog.Callback callback) {
            super.showFingerDialog(mScreen, text, callback);
        }
    }

    /**
     * handle game level begin
     * take effect when first enter game.
     * @param screen the game screen you are entering
     */
    public void onGuideLevelStarted(BaseScreen screen) {
        // Starts FirstEnterGuide; the immediate cleanUpFinishedGuide frees the slot when start
        // could not enter guide state and finished at once.
        if (!mRecorder.isGuideFinished(GUIDE_FIRST_ENTER)) {
            if (mCurrentGuide == null) {
                mCurrentGuide = new FirstEnterGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
            }
        }
    }

    /**
     * starts the move finger guide when the game panel enters gaming state
     * @param state true - the game panel entered gaming state
     */
    public void onGamePanelEnterGamingState(BaseScreen screen, boolean state) {
        // Only a true state starts MoveFingerGuide, and only if no other guide is running.
        if (state) {
            if(mRecorder.isGuideFinished(GUIDE_MOVE_FINGER))
                return;

            if(mCurrentGuide == null) {
                mCurrentGuide = new MoveFingerGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
            }
        }
    }

    /**
     * False only while a PrepareGuide is waiting for the level to begin; in every other case the
     * props button is shown.
     */
    public boolean shouldShowPropsButton() {
        if(mCurrentGuide != null && mCurrentGuide instanceof PrepareGuide) {
            return (((PrepareGuide) mCurrentGuide).shouldShowProps());
        }
        return true;
    }
    /**
     * Gives PrepareGuide the chance to show the bomb-prop dialog once the game panel's enemies are
     * placed.
     */
    public void onGamePanelAllEnemySettled(BaseScreen screen) {
        if(mCurrentGuide != null && mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onGamePanelAllEnemyEnemySettled(screen);
        }
        cleanUpFinishedGuide();
    }

    /**
     * Lets a running prop-drop guide remove its layers and end when the game screen is left.
     */
    public void onExitGameScreen(BaseScreen screen) {
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof PropsDroppedGuide) {
                ((PropsDroppedGuide) mCurrentGuide).onExitGameScreen();
            }
        }
        cleanUpFinishedGuide();
    }

    /**
     * show desired guide on game panel, when a prop drops.
     * @param screen the game screen you are using
     * @param actor  the spine you wanna focus
     * @param strengthType a type of prop, see StrengthProp.StrengthType
     */
    public void checkShowPropsDroppedGuide(BaseScreen screen, Actor actor, StrengthProp.StrengthType strengthType) {
        // Maps the prop type to a guide key; LevelUp, Plane and LevelMax have keys, any other type
        // is logged and ignored. Example: LevelMax gives "propsDropped_levelMax", which starts a
        // PropsDroppedGuide if that name is unfinished and no guide is running.
        String guideIndex = getPropDropGuideIndex(strengthType);
        if(guideIndex == null || guideIndex.isEmpty()) {
            Gdx.app.log("GuideManager", "getPropDropGuideIndex null " + strengthType.name());
            return;
        }
        if (!mRecorder.isGuideFinished(guideIndex)) {
            if(mCurrentGuide == null) {
                mCurrentGuide = new PropsDroppedGuide(screen, actor, guideIndex);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
            } else {
                // A drop while another guide runs is only logged, not queued; a later drop of the
                // same type can still start the guide.
                Gdx.app.log("GuideManager", "not null " + mCurrentGuide );
            }
        } else {
            Gdx.app.log("GuideManager", "guide finished " + guideIndex);
        }
    }

    /**
     * Returns null for any prop type outside the three guided ones; the caller treats null as no
     * guide.
     */
    private String getPropDropGuideIndex(StrengthProp.StrengthType type) {
        if(type == StrengthProp.StrengthType.LevelUp) return GUIDE_PROPS_DROPPED_LEVEL_UP;
        if(type == StrengthProp.StrengthType.Plane) return GUIDE_PROPS_DROPPED_PLANE;
        if(type == StrengthProp.StrengthType.LevelMax) return GUIDE_PROPS_DROPPED_LEVEL_MAX;
        return null;
    }

    /**
     * Builds the name reported to DDNAManager. Example: the plane key with isStudy true gives
     * "shipStudy", with false "shipOver"; an unknown key gives the key followed by "error".
     */
    private String getDnaUploadPropName(String guideIndex, boolean isStudy) {
        switch (guideIndex) {
            case GUIDE_PROPS_DROPPED_PLANE: return isStudy?"shipStudy":"shipOver";
            case GUIDE_PROPS_DROPPED_LEVEL_MAX: return isStudy?"maxStudy":"maxOver";
            case GUIDE_PROPS_DROPPED_LEVEL_UP: return isStudy?"upStudy":"upOver";
            default: return guideIndex + "error";
        }
    }

    /**
     * Empties the slot once the current guide reports finished, so the next trigger may start
     * another guide.
     */
    private void cleanUpFinishedGuide() {
        if (mCurrentGuide != null && mCurrentGuide.isFinished())
            mCurrentGuide = null;
    }

    /**
     * maintain guide info at home screen
     * @param screen the home screen
     */
    public void onEnterHomeScreen(HomeScreen screen, boolean screenCleaned) {
        // Nothing happens while a dialog is open on the home screen, so guides never start on top
        // of a dialog.
        if (screen.getTopDialog() != null) {
            return;
        }

        // A back-button pointer is meaningless on the home screen, so it is removed and the slot
        // cleared before new guides are considered.
        if(mCurrentGuide != null && mCurrentGuide instanceof SimpleDronePlaneGuide) {
            ((SimpleDronePlaneGuide)mCurrentGuide).clearItems();
            mCurrentGuide = null;
        }

        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof UpgradeGuide) {
                // The upgrade circle continues only when the previous screen was GameScreen; from
                // anywhere else UpgradeGuide goes illegal and is cleaned up.
                boolean showCircle = screen.getGame().getLastScreen() == GameScreen.class;
                ((UpgradeGuide)mCurrentGuide).onEnterHomeFromGamePanel(screen, showCircle);
                cleanUpFinishedGuide();
            }
        }

        // Guides are offered in a fixed priority order: buy drone, plane upgrade, boss, daily,
        // supply depot. The first that qualifies starts and the method returns, so one home visit
        // starts at most one. The first two also need screenCleaned.
        if (!mRecorder.isGuideFinished(GUIDE_BUY_DRONE) && mCurrentGuide == null && screenCleaned) {
            if(canBuyDrone()) {
                Gdx.app.log("guide ", "enter buyDrone state");
                mCurrentGuide = new BuyDroneGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
                return;
            }
        }
        if (!mRecorder.isGuideFinished(GUIDE_UPGRADE) && mCurrentGuide == null && screenCleaned) {
            if(shouldUpgradeGuideShown()) {
                Gdx.app.log("guide ", "enter plane upgrade");
                mCurrentGuide = new UpgradeGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
                return;
            }
        }

        if (!mRecorder.isGuideFinished(GUIDE_BOSS) && mCurrentGuide == null) {
            // The boss and daily guides also require the extra assets to be loaded.
            if (bossUnlocked() && Assets.instance.isExAssetsLoaded()) {
                mCurrentGuide = new BossGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
                return;
            }
        }


        if (!mRecorder.isGuideFinished(GUIDE_DAILY) && mCurrentGuide == null) {
            if (dailyUnlocked() && Assets.instance.isExAssetsLoaded()) {
                mCurrentGuide = new DailyGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
                return;
            }
        }

        if (!mRecorder.isGuideFinished(GUIDE_DEPOT_SUPPLY) && mCurrentGuide == null) {
            if (SupplyDepotManager.getInstance().isUnlocked()) {
                mCurrentGuide = new SupplyDepotGuide(screen);
                mCurrentGuide.start();
                cleanUpFinishedGuide();
                return;
            }
        }
        cleanUpFinishedGuide();
    }


    /**
     * True when the stage allows buying, the player has never bought a drone, and at least one
     * unowned drone is buyable and affordable. Example: drone 1 owned, drone 2 with first item id
     * -1, drone 3 affordable gives true at drone 3.
     */
    private boolean canBuyDrone() {
        if(! Configuration.settingData.isStageSatisfiedBuyDrone()) {
            return false;
        }

        if(Configuration.settingData.userBuyDroneHistrory()) {
            return false;
        }

        for(int i=1; i <= Constant.DRONE_NUM; i++) {

            DroneUnlockBean bean = Assets.instance.droneUnlockBeans.get(i);
            if (Configuration.settingData.checkDroneOwned(i)) {
                continue;
            }
            if(bean.getItem_id1()[0] < 0) {
                // unable purchase
                continue;
            }

            // Cost is worked out by CommonItemUtils.getConsumedItem from the bean's item ids and
            // spend amounts, the value 20 and the settings; checkProps then compares it with the
            // player's props.
            Pair<int[], int[]> costData = CommonItemUtils.getConsumedItem(bean.getItem_id1(), bean.getSpend1(), 20, Configuration.settingData);
            if (!Configuration.settingData.checkProps(costData.a, costData.b)) {
                // current has not enough props
                continue;
            }

            // find any satisfied
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the stage allows plane upgrades, the player has never upgraded, and the next
     * upgrade step of the last used plane exists, is unlocked by a passed stage and is affordable.
     */
    private boolean shouldUpgradeGuideShown() {
        if(! Configuration.settingData.isStageSatisfiedPlaneUpgrade()) {
            return false;
        }

        if(Configuration.settingData.userUpgradedPlaneHistory()) {
            return false;
        }

        int currentId = Configuration.settingData.getLastUsedPlaneId();
        // The upgrade id is built from the last used plane, the constant 2 and that plane's bullet
        // level; the bean one id higher is the one checked below.
        int desiredUpgradeId = Configuration.changeToUpgradeId(currentId, 2, Configuration.settingData.getPlaneBulletLevel(currentId));
        // A missing bean at that id means no next step exists, so no guide is shown.
        SpaceshipUpgradeBean bean = Assets.instance.spaceshipUpgradeBeans.get(desiredUpgradeId + 1);
        if(bean == null) return false;


        if(!Configuration.settingData.checkPass(bean.getUnlockStage())) return false;
        // Needed prop counts go through VIPManager before checkProps compares them with what the
        // player owns.
        int[] converted = VIPManager.getInstance().convertPlaneUpgradeNeededPropsCount(bean.getItem_id(), bean.getSpend());
        if(!Configuration.settingData.checkProps(bean.getItem_id(), converted)) {
            return false;
        }
        return true;
    }

    /**
     * Boss guide becomes available once checkPass accepts stage id 1003.
     */
    private boolean bossUnlocked() {
        return Configuration.settingData.checkPass(1003);
    }


    /**
     * The old menu's upgrade button, as the home screen's.
     */
    public void onUserClickUpgrade(MenuScreen screen) {
        onUserClickUpgrade();
    }

    /**
     * Forwards the upgrade click to whichever of the two upgrade-button guides is running.
     */
    public void onUserClickUpgrade() {
        if(mCurrentGuide instanceof UpgradeGuide) {
            ((UpgradeGuide) mCurrentGuide).onUpgradeClicked();
        }
        if(mCurrentGuide instanceof BuyDroneGuide) {
            ((BuyDroneGuide) mCurrentGuide).onUpgradeClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * BuyDroneGuide reacts only to the first settle of the upgrade page; its enterUpgradeHandled
     * flag is set even when that step goes illegal, so later settles of the page are ignored.
     */
    public void upgradePageIsSettled() {
        if(mCurrentGuide instanceof BuyDroneGuide) {
            if(!((BuyDroneGuide) mCurrentGuide).enterUpgradeHandled()) {
                ((BuyDroneGuide) mCurrentGuide).onEnterUpgradePage();
            }
        }
        cleanUpFinishedGuide();
    }

    /**
     * Home event page ready: lets DailyGuide place its highlight on the daily play button.
     */
    public void eventPageSettled() {
        if(mCurrentGuide instanceof DailyGuide) {
            ((DailyGuide) mCurrentGuide).onHomeScreenEventPageSettled();
        }
        cleanUpFinishedGuide();
    }

    /**
     * True only while a DailyGuide is current; the level screens use it to decide whether to focus
     * the daily item.
     */
    public boolean shouldFocusOnDailyItem() {
        if(mCurrentGuide instanceof DailyGuide) {
            return ((DailyGuide) mCurrentGuide).shouldFocusOnDailyItem();
        }
        return false;
    }

    /**
     * Stores the screen first because the guides forwarded below read mStageScreen to find the
     * actor they highlight.
     */
    public void stageScreenStarted(StageScreen screen) {
        mStageScreen = screen;

        if (mCurrentGuide instanceof DailyGuide) {
            ((DailyGuide) mCurrentGuide).onStageScreenSettled();
        }
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onStageScreenSettled();
        }
        if (mCurrentGuide instanceof BossGuide) {
            ((BossGuide) mCurrentGuide).onStageScreenSettled();
        }

        cleanUpFinishedGuide();

    }

    /**
     * Moves BuyDroneGuide from the drone tab highlight to the unlock button.
     */
    public void onSwitchedToDroneUpgrade() {
        if(mCurrentGuide instanceof BuyDroneGuide) {
            ((BuyDroneGuide) mCurrentGuide).onSwitchedToDroneUpgrade();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Daily play button clicked: DailyGuide clears its highlight and waits for the daily level
     * screen.
     */
    public void onDailyModeClicked() {
        if (mCurrentGuide instanceof DailyGuide) {
            ((DailyGuide) mCurrentGuide).onDailyModeClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Daily guide becomes available once checkPass accepts stage id 1015.
     */
    private boolean dailyUnlocked() {
        return Configuration.settingData.checkPass(1015);
    }

    /**
     * Lets BossGuide turn off the newest-unlocked animation before the level screen starts.
     */
    public void onLevelScreenInited(LevelScreenV2 levelScreen) {
        if (mCurrentGuide instanceof BossGuide) {
            ((BossGuide) mCurrentGuide).onLevelScreenInited(levelScreen);
        }
        cleanUpFinishedGuide();
    }

    /**
     * levelScreenCleaned reaches BossGuide as its cancelled flag, so true ends the boss guide
     * there.
     */
    public void onEnterLevelScreen(LevelScreenV2 levelScreen, boolean enterFromStageScreen, boolean levelScreenCleaned) {

        if (mCurrentGuide instanceof BossGuide) {
            ((BossGuide) mCurrentGuide).onLevelScreenStarted(levelScreen, levelScreenCleaned);
        }

        cleanUpFinishedGuide();
    }

    /**
     * True when a guide is running, or the plane-choose or three-deaths guide would start on the
     * next prepare dialog.
     */
    public boolean anyPendingAtLevelScreen() {
        if(mCurrentGuide != null) return true;

        if(canShowPlaneChooseGuide()) return true;
        if(showThreeDeadGuide()) return true;

        return false;
    }

    /**
     * Home stays locked until settingData reports the guide finished, then opens when the best
     * normal level passed is at least 2 or checkPass accepts stage id 1002.
     */
    public boolean unlockHomeScreen() {

        if(!Configuration.settingData.isGuideFinished()) return false;
        if(Configuration.settingData.getMaxPassedNormalLevel() >= 2) return true;
        if(Configuration.settingData.checkPass(1002)) return true;

        return false;
    }


    /**
     * Back is banned only when no guide is pending at the level screen and home is still locked; a
     * pending guide keeps back available.
     */
    public boolean banLevelScreenBack() {
        if(anyPendingAtLevelScreen()) return false;
        return !unlockHomeScreen();
    }

    /**
     * With no BossGuide running, opening the boss prepare dialog records the boss guide as done,
     * so onEnterHomeScreen never offers it later.
     */
    public void onLevelScreenBossPrepareDialogShown() {
        if(mCurrentGuide instanceof BossGuide) {
            ((BossGuide) mCurrentGuide).onBossPrepareDialogShown();
        } else {
            mRecorder.markGuideFinished(GUIDE_BOSS);
        }
        cleanUpFinishedGuide();
    }

    /**
     * Ends DailyGuide once the daily prepare dialog opens.
     */
    public void onLevelScreenDailyPrepareDialogShown() {
        if(mCurrentGuide instanceof DailyGuide) {
            ((DailyGuide) mCurrentGuide).onDailyPrepareDialogShown();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Plane choose is tried first; since the slot is not cleared between the two checks, at most
     * one guide starts per call even if the first ends at once.
     */
    public void onPrepareDialogShown(BaseScreen screen) {
        if(mCurrentGuide == null && canShowPlaneChooseGuide()) {
            mCurrentGuide = new PlaneChooseGuide(GUIDE_CHOOSE_PLANE);
            mCurrentGuide.start();
        }

        if(mCurrentGuide == null && showThreeDeadGuide()) {
            mCurrentGuide = new DeadPropGuide(screen);
            mCurrentGuide.start();
        }
        cleanUpFinishedGuide();
    }

    /**
     * True while the plane-choose guide is unfinished, the extra assets are loaded, and the player
     * owns any plane with id 4 or higher up to PLANE_NUM.
     */
    public boolean canShowPlaneChooseGuide() {
        if(mRecorder.isGuideFinished(GUIDE_CHOOSE_PLANE)) {
            return false;
        }

        if(!Assets.instance.isExAssetsLoaded()) {
            // Due to asset reasons, cannot create
            return false;
        }

        for(int i=4; i<= Constant.PLANE_NUM; i++) {
            if(Configuration.settingData.checkPlaneOwned(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Highest owned plane id from PLANE_NUM down to 4, else 1. Example: owning planes 4 and 6
     * gives 6.
     */
    public int targetPlaneId() {
        for(int i= Constant.PLANE_NUM; i >= 4; --i) {
            if(Configuration.settingData.checkPlaneOwned(i)) {
                return i;
            }
        }

        return 1;
    }

    /**
     * Prop picked in the prepare dialog: PrepareGuide moves its highlight to the start button.
     */
    public void onLevelScreenPropsChosen() {
        if(mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onPrepareDialogPropsChosen();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Missile prop tapped in game: PrepareGuide's last step.
     */
    public void onUserClickedMissileProp() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onMissilePropsClicked();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Removes the depot highlight and records the guide; the guide stays current because only
     * onClose or onConfirm set mFinished, and no cleanup runs here.
     */
    public void onUserClickedSupplyDepotButton() {
        if (mCurrentGuide instanceof SupplyDepotGuide) {
            ((SupplyDepotGuide) mCurrentGuide).onUserClickSupplyDepotButton();
        }
    }

    /**
     * PrepareGuide always asks for focus on the first level while it runs.
     */
    public boolean shouldFocusOnFirstLevel() {
        if (mCurrentGuide instanceof PrepareGuide) {
            return ((PrepareGuide) mCurrentGuide).shouldFocusOnFirstLevel();
        }
        return false;
    }

    /**
     * The permanent finger appears only with no home guide pending, none running, and stage id
     * 1004 not passed.
     */
    public boolean shouldShowForeverFinger() {
        // only when no other guide is pending or running

        if(anyPendingGuideInHomeScreen()) {
            return false;
        }

        if(mCurrentGuide != null) return false;

        return !Configuration.settingData.checkPass(1004);
    }

    /**
     * True only while a BossGuide is current.
     */
    public boolean shouldFocusOnFirstBossLevel() {
        if (mCurrentGuide instanceof BossGuide) {
            return ((BossGuide) mCurrentGuide).shouldFocusOnFirstLevel();
        }
        return false;
    }

    /**
     * Uses the same unlock tests as onEnterHomeScreen but ignores screenCleaned and whether a
     * guide is running, so it can report a guide that will not start on this visit.
     */
    public boolean anyPendingGuideInHomeScreen() {

        if(!mRecorder.isGuideFinished(GUIDE_UPGRADE)) {
            if (shouldUpgradeGuideShown()) {
                return true;
            }
        }
        if(!mRecorder.isGuideFinished(GUIDE_BUY_DRONE)) {
            if(canBuyDrone()) {
                return true;
            }
        }
        if (!mRecorder.isGuideFinished(GUIDE_DEPOT_SUPPLY)) {
            if (SupplyDepotManager.getInstance().isUnlocked()) {
                return true;
            }
        }
        if (!mRecorder.isGuideFinished(GUIDE_BOSS)) {
            if (bossUnlocked() && Assets.instance.isExAssetsLoaded()) {
                return true;
            }
        }
        if (!mRecorder.isGuideFinished(GUIDE_DAILY)) {
            if (dailyUnlocked() && Assets.instance.isExAssetsLoaded()) {
                return true;
            }
        }

        return false;
    }

    /**
     * FirstEnterGuide waits for this to open its emergency dialog on the game screen.
     */
    public void onGameScreenStarted() {
        if (mCurrentGuide instanceof FirstEnterGuide) {
            ((FirstEnterGuide) mCurrentGuide).onGameScreenStarted();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Leaving the game screen ends a PrepareGuide in any state.
     */
    public void onGameScreenOut() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onGameScreenOut();
        }
        cleanUpFinishedGuide();
    }

    /**
     * With no guide running back is allowed; otherwise the current guide decides.
     */
    public boolean isBackEnabled() {
        if (mCurrentGuide != null) {
            return mCurrentGuide.isBackEnabled();
        }
        return true;
    }

    /**
     * Each listed guide type returns false, so any of them stops home scrolling; guides not listed
     * here, and no guide, allow it.
     */
    public boolean shouldHomeScreenScroll() {
        if (mCurrentGuide == null) {
            return true;
        }

        if (mCurrentGuide instanceof PrepareGuide) {
            return ((PrepareGuide) mCurrentGuide).shouldHomeScreenScroll();
        }

        if (mCurrentGuide instanceof BuyDroneGuide) {
            return ((BuyDroneGuide) mCurrentGuide).shouldHomeScreenScroll();
        }
        if(mCurrentGuide instanceof SupplyDepotGuide) {
            return ((SupplyDepotGuide) mCurrentGuide).shouldHomeScreenScroll();
        }
        if(mCurrentGuide instanceof UpgradeGuide) {
            return ((UpgradeGuide) mCurrentGuide).shouldHomeScreenScroll();
        }
        if(mCurrentGuide instanceof BossGuide) {
            return ((BossGuide) mCurrentGuide).shouldHomeScreenScroll();
        }
        if(mCurrentGuide instanceof DailyGuide) {
            return ((DailyGuide) mCurrentGuide).shouldHomeScreenScroll();
        }
        return true;
    }

    /**
     * A power upgrade on the old upgrade screen, as on the upgrade page.
     */
    public void onShipPowerUpgraded(UpgradeScreen screen) {
        onShipPowerUpgraded();
    }

    /**
     * UpgradeGuide counts two power upgrades before it finishes.
     */
    public void onShipPowerUpgraded() {

        if(mCurrentGuide != null && mCurrentGuide instanceof UpgradeGuide) {
            ((UpgradeGuide) mCurrentGuide).onShipPowerUpgraded();
        }

        cleanUpFinishedGuide();
    }

    /**
     * Runs after forwarding but before cleanup, so the daily guide is only recorded here when no
     * guide at all was running; entering the daily screen without the guide then stops it being
     * offered.
     */
    public void onEnterDailyLevelScreen(DailyLevelScreen screen) {
        if (mCurrentGuide instanceof DailyGuide) {
            ((DailyGuide) mCurrentGuide).onLevelScreenStarted(screen);
        }
        if(mCurrentGuide == null) {
            mRecorder.markGuideFinished(GUIDE_DAILY);
        }
        cleanUpFinishedGuide();
    }

    /**
     * Any eaten prop ends a showing prop-drop guide; the type is passed but not examined.
     */
    public void onGuideEatProp(StrengthProp.StrengthType type) {
        if(mCurrentGuide != null && mCurrentGuide instanceof PropsDroppedGuide) {
            ((PropsDroppedGuide)mCurrentGuide).onEatProp(type);
        }
        cleanUpFinishedGuide();
    }

    /**
     * True while a prop-drop guide shows its move circle.
     */
    public boolean isUseSlowAction() {
        if(mCurrentGuide != null && mCurrentGuide instanceof PropsDroppedGuide) {
            return ((PropsDroppedGuide)mCurrentGuide).isSlowAction();
        }
        return false;
    }

    /**
     * Clicking a plane card ends PlaneChooseGuide.
     */
    public void onPreparePlaneItemClicked() {
        if(mCurrentGuide != null && mCurrentGuide instanceof PlaneChooseGuide) {
            ((PlaneChooseGuide)mCurrentGuide).onPlaneChooseDialogItemClicked();
        }
        cleanUpFinishedGuide();

    }
    /**
     * No cleanup here; a guide that goes illegal on this call stays in the slot until the next
     * hook that cleans up.
     */
    public void onPlaneChooseDialogShow() {
        if(mCurrentGuide != null && mCurrentGuide instanceof PlaneChooseGuide) {
            ((PlaneChooseGuide)mCurrentGuide).onPlaneChooseDialogShow();

        }

    }

    /**
     * True only while PlaneChooseGuide is current.
     */
    public boolean isShowPrepare() {
        return mCurrentGuide != null && (mCurrentGuide instanceof PlaneChooseGuide);
    }

    /**
     * Both force-finish methods only record the name; the current guide is not touched.
     */
    public void forceFinishGuideBuyDrone() {
        mRecorder.markGuideFinished(GUIDE_BUY_DRONE);
    }
    public void forceFinishGuideUpgrade() {
        mRecorder.markGuideFinished(GUIDE_UPGRADE);
    }

    /**
     * Unlock-drone button clicked: BuyDroneGuide's last step.
     */
    public void onUserClickBuyDroneButton() {
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof BuyDroneGuide) {
                ((BuyDroneGuide) mCurrentGuide).onUserClickBuyDroneButton();
            }
        }
        cleanUpFinishedGuide();
    }

    /**
     * No cleanup here, so an UpgradeGuide that goes illegal stays until a later hook cleans it up.
     */
    public void onSwitchedToPlaneUprade() {
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof UpgradeGuide) {
                ((UpgradeGuide) mCurrentGuide).onEnterPlaneUpView();
            }
        }
    }

    /**
     * Each guide type with downloadable content is checked in turn; its onCancelDownload ends the
     * guide and records it finished.
     */
    public void onCancelDownload() {
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof UpgradeGuide) {
                ((UpgradeGuide) mCurrentGuide).onCancelDownload();
            }
        }
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof BuyDroneGuide) {
                ((BuyDroneGuide) mCurrentGuide).onCancelDownload();
            }
        }
        if(mCurrentGuide != null) {
            if(mCurrentGuide instanceof PlaneChooseGuide) {
                ((PlaneChooseGuide) mCurrentGuide).onCancelDownload();
            }
        }
        cleanUpFinishedGuide();
    }

    /**
     * While set, deaths are not counted and the three-deaths guide is not offered.
     */
    public void onUsedBoostProp(boolean value) {
        storage.setUsedBoostProp(value);
    }
    /**
     * Counts a death on the stage only when no boost prop was used.
     */
    public void addPlayerDeadStageId(int id) {
        if(! storage.isUsedBoostProp()) {
            storage.setPlayerDeadStage(id);
        }
    }
    /**
     * True when the dead-help guide is unfinished, no boost prop was used, and the player died
     * three times in a row on one stage.
     */
    public boolean showThreeDeadGuide() {
        if(mRecorder.isGuideFinished(GUIDE_DEAD_HELP_PROP)) {
            return false;
        }

        if(storage.isUsedBoostProp()) {
            return false;
        }

        return storage.haveDeadThree();
    }

    /**
     * True once MoveFingerGuide has been recorded as done.
     */
    public boolean isFinishFinger() {
        return mRecorder.isGuideFinished(GUIDE_MOVE_FINGER);
    }

    /**
     * The index is only forwarded; DeadPropGuide finishes on any index.
     */
    public void onUserClickBoostItem(int index) {
        if(mCurrentGuide instanceof DeadPropGuide) {
            ((DeadPropGuide) mCurrentGuide).onPropItemClick(index);
        }
        cleanUpFinishedGuide();
    }

    /**
     * Ends MoveFingerGuide: removes the finger layer, exits guide state and records completion.
     */
    public void cancelLayerd() {
        if(mCurrentGuide instanceof MoveFingerGuide) {
            ((MoveFingerGuide) mCurrentGuide).cancelAll();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Slow motion ended: the prop-drop guide hides its layer but still waits for the prop to be
     * eaten.
     */
    public void onGuideSlowFinish() {
        if(mCurrentGuide instanceof PropsDroppedGuide) {
            ((PropsDroppedGuide) mCurrentGuide).onGuideSlowFinish();
        }
        cleanUpFinishedGuide();
    }

    /**
     * The pause dialog hides the prop-drop layer, and resuming shows it again; neither changes the
     * guide's state.
     */
    public void onPauseDialogShow() {
        if(mCurrentGuide instanceof PropsDroppedGuide) {
            ((PropsDroppedGuide) mCurrentGuide).onPauseShow();
        }
    }

    public void onPauseDialogToResume() {
        if(mCurrentGuide instanceof PropsDroppedGuide) {
            ((PropsDroppedGuide) mCurrentGuide).onPauseToResume();
        }
    }

    /**
     * True only while BuyDroneGuide is current.
     */
    public boolean isBuyDroneState() {
        return mCurrentGuide != null && (mCurrentGuide instanceof BuyDroneGuide);
    }

    /**
     * Only passing normal level 2 at difficulty 1 can show the upgrade guide on the game panel,
     * and only if shouldUpgradeGuideShown also holds; any other level gives false.
     */
    public boolean showUpgradeGuideOnGamePanel(int levelId, boolean passed) {
        if(mRecorder.isGuideFinished(GUIDE_UPGRADE)) {
            return false;
        }

        int level = Configuration.settingData.LevelIdToLevel(levelId);
        int difficulty = Configuration.settingData.LevelIdToDifficulty(levelId);
        if(Configuration.settingData.LevelIdToType(levelId) == GameInfo.LevelType.normal && level == 2 && difficulty == 1 && passed) {
            return shouldUpgradeGuideShown();
        }
        return false;
    }

    /**
     * Starts UpgradeGuide on the game screen; its start re-checks shouldUpgradeGuideShown and
     * looks for a FinishDialogV2 on top.
     */
    public void onFinishDialogAniPlayed(BaseScreen screen) {
        if(mCurrentGuide == null) {
            mCurrentGuide = new UpgradeGuide(screen);
            mCurrentGuide.start();
            cleanUpFinishedGuide();
        }
    }

    /**
     * No cleanup here, so a guide that goes illegal stays in the slot until the next cleaning
     * hook.
     */
    public void onGamePanelUpgradeClicked() {
        if(mCurrentGuide instanceof UpgradeGuide) {
            ((UpgradeGuide) mCurrentGuide).onGameUpgradeClicked();
        }
    }

    /**
     * Returns the string "null" when idle, otherwise the running guide's class simple name.
     */
    public String getCurrentGuideName() {
        if(mCurrentGuide == null) {
            return "null";
        }
        return mCurrentGuide.getClass().getSimpleName();
    }

    private void forceFinishGuidePlaneChoose() {
        mRecorder.markGuideFinished(GUIDE_CHOOSE_PLANE);
    }

    public void onPrepareDialogStartClicked() {
    }

    /**
     * The old menu is the home of the old screens, so the same guides are pending there.
     */
    public boolean anyPendingGuideInMenuScreen() {
        return anyPendingGuideInHomeScreen();
    }

    /**
     * The menu screen has none of the home screen's guide targets, so a drone or plane pointer
     * left from there is removed.
     */
    public void onEnterMenuScreen(MenuScreen screen) {
        if (mCurrentGuide instanceof SimpleDronePlaneGuide) {
            ((SimpleDronePlaneGuide) mCurrentGuide).clearItems();
            mCurrentGuide = null;
        }
        cleanUpFinishedGuide();
    }

    /**
     * From the menu the start button opens the level screen directly, so the prepare guide skips
     * its stage screen step.
     */
    public void onMenuScreenStartClicked() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).mState = PrepareGuide.PREPARE_STATE_WAIT_ENTER_LEVEL_SCREEN;
        }
    }

    /**
     * The old upgrade screen plays the part of the home screen's upgrade page.
     */
    public void onEnterUpgradeScreen(UpgradeScreen screen) {
        // Order matters: the settle hook runs first for BuyDroneGuide, then the plane view switch
        // for UpgradeGuide.
        upgradePageIsSettled();
        onSwitchedToPlaneUprade();
    }

    /**
     * Leaving the upgrade screen ends the guides that point into it.
     */
    public void onExitUpgradeScreen(UpgradeScreen screen) {
        // Leaving mid-guide records the buy-drone or upgrade guide as done and empties the slot,
        // so it is not offered again.
        if (mCurrentGuide instanceof BuyDroneGuide) {
            forceFinishGuideBuyDrone();
            mCurrentGuide = null;
        } else if (mCurrentGuide instanceof UpgradeGuide) {
            forceFinishGuideUpgrade();
            mCurrentGuide = null;
        }
    }

    /**
     * The boss tab was chosen: the normal-level prepare guide cannot go on.
     */
    public void onLevelScreenBossModeSelected() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).removeLayers();
            ((PrepareGuide) mCurrentGuide).mState = PrepareGuide.PREPARE_STATE_ILLEGAL;
        }
        cleanUpFinishedGuide();
    }

    /**
     * The boss guide set its pointer when the level screen started, so only a finished guide is
     * dropped here.
     */
    public void onLevelScreenBossListSetup() {
        // Boss list setup needs no forwarding; only a guide that is already finished is dropped.
        cleanUpFinishedGuide();
    }

    /**
     * Prepare dialog opened: PrepareGuide moves its highlight to the fourth prop.
     */
    public void onLevelScreenPrepareDialogShown() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onPrepareDialogShowed();
        }
        cleanUpFinishedGuide();
    }

    /**
     * Start pressed in the prepare dialog: PrepareGuide records itself and waits for the level to
     * begin.
     */
    public void onLevelScreenStartClicked() {
        if (mCurrentGuide instanceof PrepareGuide) {
            ((PrepareGuide) mCurrentGuide).onPrepareDialogStartClicked();
        }
        cleanUpFinishedGuide();
    }

    public void onPreparePlaneDialogCloseAtLevelScreen() {
    }

    public void onUserClickHome() {
    }

    /**
     * First-level tutorial: start puts the game panel into guide state and hides the launcher;
     * onGameScreenStarted opens the emergency dialog, whose close step opens the guide dialog,
     * whose close step records completion and restores the panel.
     */
    class FirstEnterGuide extends SingleScreenGuide{

        /**
         * Set when start cannot enter guide state, or when the final dialog closes.
         */
        private boolean mFinished = false;

        FirstEnterGuide(BaseScreen screen) {
            super(screen , GUIDE_FIRST_ENTER);
        }

        @Override
        protected void start() {
            // If the panel cannot enter guide state the guide ends without being recorded, so it
            // is offered again on the next level start.
            if(!GameScreen.getGamePanel().enterGuideState()) {
                mFinished = true;
            } else {
                GameScreen.getGamePanel().setLauncherVisible(false);
            }
        }

        @Override
        protected boolean isFinished() {
            return mFinished;
        }

        void onGameScreenStarted() {
            EmergencyDialog emergencyDialog;
            emergencyDialog = (EmergencyDialog) mScreen.showDialog("cocos/dialogs/emergencyDialog.json", EmergencyDialog.class);
            // Hands onEmergencyDialogClose to the dialog, which chains to the second guide dialog.
            emergencyDialog.start(getMessage(TEXT_ID_EMERGENCY_TEXT), this::onEmergencyDialogClose);
        }

        void onEmergencyDialogClose() {
            showGuideDialog(TEXT_ID_ENTER_GUIDE_LEVEL, this::onEnterGuideDialogClose);
        }

        private void onEnterGuideDialogClose() {
            markFinished();
            mFinished = true;
            GameScreen.getGamePanel().setLauncherVisible(true);
            GameScreen.getGamePanel().exitGuideState();

            // The dialog callback arrives outside any hook, so the guide clears itself from the
            // slot here.
            cleanUpFinishedGuide();
        }
    }

    /**
     * Shows a finger over the player plane while the panel is in guide state; it ends only through
     * cancelAll.
     */
    class MoveFingerGuide extends SingleScreenGuide {

        private final int STATE_INIT = 0;
        private final int STATE_FINISH = 1;

        private int mState;

        GuideFingerLayerdGroup fingerLayerdGroup;

        MoveFingerGuide(BaseScreen screen) {
            super(screen, GUIDE_MOVE_FINGER);

            mState = STATE_INIT;
        }

        @Override
        protected void start() {
            // If guide state cannot be entered no finger is shown, and the guide stays current in
            // STATE_INIT until cancelAll.
            if(GameScreen.getGamePanel().enterGuideState()) {
                fingerLayerdGroup = GuideFingerLayerdGroup.show(mScreen, GameScreen.getGamePanel().getPlayerPlane(), 60f);
            }
        }

        /**
         * Removes the finger, exits guide state, reports to DDNAManager and records completion;
         * STATE_FINISH lets cleanup drop it.
         */
        private void cancelAll() {
            if(fingerLayerdGroup != null) {
                fingerLayerdGroup.remove();
                fingerLayerdGroup = null;
            }
            mState = STATE_FINISH;
            GameScreen.getGamePanel().exitGuideState();
            DDNAManager.getInstance().guideFinishFinger();
            markFinished();
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISH;
        }
    }

    /**
     * Prop-drop tutorial for one prop type: start shows a circle with text around the dropped
     * prop, and eating the prop finishes it. Leaving the game screen or an out-of-order call makes
     * it illegal; both end states are cleaned up.
     */
    class PropsDroppedGuide extends SingleScreenGuide {

        private static final int PROP_DROP_STATE_ILLEGAL = -1;
        private static final int PROP_DROP_STATE_INIT = 0;
        private static final int PROP_DROP_STATE_SHOWING_MOVE_CIRCLE = 1;
        private static final int PROP_DROP_STATE_FINISHED = 2;
        private static final int PROP_DROP_STATE_WAIT_REACH_POS = 3;
        private static final int MASK_LEVEL_UP_ID = 0;

        private Actor targetMove;

        private final String guideKey;

        private int mState;

        private GuideLayerLabelGroup[] mGuideLayers;

        PropsDroppedGuide(BaseScreen screen, Actor targetMove, String guideTag) {
            super(screen, guideTag);

            this.guideKey = guideTag;

            mState = PROP_DROP_STATE_INIT;

            this.targetMove = targetMove;

            // One slot, indexed by MASK_LEVEL_UP_ID, holds the circle layer for every prop type.
            mGuideLayers = new GuideLayerLabelGroup[1];
        }

        @Override
        protected void start() {
            // start must run once from INIT; a second call discards the actor and ends the guide.
            if (mState != PROP_DROP_STATE_INIT) {
                mState = PROP_DROP_STATE_ILLEGAL;
                targetMove = null;
                return;
            }
            // Reports the study name for this prop before the circle appears.
            DDNAManager.getInstance().guidePropDrop(getDnaUploadPropName(guideKey, true));
            beginActiveSlowMoveAndCircleSpine();
        }

        private void beginActiveSlowMoveAndCircleSpine() {
            if (mState != PROP_DROP_STATE_INIT) {
                mState = PROP_DROP_STATE_ILLEGAL;
                return;
            }
            mState = PROP_DROP_STATE_SHOWING_MOVE_CIRCLE;

            // Text id 2, 3 or 4 for level-up, plane or level-max.
            int textId = getDropIndex(guideKey);

            // Level-max uses the delayed variant of the moving circle; the others show it at once.
            if(guideKey.equals(GUIDE_PROPS_DROPPED_LEVEL_MAX)) {
                mGuideLayers[MASK_LEVEL_UP_ID] = GuideLayerLabelGroup.showMoveDelay(mScreen, targetMove, 50f, getMessage(textId));
            } else {
                mGuideLayers[MASK_LEVEL_UP_ID] = GuideLayerLabelGroup.showMove(mScreen, targetMove, 50f, getMessage(textId));
            }
            // The layer now tracks the actor, so the guide drops its own reference.
            targetMove = null;
        }

        /**
         * Hides the circle but keeps the state, so eating the prop afterwards still finishes the
         * guide.
         */
        private void onGuideSlowFinish() {
            if (mState != PROP_DROP_STATE_SHOWING_MOVE_CIRCLE) {
                // not in this state !
                return;
            }


            if(mGuideLayers[MASK_LEVEL_UP_ID] != null) {
                mGuideLayers[MASK_LEVEL_UP_ID].hideLayer();
            }


        }

        /**
         * Only the three prop keys reach this class through getPropDropGuideIndex; any other key
         * throws AssertionError.
         */
        private int getDropIndex(String guideKey) {
            if(guideKey.equals(GUIDE_PROPS_DROPPED_LEVEL_UP)) { return 2;
            } else if(guideKey.equals(GUIDE_PROPS_DROPPED_PLANE)) { return 3;
            } else if(guideKey.equals(GUIDE_PROPS_DROPPED_LEVEL_MAX)) { return 4;
            } else {
                throw new AssertionError("guide.csv error");
            }
        }

        public boolean isSlowAction() {
            return mState == PROP_DROP_STATE_SHOWING_MOVE_CIRCLE;
        }

        /**
         * Only valid while the circle shows; otherwise the guide ends without being recorded.
         */
        private void onEatProp(StrengthProp.StrengthType type) {
            if (mState != PROP_DROP_STATE_SHOWING_MOVE_CIRCLE) {
                mState = PROP_DROP_STATE_ILLEGAL;
                return;
            }

            DDNAManager.getInstance().guidePropDrop(getDnaUploadPropName(guideKey, false));

            mState = PROP_DROP_STATE_FINISHED;

            removeLayers();

            markFinished();

            // Turns the panel's slow guide action off once the prop is eaten.
            GameScreen.getGamePanel().slowActGuideAction(false);
        }

        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                if (mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }

        @Override
        protected boolean isFinished() {
            return mState == PROP_DROP_STATE_ILLEGAL || mState == PROP_DROP_STATE_FINISHED;
        }

        /**
         * Leaving the game ends the guide without recording it, so the same drop guide can show
         * again later.
         */
        public void onExitGameScreen() {
            removeLayers();
            mState = PROP_DROP_STATE_ILLEGAL;
        }

        /**
         * Pause and resume toggle the layer's visibility without touching the state.
         */
        public void onPauseShow() {
            if(mGuideLayers[MASK_LEVEL_UP_ID] != null)
                mGuideLayers[MASK_LEVEL_UP_ID].setVisible(false);
        }
        public void onPauseToResume() {
            if(mGuideLayers[MASK_LEVEL_UP_ID] != null)
                mGuideLayers[MASK_LEVEL_UP_ID].setVisible(true);
        }
    }

    /**
     * Prepare-props tutorial across screens: intro dialog, attack button on home, level on the
     * stage screen, first level, fourth prop and start in the prepare dialog, then the bomb prop
     * in game. Each step removes the previous highlights, checks the expected state, places the
     * next highlight and advances; a mismatch makes it illegal.
     */
    class PrepareGuide extends Guide {

        private static final int PREPARE_STATE_ILLEGAL = -1;
        private static final int PREPARE_STATE_INITED = 0;
        private static final int PREPARE_STATE_WAIT_FIRST_DIALOG = 1;
        private static final int PREPARE_STATE_WAIT_ENTER_LEVEL_SCREEN = 2;
        private static final int PREPARE_STATE_WAIT_CHOOSE_LEVEL = 3;
        private static final int PREPARE_STATE_WAIT_CHOOSE_PROPS = 4;

        private static final int PREPARE_STATE_WAIT_CHOOSE_START = 5;
        private static final int PREPARE_STATE_WAIT_LEVEL_BEGIN = 6;
        private static final int PREPARE_STATE_WAIT_SECOND_DIALOG = 7;
        private static final int PREPARE_STATE_WAIT_CLICK_MISSILES = 8;
        /**
         * Used between WAIT_FIRST_DIALOG and WAIT_ENTER_LEVEL_SCREEN; the order comes from the
         * transitions, not from the numbers.
         */
        private static final int PREPARE_STATE_WAIT_CLICK_STAGE = 4098;

        private static final int PREPARE_STATE_FINISHED = 9;
        /**
         * Slot indices into mGuideLayers; each step stores its highlight under its own index, and
         * removeLayers clears all slots.
         */
        private static final int LEVEL_ID = 1;
        private static final int ATTACK_ID = 0;
        private static final int PROPS_ID = 2;
        private static final int STAGE_ID = 5;

        private BaseScreen mScreen;

        private final static int MISSILE_ID = 4;
        private final static int START_ID = 3;
        private int mState;

        private GuideLayerGroup[] mGuideLayers;

        /**
         * Requires a HomeScreen because the first highlight reads its attack actor.
         */
        PrepareGuide(HomeScreen screen) {
            super(GUIDE_PREPARE_ITEM);

            mScreen = screen;

            mState = PREPARE_STATE_INITED;

            mGuideLayers = new GuideLayerGroup[10];
        }

        private void removeLayers() {
            for(int i=0; i<mGuideLayers.length; i++) {
                if(mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }

        @Override
        public void start() {
            if (mState != PREPARE_STATE_INITED) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            GuideDialog dialog = (GuideDialog) mScreen.showDialog("cocos/dialogs/guideDialog.json", GuideDialog.class);
            dialog.start(getMessage(TEXT_ID_PREPARE_PROPS), this::onUserCloseDialog);
            // Set after the dialog is opened, so onUserCloseDialog must arrive in
            // WAIT_FIRST_DIALOG.
            mState = PREPARE_STATE_WAIT_FIRST_DIALOG;
        }

        void onUserCloseDialog() {

            if(mState != PREPARE_STATE_WAIT_FIRST_DIALOG) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            // mScreen still holds the HomeScreen passed to the constructor, which the cast relies
            // on.
            mGuideLayers[ATTACK_ID] = GuideLayerGroup.show(mScreen, ((HomeScreen)mScreen).getAttackActor(), 70f, 0f, 0f);

            mState = PREPARE_STATE_WAIT_CLICK_STAGE;
        }

        /**
         * Layers are removed before the state check, so an out-of-order call also clears
         * highlights.
         */
        void onStageScreenSettled() {
            removeLayers();

            if(mState != PREPARE_STATE_WAIT_CLICK_STAGE) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            // Stops the stage pane from scrolling so the highlighted level actor stays under its
            // circle; mStageScreen was set by stageScreenStarted just before this call.
            mStageScreen.disablePaneScroll();
            Actor levelActor = mStageScreen.getLevelActor();
            if(levelActor == null) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            mGuideLayers[STAGE_ID]   = GuideLayerGroup.show(mStageScreen, levelActor, 60f);
            mState = PREPARE_STATE_WAIT_ENTER_LEVEL_SCREEN;




        }

        /**
         * Switches mScreen to the level screen, which must be a LevelScreenV2, and highlights its
         * first level.
         */
        void onEnterLevelScreen(BaseScreen screen) {
            removeLayers();

            if(mState != PREPARE_STATE_WAIT_ENTER_LEVEL_SCREEN) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            mScreen = screen;

            LevelScreenV2 levelScreen = (LevelScreenV2)mScreen;
            levelScreen.disableScroll();

            mGuideLayers[LEVEL_ID] = levelScreen.showGuideLayerOnFirstLevel(70f);

            mState = PREPARE_STATE_WAIT_CHOOSE_LEVEL;

        }

        /**
         * The prepare dialog must be the top dialog; otherwise the guide ends.
         */
        void onPrepareDialogShowed() {
            removeLayers();

            if(mState != PREPARE_STATE_WAIT_CHOOSE_LEVEL) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog instanceof PrepareV2Dialog) {
                PrepareV2Dialog prepareV2Dialog = (PrepareV2Dialog) dialog;
                mGuideLayers[PROPS_ID] = GuideLayerGroup.show(mScreen, prepareV2Dialog.getProp4Actor(), 60f);
            } else {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            mState = PREPARE_STATE_WAIT_CHOOSE_PROPS;
        }

        /**
         * Moves the highlight to the start button, with a small offset.
         */
        void onPrepareDialogPropsChosen() {
            removeLayers();

            if(mState != PREPARE_STATE_WAIT_CHOOSE_PROPS) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog instanceof PrepareV2Dialog) {
                Actor actor = ((PrepareV2Dialog) dialog).getStartActor();
                mGuideLayers[START_ID] = GuideLayerGroup.show(mScreen, actor, 50f, -3f, 5f);
            } else {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            mState = PREPARE_STATE_WAIT_CHOOSE_START;
        }

        /**
         * The guide is recorded as done before the state check, so pressing start completes it
         * even when steps arrived out of order.
         */
        void onPrepareDialogStartClicked() {
            removeLayers();
            markFinished();
            if(mState != PREPARE_STATE_WAIT_CHOOSE_START) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            mState = PREPARE_STATE_WAIT_LEVEL_BEGIN;
        }

        /**
         * Hides the props button only while waiting for the level to begin.
         */
        boolean shouldShowProps() {
            return mState != PREPARE_STATE_WAIT_LEVEL_BEGIN;
        }

        /**
         * Adopts the game screen as mScreen; without bomb props on the panel, or if guide state
         * cannot be entered, the guide ends.
         */
        void onGamePanelAllEnemyEnemySettled(BaseScreen screen) {

            mScreen = screen;

            if(!GameScreen.getGamePanel().containsBombProps()) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }

            if(mState == PREPARE_STATE_WAIT_LEVEL_BEGIN) {
                if(GameScreen.getGamePanel().enterGuideState()) {
                    showGuideDialog(mScreen, TEXT_ID_USE_PROPS, this::onSecondDialogClose);
                    mState = PREPARE_STATE_WAIT_SECOND_DIALOG;
                } else {
                    mState = PREPARE_STATE_ILLEGAL;
                    return;
                }
            } else {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
        }

        /**
         * Leaving while still waiting for the level ends the guide as finished.
         */
        void onExitGameScreen() {

            if(mState == PREPARE_STATE_WAIT_LEVEL_BEGIN) {
                mState = PREPARE_STATE_FINISHED;
            }
        }

        /**
         * Unconditionally ends the guide and clears its highlights.
         */
        public void onGameScreenOut() {
            mState = PREPARE_STATE_FINISHED;
            removeLayers();
        }

        /**
         * mScreen must be the GameScreen set in onGamePanelAllEnemyEnemySettled; without a bomb
         * prop actor the guide ends.
         */
        void onSecondDialogClose() {
            Actor propActor = ((GameScreen)mScreen).getPropActor(GamePanel.PropState.bomb);
            if(propActor != null) {
                mGuideLayers[MISSILE_ID] = GuideLayerGroup.show(mScreen, propActor, 25f);
                mState = PREPARE_STATE_WAIT_CLICK_MISSILES;
            } else {
                mState = PREPARE_STATE_ILLEGAL;
            }
        }

        /**
         * Exits guide state before the state check, so the panel leaves guide state whatever the
         * outcome.
         */
        void onMissilePropsClicked() {
            removeLayers();

            GameScreen.getGamePanel().exitGuideState();

            if(mState != PREPARE_STATE_WAIT_CLICK_MISSILES) {
                mState = PREPARE_STATE_ILLEGAL;
                return;
            }
            mState = PREPARE_STATE_FINISHED;
        }

        public boolean shouldFocusOnFirstLevel() {
            return true;
        }

        @Override
        protected boolean isFinished() {
            return mState == PREPARE_STATE_ILLEGAL || mState == PREPARE_STATE_FINISHED;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Buy-drone tutorial on the home screen: upgrade button, upgrade page, drone tab, unlock
     * button. DDNAManager gets steps 1 to 3 as they pass, and any step out of order goes illegal
     * through gotoIllegalState, which also removes highlights.
     */
    class BuyDroneGuide extends Guide {

        private static final int STATE_ILLEGAL = -1;
        private static final int STATE_INIT = 0;
        private static final int STATE_WAIT_UPGRADE = 2;
        private static final int STATE_WAIT_ENTER_UPGRADE_SCREEN = 3;
        private static final int STATE_WAIT_SWITCH_TO_DRONE = 4;
        private static final int STATE_WAIT_CLICK_BUY_BUTTON = 5;
        private static final int STATE_FINISHED = 8;

        private GuideLayerGroup mUpgradeFocus;
        private GuideLayerGroup mDroneFocus;
        private GuideLayerGroup mUnlockFocus;
        private GuideLayerGroup mConfirmFocus;

        private int mState;
        private HomeScreen mScreen;
        /**
         * Set by the first onEnterUpgradePage call, so that call runs only once per guide.
         */
        private boolean handledEnterUpgrade;

        BuyDroneGuide(HomeScreen screen) {
            super(GUIDE_BUY_DRONE);

            mScreen = screen;

            mState = STATE_INIT;
        }

        @Override
        protected void start() {

            if(mState != STATE_INIT) {
                gotoIllegalState();
                return;
            }

            // Highlights the home upgrade button and waits for onUpgradeClicked.
            mUpgradeFocus = GuideLayerGroup.show(mScreen, mScreen.getUpgradeActor(), 65f, 0f, 0f);

            mState = STATE_WAIT_UPGRADE;

        }

        private void removeLayers() {
            if(mUpgradeFocus != null) {
                mUpgradeFocus.remove();
                mUpgradeFocus = null;
            }
            if(mDroneFocus != null) {
                mDroneFocus.remove();
                mDroneFocus = null;
            }
            if(mUnlockFocus != null) {
                mUnlockFocus.remove();
                mUnlockFocus = null;
            }
            if(mConfirmFocus != null) {
                mConfirmFocus.remove();
                mConfirmFocus= null;
            }

        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_ILLEGAL || mState == STATE_FINISHED;
        }

        void onUpgradeClicked() {
            if(mState != STATE_WAIT_UPGRADE) {
                gotoIllegalState();
                return;
            }
            DDNAManager.getInstance().guideUpgradeDrone(1);
            removeLayers();
            mState = STATE_WAIT_ENTER_UPGRADE_SCREEN;
        }
        /**
         * Ends the guide without recording it and removes all four highlights.
         */
        void gotoIllegalState() {
            mState = STATE_ILLEGAL;
            removeLayers();
        }

        private boolean enterUpgradeHandled() {
            if(handledEnterUpgrade) {
                return true;
            }
            return false;
        }

        /**
         * The flag is set before the state check, so even a rejected call counts as handled.
         */
        void onEnterUpgradePage() {
            handledEnterUpgrade = true;

            if(mState != STATE_WAIT_ENTER_UPGRADE_SCREEN) {
                gotoIllegalState();
                return;
            }

            removeLayers();

            // Without the switch-to-drone button the guide ends.
            Actor actor = mScreen.getSwitchToDroneButton();
            if(actor == null) {
                gotoIllegalState();
                return;
            }

            mDroneFocus = GuideLayerGroup.show(mScreen, actor, 40f, 0f, 0f);
            mState = STATE_WAIT_SWITCH_TO_DRONE;
        }

        void onSwitchedToDroneUpgrade() {

            if(mState != STATE_WAIT_SWITCH_TO_DRONE) {
                gotoIllegalState();
                return;
            }

            DDNAManager.getInstance().guideUpgradeDrone(2);

            removeLayers();

            // Without the unlock button the guide ends.
            if(mScreen.getUnlockDroneButton() == null) {
                gotoIllegalState();
                return;
            }
            mUnlockFocus = GuideLayerGroup.show(mScreen, mScreen.getUnlockDroneButton(), 40f);
            mState = STATE_WAIT_CLICK_BUY_BUTTON;
        }

        public void onUserClickBuyDroneButton() {

            if(mState != STATE_WAIT_CLICK_BUY_BUTTON) {
                gotoIllegalState();
                return;
            }

            DDNAManager.getInstance().guideUpgradeDrone(3);

            removeLayers();
            // Hands control back to the home screen's dialog flow before recording completion.
            mScreen.setHomeInvokeDialog();
            mState = STATE_FINISHED;
            markFinished();
        }

        /**
         * Ends the guide and records it finished, so a cancelled download is not followed by the
         * guide again.
         */
        public void onCancelDownload() {
            gotoIllegalState();
            GuideManager.this.forceFinishGuideBuyDrone();
            mScreen.setHomeInvokeDialog();
        }

        /**
         * Back is allowed only while a dialog is open and the guide waits for the upgrade page.
         */
        @Override
        public boolean isBackEnabled() {
            BaseDialog dialog = mScreen.getTopDialog();
            if (dialog == null) {
                return false;
            }
            if (mState == STATE_WAIT_ENTER_UPGRADE_SCREEN) {
                return true;
            }
            return false;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Points at the back button on a level or stage screen; it has no end state, so it stays
     * current until onEnterHomeScreen or onEnterMenuScreen removes it.
     */
    class SimpleDronePlaneGuide extends SingleScreenGuide {

        GuideLayerGroup backBtnFocus;
        private boolean isUpgradePlane;

        SimpleDronePlaneGuide(BaseScreen screen, boolean isUpgradePlane) {
            // Uses the name "none"; this class never calls markFinished.
            super(screen, "none");

            this.isUpgradePlane = isUpgradePlane;
        }

        @Override
        protected void start() {
            if(mScreen instanceof LevelScreenV2 || mScreen instanceof StageScreen) {
                // The back actor comes from findActor("btn_back") and is passed to
                // GuideLayerGroup.show unchecked.
                Actor backActor = mScreen.findActor("btn_back");
                backBtnFocus = GuideLayerGroup.show(mScreen, backActor, 40f);
            }
        }
        public boolean isUpgradePlane() {
            return isUpgradePlane;
        }

        public void clearItems() {
            if(backBtnFocus != null) {
                backBtnFocus.remove();
                backBtnFocus = null;
            }
        }
    }

    /**
     * Plane upgrade tutorial with two entries: on the home screen it starts at the upgrade button;
     * on the game screen it starts at the finish dialog's upgrade button and resumes on home. It
     * then waits for the plane view and two power upgrades, reporting steps 1 to 4 to DDNAManager.
     */
    class UpgradeGuide extends Guide {

        private static final int STATE_ILLEGAL = -1;
        private static final int STATE_INIT = 0;
        private static final int STATE_WAIT_CLICK_FINISH_UPGRADE = 1;
        private static final int STATE_WAIT_CREATE_HOME_UPGRADE_CIRCLE = 2;
        private static final int STATE_WAIT_CLICK_UPGRADE = 3;
        private static final int STATE_WAIT_SHOW_PLANE_UPGRADE = 4;
        private static final int STATE_WAIT_UPGRADE_SHIP_FIRST = 5;
        private static final int STATE_WAIT_UPGRADE_SHIP_SECOND = 6;
        private static final int STATE_FINISH = 8;

        private static final int LAYER_UPGRADE_MAIN = 0;
        private static final int LAYER_UPGRADE_SHIP = 1;
        private static final int LAYER_GAME_FINISH_VIEW = 2;

        private BaseScreen mScreen;

        private GuideLayerGroup[] mGuideLayers;
        private int mState;
        /**
         * Assigned in the constructor only; isFinished reads mState instead.
         */
        private boolean mFinished;

        UpgradeGuide(BaseScreen screen) {
            super(GUIDE_UPGRADE);

            mGuideLayers = new GuideLayerGroup[3];

            mScreen = screen;
            mFinished = false;
            mState = STATE_INIT;
        }

        /**
         * Shared guard: a mismatch clears highlights and moves to STATE_ILLEGAL, so callers only
         * need to return on false.
         */
        private boolean checkState(int state) {
            if(mState != state) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return false;
            } else {
                return true;
            }
        }

        private void removeLayers() {
            for(int i=0; i<mGuideLayers.length; i++) {
                if(mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }


        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISH || mState == STATE_ILLEGAL;
        }

        void onUpgradeClicked() {

            if (! checkState(STATE_WAIT_CLICK_UPGRADE)) return;

            DDNAManager.getInstance().guideUpgradePlane(2);
            removeLayers();
            mState = STATE_WAIT_SHOW_PLANE_UPGRADE;
        }

        @Override
        public void start() {

            if(! checkState(STATE_INIT)) return;

            // Re-checks the conditions, since onFinishDialogAniPlayed creates this guide without
            // testing them.
            if(GuideManager.this.shouldUpgradeGuideShown()) {
                // do nothing, go on
            } else {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }

            if(mScreen instanceof HomeScreen) {

                mState = STATE_WAIT_CLICK_UPGRADE;
                mGuideLayers[LAYER_UPGRADE_MAIN] = GuideLayerGroup.show(mScreen, ((HomeScreen) mScreen).getUpgradeActor(), 65f, 0f, 6f);

            } else if(mScreen instanceof GameScreen) {
                // State is set before the dialog check, so without a FinishDialogV2 on top the
                // guide waits with no highlight.
                mState = STATE_WAIT_CLICK_FINISH_UPGRADE;

                BaseDialog dialog = mScreen.getTopDialog();
                if(dialog instanceof FinishDialogV2) {
                    Actor actor = ((FinishDialogV2) dialog).getUpgrade();
                    mGuideLayers[LAYER_GAME_FINISH_VIEW] = GuideLayerGroup.show(mScreen, actor, 65f, 0f, 6f);
                }

            } else {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }
        }

        /**
         * The plane view only exists on the home screen; any other screen ends the guide.
         */
        void onEnterPlaneUpView() {
            if (! checkState(STATE_WAIT_SHOW_PLANE_UPGRADE)) {
                mState = STATE_ILLEGAL;
                return;
            }

            if(! (mScreen instanceof HomeScreen)) {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }

            removeLayers();
            mState = STATE_WAIT_UPGRADE_SHIP_FIRST;
            mGuideLayers[LAYER_UPGRADE_SHIP] = GuideLayerGroup.show(mScreen, ((HomeScreen)mScreen).getUpgradePlaneButton(), 50f);
        }

        /**
         * The first power upgrade keeps the highlight and waits for a second; the second clears it
         * and finishes. In any other state the guide ends and is still recorded, so upgrading
         * outside the guide stops it being offered.
         */
        void onShipPowerUpgraded() {

            if(mState == STATE_WAIT_UPGRADE_SHIP_FIRST) { // already upgraded once from last one
                DDNAManager.getInstance().guideUpgradePlane(3);

                mState = STATE_WAIT_UPGRADE_SHIP_SECOND;

            } else if(mState == STATE_WAIT_UPGRADE_SHIP_SECOND) {
                DDNAManager.getInstance().guideUpgradePlane(4);
                removeLayers();

                if(mScreen instanceof HomeScreen) {
                    ((HomeScreen) mScreen).setHomeInvokeDialog();
                }

                mState = STATE_FINISH;
                markFinished();

            } else {
                mState = STATE_ILLEGAL;
                removeLayers();
                markFinished();
            }

        }

        /**
         * Upgrade pressed in the finish dialog: waits for onEnterHomeFromGamePanel to draw the
         * home circle.
         */
        void onGameUpgradeClicked() {
            removeLayers();
            if(!checkState(STATE_WAIT_CLICK_FINISH_UPGRADE)) {
                mState = STATE_ILLEGAL;
                return;
            }
            DDNAManager.getInstance().guideUpgradePlane(1);

            mState = STATE_WAIT_CREATE_HOME_UPGRADE_CIRCLE;
        }

        /**
         * Back is allowed only while a dialog is open and the guide waits for the plane upgrade
         * view.
         */
        @Override
        public boolean isBackEnabled() {
            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog == null) {
                return false;
            }

            if(mState == STATE_WAIT_SHOW_PLANE_UPGRADE) {
                return true;
            }
            return false;
        }

        /**
         * Ends the guide, records it finished and returns home control to its dialog flow.
         */
        public void onCancelDownload() {
            mState = STATE_ILLEGAL;
            removeLayers();
            GuideManager.this.forceFinishGuideUpgrade();
            if(mScreen instanceof HomeScreen) {
                ((HomeScreen)mScreen).setHomeInvokeDialog();
            }
        }

        /**
         * Continues only when coming from the game screen in the circle-waiting state, then adopts
         * the new HomeScreen and highlights its upgrade button; otherwise the guide ends.
         */
        public void onEnterHomeFromGamePanel(BaseScreen screen, boolean shouldShow) {

            if(shouldShow && checkState(STATE_WAIT_CREATE_HOME_UPGRADE_CIRCLE)) {
                removeLayers();
                mScreen = screen;
                mState = STATE_WAIT_CLICK_UPGRADE;
                mGuideLayers[LAYER_UPGRADE_MAIN] = GuideLayerGroup.show(mScreen, ((HomeScreen) mScreen).getUpgradeActor(), 65f, 0f, 6f);
            } else {
                removeLayers();
                mState = STATE_ILLEGAL;
            }
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Boss tutorial: highlights the home play button under a no-hit dialog, then the level on the
     * stage screen, then the first boss level. It finishes when the boss prepare dialog opens,
     * restoring scroll and the newest-unlocked animation on the level screen.
     */
    class BossGuide extends Guide {

        private final static int STATE_INITED = 0;
        private final static int STATE_WAITING_GUIDE_DIALOG = 1;
        private final static int STATE_WAITING_ENTER_LEVEL_SCREEN = 2;
        private final static int STATE_WAITING_ENTER_STAGE_SCREEN = 3;
        private final static int STATE_WAITING_BOSS_CLICK = 4;


        private final static int STATE_FINISHED = -1;
        private final static int STATE_ILLEGAL = -2;
        private final static int ID_PLAY_BTN = 0;
        private final static int ID_BOSS_ICON = 1;
        private final static int ID_STAGE_BTN = 2;

        private LevelScreenV2 mLevelScreen;
        private final GuideLayerGroup[] mGuideLayers = new GuideLayerGroup[3];
        /**
         * Package-visible, unlike the private layers; only the guide's own methods change it.
         */
        int mState = STATE_INITED;
        private HomeScreen mHomeScreen;

        BossGuide(HomeScreen screen) {
            super(GUIDE_BOSS);

            mHomeScreen = screen;
        }

        @Override
        protected void start() {
            if (!checkState(STATE_INITED)) return;

            // Waits for the stage screen right away; WAITING_GUIDE_DIALOG is not used.
            mState = STATE_WAITING_ENTER_STAGE_SCREEN;
            Actor actor = mHomeScreen.findActor("btn_play");

            // The play button gets a highlight without its own layer, and the no-hit dialog copies
            // that mask instead.
            mGuideLayers[ID_PLAY_BTN] = GuideLayerGroup.showNoLayer(mHomeScreen, actor, 55);

            NoHitGuideDialog dialog = showNoHitDialog(mHomeScreen, TEXT_BOSS, null);
            dialog.copyGuideLayerMask(mGuideLayers[ID_PLAY_BTN]);
        }

        public void onStageScreenSettled() {
            if(mState != STATE_WAITING_ENTER_STAGE_SCREEN) {
                mState = STATE_ILLEGAL;
                return;
            }

            // Freezes the stage pane so the highlighted level actor stays in place; without that
            // actor the guide ends.
            mStageScreen.disablePaneScroll();
            Actor levelActor = mStageScreen.getLevelActor();
            if(levelActor == null) {
                mState = STATE_ILLEGAL;
                return;
            }

            mGuideLayers[ID_STAGE_BTN]   = GuideLayerGroup.show(mStageScreen, levelActor, 60f);
            mState = STATE_WAITING_ENTER_LEVEL_SCREEN;
        }

        /**
         * Suppresses the newest-unlocked animation while guiding; onBossPrepareDialogShown turns
         * it back on.
         */
        public void onLevelScreenInited(LevelScreenV2 levelScreen) {
            levelScreen.setShouldShowNewestUnlockedAnimation(false);
        }

        public void onLevelScreenStarted(LevelScreenV2 screen, boolean cancelled) {
            if (!checkState(STATE_WAITING_ENTER_LEVEL_SCREEN)) return;

            // A cancelled start ends the guide with highlights removed.
            if(cancelled) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }
            mLevelScreen = screen;
            mLevelScreen.disableScroll();
            mGuideLayers[ID_BOSS_ICON] = mLevelScreen.showGuideLayerOnFirstBossLevel(55f);
            mState = STATE_WAITING_BOSS_CLICK;
        }

        /**
         * Scroll and the animation are restored on both paths, so the level screen is left usable
         * even when the state was wrong.
         */
        public void onBossPrepareDialogShown() {
            if(!checkState(STATE_WAITING_BOSS_CLICK)) {
                if(mLevelScreen != null) {
                    mLevelScreen.enableScroll();
                    mLevelScreen.setShouldShowNewestUnlockedAnimation(true);
                }
                return;
            }
            removeLayers();
            if(mLevelScreen != null) {
                mLevelScreen.enableScroll();
                mLevelScreen.setShouldShowNewestUnlockedAnimation(true);
            }
            markFinished();
            mState = STATE_FINISHED;

        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISHED || mState == STATE_ILLEGAL;
        }

        private boolean checkState(int state) {
            if (mState != state) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return false;
            } else {
                return true;
            }
        }

        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                if (mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }

        public boolean shouldFocusOnFirstLevel() {
            return true;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Daily-mode tutorial: highlights the home play button under a no-hit dialog, then the daily
     * play button on the stage screen or home event page, then the first daily level. It finishes
     * when the daily prepare dialog opens.
     */
    class DailyGuide extends Guide {

        /**
         * Daily level type checked with DailyLevelManager before the first daily level is
         * highlighted.
         */
        private final static int GUIDE_DAILY_TYPE = 1;

        private final static int STATE_INITED = 0;
        private final static int STATE_WAITING_GUIDE_DIALOG = 1;
        private final static int STATE_WAITING_NAVIGATE_TO_EVENT = 2;
        private final static int STATE_WAITING_EVENT_DAILY_CLICK = 3;
        /**
         * Start sets this, so the stage-screen route is the one taken from start.
         */
        private final static int STATE_WAITING_NAVIGATE_TO_EVENT_SCREEN = 4098;
        private final static int STATE_WAITING_ENTER_DAILY_SCREEN = 4;
        private final static int STATE_WAITING_DAILY_CLICK = 5;


        private final static int STATE_FINISHED = -1;
        private final static int STATE_ILLEGAL = -2;
        private final static int ID_EVENT_ICON = 0;
        private final static int ID_DAILY_MODE = 1;
        private final static int ID_DAILY_ICON = 2;


        private HomeScreen mHomeScreen;
        private final GuideLayerGroup[] mGuideLayers = new GuideLayerGroup[3];
        private DailyLevelScreen mLevelScreen;
        /**
         * Package-visible, unlike the private layers; only the guide's own methods change it.
         */
        int mState = STATE_INITED;

        DailyGuide(HomeScreen screen) {
            super(GUIDE_DAILY);

            mHomeScreen = screen;
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_FINISHED || mState == STATE_ILLEGAL;
        }

        @Override
        protected void start() {
            if (!checkState(STATE_INITED)) return;

            mState = STATE_WAITING_NAVIGATE_TO_EVENT_SCREEN;
            Actor actor = mHomeScreen.findActor("btn_play");

            NoHitGuideDialog dialog = showNoHitDialog(mHomeScreen, TEXT_DAILY, null);
            // The play button gets a highlight without its own layer, and the no-hit dialog copies
            // that mask.
            mGuideLayers[ID_EVENT_ICON]     = GuideLayerGroup.showNoLayer(mHomeScreen, actor, 55);
            dialog.copyGuideLayerMask(mGuideLayers[ID_EVENT_ICON]);
        }

        public void onStageScreenSettled() {

            // Returns quietly in other states instead of going illegal, so stage screen visits at
            // other points leave the guide as it is.
            if (mState != STATE_WAITING_NAVIGATE_TO_EVENT_SCREEN) return;

            removeLayers();
            mStageScreen.disablePaneScroll();
            Actor eventDailyPlayButton = mStageScreen.getEventDailyPlayButton();
            if (eventDailyPlayButton == null) {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }

            mState = STATE_WAITING_EVENT_DAILY_CLICK;
            mGuideLayers[ID_DAILY_MODE]   = GuideLayerGroup.show(mStageScreen, eventDailyPlayButton, 55f);
        }

        public void onHomeScreenEventPageSettled() {

            // Same quiet return as the stage-screen route.
            if (mState != STATE_WAITING_NAVIGATE_TO_EVENT) return;

            removeLayers();
            // Stops event scrolling so the daily button stays under its circle; without the button
            // the guide ends.
            mHomeScreen.disableEventScroll();
            Actor eventDailyPlayButton = mHomeScreen.getEventDailyPlayButton();
            if (eventDailyPlayButton == null) {
                mState = STATE_ILLEGAL;
                removeLayers();
                return;
            }

            mState = STATE_WAITING_EVENT_DAILY_CLICK;
            mGuideLayers[ID_DAILY_MODE]   = GuideLayerGroup.show(mHomeScreen, eventDailyPlayButton, 55f);
        }

        public void onDailyModeClicked() {
            if (!checkState(STATE_WAITING_EVENT_DAILY_CLICK)) return;

            removeLayers();
            mState = STATE_WAITING_ENTER_DAILY_SCREEN;
        }

        public void onLevelScreenStarted(DailyLevelScreen screen) {

            // The daily level screen becomes the one that onDailyPrepareDialogShown later
            // re-enables.
            if (!checkState(STATE_WAITING_ENTER_DAILY_SCREEN)) return;

            mLevelScreen = screen;

            DailyLevelManager manager = DailyLevelManager.getInstance();
            // Type 1 must be unlocked and open, and the first daily level available; otherwise
            // scrolling is restored where needed and the guide ends.
            if (!manager.isLevelTypeLocked(GUIDE_DAILY_TYPE) && manager.isTypeOpened(GUIDE_DAILY_TYPE)) {

                if (! mLevelScreen.isFirstDailyLevelAvailable()) {
                    mLevelScreen.enableDailyScroll();
                    removeLayers();
                    mState = STATE_ILLEGAL;
                    return;
                }
                mLevelScreen.disableDailyScroll();
                mGuideLayers[ID_DAILY_ICON] = mLevelScreen.showGuideLayerOnFirstDailyLevel(55f);
                mState = STATE_WAITING_DAILY_CLICK;
            } else {
                removeLayers();
                mState = STATE_ILLEGAL;
                return;
            }

        }

        /**
         * Scroll is restored on both paths; only the expected state records completion.
         */
        private void onDailyPrepareDialogShown() {
            if(!checkState(STATE_WAITING_DAILY_CLICK)) {
                if(mLevelScreen != null) {
                    mLevelScreen.enableDailyScroll();
                }
                return;
            }
            removeLayers();
            if(mLevelScreen != null) {
                mLevelScreen.enableDailyScroll();
            }
            markFinished();
            mState = STATE_FINISHED;

        }

        private boolean checkState(int state) {
            if (mState != state) {
                removeLayers();
                mState = STATE_ILLEGAL;
                return false;
            } else {
                return true;
            }
        }

        private void removeLayers() {
            for (int i = 0; i < mGuideLayers.length; i++) {
                if (mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
        }

        public boolean shouldFocusOnDailyItem() {
            return true;
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Supply depot tutorial: creates a SupplyDepotGuideLayerGroup over the depot icon and listens
     * to it; close or confirm records the guide and ends it.
     */
    class SupplyDepotGuide extends SingleScreenGuide implements SupplyDepotGuideLayerGroup.Listener {

        private SupplyDepotGuideLayerGroup mFocus;
        private boolean mFinished = false;

        SupplyDepotGuide(HomeScreen screen) {
            super(screen, GUIDE_DEPOT_SUPPLY);
        }

        @Override
        protected void start() {
            // Requires the screen to be a HomeScreen for the depot icon actor.
            mFocus = SupplyDepotGuideLayerGroup.create(mScreen, ((HomeScreen)mScreen).getSupplyDepotIconActor());
            mFocus.setListener(this);
            mFocus.start();
        }

        /**
         * Listener callbacks arrive outside the hooks, so the guide clears itself from the slot
         * afterwards.
         */
        @Override
        public void onClose() {
            mFocus.remove();
            markFinished();
            mFinished = true;

            cleanUpFinishedGuide();
        }

        @Override
        public void onConfirm() {
            mFocus.remove();
            // Confirming goes straight into the depot dialog before the guide records itself.
            if(mScreen instanceof HomeScreen) {
                ((HomeScreen) mScreen).showSupplyDepotDialog();
            }
            markFinished();
            mFinished = true;

            cleanUpFinishedGuide();
        }

        @Override
        protected boolean isFinished() {
            return mFinished;
        }

        /**
         * Removes the focus and records completion but leaves mFinished false.
         */
        public void onUserClickSupplyDepotButton() {
            mFocus.remove();

            markFinished();
        }

        public boolean shouldHomeScreenScroll() {
            return false;
        }
    }

    /**
     * Plane-choose tutorial on the prepare dialog: highlights the plane item, then the target card
     * in the plane dialog under a bottom no-hit dialog; clicking a card finishes it.
     */
    class PlaneChooseGuide extends Guide {

        PlaneChooseGuide(String guideName) {
            super(guideName);
            // Takes whatever screen ZGame shows when the guide is created, which should be the one
            // holding the prepare dialog.
            mScreen = (BaseScreen)ZGame.instance.getScreen();
            mGuideLayers = new GuideLayerGroup[3];
            mState = STATE_CHOOSE_INIT;
        }

        private static final int STATE_CHOOSE_ILLEGAL = -1;
        private static final int STATE_CHOOSE_INIT = 0;
        private static final int STATE_CHOOSE_FINISHED = 10;
        private static final int STATE_CHOOSE_WAIT_CLICK_PLANE_CARD = 3;
        private static final int STATE_CHOOSE_WAIT_SHOW_TIP = 2;

        private static final int CLICK_PLANE_ITEM_ID = 0;
        private static final int CLICK_TARGET_PLANE = 1;
        private static final int CLICK_START_BUTTON = 2;

        private BaseScreen mScreen;
        private GuideLayerGroup[] mGuideLayers;
        private int mState;
        private NoHitGuideDialog noHitGuideDialog;

        @Override
        protected void start() {
            onPrepareDialogShowed();
        }

        private void onPrepareDialogShowed() {
            removeLayers();

            // Start must run from INIT with a PrepareV2Dialog on top; otherwise the guide ends.
            if(mState != STATE_CHOOSE_INIT) {
                mState = STATE_CHOOSE_ILLEGAL;
                return;
            }

            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog instanceof PrepareV2Dialog) {
                PrepareV2Dialog prepareV2Dialog = (PrepareV2Dialog) dialog;
                mGuideLayers[CLICK_PLANE_ITEM_ID] = GuideLayerGroup.show(mScreen, prepareV2Dialog.getPlaneItemActor(), 60f);
            } else {
                mState = STATE_CHOOSE_ILLEGAL;
                return;
            }

            mState = STATE_CHOOSE_WAIT_SHOW_TIP;
        }

        /**
         * The plane dialog must be on top; its target card is highlighted with an offset, and the
         * no-hit bottom dialog copies that mask.
         */
        public void onPlaneChooseDialogShow() {
            if(mState != STATE_CHOOSE_WAIT_SHOW_TIP) {
                mState = STATE_CHOOSE_ILLEGAL;
                return;
            }

            BaseDialog dialog = mScreen.getTopDialog();
            removeLayers();
            if (dialog instanceof PreparePlaneDialog) {
                mState = STATE_CHOOSE_WAIT_CLICK_PLANE_CARD;

                Actor actor = ((PreparePlaneDialog) dialog).getTargetPlaneCard();
                mGuideLayers[CLICK_TARGET_PLANE] = GuideLayerGroup.showNoLayer(mScreen, actor, 55, 0f, 40f);
                noHitGuideDialog = showNoHitBottomDialog(mScreen, V2_TEXT_ID_PLANE_CHOOSE, null);
                noHitGuideDialog.copyGuideLayerMask(mGuideLayers[CLICK_TARGET_PLANE]);
            } else {
                removeLayers();
                mState = STATE_CHOOSE_ILLEGAL;
                return;
            }
        }

        /**
         * Also closes the no-hit dialog, so each step change removes the tip along with the
         * highlights.
         */
        private void removeLayers() {
            for(int i=0; i<mGuideLayers.length; i++) {
                if(mGuideLayers[i] != null) {
                    mGuideLayers[i].remove();
                    mGuideLayers[i] = null;
                }
            }
            if (noHitGuideDialog != null) {
                noHitGuideDialog.close();
            }
        }
        @Override
        protected boolean isFinished() {
            return mState == STATE_CHOOSE_ILLEGAL || mState == STATE_CHOOSE_FINISHED;
        }

        /**
         * Highlights are cleared first; only the card-waiting state reports to DDNAManager and
         * records completion.
         */
        public void onPlaneChooseDialogItemClicked() {
            removeLayers();
            if(mState != STATE_CHOOSE_WAIT_CLICK_PLANE_CARD) {
                mState = STATE_CHOOSE_ILLEGAL;
                return;
            }
            DDNAManager.getInstance().guidePlaneChoose(1);
            markFinished();
            mState = STATE_CHOOSE_FINISHED;
        }

        /**
         * Ends the guide, removes its highlights and tip, and records it finished.
         */
        public void onCancelDownload() {
            mState = STATE_CHOOSE_ILLEGAL;
            removeLayers();
            GuideManager.this.forceFinishGuidePlaneChoose();
        }


    }

    /**
     * Three-deaths help: on the prepare dialog, highlights the prop that
     * PrepareV2Dialog.choiceBestProp picks under a no-hit dialog; clicking any prop item finishes
     * and records it.
     */
    class DeadPropGuide extends SingleScreenGuide{
        private final int STATE_DEAD_INIT = 0;
        private final int STATE_DEAD_WAIT_SHOW_PREPARE_DIALOG = 1;
        private final int STATE_DEAD_WAIT_CLICK_PROP_ITEM = 2;
        private final int STATE_DEAD_WAIT_CLICK_START = 3;
        private final int STATE_DEAD_FINISH = 4;
        private final int STATE_DEAD_ILLEGAL = -1;

        private final int LAYER_PROP_ITEM = 0;
        private final int LAYER_START = 1;

        private int mState = STATE_DEAD_INIT;

        private final GuideLayerGroup[] guideLayerGroups = new GuideLayerGroup[2];

        DeadPropGuide(BaseScreen screen) {
            super(screen, GUIDE_DEAD_HELP_PROP);
        }
        @Override
        protected void start() {
            if(mState != STATE_DEAD_INIT) {
                mState = STATE_DEAD_ILLEGAL;
                removeLayers();
                return;
            }
            Gdx.app.log("dead", "111");
            // Needs a PrepareV2Dialog on top; any other top dialog ends the guide unrecorded.
            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog instanceof PrepareV2Dialog) {
                Actor propActor = ((PrepareV2Dialog)dialog).choiceBestProp();
                if(propActor != null) {
                    Gdx.app.log("dead", "222");
                    mState = STATE_DEAD_WAIT_CLICK_PROP_ITEM;
                    // The literal text id 6 is looked up through getMessage like the named text
                    // constants.
                    NoHitGuideDialog guideDialog = showNoHitDialog(mScreen, 6, null);
                    guideLayerGroups[LAYER_PROP_ITEM] = GuideLayerGroup.showNoLayer(mScreen, propActor, 60 );
                    guideDialog.copyGuideLayerMask(guideLayerGroups[LAYER_PROP_ITEM]);
                } else {
                    // With no prop to suggest, the guide is recorded done at once, so it is not
                    // offered again.
                    mState = STATE_DEAD_FINISH;
                    removeLayers();
                    markFinished();
                    return;
                }

            } else {
                mState = STATE_DEAD_ILLEGAL;
                return;
            }
        }

        private void removeLayers() {
            for(GuideLayerGroup i : guideLayerGroups) {
                if(i != null) {
                    i.remove();
                }
            }
        }

        // NOT IN USE
        private void tipDialogCloseWithNoPropItem() {
            if(mState != STATE_DEAD_INIT) {
                return;
            }
            mState = STATE_DEAD_FINISH;
            removeLayers();
            markFinished();
        }
        /**
         * Closes the no-hit tip first, then removes the highlight and records completion.
         */
        public void onPropItemClick(int index) {
            if(mState != STATE_DEAD_WAIT_CLICK_PROP_ITEM) {
                mState = STATE_DEAD_ILLEGAL;
                return;
            }
            Gdx.app.log("dead", "333");
            removeNoHitGuideDlg();

            removeLayers();
            mState = STATE_DEAD_FINISH;
            markFinished();
        }

        /**
         * Closes the top dialog only when it is the NoHitGuideDialog, so an unrelated dialog is
         * left open.
         */
        private void removeNoHitGuideDlg() {
            BaseDialog dialog = mScreen.getTopDialog();
            if(dialog instanceof NoHitGuideDialog) {
                dialog.close();
            }
        }

        @Override
        protected boolean isFinished() {
            return mState == STATE_DEAD_ILLEGAL || mState == STATE_DEAD_FINISH;
        }

    }


}
