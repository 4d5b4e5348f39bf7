package com.brivolix.unityUtils.boss;

/**
 * One skill of a skill group, cast from a launcher delay seconds after the group starts. type is
 * the EnemyBullet.State ordinal: none, track and shake fire bullets; laser, area and spawnMob
 * run the skill of that name. Fields are read as BossGun's parameters of the same names.
 */
public class BossSkill {
    private int type;
    private int skinId;                 // bullet region id; the laser kind for lasers
    private int launcherId;             // 1-based
    private float delay;
    private int bulletNum;              // bullets per cast; blasts for area
    private float interval;             // seconds between the bullets of a cast
    private float startAngle;
    private float angleStep;            // angle added for each next bullet
    private float lineVel;              // bullet speed; blast center x for area
    private float lineAccel;            // bullet acceleration; blast center y for area
    private float maxSpeed;
    private float bulletWave;
    private float randomSpeed;          // blast radius for area
    private float lifeTime;             // bullet range; blast time for area
    private int typeSpeed;              // special bullet speed; mob id for spawnMob
    private float scale;
    private float damageTime;
    private float recoil;
    private float launcherAX;
    private float launcherAY;
    private boolean fixAngle;
    private boolean absoluteAngle;
    private boolean selfDestroy;        // the launcher leaves the bone
    private float endAngle;             // laser sweep end
    private float duration;             // laser time
    private float stepTime;
    private float endX;
    private float endY;
    private int reflectionType;
    private boolean followBoneAngle;
    private BulletEffects bulletEffects;

    public int getType() {
        return type;
    }

    public int getSkinId() {
        return skinId;
    }

    public int getLauncherId() {
        return launcherId;
    }

    public float getDelay() {
        return delay;
    }

    public int getBulletNum() {
        return bulletNum;
    }

    public float getInterval() {
        return interval;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getAngleStep() {
        return angleStep;
    }

    public float getLineVel() {
        return lineVel;
    }

    public float getLineAccel() {
        return lineAccel;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getBulletWave() {
        return bulletWave;
    }

    public float getRandomSpeed() {
        return randomSpeed;
    }

    public float getLifeTime() {
        return lifeTime;
    }

    public int getTypeSpeed() {
        return typeSpeed;
    }

    public float getScale() {
        return scale;
    }

    public float getDamageTime() {
        return damageTime;
    }

    public float getRecoil() {
        return recoil;
    }

    public float getLauncherAX() {
        return launcherAX;
    }

    public float getLauncherAY() {
        return launcherAY;
    }

    public boolean isFixAngle() {
        return fixAngle;
    }

    public boolean isAbsoluteAngle() {
        return absoluteAngle;
    }

    public boolean isSelfDestroy() {
        return selfDestroy;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public float getDuration() {
        return duration;
    }

    public float getStepTime() {
        return stepTime;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public int getReflectionType() {
        return reflectionType;
    }

    public boolean isFollowBoneAngle() {
        return followBoneAngle;
    }

    public BulletEffects getBulletEffects() {
        return bulletEffects;
    }
}
