/*
 * Adds animated transitions on top of the upgrade screen behavior inherited from UpgradeScreen,
 * using scene2d actions and Spine skeleton animations driven through ZGame. Construction, init and
 * initAnimation swap named background actors for animations; the first update call then slides
 * buttons in and flashes the panel of whichever side, plane or drone, is active. When the active
 * side changes, updateUpgradeState fades the old side's labels out at once and, after the delay
 * returned by the superclass, replays the new side's intro sequence "1" then "2". showSkinDialog
 * hides the plane panel before the dialog opens and onSkinDialogClosed restores it, so the two
 * work as a pair.
 */
package com.brivolix.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.SkinDialog;
import com.brivolix.ui.RollRegion;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class AniUpgradeScreen extends UpgradeScreen {
    private final float BUTTON_ANI_TIME = 0.3f;

    public AniUpgradeScreen(GalaxyAttackGame game) {
        super(game);
        // The superclass field initState is only set here while it is still 0, so initNum is taken
        // from getSmoothTarget once and any later construction leaves both unchanged.
        if (initState == 0) {
            initState = 1;
            initNum = getSmoothTarget();
        }
    }

    @Override
    protected void init() {
        // The superclass builds the scene first, which initBgAct needs because it looks up actors
        // in it by name.
        super.init();
        initBgAct();
    }

    @Override
    protected void initAnimation() {
        // Each named placeholder becomes a BaseAnimation started with animation name "2"; later
        // methods cast findActor on these same names to BaseAnimation, so the names here and there
        // must stay in step.
        ZGame.instance.changeToAnimation(planeUpgradeObject.getGroup().findActor("levelLimit_bg"), new BaseAnimation(Assets.instance.assetManager.get("animations/levellimit.json", SkeletonData.class)), "2", 1);
        ZGame.instance.changeToAnimation(planeUpgradeObject.getGroup().findActor("power_bg"), new BaseAnimation(Assets.instance.assetManager.get("animations/levellimit.json", SkeletonData.class)), "2", 1);
        ZGame.instance.changeToAnimation(planeUpgradeObject.getGroup().findActor("unlock_bg"), new BaseAnimation(Assets.instance.assetManager.get("animations/unlock.json", SkeletonData.class)), "2", 1);
        ZGame.instance.changeToAnimation(droneUpgradeObject.getGroup().findActor("unlock_bg"), new BaseAnimation(Assets.instance.assetManager.get("animations/unlock.json", SkeletonData.class)), "2", 1);
        // Unlike the swaps above, this adds an animation onto bottom_bar rather than replacing it.
        ZGame.instance.addToAnimation(scene.findActor("bottom_bar"), new BaseAnimation(Assets.instance.assetManager.get("animations/rwjmliuxian.json", SkeletonData.class)), "animation", 2, 0, -25);
    }

    @Override
    protected void fadeIn() {
        Group bg = (Group) findActor("bg");
        // Scaling pivots around (400, 890) rather than the group's corner, so the background grows
        // out from that point.
        bg.setOrigin(400, 890);
        // inTime matches the 0.5 second scale below.
        inTime = 0.5f;
        bg.addAction(sequence(scaleTo(screenScale, screenScale, 0.5f, Interpolation.sineIn)));
        hidePlaneByInitState();
    }

    private void initBgAct() {
        // When the menu screen left a universeGroup, that same group is reused; adding it here
        // takes it out of its previous parent, so the background carries over between screens.
        if (MenuScreen.universeGroup != null) {
            Actor bg = findActor("universe");
            // Inserting before the placeholder and then removing the placeholder keeps the new
            // actor at the placeholder's draw order.
            bg.getParent().addActorBefore(bg, MenuScreen.universeGroup);
            bg.remove();
        } else {
            Actor universe = findActor("universe_bg");
            // Otherwise a RollRegion built from the game_r_bg1 region takes the place of
            // universe_bg in the same way.
            RollRegion universeRegion = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg1"), 50, Assets.instance.getHugeUI2Scale());
            universe.getParent().addActorBefore(universe, universeRegion);
            universe.remove();
        }
    }

    @Override
    protected void initPlaneChoose() {
        super.initPlaneChoose();
        // Choose items are numbered from 1, so the loop runs 1..PLANE_NUM and looks up plane1,
        // plane2 and so on inside planeChooseTable.
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            Group chooseGruop = (Group) ((Group) findActor("planeChooseTable")).findActor("plane" + (i));
            ZGame.instance.changeToAnimation(chooseGruop.findActor("plane_item_choose"), new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class)), "feijixuanze", 1, 5.5f, 0);
        }
    }

    @Override
    protected void initDroneChoose() {
        super.initDroneChoose();
        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            // Same as the plane loop, over drone1..droneN in droneChooseTable, each still using
            // the child name plane_item_choose.
            Group chooseGruop = (Group) ((Group) findActor("droneChooseTable")).findActor("drone" + (i));
            ZGame.instance.changeToAnimation(chooseGruop.findActor("plane_item_choose"), new BaseAnimation(Assets.instance.assetManager.get("animations/feijixuanze.json", SkeletonData.class)), "feijixuanze", 1, 5.5f, 0);
        }
    }

    @Override
    protected void updateTitle() {
        // When the currency row must change, the table lifts 60 units over 0.3 s, is rebuilt by
        // the superclass while raised, then drops back over another 0.3 s; otherwise it is rebuilt
        // in place with no motion.
        if (checkChangeTitle()) {
            showNumTable.addAction(sequence(
                    moveBy(0, 60, 0.3f, Interpolation.swingOut),
                    run(() -> {
                        // AniUpgradeScreen.super is needed inside the lambda; a plain
                        // updateTitle() would call this override again and start another lift
                        // animation.
                        AniUpgradeScreen.super.updateTitle();
                    }),
                    moveBy(0, -60, 0.3f, Interpolation.swingOut)));
        } else {
            super.updateTitle();
        }
    }

    /**
     * Returns true when the prop ids now needed differ from the cells shown in showNumTable. The
     * cell count is compared first; with equal counts, each id 1, 2, 20 or 21 must find its named
     * actor, and other ids are not checked. Example: needed set {1, 20} against a table showing
     * coin and diamond has two cells each, but 20 finds no "quan" actor, so the result is true.
     */
    private boolean checkChangeTitle() {
        //找到差异那项动画
        Set<Integer> currentSet;
        if (upgradeState == State.plane && planeUpgradeObject.getCurrentNeedPropIds().size() > 0) {
            currentSet = planeUpgradeObject.getCurrentNeedPropIds();
        } else if (upgradeState == State.drone && droneUpgradeObject.getCurrentNeedPropIds().size() > 0) {
            currentSet = droneUpgradeObject.getCurrentNeedPropIds();
        } else {
            currentSet = new HashSet<>();
            currentSet.add(1);
            currentSet.add(2);
        }
        if (currentSet.size() == showNumTable.getCells().size) {
            for (Integer propId : currentSet) {
                switch (propId) {
                    case 1:
                        if (showNumTable.findActor("coin") == null) return true;
                        break;
                    case 2:
                        if (showNumTable.findActor("diamond") == null) return true;
                        break;
                    case 20:
                        if (showNumTable.findActor("quan") == null) return true;
                        break;
                    case 21:
                        if (showNumTable.findActor("xinpian") == null) return true;
                        break;
                }
            }
            return false;
        }
        // A different cell count always means the row must be rebuilt.
        return true;
    }

    @Override
    protected float updateUpgradeState(State state) {
        // A positive relTime from the superclass means a switch animation is running; the new
        // side's intro is scheduled for when that time has passed, and zero or negative values add
        // nothing.
        float relTime = super.updateUpgradeState(state);
        if (relTime > 0) {
            if (state == State.drone) {
                // Switching to drone: the drone panel's intro runs after relTime, while the plane
                // panel below is closed right away with animation "3" and a 0.1 s fade.
                game.runDelayByAction(() -> {
                    ZGame.instance.orderAnimtaion((BaseAnimation) droneUpgradeObject.getGroup().findActor("unlock_bg"), false, new String[]{"1", "2"});
                    actorAppearLight(droneUpgradeObject.getGroup().findActor("upgrade"));
                    actorAppearLight(droneUpgradeObject.getGroup().findActor("unlock"));
                    ZGame.instance.actAnimation(droneUpgradeObject.getGroup().findActor("drone"), new BaseAnimation(Assets.instance.assetManager.get("animations/qiehuan_xfj.json", SkeletonData.class)), "animation", 1);
                }, relTime, scene);
                ((BaseAnimation) planeUpgradeObject.getGroup().findActor("levelLimit_bg")).setAnimation(0, "3", false);
                ((BaseAnimation) planeUpgradeObject.getGroup().findActor("power_bg")).setAnimation(0, "3", false);
                ((BaseAnimation) planeUpgradeObject.getGroup().findActor("unlock_bg")).setAnimation(0, "3", false);
                actorHideLight(planeUpgradeObject.getGroup().findActor("levelLimit"));
                actorHideLight(planeUpgradeObject.getGroup().findActor("power"));
                actorHideLight(planeUpgradeObject.getGroup().findActor("unlockGroup"));
            } else if (state == State.plane) {
                // Switching to plane mirrors the drone case with the plane's three backgrounds and
                // labels, and closes only the drone's unlock background and its two actors.
                game.runDelayByAction(() -> {
                    ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("levelLimit_bg"), false, new String[]{"1", "2"});
                    ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("power_bg"), false, new String[]{"1", "2"});
                    ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("unlock_bg"), false, new String[]{"1", "2"});
                    actorAppearLight(planeUpgradeObject.getGroup().findActor("levelLimit"));
                    actorAppearLight(planeUpgradeObject.getGroup().findActor("power"));
                    actorAppearLight(planeUpgradeObject.getGroup().findActor("unlockGroup"));
                    ZGame.instance.actAnimation(planeUpgradeObject.getGroup().findActor("plane_icon"), new BaseAnimation(Assets.instance.assetManager.get("animations/qiehuan_xfj.json", SkeletonData.class)), "animation", 1);
                }, relTime, scene);
                ((BaseAnimation) droneUpgradeObject.getGroup().findActor("unlock_bg")).setAnimation(0, "3", false);
                actorHideLight(droneUpgradeObject.getGroup().findActor("upgrade"));
                actorHideLight(droneUpgradeObject.getGroup().findActor("unlock"));
            }

            // Both directions also play the switch effect on plane_choose after the same delay.
            game.runDelayByAction(() -> {
                ZGame.instance.actAnimation(findActor("plane_choose"), new BaseAnimation(Assets.instance.assetManager.get("animations/qiehuan_sg.json", SkeletonData.class)), "animation", 1);
            }, relTime, scene);
        }
        return relTime;
    }

    @Override
    public void showSkinDialog() {
        // Input stays paused until the dialog is shown so no tap reaches the screen while the
        // plane panel closes.
        GalaxyAttackGame.pauseInputProcessor();
        ((BaseAnimation) planeUpgradeObject.getGroup().findActor("levelLimit_bg")).setAnimation(0, "3", false);
        ((BaseAnimation) planeUpgradeObject.getGroup().findActor("power_bg")).setAnimation(0, "3", false);
        ((BaseAnimation) planeUpgradeObject.getGroup().findActor("unlock_bg")).setAnimation(0, "3", false);
        actorHideLight(planeUpgradeObject.getGroup().findActor("levelLimit"));
        actorHideLight(planeUpgradeObject.getGroup().findActor("power"));
        actorHideLight(planeUpgradeObject.getGroup().findActor("unlockGroup"));
        // 0.4 * 2 / 3 gives about 0.267 s, enough for the 0.1 s fades from actorHideLight to
        // finish before the dialog appears.
        stage.addAction(sequence(delay(0.4f * 2 / 3f), run(() -> {
            GalaxyAttackGame.resumeInputProcessor();
            showDialog("cocos/dialogs/skinDialog.json", SkinDialog.class);
        })));
    }

    @Override
    public void onSkinDialogClosed(boolean skinChanged) {
        // Undoes the closing done in showSkinDialog.
        super.onSkinDialogClosed(skinChanged);
        BaseAnimation levelLimitAnimation = ((BaseAnimation) planeUpgradeObject.getGroup().findActor("levelLimit_bg"));
        BaseAnimation powerAnimation = (BaseAnimation) planeUpgradeObject.getGroup().findActor("power_bg");
        BaseAnimation unlockAnimation = (BaseAnimation) planeUpgradeObject.getGroup().findActor("unlock_bg");
        Actor levelLimitActor = planeUpgradeObject.getGroup().findActor("levelLimit");
        Actor powerActor = planeUpgradeObject.getGroup().findActor("power");
        Actor unlockActor = planeUpgradeObject.getGroup().findActor("unlockGroup");
        // With a new skin the panel returns at once: skeletons reset to setup pose, animation "2"
        // loops, and white color restores the alpha of 1 that actorHideLight had taken to 0.
        if (skinChanged) {
            levelLimitAnimation.getSkeleton().setToSetupPose();
            powerAnimation.getSkeleton().setToSetupPose();
            unlockAnimation.getSkeleton().setToSetupPose();
            levelLimitAnimation.setAnimation(0, "2", true);
            powerAnimation.setAnimation(0, "2", true);
            unlockAnimation.setAnimation(0, "2", true);
            levelLimitActor.setColor(Color.WHITE);
            powerActor.setColor(Color.WHITE);
            unlockActor.setColor(Color.WHITE);
        } else {
            // Without a change the panel replays its normal intro, "1" then "2", with the flash-in
            // on its labels.
            ZGame.instance.orderAnimtaion(levelLimitAnimation, false, new String[]{"1", "2"});
            ZGame.instance.orderAnimtaion(powerAnimation, false, new String[]{"1", "2"});
            ZGame.instance.orderAnimtaion(unlockAnimation, false, new String[]{"1", "2"});
            actorAppearLight(levelLimitActor);
            actorAppearLight(powerActor);
            actorAppearLight(unlockActor);
        }
    }

    /**
     * Set on the first update so the entrance animation in update runs only once per screen
     * instance.
     */
    private boolean start = false;

    @Override
    public void update() {
        super.update();
        if (!start) {
            start = true;
            // Each button first jumps out of place by an instant move and then moves back by the
            // same amount over BUTTON_ANI_TIME, ending at its laid-out position: btn_back slides
            // in from 100 units left, plane_choose and bottom_bar from 300 below.
            scene.findActor("btn_back").addAction(sequence(moveBy(-100, 0), moveBy(100, 0, BUTTON_ANI_TIME, Interpolation.swingOut)));
            scene.findActor("plane_choose").addAction(sequence(moveBy(0, -300), moveBy(0, 300, BUTTON_ANI_TIME, Interpolation.sineIn)));
            scene.findActor("bottom_bar").addAction(sequence(moveBy(0, -300), moveBy(0, 300, BUTTON_ANI_TIME, Interpolation.sineIn)));
            // Only the active side gets its intro here.
            if (upgradeState == State.drone) {
                actorAppearLight(droneUpgradeObject.getGroup().findActor("btn_try"));
                ZGame.instance.orderAnimtaion((BaseAnimation) droneUpgradeObject.getGroup().findActor("unlock_bg"), false, new String[]{"1", "2"});
                actorAppearLight(droneUpgradeObject.getGroup().findActor("upgrade"));
                actorAppearLight(droneUpgradeObject.getGroup().findActor("unlock"));
            } else if (upgradeState == State.plane) {
                planeUpgradeObject.startAvatarShowAnimation(BUTTON_ANI_TIME, Interpolation.swingOut);
                actorAppearLight(planeUpgradeObject.getGroup().findActor("btn_try"));
                actorAppearLight(planeUpgradeObject.getGroup().findActor("btn_skin"));
                ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("levelLimit_bg"), false, new String[]{"1", "2"});
                ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("power_bg"), false, new String[]{"1", "2"});
                ZGame.instance.orderAnimtaion((BaseAnimation) planeUpgradeObject.getGroup().findActor("unlock_bg"), false, new String[]{"1", "2"});
                actorAppearLight(planeUpgradeObject.getGroup().findActor("levelLimit"));
                actorAppearLight(planeUpgradeObject.getGroup().findActor("power"));
                actorAppearLight(planeUpgradeObject.getGroup().findActor("unlockGroup"));
            }
        }
    }

    /**
     * Makes the actor invisible, waits about 0.233 s, then flashes it: up to full alpha, down to
     * 0.5 and back to 1, each step 0.2 / 3 ≈ 0.067 s, about 0.43 s in total.
     */
    public void actorAppearLight(Actor actor) {
        actor.addAction(sequence(alpha(0), delay(0.7F / 3), alpha(1f, 0.2f / 3), alpha(0.5F, 0.2F / 3), alpha(1f, 0.2f / 3)));
    }

    private void actorHideLight(Actor actor) {
        // Pending actions are cleared first so a flash still running from actorAppearLight cannot
        // bring the actor back after it fades out over 0.1 s.
        actor.clearActions();
        actor.addAction(sequence(alpha(1f), alpha(0f, 0.1f)));
    }
}
