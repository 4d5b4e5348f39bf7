package com.brivolix.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

/**
 * Takes the boss to a skill group's cast position: the path movement pauses, the boss glides
 * there in MOVE_TIME, stays while the group fires, then the movement resumes and brings it back
 * to where its path has gone meanwhile.
 */
public class BossSkillAction {
    private static final float MOVE_TIME = 1f;
    private final BossPlane boss;
    private final float x, y;
    private final float stayTime;
    private float moveX, moveY;
    private float time;
    private int step;

    public BossSkillAction(BossPlane boss, float x, float y, float stayTime) {
        this.boss = boss;
        this.x = x;
        this.y = y;
        this.stayTime = stayTime;
    }

    public void act(float delta) {
        switch (step) {
            case 0:
                boss.getBossMove().bossMovePause();
                moveX = x - boss.getX(Align.center);
                moveY = y - boss.getY(Align.center);
                step = 1;
                break;
            case 1: {
                float dt = MathUtils.clamp(delta, 0, MOVE_TIME - time);
                boss.moveBy(moveX * dt / MOVE_TIME, moveY * dt / MOVE_TIME);
                time += dt;
                if (time >= MOVE_TIME) {
                    boss.getBossMove().addPauseOffset(-moveX, -moveY);
                    time = 0;
                    step = 2;
                }
                break;
            }
            case 2:
                time += delta;
                if (time >= stayTime) {
                    boss.getBossMove().bossMoveResume(MOVE_TIME);
                    step = 3;
                }
                break;
        }
    }

    public boolean isFinish() {
        return step == 3;
    }
}
