package com.brivolix.animations;

/**
 * Shield in front of a stone while it appears. The stone acts and draws it; it loops "animation".
 */
public class StoneShieldAnimation extends BasePoolAnimation {

    public StoneShieldAnimation() {
        super(skeletonData("dun_yunshi"));
        setAnimation(0, "animation", true);
    }

    @Override
    public void reset() {
        super.reset();
        setAnimation(0, "animation", true);
    }
}
