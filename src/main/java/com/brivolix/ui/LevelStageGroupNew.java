/*
 * Prepares the stage map of one difficulty from the ready-made groups stage1, stage2 and so on
 * inside mouldGroup. Unlocked stages open the prepare dialog when tapped and show a star once
 * passed; locked stages open a tip dialog naming the unmet requirement. Each frame, actLD measures
 * how fast the pane scrolls. While that is under distoryVel, it reveals each unlocked stage the
 * first time its centre enters the pane. It adds an appear animation and a line to the previous
 * stage, and flips the stage's user object from false to true so this happens once. Taps are
 * ignored while the pane is panning.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.animations.LevelLdAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.PrepareDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.LevelScreenNew;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelStageGroupNew extends LevelBaseGroupNew {

    /**
     * Scroll speed in pixels per second at or above which no stage is revealed that frame.
     */
    public static float distoryVel = 3000;
    public static float trackFloat = 30;

    /**
     * Index i holds the group of level i + 1; actLD relies on this to rebuild level ids.
     */
    private Array<Group> planets;
    private Vector2 v;
    /**
     * Scroll position seen on the previous frame, from which paneSpeed is derived.
     */
    private float paneY = 0;
    private float paneSpeed = 0;

    public LevelStageGroupNew(BaseScreen screen, Group mouldGroup, int difficulty) {
        super(screen, mouldGroup, difficulty);
    }

    @Override
    protected void init(){
        super.init();
        initPlanets();
    }

    private void initPlanets(){
        planets = new Array<Group>();
        for(int i = 1; i <= Constant.LEVEL_NUM[difficulty - 1]; i++){
            final int level = i;
            Group stageGroup = (Group) mouldGroup.findActor("stage" + i);
            initPlanet(stageGroup, level);
            planets.add(stageGroup);
        }
    }

    private void initPlanet(Group g, final int level) {
        // false means not yet revealed; actLD sets it to true after adding the animation and line.
        g.setUserObject(false);

        GalaxyAttackGame.instance.changeDrawable(((Image) g.findActor("planet")), Assets.instance.levelUI.findRegion("planet" + ((level - 1) % 80 + 1)));
        // Boss art is chosen by whether the group contains a boss actor, while the press animation
        // below picks its variant by level % 4.
        GalaxyAttackGame.instance.changeDrawable(((Image) g.findActor("planet_empty")), Assets.instance.levelUI.findRegion((g.findActor("boss") == null) ? "planet_empty1" : "planet_empty2"));

        final int stageId = Configuration.settingData.difToLevelId(level, difficulty, GameInfo.LevelType.normal);

        if (level <= Constant.LEVEL_NUM[difficulty - 1] && Configuration.settingData.checkUnlock(stageId)) {
            g.setTouchable(Touchable.enabled);

            g.setOrigin(Align.center);

            boolean isStagePassed = Configuration.settingData.checkPass(stageId);
            g.findActor("star_icon").setVisible(isStagePassed);

            Actor boss_empty = g.findActor("boss_empty");
            if(boss_empty != null) boss_empty.setVisible(false);

            g.addCaptureListener(new SoundButtonListener(){

                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();

                    if(pane.isPanning())
                        return;

                    PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(stageId);
                    screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);

                    ((LevelScreenNew)screen).onNormalLevelPrepare();
                }

                @Override
                public void touchDownEffect() {
                    super.touchDownEffect();
                    if(pane.isPanning())
                        return;

                    BaseAnimation ba = new BaseAnimation(Assets.instance.assetManager.get("animations/guanka_fk.json", SkeletonData.class));
                    if (level % 4 == 0) {
                        ZGame.instance.actAnimation(g.findActor("planet"), ba, "animation", 1);
                    } else {
                        ZGame.instance.actAnimation(g.findActor("planet"), ba, "animation2", 1);
                    }
                }

            });
        } else {
            // locked stage: show why it can't be entered yet
            g.setTouchable(Touchable.enabled);

            g.addCaptureListener(new SoundButtonListener(){

                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();

                    if(pane.isPanning())
                        return;

                    // The text is computed at tap time, so passes made after the map was built are
                    // taken into account.
                    TipDialog.message = getUnlockMessage(stageId);
                    screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
                }
            });
            g.findActor("planet").setVisible(false);
            g.findActor("star_icon").setVisible(false);
            if (g.findActor("boss") != null)
                g.findActor("boss").setVisible(false);

        }

    }

    /**
     * Returns the first unmet requirement. An unpassed pre_id gives the previous-stage text;
     * otherwise an unpassed pre_id2 gives text naming its difficulty, where 1 is normal, 2 hard
     * and 3 crazy. An id of 0 means no requirement. The result is empty when nothing is unmet or
     * when pre_id2 has another difficulty.
     */
    private String getUnlockMessage(int levelId){
        LevelBean bean = Assets.instance.levelBeans.get(levelId);
        int preId = bean.getPre_id();
        int preId2 = bean.getPre_id2();
        String message = "";

        if(preId != 0 && !Configuration.settingData.checkPass(preId)){
            message = message + "Please pass previous\nstage first";
            return message;
        }
        if(preId2 != 0 && !Configuration.settingData.checkPass(preId2)){
            int difficulty = Configuration.settingData.LevelIdToDifficulty(preId2);
            switch (difficulty){
                case 1:
                    message = message + "Please pass normal\nmode first";
                    break;
                case 2:
                    message = message + "Please pass hard\nmode first";
                    break;
                case 3:
                    message = message + "Please pass crazy\nmode first";
                    break;
                default:
                    break;
            }
            return message;
        }

        return message;
    }

    private void initPlanetLine(final Group g, final int level){
        // Level 1 has no previous stage, so it gets no line.
        if(level - 1 < 1)
            return;

        Group previousStage = (Group) mouldGroup.findActor("stage" + (level - 1));
        LevelLine levelLine = new LevelLine(g, previousStage, level);
        ((Group)screen.findActor("level_line_container")).addActor(levelLine);

        levelLine.beginAni();
    }

    @Override
    protected void showStaticLevel() {
        super.showStaticLevel();

        // Opens the prepare dialog for the level and difficulty held statically by LevelScreenNew,
        // after the base class's own handling.
        PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(Configuration.settingData.difToLevelId(LevelScreenNew.level, LevelScreenNew.difficulty, GameInfo.LevelType.normal));
        screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        actLD(delta);
    }

    private void actLD(float delta){
        //pane scroll speed
        paneSpeed = (pane.getScrollY() - paneY) / delta;
        paneY = pane.getScrollY();

        // Written as a negated less-than, so a NaN or infinite speed, as a zero delta gives, also
        // returns early.
        if(!(Math.abs(paneSpeed) < distoryVel))
            return;

        if(v == null)
            v = new Vector2();

        for(int i = 0; i < planets.size; i++){
            Group g = planets.get(i);

            int stageId = Configuration.settingData.difToLevelId(i + 1, difficulty, GameInfo.LevelType.normal);

            if(!Configuration.settingData.checkUnlock(stageId))
                continue;

            if(g.getUserObject().equals(true))
                continue;

            v.set(g.getX(Align.center), g.getY(Align.center));
            // Converted to pane coordinates so the test below can compare against the pane's own
            // height.
            g.getParent().localToAscendantCoordinates(pane, v);
            //LD appears within the range
            if(v.y > 0 && v.y < pane.getHeight()){
                int id = Configuration.settingData.difToLevelId(i + 1, difficulty, GameInfo.LevelType.normal);
                boolean isCurrentStage = id == Configuration.settingData.getCurrentLevelId();

                Group levelLdGroup = (Group) screen.findActor("level_ld");
                levelLdGroup.addActor(new LevelLdAnimation(g, isCurrentStage, i + 1, pane));

                initPlanetLine(g,i + 1);

                // Set last, so a stage is revealed at most once.
                g.setUserObject(true);
            }
        }
    }

    /**
     * A white region scaled three times and centred at 700,300; tapping it opens the prepare
     * dialog for battle id 1999.
     */
    protected void guideLevel() {
        Image b = new Image(Assets.instance.ui.findRegion("white"));
        b.setPosition(700, 300, Align.center);
        b.setScale(3);
        b.addListener(new SoundButtonListener(){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(1999);
                screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
            }
        });
        addActor(b);
    }
}
