package com.brivolix.action;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.unityUtils.mob.MobBulletBean;

/**
 * Fires the mob's gun every cd seconds (random between the bean's begin and end) once it has come
 * in (all along for a mob looping its path) and is on screen, showing the shoot-prepare animation
 * PREPARE_TIME before each shot. With pauseWhileAttacking it holds fire while the mob attacks or
 * flies back.
 */
public class ShootAction extends BaseAction {
    private static final float PREPARE_TIME = 0.5f;
    private final MobBulletBean bean;
    private final boolean pauseWhileAttacking;
    private float time;
    private float cd;
    private boolean prepared;

    public ShootAction(MobPlane plane, MobBulletBean bean, boolean pauseWhileAttacking) {
        super(plane);
        this.bean = bean;
        this.pauseWhileAttacking = pauseWhileAttacking;
        nextCd();
    }

    private void nextCd() {
        time = 0;
        prepared = false;
        cd = MathUtils.random(bean.getCdTimeBegin(), bean.getCdTimeEnd());
    }

    private boolean canShoot() {
        MobPlane.EnemyState state = plane.getEnemyState();
        // A mob that loops its path shoots while flying it; the others once they have come in.
        if (state == MobPlane.EnemyState.Begin || state == MobPlane.EnemyState.Appear && !plane.isLoopAppear()) {
            return false;
        }
        if (pauseWhileAttacking && (state == MobPlane.EnemyState.Attack || state == MobPlane.EnemyState.BackUp)) {
            return false;
        }
        return plane.alive && plane.inScreen();
    }

    @Override
    public void act(float delta) {
        if (!canShoot()) {
            return;
        }
        time += delta;
        if (!prepared && time >= cd - PREPARE_TIME) {
            prepared = true;
            plane.showShootAnimation();
        }
        if (time >= cd) {
            plane.getGun().shoot(bean.getType(), bean.getSpeedMult(), bean.getInfo());
            nextCd();
        }
    }

    @Override
    public boolean checkEnd() {
        return !plane.alive;
    }
}
