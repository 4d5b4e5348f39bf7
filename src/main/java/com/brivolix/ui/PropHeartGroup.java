/*
 * Shows a heart animation at a source actor's position, then flies it once to a target, plays a
 * flash and hides it; updatePosition must run before moveToAndHide so the position and parentScale
 * are set.
 */
package com.brivolix.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class PropHeartGroup extends Group {

    /**
     * Matches the 1-second move and scale in moveToAndHide, since getTotalDuration adds it to the
     * flash time.
     */
    public static final int MOVE_TO_DURATION = 1;

    private static final String HEART_FLASH_ANI_NAME = "animation3";

    private float parentScale;
    private final BaseAnimation heartAni;
    private final float flashAniDuration;
    /**
     * Lets moveToAndHide queue the flight at most once per instance.
     */
    private boolean moved;

    public PropHeartGroup() {
        heartAni = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/life.json"));
        heartAni.setAnimation(0, "animation", true);
        // Read once so the delay after the flash lasts exactly one play of that animation.
        flashAniDuration = heartAni.getAnimationDuration(HEART_FLASH_ANI_NAME);
        heartAni.setVisible(false);
        addActor(heartAni);
        moved = false;
    }

    /**
     * Converts sourceActor's center from its parent's coordinates through stage space into
     * parent's, then centers the heart there; dividing by the parent's x scale keeps the on-screen
     * size at 0.6, so a parent scale of 2 gives the heart a scale of 0.3.
     */
    public void updatePosition(Actor sourceActor, Actor parent) {
        Vector2 pos = new Vector2();
        pos.set(sourceActor.getX(1), sourceActor.getY(1));
        sourceActor.getParent().localToStageCoordinates(pos);
        parent.stageToLocalCoordinates(pos);
        heartAni.setPosition(pos.x, pos.y, 1);
        parentScale = parent.getScaleX();
        heartAni.setScale(0.6f / parentScale);
    }

    public void show() {
        heartAni.setVisible(true);
    }

    public void moveToAndHide(float x, float y) {
        if (moved) {
            return;
        }
        moved = true;

        PropHeartGroup group = this;
        // In order: switch to the flying loop, move the center to (x, y) over 1 second while
        // growing to an on-screen scale of 1, play the flash once, wait its length, then hide.
        heartAni.addAction(Actions.sequence(
                Actions.run(() -> group.heartAni.setAnimation(0, "animation2", true)),
                Actions.parallel(
                        Actions.moveToAligned(x, y, Align.center, 1f, Interpolation.fade),
                        Actions.scaleTo(1f / parentScale, 1f / parentScale, 1f)),
                Actions.run(() -> group.heartAni.setAnimation(0, HEART_FLASH_ANI_NAME, false)),
                Actions.delay(flashAniDuration),
                Actions.hide()
        ));
    }

    /**
     * Seconds from moveToAndHide until the heart is hidden.
     */
    public float getTotalDuration() {
        return flashAniDuration + MOVE_TO_DURATION;
    }
}
