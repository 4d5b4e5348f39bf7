/*
 * Counts time only while the mob stands by; when a random cooldown of 3 to 6 seconds runs out, it
 * gathers the game panel's other live, standing mobs that have change-position set. It picks one
 * at random, swaps the two base positions and sends each mob on a one-second sine move to its new
 * base.
 */
package com.brivolix.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.screen.GameScreen;

/**
 * Interchange: every few seconds a standing mob swaps its place in the formation with another
 * standing mob of the wave that interchanges too; both fly to the other's base position.
 */
public class ChangeMoveAction extends BaseAction {
    private static final float MIN_CD = 3f, MAX_CD = 6f, MOVE_TIME = 1f;
    private float time;
    private float cd = MathUtils.random(MIN_CD, MAX_CD);
    private final Array<MobPlane> partners = new Array<>();

    public ChangeMoveAction(MobPlane plane) {
        super(plane);
    }

    @Override
    public void act(float delta) {
        // The timer pauses while the mob appears, attacks or does anything but stand by.
        if (plane.getEnemyState() != MobPlane.EnemyState.StandBy) {
            return;
        }
        time += delta;
        if (time < cd) {
            return;
        }
        // The timer resets even when no partner turns up, so the next try waits a whole new
        // cooldown.
        time = 0;
        cd = MathUtils.random(MIN_CD, MAX_CD);
        partners.clear();
        Array<BaseCollision> objects = GameScreen.getGamePanel().getObjects();
        for (int i = 0; i < objects.size; i++) {
            BaseCollision object = objects.get(i);
            if (object instanceof MobPlane && object != plane && object.alive && ((MobPlane) object).isChangePosition()
                    && ((MobPlane) object).getEnemyState() == MobPlane.EnemyState.StandBy) {
                partners.add((MobPlane) object);
            }
        }
        if (partners.size == 0) {
            return;
        }
        MobPlane other = partners.random();
        // Saved first, because moveTo overwrites this mob's base position before the partner's
        // move is set.
        float x = plane.getBasePositionX(), y = plane.getBasePositionY();
        moveTo(plane, other.getBasePositionX(), other.getBasePositionY());
        moveTo(other, x, y);
    }

    private static void moveTo(MobPlane mob, float x, float y) {
        mob.setBasePositionX(x);
        mob.setBasePositionY(y);
        mob.addAction(Actions.moveToAligned(x, y, Align.center, MOVE_TIME, Interpolation.sine));
    }

    @Override
    public boolean checkEnd() {
        return !plane.alive;
    }
}
