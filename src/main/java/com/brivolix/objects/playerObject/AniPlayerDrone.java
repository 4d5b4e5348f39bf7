/*
 * Draws a drone as a Spine animation that follows the actor's centre and rotation. The constructor
 * loads the skeleton for the drone id and plays "transform" once, then queues a looping "idle". It
 * also holds begin true for the first 0.2 seconds through a delayed action. act advances the
 * animation, and draw repositions and draws it after the superclass draw.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.gameGroup.DroneTimeActor;
import com.brivolix.utils.zlibgdx.BaseAnimation;

public class AniPlayerDrone extends PlayerDrone {

    /**
     * Seconds after construction before begin is cleared.
     */
    private static final float START_DELAY = 0.2f;

    BaseAnimation droneAnimation;
    DroneTimeActor droneTimeActor;

    public AniPlayerDrone(PlayerPlane playerPlane, int id, boolean twin) {
        super(playerPlane, id, twin);
        droneAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/drone" + id + ".json", SkeletonData.class));
        begin = true;
        droneAnimation.setAnimation(0, "transform", false);
        droneAnimation.addAnimation(0, "idle", true, 0);
        addAction(Actions.delay(START_DELAY, Actions.run(() -> begin = false)));
        droneAnimation.setScale(0.22f);
        noDrawTexture = true;
    }

    /**
     * The actor is only stored here.
     */
    public void setDroneTimeActor(DroneTimeActor droneTimeActor) {
        this.droneTimeActor = droneTimeActor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        droneAnimation.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Position and rotation are copied every frame before drawing, so the skeleton tracks the
        // actor even when it moves or rotates outside act.
        droneAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        droneAnimation.setRotation(getRotation());
        droneAnimation.draw(batch, parentAlpha);
    }
}
