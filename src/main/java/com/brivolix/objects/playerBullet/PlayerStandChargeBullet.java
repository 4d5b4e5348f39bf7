package com.brivolix.objects.playerBullet;

/**
 * Bullet of the stand-charge gun. The charge built up while the plane stood still makes it bigger
 * and stronger: a full charge gives twice the size and three times the damage.
 */
public class PlayerStandChargeBullet extends PlayerBullet {

    /**
     * charge runs from 0 (none) to 1 (full).
     */
    public void setCharge(float charge) {
        damage *= 1 + 2 * charge;
        setScale(1 + charge);
    }
}
