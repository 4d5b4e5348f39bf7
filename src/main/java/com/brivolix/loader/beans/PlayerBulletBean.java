package com.brivolix.loader.beans;

/**
 * A player bullet: type, damage, speed, fire interval and extra parameters. Fields are CSV columns
 * of the same name.
 */
public class PlayerBulletBean {
    int id, bullet_type, shape, randomAngle;
    float damage, speed, frequncy, painDuration, painDistance;
    String extra;

    public int getId() {
        return id;
    }

    public int getBullet_type() {
        return bullet_type;
    }

    public int getShape() {
        return shape;
    }

    public int getRandomAngle() {
        return randomAngle;
    }

    public float getDamage() {
        return damage;
    }

    public float getSpeed() {
        return speed;
    }

    public float getFrequncy() {
        return frequncy;
    }

    public float getPainDuration() {
        return painDuration;
    }

    public float getPainDistance() {
        return painDistance;
    }

    public String getExtra() {
        return extra;
    }
}
