package com.brivolix.objects.playerBullet;

import com.brivolix.objects.baseObject.BaseCollision;

/**
 * Penetrating bullet that wears down: every object it passes through takes a part of its damage
 * away, the part given in its extra (0.2 when none). It goes once it is down to a fifth of the
 * damage it was fired with.
 */
public class PlayerPenetrateTearDownBullet extends PlayerPenetrateBullet {
    private float wear = 0.2f;
    private float startDamage;

    @Override
    public void initBullet(float damage, float speed, float rotation) {
        super.initBullet(damage, speed, rotation);
        startDamage = damage;
    }

    public void initExtra(String extra) {
        try {
            float value = Float.parseFloat(extra.trim());
            if (value > 0 && value < 1) {
                wear = value;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // keeps 0.2
        }
    }

    @Override
    public void doCollision(BaseCollision another) {
        super.doCollision(another);
        damage *= 1 - wear;
        if (damage < startDamage / 5) {
            removeBullet();
        }
    }

    @Override
    public void reset() {
        super.reset();
        wear = 0.2f;
    }
}
