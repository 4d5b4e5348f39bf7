package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.Vector2;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.screen.GameScreen;

/**
 * Laser gun whose beam starts at a fixed height: it follows the plane sideways, but starts where
 * the gun's point would be with the plane resting on the bottom of the view, however the plane
 * moves up and down.
 */
public class PlayerFixYLaserGun extends PlayerLaserGun {

	public PlayerFixYLaserGun(BaseObject plane, int placement, float delay, float offsetX, float offsetY,
			float speedRate, float damageRate, int level, boolean through, boolean lighting) {
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate, level, through, lighting);
	}

	/**
	 * The fixed height of a gun point offsetY percent up a plane resting on the bottom of the view.
	 */
	static float fixedY(BaseObject plane, float offsetY) {
		return GameScreen.getGamePanel().getVisibleBounds().y + plane.getHeight() * offsetY / 100f;
	}

	@Override
	protected Vector2 getStartPos() {
		super.getStartPos();
		tmpStartPosition.y = fixedY(baseObject, offsetY);
		return tmpStartPosition;
	}
}
