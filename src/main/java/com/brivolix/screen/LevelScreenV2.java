/*
 * Level-select screen that shows either a normal-stage list or a boss-stage list in one pane and
 * switches between them through an integer mode (0 normal, 1 boss, 2 endless). A caller must set
 * the static param before constructing the screen; the constructor takes it and clears the static.
 * init creates both views, starting each on the requested level only if that view matches the
 * level's type, then adds the background, effects, star count and mode chooser and applies the
 * starting mode. The views call back through the adapter methods to open dialogs, which notify the
 * guide and mission hint managers, and the guide drives the scroll and highlight methods here.
 */
package com.brivolix.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.BossPrepareDialog;
import com.brivolix.dialogs.PrepareDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.gameGroup.GameBg;
import com.brivolix.gameGroup.GuideLayerGroup;
import com.brivolix.gameGroup.LevelLD;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.mvps.levelboss.LevelBossFactory;
import com.brivolix.mvps.levelboss.LevelBossView;
import com.brivolix.mvps.levelnormal.LevelNormalFactory;
import com.brivolix.mvps.levelnormal.LevelNormalView;
import com.brivolix.ui.LevelScreenModeChoose;
import com.brivolix.ui.ShootingStarsContainer;

public class LevelScreenV2 extends BaseScreen implements LevelNormalView.Adapter, LevelBossView.Adapter {
    /**
     * Seconds the endless-mode notice stays visible after mode 2 is touched.
     */
    public static final float ENDLESS_TIPS_WAIT_DURATION = 1;
    /**
     * Static hand-off slot read once by the constructor; it must be non-null when a screen is
     * built and is null again afterwards.
     */
    public static Param param;
    private final Param startParam;
    private final GuideManager guideManager;
    private final MissionHintManager missionHintManager;
    /**
     * Currently shown list, 0 normal or 1 boss; written by ModeAdapter.onModeChanged and read by
     * the guide hooks, onBossListSetup and isModeEnabled.
     */
    private int mode;
    private Group paneContainer;
    private Actor starGroup;
    private GameBg background;
    private LevelNormalView normalView;
    private LevelBossView bossView;
    private LevelScreenModeChoose modeGroup;
    private Actor endlessTips;

    public LevelScreenV2(GalaxyAttackGame game) {
        super(game);
        TAG = "level";

        if (param == null) {
            throw new NullPointerException("LevelScreenV2's param is null");
        }
        // Clearing the static after copying it means a second screen built without a fresh Param
        // throws instead of reusing old settings.
        startParam = param;
        param = null;

        guideManager = GuideManager.getInstance();
        missionHintManager = MissionHintManager.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        // Both views are built inside this group, so it has to be looked up before the two create
        // calls.
        paneContainer = (Group) findActor("level_pan");
        createNormalView();
        createBossView();
        // mode is set after the views exist but before setupModeChoose and onModeChanged, which
        // both read it.
        mode = startParam.getMode();
        createBackground();
        setupScanEffect();
        setupStarCount();
        setupModeChoose();
        // Applies the starting mode's visibility once; later switches come through
        // ModeAdapter.onModeChanged.
        onModeChanged();
        missionHintManager.onScreenInited(this);
    }

    @Override
    protected void out() {
        // The hint manager is told which screen comes next before the base class tears this one
        // down.
        missionHintManager.onScreenOut(pendingScreen);
        super.out();
    }

    @Override
    protected void start() {
        super.start();
        SoundManager.getInstance().onMenuScreenStarted();
        // The guide learns whether boss mode is active and whether a star animation was requested.
        guideManager.onEnterLevelScreen(this, mode == 1, startParam.showAni);
    }

    private void createBossView() {
        bossView = new LevelBossFactory().createView(paneContainer, this);
        // Only the view that matches the starting level's type opens on that level; the other
        // starts with -1 and showDialog false.
        if (startParam.getMode() == 1) {
            bossView.start(startParam.levelId, startParam.showDialog);
        } else {
            bossView.start(-1, false);
        }
    }

    @Override
    protected boolean back() {
        // This screen ends and returns to MenuScreen only when the base class reports the back
        // press as handled.
        if (super.back()) {
            end(MenuScreen.class);
            return true;
        }
        return false;
    }

    private void createBackground() {
        background = new GameBg(1);
        background.setLauncherVisible(false);
        background.setY(128);
        addActorBeforeUI(background);
    }

