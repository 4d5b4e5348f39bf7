/*
 * Gun that shoots like PlayerGun and marks every bullet it makes as frozen before it flies.
 */
package com.brivolix.objects.playerObject;

import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerBullet;

/**
 * Frost gun: its bullets freeze the enemies they hit.
 */
public class PlayerFrozenGun extends PlayerGun {

	public PlayerFrozenGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple) {
		super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
	}

	@Override
	protected void postProcessBullet(Bullet bullet) {
		// The parent's setup runs first; the cast needs this gun's bullets to be PlayerBullet
		// instances.
		super.postProcessBullet(bullet);
		((PlayerBullet) bullet).setFrozen(true);
	}
}
