package com.brivolix.action;

import com.brivolix.objects.mobObject.MobPlane;

/**
 * One behaviour of a mob (appear, shake, shoot, attack, change place), acted by MobPlane every
 * frame until checkEnd reports it done.
 */
public abstract class BaseAction {
    protected final MobPlane plane;

    protected BaseAction(MobPlane plane) {
        this.plane = plane;
    }

    public abstract void act(float delta);

    /** True once the action is over; MobPlane then drops it. */
    public abstract boolean checkEnd();
}
