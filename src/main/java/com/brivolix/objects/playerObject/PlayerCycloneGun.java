package com.brivolix.objects.playerObject;

import com.brivolix.objects.baseObject.BaseObject;

/**
 * Cyclone gun: every shot fires one bullet per arm, the arms evenly spread around the circle, and
 * the whole spray turns on by STEP degrees from shot to shot. Every fourth level adds an arm, up to
 * four.
 */
public class PlayerCycloneGun extends PlayerGun {
	private static final float STEP = 25f;

	private final int arms;
	private int arm;
	private float spin;

	public PlayerCycloneGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple, int level) {
		super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
		// Level 1-3 give one arm, 4-7 two, 8-11 three, 12 and up (and max, 99) four.
		arms = Math.min(1 + level / 4, 4);
	}

	@Override
	protected void shoot() {
		for (arm = 0; arm < arms; arm++) {
			super.shoot();
		}
		spin = (spin + STEP) % 360;
	}

	@Override
	protected float getAngle() {
		return super.getAngle() + spin + arm * 360f / arms;
	}
}
