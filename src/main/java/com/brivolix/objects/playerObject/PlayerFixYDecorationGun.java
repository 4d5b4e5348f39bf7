package com.brivolix.objects.playerObject;

import com.brivolix.animations.BasePoolAnimation;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * The emitter a fixed-height laser comes out of. It fires no bullet: it stands at the same fixed
 * height as PlayerFixYLaserGun, follows the plane sideways, shows while the plane shoots, and
 * flashes ("fire", then "idle" again) at every shot of its interval.
 */
public class PlayerFixYDecorationGun extends PlayerGun {
	private final BaseAnimation decoration;
	private boolean added;

	public PlayerFixYDecorationGun(BaseObject baseObject, int bulletId, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple) {
		super(baseObject, bulletId, angle, offsetX, offsetY, speedMultiple, damageMultiple);
		decoration = new BaseAnimation(BasePoolAnimation.skeletonData("jiguangzuo"));
		decoration.setAnimation(0, "idle", true);
	}

	@Override
	protected void initPool() {
	}

	@Override
	public void checkShoot(float delta, boolean isShoot) {
		if (!added) {
			GameScreen.getGamePanel().addVisualObject(decoration);
			added = true;
		}
		decoration.setVisible(isShoot);
		decoration.setPosition(baseObject.getX() + baseObject.getWidth() * offsetX / 100f,
				PlayerFixYLaserGun.fixedY(baseObject, offsetY));
		super.checkShoot(delta, isShoot);
	}

	@Override
	protected void shoot() {
		decoration.setAnimation(0, "fire", false);
		decoration.addAnimation(0, "idle", true, 0);
	}

	@Override
	public void dispose() {
		super.dispose();
		decoration.remove();
	}
}
