/*
 * Fills the level-map pieces of one difficulty on top of LevelBaseGroup. initPlanet gives each
 * slot a normal or boss icon, makes unlocked levels open the prepare dialog, and marks the current
 * level with a looping animation. On every call, actPlanet keeps a planet's icons upright against
 * the rotation of its two parent groups. It also shows, hides and lights each planet according to
 * its stage x position. Taps and press effects are ignored while the inherited speed is at least
 * 0.1, so a map in motion does not open a level.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.animations.PlanetActAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.PrepareDialog;
import com.brivolix.screen.LevelScreen;
import com.brivolix.utils.listeners.ButtonListener;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class LevelStageGroup extends LevelBaseGroup {
    private BaseAnimation planetAni;
    Vector2 vTemp = new Vector2();

    public LevelStageGroup(LevelScreen screen, int difficulty) {
        // difficulty is 1-based, because LEVEL_NUM is read at difficulty - 1.
        super(screen, difficulty, 20, 7, Constant.LEVEL_NUM[difficulty - 1]);
    }

    @Override
    protected void guideLevel() {
        // A white region scaled three times and centred at 700,300; tapping it opens the prepare
        // dialog for battle id 1999.
        Image b = new Image(Assets.instance.ui.findRegion("white"));
        b.setPosition(700, 300, Align.center);
        b.setScale(3);
        b.addListener(new SoundButtonListener(){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(1999);
                levelScreen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
            }
        });
        addActor(b);
    }

    @Override
    protected void initPlanet(final Group g, final int level) {
        planets.add(g);
        // Every fourth level is a boss slot: levels 4, 8 and 12 give slot 0 and get the boss icon
        // layout and the second empty-planet image.
        int slot = level % 4;
        if (slot == 0) {
            g.addActor(levelScreen.parseScene("cocos/group/levelIcon_boss.json"));
        } else {
            g.addActor(levelScreen.parseScene("cocos/group/levelIcon.json"));
        }

        // Planet art cycles through 80 regions: level 8 uses planet8, and level 81 wraps back to
        // planet1.
        GalaxyAttackGame.instance.changeDrawable(((Image) g.findActor("planet")), Assets.instance.levelUI.findRegion("planet" + ((level - 1) % 80 + 1)));
        GalaxyAttackGame.instance.changeDrawable(((Image) g.findActor("planet_empty")), Assets.instance.levelUI.findRegion((slot == 0) ? "planet_empty2" : "planet_empty1"));

        // Only levels within the difficulty's count whose level id is unlocked become tappable and
        // named; the rest keep just the empty-planet art.
        if (level <= levelNum && Configuration.settingData.checkUnlock(Configuration.settingData.difToLevelId(level, difficulty, GameInfo.LevelType.normal))) {
            g.setTouchable(Touchable.enabled);
            // The light is made untouchable so it does not take hits inside the group.
            g.findActor("light").setTouchable(Touchable.disabled);
            g.setOrigin(Align.center);
            g.addCaptureListener(new ButtonListener(){
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    if (Math.abs(speed) >= 0.1f)
                        return;

                    PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(Configuration.settingData.difToLevelId(level, difficulty, GameInfo.LevelType.normal));
                    levelScreen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
                }

                @Override
                public void touchDownEffect() {
                    super.touchDownEffect();
                    if (Math.abs(speed) >= 0.1f)
                        return;

                    BaseAnimation ba = new BaseAnimation(Assets.instance.assetManager.get("animations/guanka_fk.json", SkeletonData.class));
                    if (level % 4 == 0) {
                        ZGame.instance.actAnimation(g.findActor("planet"), ba, "animation", 1);
                    } else {
                        ZGame.instance.actAnimation(g.findActor("planet"), ba, "animation2", 1);
                    }
                }
            });
            ((Label) g.findActor("level_name")).setText(Assets.instance.levelBeans.get(difficulty * 1000 + level).getName());
        } else {
            g.findActor("rotateGroup").setVisible(false);
            g.findActor("planet").setVisible(false);
            if (slot == 0)
                g.findActor("boss").setVisible(false);
        }

        // Loaded with the first planet and reused for all later ones.
        if (planetAni == null) {
            planetAni = new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanguan.json", SkeletonData.class));
        }

        // On the current level the static light is replaced by the selection animation, using the
        // boss or normal variant with offsets that suit the slot.
        if (Configuration.settingData.difToLevelId(level, difficulty, GameInfo.LevelType.normal) == Configuration.settingData.getCurrentLevelId()) {
            g.findActor("light").setVisible(false);
            if (slot == 0)
                ZGame.instance.changeToAnimation(g.findActor("light_frame"), planetAni, "boss", 1, -40, -10).setScale(1);
            else
                ZGame.instance.changeToAnimation(g.findActor("light_frame"), planetAni, "putong", 1, -37, -10).setScale(1);
        }
    }

    @Override
    protected void actPlanet(Group planet) {
        Actor iconGroup = planet.findActor("rotateGroup");
        // Cancels both parent rotations: with the outer group at 30 degrees and the inner at 15,
        // the icon group turns to -45 and stays upright on screen.
        iconGroup.setRotation(-planet.getParent().getParent().getRotation() - planet.getParent().getRotation());
        if(planet.findActor("rotateGroupadd") != null)
            planet.findActor("rotateGroupadd").setRotation(iconGroup.getRotation());
        boolean isBoss = false;
        // Only boss icons contain a boss actor, so its presence marks a boss planet for the light
        // animation.
        if (planet.findActor("boss") != null) {
            planet.findActor("boss").setRotation(iconGroup.getRotation());
            planet.findActor("boss_empty").setRotation(iconGroup.getRotation());
            isBoss = true;
        }

        vTemp.set(planet.getX(Align.center), planet.getY(Align.center));
        planet.getParent().localToStageCoordinates(vTemp);
        if (vTemp.x > -200 && vTemp.x < 920) {
            planet.setVisible(true);
        } else {
            planet.setVisible(false);
        }

        // Inside stage x -190 to 650, any delayed hide of the light is cancelled, and the light
        // animation is added unless the light is already visible or a lightact actor exists.
        if (vTemp.x > -190 && vTemp.x < 650) {
            planet.findActor("light").clearActions();
            if (!planet.findActor("light").isVisible() && planet.findActor("lightact") == null) {
                PlanetActAnimation.addAni(planet, isBoss);
            }
        } else {
            // Leaving that range hides a visible light after half a second; coming back into range
            // before then clears the hide.
            if (planet.findActor("light").isVisible()) {
                planet.findActor("light").addAction(Actions.sequence(Actions.delay(0.5f), Actions.visible(false)));
            }
        }
    }

    @Override
    protected Group getPieceGroup() {
        return levelScreen.parseScene("cocos/group/levelIconGroup.json");
    }
}
