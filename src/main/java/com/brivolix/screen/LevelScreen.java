/*
 * Level-select screen with a scrolling background picked by difficulty, three mode buttons
 * (normal, boss, endless), three difficulty choices and a panel of stage groups. Button listeners
 * write the static state and difficulty fields and then call update(), which runs updateGameMode
 * before updateGameDifficulty. A mode change therefore rebuilds the stage groups and resets
 * difficulty to 1 before the difficulty view is refreshed. Because state and difficulty are
 * static, the last chosen mode and difficulty carry over to any later instance of this screen.
 */
package com.brivolix.screen;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.gameGroup.LevelLD;
import com.brivolix.ui.LevelBaseGroup;
import com.brivolix.ui.LevelBossGroup;
import com.brivolix.ui.LevelDifficultyChoose;
import com.brivolix.ui.LevelStageGroup;
import com.brivolix.ui.RollRegion;
import com.brivolix.utils.listeners.ButtonListener;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelScreen extends BaseScreen {

    private RollRegion bg;
    private LevelDifficultyChoose levelDifficultyChoose;
    public enum State {normal, boss, endless};
    /**
     * Static, so it is shared by every instance and keeps its value after the screen ends; it
     * starts at normal.
     */
    public static State state = State.normal;

    /**
     * 难度  1正常  2困难  3疯狂
     */
    public static int difficulty = 1;
    /**
     * 三个难度，三个模式，一共九种状态
     */
    private LevelBaseGroup[] levelStageGroups = new LevelBaseGroup[3];

    /**
     * Starts true so that the first update() builds the stage groups. Mode buttons set it, and
     * updateGameMode clears it, so later updates only refresh the difficulty view.
     */
    private boolean updateMode = true;

    public LevelScreen(GalaxyAttackGame game) {
        super(game);

        TAG = "level";
    }

    @Override
    protected void init() {
        super.init();
        initBg();

        levelDifficultyChoose = new LevelDifficultyChoose((Group)findActor("difficulty_group"));
        initAnimation();
    }

    private void initAnimation() {
        // Attaches a looping Spine animation from the asset manager to the boss button.
        ZGame.instance.addToAnimation(scene.findActor("btn_boss"), new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniusg.json")),
                "feijixuanguan",1);
    }

    private void initBg() {
        // difficulty must be 1, 2 or 3 here; any other value leaves bg null, and setY below would
        // then throw.
        if (difficulty == 1) {
            bg = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg1"), 70f, Assets.instance.getHugeUI2Scale());
        }
        else if (difficulty == 2) {
            bg = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg2"), 70f, Assets.instance.getHugeUI2Scale());
        }
        else if (difficulty == 3) {
            bg = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg3"), 70f, Assets.instance.getHugeUI2Scale());
        }
        bg.setY(128f);
        // The background and LevelLD are both inserted before the UI layer, so they draw behind
        // the buttons. LevelLD is added second, so it sits above the background.
        addActorBeforeUI(bg);
        LevelLD ld = new LevelLD(this);
        addActorBeforeUI(ld);
        ld.setPosition(0,0);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        findActor("btn_normal", Touchable.enabled).addListener(new ButtonListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                // Pressing the mode that is already active returns early, so the stage groups are
                // not torn down and rebuilt.
                if (state == State.normal) {
                    return;
                }
                state = State.normal;
                updateMode = true;
                update();
            }
        });
        findActor("btn_boss", Touchable.enabled).addListener(new ButtonListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                if (state == State.boss) {
                    return;
                }
                state = State.boss;
                updateMode = true;
                update();
                // Plays the click animation on the boss button after the boss groups are built.
                ZGame.instance.actAnimationBefore(findActor("btn_boss"),new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniudianji.json")),
                        "feijixuanguan",1).setScale(1.0f);
            }
        });
        findActor("btn_endless", Touchable.enabled).addListener(new ButtonListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                if (state == State.endless) {
                    return;
                }
                // This listener writes neither state nor updateMode, so updateGameMode returns
                // early and only the difficulty view is refreshed.
                update();
            }
        });

        findActor("normal_choose", Touchable.enabled).addListener(new LClickListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                if (difficulty == 1) {
                    return;
                }
                // A difficulty choice only takes effect while the choose panel is open. A tap on a
                // closed panel is ignored.
                if (!levelDifficultyChoose.isOpen()) {
                    return;
                }
                difficulty = 1;
                update();
            }
        });

        findActor("hard_choose", Touchable.enabled).addListener(new LClickListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                if (difficulty == 2) {
                    return;
                }
                if (!levelDifficultyChoose.isOpen()) {
                    return;
                }
                difficulty = 2;
                update();
            }
        });

        findActor("crazy_choose", Touchable.enabled).addListener(new LClickListener()
        {
            @Override
            public void touchUpEffect()
            {
                super.touchUpEffect();
                if (difficulty == 3) {
                    return;
                }
                if (!levelDifficultyChoose.isOpen()) {
                    return;
                }
                difficulty = 3;
                update();
            }
        });
    }

    @Override
    public void update() {
        super.update();
        updateGameMode();
        updateGameDifficulty();
    }

    protected void updateGameDifficulty() {
        // After the choose widget is updated, the boss_diamond percent label shows difficulty * 10
        // + 10, so difficulty 2 gives "30%".
        levelDifficultyChoose.update(difficulty);

        ((Label)((Group)findActor("boss_diamond")).findActor("percent")).setText(difficulty * 10 + 10 + "%");

        // Only the group at index difficulty - 1 stays visible. All three slots must be non-null
        // at this point.
        for (int i = 0; i < 3; ++i) {
            if (i + 1 == difficulty) {
                levelStageGroups[i].setVisible(true);
            }
            else {
                levelStageGroups[i].setVisible(false);
            }
        }

        // These regions come from hugeUI, while initBg used hugeUI2 with a scale factor.
        if (difficulty == 1) {
            bg.setTextureRegion(Assets.instance.hugeUI.findRegion("game_r_bg1"));
        }
        else if(difficulty == 2) {
            bg.setTextureRegion(Assets.instance.hugeUI.findRegion("game_r_bg2"));
        }
        else if (difficulty == 3){
            bg.setTextureRegion(Assets.instance.hugeUI.findRegion("game_r_bg3"));
        }
    }

    protected void updateGameMode() {
        if (!updateMode) {
            return;
        }

        // Every mode change drops back to difficulty 1. The percent label and visible group then
        // follow from this value in updateGameDifficulty.
        difficulty = 1;

        // Closes the difficulty panel so it does not stay open across a mode switch.
        if (levelDifficultyChoose.isOpen()) {
            levelDifficultyChoose.close();
        }
        updateMode = false;
        ((Group)findActor("btn_normal")).findActor("choose").setVisible(false);
        ((Group)findActor("btn_boss")).findActor("choose").setVisible(false);
        ((Group)findActor("btn_endless")).findActor("choose").setVisible(false);

        // Slot 0 stands for all three, because the slots are always filled and cleared together.
        if (levelStageGroups[0] != null) {
            for (int i = 0; i < 3; ++i) {
                levelStageGroups[i].remove();
                levelStageGroups[i] = null;
            }
        }


        // Normal and boss each create one group per difficulty (levels 1 to 3) under level_pan.
        // Endless creates none, so its slots stay null after the clearing above.
        switch(state) {
            case normal:
                ((Group)findActor("btn_normal")).findActor("choose").setVisible(true);
                for (int i = 0; i < 3; ++i) {
                    levelStageGroups[i] = new LevelStageGroup(this, i + 1);
                    ((Group)findActor("level_pan")).addActor(levelStageGroups[i]);
                }
                findActor("boss_diamond").setVisible(false);
                break;
            case boss:
                ((Group)findActor("btn_boss")).findActor("choose").setVisible(true);
                for (int i = 0; i < 3; ++i) {
                    levelStageGroups[i] = new LevelBossGroup(this, i + 1);
                    ((Group)findActor("level_pan")).addActor(levelStageGroups[i]);
                }
                findActor("boss_diamond").setVisible(true);
                break;
            case endless:
                ((Group)findActor("btn_endless")).findActor("choose").setVisible(true);
                findActor("boss_diamond").setVisible(false);
                break;
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        // Forwards the video action to every stage group. Each slot must be non-null, as in
        // updateGameDifficulty.
        for (LevelBaseGroup group: levelStageGroups) {
            group.handleVideoPendingAction(action);
        }
    }

    /**
     * 返回菜单
     */
    @Override
    protected boolean back() {
        // Only when the base class accepts the back action does the screen switch to MenuScreen
        // and report it as handled.
        if(super.back()) {
            end(MenuScreen.class);
            return true;
        }
        return false;
    }

}
