package com.brivolix.objects.EnemyBullet;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.screen.GameScreen;

/**
 * Bullet thrown at the player that, where it lands, opens a restraining field (AreaRestrainBullet)
 * that lasts info seconds when an info is set.
 */
public class EnemyRestrainBullet extends EnemyTargetBullet {

    public EnemyRestrainBullet() {
        angleLimit = 45f;
    }

    @Override
    protected void boom() {
        super.boom();
        AreaRestrainBullet area = Pools.obtain(AreaRestrainBullet.class);
        area.initBullet(1, 0, 0);
        area.setShooterType(getShooterType());
        // setLIFE_TIME only sticks after initBullet.
        if (info1 != -1) {
            area.setLIFE_TIME(info1);
        }
        area.setPosition(getX(Align.center), getY(Align.center), Align.center);
        GameScreen.getGamePanel().addEnemyBullet(area);
    }
}
