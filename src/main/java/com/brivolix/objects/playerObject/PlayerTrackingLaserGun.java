/*
 * Laser gun whose beam angle eases each frame toward a target. Before the parent's shooting step,
 * it finds the living enemy nearest the muzzle whose centre is on screen. It then turns the shared
 * angle field by at most TURN_SPEED times delta, along the shorter way.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.CollideAssets;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.screen.GameScreen;

/**
 * Laser gun that turns its beam toward the enemy nearest to its muzzle, at TURN_SPEED degrees per
 * second; with no enemy on screen it turns back to its own angle.
 */
public class PlayerTrackingLaserGun extends PlayerLaserGun {
	private static final float TURN_SPEED = 180f;

	private final float baseAngle;

	public PlayerTrackingLaserGun(BaseObject plane, int placement, float delay, float offsetX, float offsetY,
			float speedRate, float damageRate) {
		// Level 1, no through and no lighting are fixed for this gun.
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate, 1, false, false);
		// The angle to return to with no target comes from the constructor's delay argument.
		baseAngle = delay;
	}

	@Override
	public void checkShoot(float delta, boolean shoot) {
		Vector2 start = getStartPos();
		// The search starts from the muzzle, which is found again every frame as the plane moves.
		BaseCollision target = findNearest(start.x, start.y);
		float wanted = target == null ? baseAngle
				: MathUtils.atan2(target.getY(Align.center) - start.y, target.getX(Align.center) - start.x) * MathUtils.radiansToDegrees;
		// The shortest turn, in -180..180.
		float diff = ((wanted - angle) % 360 + 540) % 360 - 180;
		// With TURN_SPEED 180 and delta 1/60 the step is 3 degrees. Wanted 10 and angle 350 give
		// diff 20, so the angle moves by 3.
		angle += MathUtils.clamp(diff, -TURN_SPEED * delta, TURN_SPEED * delta);
		// The angle is updated before the parent runs, so this frame's shot uses it.
		super.checkShoot(delta, shoot);
	}

	/**
	 * Returns null when nothing qualifies; on equal distances the first object found is kept,
	 * since the test is strict.
	 */
	private BaseCollision findNearest(float x, float y) {
		Rectangle view = GameScreen.getGamePanel().getVisibleBounds();
		BaseCollision nearest = null;
		float best = Float.MAX_VALUE;
		for (BaseCollision object : GameScreen.getGamePanel().getObjects()) {
			// The masks must match both ways: the laser fears the object's type, and the object
			// fears the laser's type.
			if (!object.alive || (CollideAssets.playerLaser.getFear() & object.collideType.getType()) == 0
					|| (CollideAssets.playerLaser.getType() & object.collideType.getFear()) == 0) {
				continue;
			}
			float ox = object.getX(Align.center), oy = object.getY(Align.center);
			float d = (ox - x) * (ox - x) + (oy - y) * (oy - y);
			if (view.contains(ox, oy) && d < best) {
				best = d;
				nearest = object;
			}
		}
		return nearest;
	}
}
