package com.brivolix.objects.playerBullet;

import com.brivolix.collisionUtils.CollideType;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseCollision;

/**
 * Bullet that also shields: besides hitting enemies like a normal bullet, it wipes out the enemy
 * bullets it meets and flies on.
 */
public class PlayerShieldBullet extends PlayerBullet {
    // A player bullet (2) and a shield bullet (512), hitting enemy planes (4) and enemy bullets (8).
    private static final CollideType SHIELD_BULLET = new CollideType(2 | 512, 4 | 8);

    public PlayerShieldBullet() {
        super();
        setCollideType(SHIELD_BULLET);
    }

    @Override
    public void doCollision(BaseCollision another) {
        // The enemy bullet takes itself away when it meets this one.
        if (another instanceof Bullet) {
            return;
        }
        super.doCollision(another);
    }
}
