package com.brivolix.animations;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

/**
 * Burst when the player plane picks up the max prop. It plays once on the plane from the moment it
 * is added, then frees itself.
 */
public class PlaneEatMaxAnimation extends BasePoolAnimation {

    public PlaneEatMaxAnimation() {
        super(skeletonData("eat_max"));
        freeOnComplete = true;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            followPlane();
            setAnimation(0, "animation", false);
        }
    }

    private void followPlane() {
        PlayerPlane plane = GameScreen.getGamePanel().getPlayerPlane();
        if (plane != null) {
            setPosition(plane.getX(Align.center), plane.getY(Align.center));
        }
    }

    @Override
    public void act(float delta) {
        followPlane();
        super.act(delta);
    }
}
