package com.brivolix.action;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.objects.mobObject.EnemyAttack;
import com.brivolix.objects.mobObject.MobPlane;
import com.brivolix.unityUtils.mob.MobSelfBean;

/**
 * The mob's own attack (MobSelfBean): type 2 attacks only when hit (MobPlane calls attack), any
 * other type runs its EnemyAttack pattern every cd seconds while the mob stands by.
 */
public class AttackAction extends BaseAction {
    private final MobSelfBean bean;
    private EnemyAttack attack;
    private float time;
    private float cd;

    public AttackAction(MobPlane plane, MobSelfBean bean) {
        super(plane);
        this.bean = bean;
        nextCd();
    }

    private void nextCd() {
        time = 0;
        cd = MathUtils.random(bean.getCdTimeBegin(), bean.getCdTimeEnd());
    }

    /** Starts an attack pattern of the type unless the mob is busy coming in or attacking. */
    public void attack(int type, float speedMult, float info1, float info2) {
        if (!plane.alive || plane.getEnemyState() != MobPlane.EnemyState.StandBy) {
            return;
        }
        attack = new EnemyAttack(plane, type, speedMult, info1, info2);
        nextCd();
    }

    @Override
    public void act(float delta) {
        if (attack != null && plane.getEnemyState() != MobPlane.EnemyState.StandBy) {
            attack.act(delta);
            return;
        }
        if (bean.getType() == 2 || plane.getEnemyState() != MobPlane.EnemyState.StandBy) {
            return;
        }
        time += delta;
        if (time >= cd) {
            attack(bean.getType(), bean.getSpeedMult(), -1, -1);
        }
    }

    @Override
    public boolean checkEnd() {
        return !plane.alive;
    }
}
