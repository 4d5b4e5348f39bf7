/*
 * Fires in bursts: shots go through only in the first 0.6 seconds of each 3-second cycle. Each
 * allowed shot is delayed by up to 0.3 seconds through an action on the owning object.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.brivolix.objects.baseObject.BaseObject;

public class PlayerSwitchGun extends PlayerGun {
    private static float shootTime = 0.6f;
    private static float rollTime = 3f;
    /**
     * Starting at -1 means no shots fire during the first second.
     */
    float time = -1f;

    public PlayerSwitchGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple,
                           float damageMultiple) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
    }

    @Override
    public void checkShoot(float delta, boolean isOkShoot) {
        super.checkShoot(delta, isOkShoot);
        time += delta;
        // After the wrap to 0, the next frame's delta puts time back inside the shooting window.
        if (time >= rollTime) {
            time = 0;
        }
    }

    @Override
    protected void shoot() {
        if (time > shootTime || time <= 0) {
            return;
        }
        baseObject.addAction(Actions.delay(MathUtils.random(0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                PlayerSwitchGun.super.shoot();
            }
        })));
    }
}
