package com.brivolix.objects.playerObject;

import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerStandChargeBullet;

/**
 * Stand-charge gun: while the plane stands still it charges, full after CHARGE_TIME seconds, and
 * its bullets grow with the charge. Any move loses the charge.
 */
public class PlayerStandChargeGun extends PlayerGun {
	private static final float CHARGE_TIME = 2f;

	private float charge;
	private float lastX = Float.NaN, lastY = Float.NaN;

	public PlayerStandChargeGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple) {
		super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
	}

	@Override
	public void checkShoot(float delta, boolean isShoot) {
		if (baseObject.getX() == lastX && baseObject.getY() == lastY) {
			charge = Math.min(charge + delta, CHARGE_TIME);
		} else {
			charge = 0;
		}
		lastX = baseObject.getX();
		lastY = baseObject.getY();
		super.checkShoot(delta, isShoot);
	}

	@Override
	protected void postProcessBullet(Bullet bullet) {
		super.postProcessBullet(bullet);
		((PlayerStandChargeBullet) bullet).setCharge(charge / CHARGE_TIME);
	}
}
