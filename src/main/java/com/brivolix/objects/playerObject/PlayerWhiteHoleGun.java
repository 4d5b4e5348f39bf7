/*
 * Fires white-hole bullets that carry a volley of homing missiles. The gun's level sets the
 * missile count, and setMissileInfo sets the missile damage and speed. Each shoot call takes one
 * pooled bullet, places it at the gun's percentage offset on the owner, adds it to the panel's
 * player bullets and plays the muzzle animation.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.PlayerBulletBean;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerWhiteHoleBullet;
import com.brivolix.screen.GameScreen;

/**白洞枪，追踪导弹*/
public class PlayerWhiteHoleGun extends PlayerGun {

    /**
     * 每个等级发射的导弹个数
     */
    private static final int[] MISSILE_COUNTS = {0, 2, 2, 4, 4, 6, 6, 8, 8, 10, 10, 12, 12, 14, 14};
    /**
     * 满级时发射的导弹个数
     */
    private static final int MAX_MISSILE_COUNT = 16;
    private final float speedMultiple;
    private final float damageMultiple;
    private final int level;
    /**
     * 导弹飞行速度
     */
    private float missileSpeed;
    /**
     * 导弹伤害
     */
    private float missileDamage;

    public PlayerWhiteHoleGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
                            float speedMultiple, float damageMultiple, int level) {
        super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        bulletClazz = PlayerWhiteHoleBullet.class;
        this.speedMultiple = speedMultiple;
        this.damageMultiple = damageMultiple;
        // These defaults stay in place until setMissileInfo is called with a bullet ID.
        missileSpeed = 1500f;
        missileDamage = 1f;
        this.level = level;
    }

    @Override
    protected void shoot() {
        PlayerWhiteHoleBullet playerWhiteHoleBullet = Pools.obtain(PlayerWhiteHoleBullet.class);
        playerWhiteHoleBullet.setMissileInfo(getMissileCount(), missileDamage, missileSpeed);
        playerWhiteHoleBullet.setLevel(level);
        // offsetX and offsetY are percentages of the owner's size, with 50 meaning the centre:
        // offsetX 75 on a 200-wide owner moves the bullet 50 to the right.
        playerWhiteHoleBullet.setPosition(baseObject.getX(Align.center) + baseObject.getWidth() * (offsetX - 50f) / 100f * 1f,
                baseObject.getY(Align.center) + baseObject.getHeight() * (offsetY - 50f) / 100f, Align.center);
        // A nonzero ramdomAngle also scales the speed to 80–100% of the base and scatters the
        // angle by up to ramdomAngle either way.
        playerWhiteHoleBullet.initBullet(playerBulletBean.getDamage() * damageMultiple,
                playerBulletBean.getSpeed() * speedMultiple * (ramdomAngle != 0 ? MathUtils.random(0.8f, 1f) : 1f),
                angle + MathUtils.random(-ramdomAngle, ramdomAngle));

        GameScreen.getGamePanel().addPlayerBullet(playerWhiteHoleBullet, CheckTargetLayer());

        shootAni(baseObject, playerWhiteHoleBullet.getRotation() - 90, baseObject.getWidth() * offsetX / 100, baseObject.getHeight() * aniOffsetY / 100);
    }

    /**
     * 一枪之中跟踪导弹的个数
     * @return 跟踪导弹的个数
     */
    private int getMissileCount() {
        if (level == 99) {
            return MAX_MISSILE_COUNT;
        }
        // The table is indexed directly by level, so any level other than 99 must be 0 to 14;
        // level 5 gives 6 missiles.
        return MISSILE_COUNTS[level];
    }

    /**
     *
     * @param playerBulletId 导弹的PlayerBullet ID
     * @param speedMultiple 速度加成
     * @param damageMultiple 伤害加成
     */
    public void setMissileInfo(int playerBulletId, float speedMultiple, float damageMultiple) {
        PlayerBulletBean playerBulletBean = Assets.instance.playerBulletBeans.get(playerBulletId);
        // Missile values come from that bullet's data scaled by the given multipliers, e.g. damage
        // 10 with a multiple of 1.5 gives 15.
        missileDamage = playerBulletBean.getDamage() * damageMultiple;
        missileSpeed = playerBulletBean.getSpeed() * speedMultiple;
    }
}
