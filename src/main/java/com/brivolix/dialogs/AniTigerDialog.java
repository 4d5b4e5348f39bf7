/*
 * Adds Spine animations to the slot dialog's spin hooks, with each override calling super first. A
 * result hint is shown from spin finish until the next wheel 1 start. Two spark actors are created
 * once and attached to the arrows when wheels 1 and 3 start, then removed after their stop
 * animation ends. A fresh machine-light animation plays at every spin finish.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.SlotBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

public class AniTigerDialog extends TigerDialog {

    /**
     * Built once in init and kept hidden until a spin finishes; onWheel1Start hides it again.
     */
    BaseAnimation resultHint;
    /**
     * Each spark is reused across spins: removed after its stop animation, then attached again on
     * the next wheel start.
     */
    BaseAnimation spark1;
    BaseAnimation spark2;

    public AniTigerDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    protected void init() {
        super.init();
        // Both sparks load the same skeleton data, so they differ only in the flips set below.
        resultHint = new BaseAnimation(Assets.instance.assetManager.get("animations/chixu_laohuji.json", SkeletonData.class));
        spark1 = new BaseAnimation(Assets.instance.assetManager.get("animations/huoxing_lhj.json", SkeletonData.class));
        spark2 = new BaseAnimation(Assets.instance.assetManager.get("animations/huoxing_lhj.json", SkeletonData.class));
        spark1.getSkeleton().setFlipY(true);
        spark2.getSkeleton().setFlipY(true);
        // Only spark2 is also flipped on X, so the two sparks are mirror images of each other.
        spark2.getSkeleton().setFlipX(true);

        ZGame.instance.changeToAnimation(group.findActor("result_hint_location"), resultHint, "animation", 1);
        // Hidden straight after being placed so it does not show before the first spin has
        // finished.
        resultHint.setVisible(false);
    }

    @Override
    protected void onSpinFinish() {
        super.onSpinFinish();
        // A new animation object is created on every spin finish rather than kept in a field.
        BaseAnimation machineLight = new BaseAnimation(Assets.instance.assetManager.get("animations/laohuji_end.json", SkeletonData.class));
        ZGame.instance.actAnimation(group.findActor("tiger_machine_light"), machineLight, "animation", 1);
        resultHint.setVisible(true);
        // Restarts "animation" on track 0 with the loop flag set, so the hint keeps playing until
        // it is hidden.
        resultHint.setAnimation(0, "animation", true);
    }

    @Override
    protected void onWheel1Start() {
        super.onWheel1Start();
        resultHint.setVisible(false);
        // The arguments differ from spark2's only in the sign of 18, which goes with spark2's
        // extra flipX.
        ZGame.instance.addToAnimation(group.findActor("tiger_machine_arrow1"), spark1, "animation", 1, 18, 0);
    }

    @Override
    protected void onWheel3Start() {
        super.onWheel3Start();
        ZGame.instance.addToAnimation(group.findActor("tiger_machine_arrow2"), spark2, "animation", 1, -18, 0);
    }

    @Override
    protected void onWheel1Stop(SlotBean slotNum) {
        super.onWheel1Stop(slotNum);
        spark1.setAnimation(0, "animation1", false);
        // The delay equals the length of "animation1", so the spark is detached once its stop
        // animation has played; the next wheel start attaches it again.
        spark1.addAction(Actions.delay(spark1.getAnimationDuration("animation1"), Actions.removeActor()));
    }

    @Override
    protected void onWheel3Stop(SlotBean slotNum) {
        super.onWheel3Stop(slotNum);
        spark2.setAnimation(0, "animation1", false);
        spark2.addAction(Actions.delay(spark2.getAnimationDuration("animation1"), Actions.removeActor()));
    }
}
