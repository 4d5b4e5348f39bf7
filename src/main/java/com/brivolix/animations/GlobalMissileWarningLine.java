package com.brivolix.animations;

/**
 * Warning line where a global missile will fall. The missile handle puts it at the missile's x on
 * the bottom of the view and takes it off before the missile comes; it then goes back to the pool.
 */
public class GlobalMissileWarningLine extends BasePoolAnimation {

    public GlobalMissileWarningLine() {
        super(skeletonData("jsxian"));
    }

    public void resetAnimation() {
        setAnimation(0, "animation", true);
    }
}
