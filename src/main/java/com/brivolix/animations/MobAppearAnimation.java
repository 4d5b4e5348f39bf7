package com.brivolix.animations;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Warp-in flash where a mob appears. It plays once from the moment it is added to the panel, then
 * frees itself.
 */
public class MobAppearAnimation extends BasePoolAnimation {

    public MobAppearAnimation() {
        super(skeletonData("chuan"));
        freeOnComplete = true;
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        if (parent != null) {
            setAnimation(0, "animation", false);
        }
    }
}
