/*
 * Runs the level selection screen: init builds three normal-stage groups and three boss groups,
 * one per difficulty, plus three GameBg backgrounds, and update redraws them each frame from the
 * static state and difficulty. updateState hides every group, then updateGameDifficulty
 * cross-fades to the background for the current difficulty and updateGameMode shows the one group
 * for the current mode. Callbacks from the difficulty and mode widgets write the static fields and
 * trigger a redraw, while the guide callbacks forward prepare and start events to GuideManager.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.gameGroup.GameBg;
import com.brivolix.gameGroup.LevelLD;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.ui.LevelBaseGroupNew;
import com.brivolix.ui.LevelBossGroupNew;
import com.brivolix.ui.LevelDifficultyChooseNew;
import com.brivolix.ui.LevelScreenModeChoose;
import com.brivolix.ui.LevelStageGroupNew;
import com.brivolix.ui.ShootingStarsContainer;

public class LevelScreenNew extends BaseScreen implements LevelDifficultyChooseNew.Callback, LevelScreenModeChoose.Callback {
    /**
     * Static, so the chosen mode and difficulty survive leaving the screen and are the starting
     * choice the next time it is built.
     */
    public static State state = State.normal;
    /**
     * 1-based and used as difficulty - 1 to index the three-element arrays, so it must stay in
     * 1..3.
     */
    public static int difficulty = 1;
    public static int level = 1;
    public static boolean openPrepareDialog = false;

    public static final float ENDLESS_TIPS_WAIT_DURATION = 1.0f;

    public enum State {
        normal, boss, endless
    }

    /**
     * Index i holds the group for difficulty i + 1.
     */
    private LevelBaseGroupNew[] levelGroupNew = new LevelBaseGroupNew[3];
    private LevelBaseGroupNew[] bossGroupNew = new LevelBaseGroupNew[3];
    private LevelDifficultyChooseNew difficultyGroup;
    private LevelScreenModeChoose modeGroup;
    private Actor endlessTips;

    public LevelScreenNew(GalaxyAttackGame game) {
        super(game);
        TAG = "level";
    }

    @Override
    protected void init() {
        super.init();
        SoundManager.getInstance().onLevelScreenInited();
        layoutCenterUpper();
        for (int i = 0; i < levelGroupNew.length; i++) {
            // Each group gets its own parse of the layout file, so the three groups have separate
            // actor trees under level_pan.
            levelGroupNew[i] = new LevelStageGroupNew(this, parseScene("cocos/group/levelNormalGroupNew.json"), i + 1);
            ((Group) findActor("level_pan")).addActor(levelGroupNew[i]);
        }
        for (int i = 0; i < bossGroupNew.length; i++) {
            bossGroupNew[i] = new LevelBossGroupNew(this, parseScene("cocos/group/levelBossGroupNew.json"), i + 1);
            ((Group) findActor("level_pan")).addActor(bossGroupNew[i]);
        }
        initBg();
        difficultyGroup = new LevelDifficultyChooseNew((Group) findActor("difficulty_group"), this);
        modeGroup = new LevelScreenModeChoose(scene, this);
        endlessTips = scene.findActor("endless_coming_soon");
        endlessTips.setVisible(false);
    }

    private void layoutCenterUpper() {
        float height = stage.getHeight();
        // On a stage no taller than the base height the layout stays as authored; a stage 200
        // units taller moves center_upper up by 100, centering it in the extra space.
        if (height <= Constant.BASE_HEIGHT) {
            return;
        }
        findActor("center_upper").setY((height - Constant.BASE_HEIGHT) / 2);
    }

    private Actor[] bg;

    private void initBg() {
        GameBg b1 = new GameBg(1);
        GameBg b2 = new GameBg(2);
        GameBg b3 = new GameBg(3);
        b1.setLauncherVisible(false);
        b2.setLauncherVisible(false);
        b3.setLauncherVisible(false);
        // All three backgrounds start hidden at alpha 0 except the one for the current difficulty,
        // so the first frame shows no cross-fade.
        b1.setY(128);
        addActorBeforeUI(b1);
        b2.setY(128);
        addActorBeforeUI(b2);
        b3.setY(128);
        addActorBeforeUI(b3);
        b1.setVisible(false);
        b2.setVisible(false);
        b3.setVisible(false);
        b1.getColor().a = 0;
        b2.getColor().a = 0;
        b3.getColor().a = 0;
        Actor[] bg = new Actor[]{b1, b2, b3};
        bg[difficulty - 1].setVisible(true);
        bg[difficulty - 1].getColor().a = 1;
        this.bg = bg;
        // The LD layer and shooting stars are skipped when Configuration.poor is set; the LD layer
        // is placed right after ld_light and takes no touches.
        if (!Configuration.poor) {
            LevelLD ldLayer = new LevelLD(this);
            ldLayer.setTouchable(Touchable.disabled);
            Actor ldLight = findActor("ld_light");
            ldLight.getParent().addActorAfter(ldLight, ldLayer);
            ldLayer.setPosition(0, 0);
            addActorBeforeUI(new ShootingStarsContainer());
        }
    }

    @Override
    public void update() {
        super.update();
        updateState();
    }

    private void updateState() {
        // Every group is hidden first so that updateGameMode only has to show the single group
        // matching mode and difficulty.
        for (int i = 0; i < levelGroupNew.length; i++) {
            levelGroupNew[i].setVisible(false);
        }
        for (int i = 0; i < bossGroupNew.length; i++) {
            bossGroupNew[i].setVisible(false);
        }
        updateGameDifficulty();
        updateGameMode();
        updateStar();
    }

    private void updateStar() {
        ((Label) this.findActor("star_count")).setText(Integer.toString(Configuration.settingData.getProp(24)));
        findActor("star_group").setVisible(state == State.normal);
    }

    protected void updateGameDifficulty() {
        difficultyGroup.setDifficulty(difficulty, false);
        for (int i = 0; i < bg.length; i++) {
            if (bg[i].isVisible() && i + 1 != this.difficulty) {
                // A visible background that no longer matches fades out over 0.5 s and then hides.
                bg[i].addAction(Actions.sequence(Actions.alpha(0f, 0.5f), Actions.visible(false)));
            }
            // The matching background, if hidden or still running actions such as a fade-out, has
            // those actions dropped and fades in over 0.5 s.
            if ((!bg[i].isVisible() || bg[i].hasActions()) && i + 1 == this.difficulty) {
                bg[i].clearActions();
                bg[i].addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1f, 0.5f)));
            }
        }
        ((Label) ((Group) findActor("boss_diamond")).findActor("percent")).setText(difficulty * 10 + 10 + "%");
    }

    protected void updateGameMode() {
        if (state == State.normal) {
            modeGroup.setMode(0, false);
            levelGroupNew[difficulty - 1].setVisible(true);
            findActor("boss_diamond").setVisible(false);
        } else if (state == State.boss) {
            modeGroup.setMode(1, false);
            bossGroupNew[difficulty - 1].setVisible(true);
            findActor("boss_diamond").setVisible(true);
        } else if (state == State.endless) {
            // Endless mode shows no level group, since updateState has hidden them all.
            findActor("boss_diamond").setVisible(false);
        }
    }

    @Override
    protected boolean back() {
        if (super.back()) {
            end(MenuScreen.class);
            return true;
        }
        return false;
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        for (int i = 0; i < levelGroupNew.length; i++) {
            levelGroupNew[i].handleVideoPendingAction(action);
        }
        for (int i = 0; i < bossGroupNew.length; i++) {
            bossGroupNew[i].handleVideoPendingAction(action);
        }
    }

    public Actor tryFindLevelActor(int level, int stage) {
        // Both arguments are 1-based: level picks levelGroupNew[level - 1] and stage is appended
        // to the actor name, so (2, 3) finds stage3 in the second group.
        return levelGroupNew[level - 1].findActor("stage" + stage);
    }

    public void disableScroll() {
        for (LevelBaseGroupNew lbgn : levelGroupNew) {
            // Removing every listener from each normal group's pane stops its scrolling; boss
            // groups are left as they are.
            lbgn.getPane().clearListeners();
        }
    }

    public void onNormalLevelPrepare() {
        // The guide is told 0.4 s after the prepare event.
        stage.addAction(Actions.delay(0.4f,
                Actions.run(this.mGuideManager::onLevelScreenPrepareDialogShown)));
    }

    public void onBombPropsChosen() {
        mGuideManager.onLevelScreenPropsChosen();
    }

    public void onPrepareDialogStartClicked() {
        mGuideManager.onLevelScreenStartClicked();
    }

    private final GuideManager mGuideManager = GuideManager.getInstance();

    @Override
    public void onDifficultyChange(int mDifficultyLevel) {
        difficulty = mDifficultyLevel;
        // Redraws through updateState, not update, so only the group, background and star views
        // are refreshed.
        updateState();
    }

    @Override
    public void onModeChanged(int mode) {
        // Any mode other than 0 or 1 falls back to normal.
        State newState = State.normal;
        switch (mode) {
            case 0:
                newState = State.normal;
                break;
            case 1:
                newState = State.boss;
                break;
        }

        // Selecting the mode already shown does nothing.
        if (newState == state) {
            return;
        }

        state = newState;
        update();
    }

    @Override
    public void onModeTouched(int mode) {
        switch (mode) {
            case 1:
                //boss暂未开放
                TipDialog.message = "Please pass stage4\n to unlock";
                // The message is set just before showDialog so the tip dialog shows the boss
                // unlock text.
                showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                break;
            case 2:
                //设置“即将到来”动画
                endlessTips.clearActions();
                // Clearing first restarts the timer, so repeated touches keep the tip up for a
                // full ENDLESS_TIPS_WAIT_DURATION of 1 s after the last one.
                endlessTips.addAction(Actions.sequence(
                        Actions.show(),
                        Actions.delay(ENDLESS_TIPS_WAIT_DURATION),
                        Actions.hide()));
                break;
        }
    }

    @Override
    public boolean isModeEnabled(int mode) {
        switch (mode) {
            case 1:
                // Boss mode follows the checkPass result for 1004; endless mode always reports
                // disabled, and any other mode, including normal, is enabled.
                return Configuration.settingData.checkPass(1004);
            case 2:
                return false;
            default:
                return true;
        }
    }
}
