package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerBullet;

/**
 * Fire dragon gun: its burning bullets sway SWAY degrees to each side of the gun's angle once
 * every PERIOD seconds, so the stream winds like a dragon.
 */
public class PlayerFireDragonGun extends PlayerGun {
	private static final float SWAY = 20f;
	private static final float PERIOD = 1.2f;

	public PlayerFireDragonGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple) {
		super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
	}

	@Override
	protected float getAngle() {
		// The shared weapon clock keeps all dragon guns in step.
		return super.getAngle() + SWAY * MathUtils.sin(MathUtils.PI2 * Weapon.getTime() / PERIOD);
	}

	@Override
	protected void postProcessBullet(Bullet bullet) {
		super.postProcessBullet(bullet);
		((PlayerBullet) bullet).setBurning(true);
	}
}
