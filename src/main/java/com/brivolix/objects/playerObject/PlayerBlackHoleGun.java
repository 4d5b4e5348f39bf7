/*
 * A gun that fires a pooled black-hole bullet only after the owner's defense weapon reports an
 * absorbed bullet. shoot asks tryAbsorb, and only on true does shootInternal place, aim and launch
 * the bullet. Owners that are not a PlayerPlane have no defense weapon, so they never fire.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerBlackHoleBullet;
import com.brivolix.screen.GameScreen;

public class PlayerBlackHoleGun extends PlayerGun {

    private final float damageMultiple;
    private final float speedMultiple;
    private final int level;

    public PlayerBlackHoleGun(BaseObject baseObject, int bulletID, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple, int level) {
        super(baseObject, bulletID, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        this.damageMultiple=damageMultiple;
        this.speedMultiple=speedMultiple;
        this.level=level;
    }

    @Override
    protected void initPool() {
        bulletClazz = PlayerBlackHoleBullet.class;
    }

    @Override
    protected void shoot() {
    	if(tryAbsorb())
    		shootInternal();
    }
    
    protected void shootInternal() {
        PlayerBlackHoleBullet bullet = Pools.obtain(PlayerBlackHoleBullet.class);
        // Offsets are percentages of the owner's size measured from its centre: offsetX 75 on a
        // 200-wide owner gives x1 = 200*25/100 = 50.
        float x1=baseObject.getWidth()*(offsetX-50)/100;
        float y1=baseObject.getHeight()*(offsetY-50)/100;
        bullet.setPosition(baseObject.getX(1)+x1, baseObject.getY(1)+y1, 1);
        bullet.setBulletStartOffset(x1, y1);
        bullet.setLevel(level) ;
        // With a nonzero ramdomAngle, the speed is also scaled by a random factor from 0.8 to 1;
        // with zero it is exact.
        float speed = playerBulletBean.getSpeed() *  speedMultiple *(ramdomAngle!=0?MathUtils.random(0.8f,1):1);
        float angle_init = angle + MathUtils.random(-ramdomAngle, ramdomAngle);
        float damage=playerBulletBean.getDamage() * damageMultiple;
        bullet.initBullet(damage, speed,  angle_init);
        GameScreen.getGamePanel().addPlayerBullet(bullet, CheckTargetLayer());
        shootAni(baseObject, bullet.getRotation()-90, baseObject.getWidth() * offsetX / 100, baseObject.getHeight() * aniOffsetY /100);
    }
    
    private boolean tryAbsorb() {
		DefenseWeapen defenseGun = tryGetDefenseWeapon();
		if (defenseGun != null)
			return defenseGun.tryAbsorbBullet();
		return false;
	}
    
    private DefenseWeapen tryGetDefenseWeapon() {
		//只有玩家飞机才有防御武器
		if (baseObject instanceof PlayerPlane) {
			return ((PlayerPlane) baseObject).getDefenseWeapen();
		}
		return null;
	}
}
