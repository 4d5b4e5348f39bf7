package com.brivolix.objects.playerBullet;

import com.badlogic.gdx.utils.ObjectSet;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.objects.baseObject.BaseCollision;

/**
 * Bullet that flies through what it hits. It strikes each object once and leaves only when it
 * leaves the screen.
 */
public class PlayerPenetrateBullet extends PlayerBullet {
    // Seeks enemy planes (4) but is of no type they seek, so they take its hit only from here.
    private static final CollideType PENETRATE = new CollideType(0, 4);

    private final ObjectSet<BaseCollision> struck = new ObjectSet<>();
    private boolean colliding;

    public PlayerPenetrateBullet() {
        super();
        setCollideType(PENETRATE);
    }

    @Override
    public boolean touchAnother(BaseCollision another) {
        return !struck.contains(another) && super.touchAnother(another);
    }

    @Override
    public void doCollision(BaseCollision another) {
        struck.add(another);
        // Unless the other side collides with this bullet by itself, it is struck here, once.
        if (!another.touchAnother(this)) {
            another.doCollision(this);
        }
        // The hit effect still shows, but the hit does not take the bullet away.
        colliding = true;
        super.doCollision(another);
        colliding = false;
    }

    @Override
    public void removeBullet() {
        if (!colliding) {
            super.removeBullet();
        }
    }

    @Override
    public void reset() {
        super.reset();
        struck.clear();
    }
}
