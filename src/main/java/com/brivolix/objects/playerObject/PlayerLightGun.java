/*
 * Runs a lightning gun that switches between an open phase and a closed phase, and while open
 * damages whatever target its bullet reports. The constructor places the gun partway into its
 * cycle, from Weapon.getTime() less a random amount up to one second, so guns built together fall
 * out of step. Each checkShoot advances the phase and moves the bullet to its anchor on the plane.
 * Only while open does it run the base firing logic, which calls shoot. shoot adds the bullet
 * under the other bullets on first use, then plays the sound and applies the hit.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerInGunLightBullet;
import com.brivolix.screen.GameScreen;

/**
 * Player plane lighting gun 机身上的闪电枪 
 *
 */
public class PlayerLightGun extends PlayerGun {
	/**
	 * Bullet shape 1 gives skin "1" and shape 201 gives "2"; any other shape falls back to "1".
	 */
	private static final IntMap<String> LIGHT_BULLET_SKINS = new IntMap<String>();

	static {
		LIGHT_BULLET_SKINS.put(1, "1");
		LIGHT_BULLET_SKINS.put(201, "2");
	}

	PlayerInGunLightBullet lightBullet;

	private float stateTime; // 状态时间
	private float CLOSE_TIME = 2.5f; // 关闭到打开的时间
	private float OPEN_TIME = .5f; // 打开到关闭的时间

	private boolean open; // 闪电枪是打开还是关闭
	private boolean initBullet;
	private boolean needOpen = false;

	public PlayerLightGun(BaseObject plane, int placement, float delay,
			float offsetX, float offsetY, float speedRate, float damageRate) {
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate);

		lightBullet = new PlayerInGunLightBullet();
		lightBullet.initBullet(playerBulletBean.getDamage() * damageRate, 0,delay);
		lightBullet.setSkin(getSkinName());

		// Example: cycle 3.0, time 7.2, random 0.3 gives 0.9. That is above 0.5, so the gun starts
		// closed with 0.4 elapsed and opens 2.1 seconds later. A negative result starts it open
		// and lengthens the first open phase.
		stateTime = Weapon.getTime() % (CLOSE_TIME + OPEN_TIME) - MathUtils.random(1f); // 随机一个状态开始时间
		if (stateTime > OPEN_TIME) { // 超出打开的时间范围
			stateTime -= OPEN_TIME;
			open = false;
		} else {
			open = true; // 需要调用open方法
			// The open call is deferred to the first actState, which runs on the next checkShoot.
			needOpen = true;
		}
	}

	private String getSkinName() {
		return LIGHT_BULLET_SKINS.get(playerBulletBean.getShape(), "1");
	}

	@Override
	public void checkShoot(float delta, boolean shoot) {
		actState(delta);
		// The bullet follows its anchor every frame, even while closed, with offsets given as
		// percentages of the plane size.
		lightBullet.setPosition(baseObject.getX() + baseObject.getWidth()
				* offsetX / 100f, baseObject.getY() + baseObject.getHeight()
				* offsetY / 100f, Align.center);

		if (!open) { // 如果闪电枪是关闭状态，则不需要进行攻击检测
			return;
		}

		super.checkShoot(delta, shoot);
	}

	@Override
	protected void shoot() {
		if (!initBullet) {
			GameScreen.getGamePanel().addPlayerUnderBullet(lightBullet);
			initBullet = true;
		}

		BaseCollision target = lightBullet.getTarget();
		if (target != null) {
			if (soundInfo != null) {
				SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
			}
			target.doCollision(lightBullet);
		}
	}

	private void actState(float delta) {
		stateTime += delta;
		if (needOpen) {
			lightBullet.open();
			needOpen = false;
		}

		// Each switch resets stateTime to zero, so any time beyond the phase end is dropped.
		if (open && stateTime >= OPEN_TIME) {
			open = false;
			stateTime = 0f;
			lightBullet.close();
		} else if (!open && stateTime >= CLOSE_TIME) {
			open = true;
			stateTime = 0f;
			lightBullet.open();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		lightBullet.removeBullet();
	}

}