    private void setupScanEffect() {
        // On a poor configuration the scan light and shooting stars are skipped and ld_light is
        // hidden; otherwise a LevelLD goes right after ld_light in the same parent, and it ignores
        // touches so the list beneath it can still be tapped.
        if (!Configuration.poor) {
            LevelLD ld = new LevelLD(this);
            ld.setTouchable(Touchable.disabled);
            findActor("ld_light").getParent().addActorAfter(findActor("ld_light"),ld);
            ld.setPosition(0,0);
            addActorBeforeUI(new ShootingStarsContainer());
        }
        else {
            findActor("ld_light").setVisible(false);
        }
    }

    private void setupStarCount() {
        // starGroup is kept so that onModeChanged can show the star count in normal mode only.
        starGroup = findActor("star_group");
        ((Label) findActor("star_count")).setText(Integer.toString(Configuration.settingData
                .getProp(24)));
    }

    private void createNormalView() {
        normalView = new LevelNormalFactory().createView(paneContainer, this);
        if (startParam.getMode() == 0) {
            normalView.start(startParam.levelId, startParam.showAni, startParam.aniLevelId,
                    startParam.aniStarId, startParam.showDialog);
        } else {
            normalView.start(-1, false, -1, -1, false);
        }
    }

    private void setupModeChoose() {
        modeGroup = new LevelScreenModeChoose(scene, new ModeAdapter());
        endlessTips = scene.findActor("endless_coming_soon");
        endlessTips.setVisible(false);
        modeGroup.setMode(mode, false);
    }

    private void onModeChanged() {
        // Mode 2 matches neither case, so for it only the star group's visibility changes.
        switch (mode) {
            case 0:
                normalView.setVisible(true);
                bossView.setVisible(false);
                break;

            case 1:
                guideManager.onLevelScreenBossModeSelected();
                // The guide hook is deferred with postRunnable; onBossListSetup checks state, mode
                // and the top dialog again, because the screen may have left start, switched back
                // to normal or opened a dialog by then.
                Gdx.app.postRunnable(this::onBossListSetup);
                normalView.setVisible(false);
                bossView.setVisible(true);
                break;
        }

        starGroup.setVisible(mode == 0);
    }

    private void onBossListSetup() {
        if (state != ScreenState.start) {
            return;
        }

        if (mode != 1) {
            return;
        }

        if (getTopDialog() != null) {
            return;
        }

        guideManager.onLevelScreenBossListSetup();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Delta is capped at 1/30 s, so a 0.2 s stall advances hints and views by only about 0.033
        // s.
        float dt = Math.min(delta, 1 / 30f);
        missionHintManager.act(dt);

        // The views act only in start state, while the hint manager acts on every frame.
        if (state == ScreenState.start) {
            normalView.act(dt);
            bossView.act(dt);
        }
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo battleInfo) {
        // Dialog input is passed through a static field that is set before showDialog builds the
        // dialog.
        PrepareDialog.battleInfo = battleInfo;
        showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
        // The guide is notified 0.4 s after the dialog opens, by way of a stage action.
        stage.addAction(Actions.delay(0.4f, Actions.run(guideManager::onLevelScreenPrepareDialogShown)));
    }

    @Override
    public BaseDialog showDialog(String path, Class<? extends BaseDialog> Class) {
        // Every dialog opened from this screen, the mode chooser's tips included, goes through
        // this override and is reported to the hint manager.
        BaseDialog baseDialog = super.showDialog(path, Class);
        missionHintManager.onDialogShown(baseDialog);
        return baseDialog;
    }

