/*
 * Aims each shot along a triangle wave between two angles read from the bullet data's extra
 * string. The string is laid out as begin;end;duration, and both angles are offset by the gun's
 * base angle. getAngle reads the static Weapon.getTime value, so the sweep phase comes from that
 * clock rather than from this instance.
 */
package com.brivolix.objects.playerObject;

import com.brivolix.objects.baseObject.BaseObject;

/**
 * 耙子机枪，子弹会耙动，从最小角度耙到最大角度后再耙回最小角度，然后继续耙动
 */
public class PlayerRakeGun extends PlayerGun {
    /**
     * 耙动的最小角度
     */
    private final float beginAngle;
    /**
     * 耙动的最大角度
     */
    private final float endAngle;
    /**
     * 一次耙动(从beginAngle耙到endAngle，然后再耙回beginAngle)所用时间
     */
    private final float duration;

    public PlayerRakeGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY, float speedMultiple,
                         float damageMultiple) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        String laserExtra = playerBulletBean.getExtra();
        String[] levelInfo = laserExtra.split("\\;");
        float beginAngle = Float.parseFloat(levelInfo[0]);
        float endAngle = Float.parseFloat(levelInfo[1]);
        this.beginAngle = beginAngle + angle;
        this.endAngle = endAngle + angle;
        this.duration = Float.parseFloat(levelInfo[2]);
    }

    @Override
    protected float getAngle() {
        // With a duration of 2, time 0.5 gives percent 0.5 on the way out and time 1 reaches
        // endAngle. Time 1.5 gives 1 - (3 - 2) / 2 = 0.5 on the way back.
        float timeInCycle = Weapon.getTime() % duration;
        float percent;
        if (timeInCycle > duration / 2f) {
            percent = (1f - (timeInCycle * 2f - duration) / duration);
        } else {
            percent = timeInCycle * 2f / duration;
        }
        return beginAngle + percent * (endAngle - beginAngle);
    }
}