    @Override
    public void showStageLockedDialog() {
        TipDialog.message = "Please pass previous\nstage first";
        showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    public void onBombPropsChosen() {
        guideManager.onLevelScreenPropsChosen();
    }

    public void onPrepareDialogStartClicked() {
        guideManager.onLevelScreenStartClicked();
    }

    @Override
    public void showBossPrepareDialog(int bossId) {
        BossPrepareDialog.bossId = bossId;
        showDialog("cocos/dialogs/bossPrepareDialog.json", BossPrepareDialog.class);
        guideManager.onLevelScreenBossPrepareDialogShown();
    }

    public void disableScroll() {
        normalView.disableScroll();
    }

    public void enableScroll() {
        normalView.enableScroll();
    }

    /** The guide hides the newest-unlocked mark of the normal list while it leads elsewhere. */
    public void setShouldShowNewestUnlockedAnimation(boolean show) {
        normalView.setShouldShowNewestUnlockedAnimation(show);
    }

    public void disableBossScroll() {
        bossView.disableScroll();
    }

    public void enableBossScroll() {
        bossView.enableScroll();
    }

    public GuideLayerGroup showGuideLayerOnFirstBossLevel(float displayDuration) {
        // The view writes the first level's stage coordinates into result, and the guide layer is
        // placed at that point.
        Vector2 result = new Vector2();
        bossView.getFirstLevelStagePosition(result);
        return GuideLayerGroup.show(this, new GuideLayerGroup(result.x, result.y,
                displayDuration));
    }

    public GuideLayerGroup showGuideLayerOnFirstLevel(float displayDuration) {
        Vector2 result = new Vector2();
        normalView.getFirstLevelStagePosition(result);
        return GuideLayerGroup.show(this, new GuideLayerGroup(result.x, result.y,
                displayDuration));
    }

    public void focusOnFirstBossLevel() {
        bossView.focusOnLevel(0);
    }

    private class ModeAdapter implements LevelScreenModeChoose.Callback {
        /**
         * Read once when the adapter is built, so passing the unlocking stage while this screen is
         * open has no effect until the screen is recreated.
         */
        private final boolean bossUnlocked;

        ModeAdapter() {
            bossUnlocked = Configuration.settingData.checkPass(1004);
        }

        @Override
        public void onModeChanged(int mode) {
            LevelScreenV2.this.mode = mode;
            LevelScreenV2.this.onModeChanged();
        }

        @Override
        public void onModeTouched(int mode) {
            // Touch feedback only: a locked boss mode shows a tip and endless mode flashes its
            // notice; whether a mode is enabled is decided by isModeEnabled.
            switch (mode) {
                case 1:
                    if (!bossUnlocked) {
                        TipDialog.message = "Please pass stage4\n to unlock";
                        LevelScreenV2.this
                                .showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                    }
                    break;

                case 2:
                    // Clearing first restarts the show, wait, hide sequence on repeated taps, so
                    // an earlier sequence cannot hide the notice too soon.
                    endlessTips.clearActions();
                    endlessTips.addAction(Actions.sequence(Actions.show(), Actions.delay(ENDLESS_TIPS_WAIT_DURATION),
                            Actions.hide()));
                    break;
            }
        }

        @Override
        public boolean isModeEnabled(int mode) {
            // Busy is checked on the view now shown, not on the requested one; while the normal
            // list is busy, even choosing normal again returns false.
            boolean busy = false;
            switch (LevelScreenV2.this.mode) {
                case 0: // normal
                    busy |= normalView.isBusy();
                    break;

                case 1: // boss
                    busy |= bossView.isBusy();
                    break;
            }

            if (busy) { // while the current mode is busy, no mode can be chosen
                return false;
            }

            switch (mode) {
                case 1:
                    return bossUnlocked;

                case 2: // endless
                    return false;

                default:
                    return true;
            }
        }
    }

    /**
     * Level request for the screen: levelId is validated on construction, and showAni stays false
     * until enableStarAnimation is called.
     */
    public static class Param {
        public int levelId;
        public int aniLevelId;
        public int aniStarId;
        public boolean showAni;
        public boolean showDialog;

        public Param(int levelId, boolean showDialog) {
            this.levelId = ensureValid(levelId);
            this.showDialog = showDialog;
            this.showAni = false;
        }

        /**
         * An id whose type is neither normal nor boss, or whose difficulty is outside 1 to 3, is
         * replaced by the id difToLevelId gives for (1, 1, normal); difficulty 4, for example,
         * gives -1 and then that default.
         */
        private int ensureValid(int levelId) {
            GameInfo.LevelType type = Configuration.settingData.LevelIdToType(levelId);
            int difficulty = Configuration.settingData.LevelIdToDifficulty(levelId);
            if (type != GameInfo.LevelType.normal && type != GameInfo.LevelType.boss) {
                levelId = -1;
            }
            if (difficulty < 1 || difficulty > 3) {
                levelId = -1;
            }

            if (levelId == -1) {
                levelId = Configuration.settingData.difToLevelId(1, 1, GameInfo.LevelType.normal);
            }

            return levelId;
        }

        public static Param current() {
            return new Param(Configuration.settingData.getCurrentLevelId(), false);
        }

        /**
         * Keeps the current level if its type matches; otherwise it takes the (1, 1, type) id,
         * which still passes through ensureValid.
         */
        public static Param preferType(GameInfo.LevelType type) {
            int levelId = Configuration.settingData.getCurrentLevelId();
            if (Configuration.settingData.LevelIdToType(levelId) == type) {
                return new Param(levelId, false);
            }

            levelId = Configuration.settingData.difToLevelId(1, 1, type);
            return new Param(levelId, false);
        }

        public void enableStarAnimation(int levelId, int starId) {
            showAni = true;
            aniLevelId = levelId;
            aniStarId = starId;
        }

        /**
         * Maps the level type to the screen mode; any other type throws AssertionError.
         */
        private int getMode() {
            switch (Configuration.settingData.LevelIdToType(levelId)) {
                case normal:
                    return 0;

                case boss:
                    return 1;

                default:
                    throw new AssertionError();
            }
        }
    }
}
