/*
 * Times boss item drops. Each BossDropBean becomes a Drop with its own countdown, and update
 * advances them all. When a countdown expires, it rerolls a cooldown in the bean's range and
 * performs the bean type's random roll. Rolls call a PropEmitter. BossPropEmitter spawns a
 * StrengthProp at the boss centre and flings it upward, and the second constructor lets any other
 * emitter receive the same rolls.
 */
package com.brivolix.objects.boss;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brivolix.GameInfo;
import com.brivolix.objects.baseObject.StrengthProp;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.boss.BossDropBean;

public class BossDropManager {
	private final BossDropBean[] mBeans;
	private final PropEmitter mPropsEmitter;
	private final Array<Drop> mDrops;

	BossDropManager(BossDropBean[] beans, BossPlane bossPlane) {
		this(beans, new BossPropEmitter(bossPlane));
	}

	BossDropManager(BossDropBean[] beans, PropEmitter propsEmitter) {
		mBeans = beans;
		mPropsEmitter = propsEmitter;
		// Null beans give an empty list, so update then does nothing.
		mDrops = new Array<Drop>(mBeans == null ? 0 : mBeans.length);
		boolean emitImmediately = isEmitImmediately();
		if (mBeans != null) {
			for (BossDropBean b : beans) {
				mDrops.add(new Drop(b, emitImmediately));
			}
		}
	}

	/**
	 * When startId is 1999, first drops wait a random cooldown instead of firing on the first
	 * update.
	 */
	private boolean isEmitImmediately() {
		return GameInfo.startId != 1999;
	}

	void update(float delta) {
		for (Drop d : mDrops) {
			d.update(delta);
		}
	}

	private class Drop {
		private final BossDropBean mBean;
		private float mWaitingTime;
		private float mNextCd;

		private Drop(BossDropBean bean, boolean emitImmediately) {
			mBean = bean;
			mWaitingTime = 0;
			mNextCd = emitImmediately ? 0 : calculateNextCd();
		}

		private void update(float delta) {
			// Time is counted up toward a cooldown drawn from the bean's range; with a range of 5
			// to 10 and a roll of 7, the drop fires after 7 seconds.
			mWaitingTime += delta;
			if (mWaitingTime >= mNextCd) {
				// The waiting time resets to zero rather than carrying over, so one update fires
				// at most one drop and any excess time is discarded.
				mWaitingTime = 0;
				mNextCd = calculateNextCd();
				drop(mBean);
			}
		}

		private float calculateNextCd() {
			return MathUtils.random(mBean.getCdTimeBegin(), mBean.getCdTimeEnd());
		}
	}

	private void drop(BossDropBean b) {
		// Types 6 to 12 map to forced plane levels 4 to 10, and unknown types drop nothing.
		switch (b.getType()) {
			case 0:
				dropDrone(b.getPercent());
				break;
			case 1:
				dropFixedChanceUpShip();
				break;
			case 2:
				dropUp(b.getPercent());
				break;
			case 3:
				dropMax(b.getPercent());
				break;
			case 4:
				dropUpMax(b.getPercent());
				break;
			case 5:
				dropUpShip(b.getPercent());
				break;
			case 6:
				forceDropShip(b.getPercent(), 4);
				break;
			case 7:
				forceDropShip(b.getPercent(), 5);
				break;
			case 8:
				forceDropShip(b.getPercent(), 6);
				break;
			case 9:
				forceDropShip(b.getPercent(), 7);
				break;
			case 10:
				forceDropShip(b.getPercent(), 8);
				break;
			case 11:
				forceDropShip(b.getPercent(), 9);
				break;
			case 12:
				forceDropShip(b.getPercent(), 10);
				break;
			case 13:
				dropShip(b.getPercent());
				break;
		}
	}

	private void dropDrone(float percent) {
		// The percent is used as a probability from 0 to 1, so 0.3 hits about 30% of the time and
		// 1 or more always hits.
		if (MathUtils.random() < (percent)) {
			mPropsEmitter.emitDrone();
		}
	}

	private void dropUp(float percent) {
		if (MathUtils.random() < (percent)) {
			mPropsEmitter.emitUp();
		}
	}

	private void dropMax(float percent) {
		if (MathUtils.random() < (percent)) {
			mPropsEmitter.emitMax();
		}
	}

	private void dropUpMax(float percent) {
		if (MathUtils.random() < (percent)) {
			// Given a hit, 75% yields up and 25% yields max. With percent 0.4, that is an overall
			// 0.3 for up and 0.1 for max.
			if (MathUtils.random() < (0.75f)) {
				mPropsEmitter.emitUp();
			} else {
				mPropsEmitter.emitMax();
			}
		}
	}

	private void dropUpShip(float percent) {
		if (MathUtils.random() < (percent)) {
			// Given a hit, 39% yields up and 61% yields a plane.
			if (MathUtils.random() < (0.39f)) {
				mPropsEmitter.emitUp();
			} else {
				mPropsEmitter.emitPlane();
			}
		}
	}

	private void forceDropShip(float percent, int level) {
		if (MathUtils.random() < percent) {
			mPropsEmitter.forceEmitPlane(level);
		}
	}

	private void dropShip(float percent) {
		if (MathUtils.random() < (percent)) {
			Gdx.app.log("BossDropManager", "drop ship");
			mPropsEmitter.emitPlane();
		}
	}

	/**
	 * Type 1 ignores the bean's percent. Half the time it takes a 50% plane roll (25% overall),
	 * otherwise the level-gap roll.
	 */
	private void dropFixedChanceUpShip() {
		if (MathUtils.random() < 0.5f) {
			dropFixedChanceUpShipTypeI();
		} else {
			dropFixedChanceUpShipTypeII();
		}
	}

	private void dropFixedChanceUpShipTypeI() {
		if (MathUtils.random() < 0.5f) {
			mPropsEmitter.emitPlane();
		}
	}

	private void dropFixedChanceUpShipTypeII() {
		// The chance grows with the gap to the max level; with max 10 and current 7 it is 0.3, and
		// at max level it is 0.
		float upChance = (mPropsEmitter.getMaxPlaneLevel() - mPropsEmitter.getCurrentPlaneLevel()) * 0.1f;
		if (MathUtils.random() < upChance) {
			mPropsEmitter.emitUp();
		}
	}

	interface PropEmitter {
		int getCurrentPlaneLevel();

		int getMaxPlaneLevel();

		void emitDrone();

		void emitUp();

		void emitMax();

		void emitPlane();

		void forceEmitPlane(int planeLevel);
	}

	static class BossPropEmitter implements PropEmitter {
		private final BossPlane mBossPlane;

		BossPropEmitter(BossPlane bossPlane) {
			mBossPlane = bossPlane;
		}

		@Override
		public int getCurrentPlaneLevel() {
			return GameScreen.getGamePanel().getPlayerPlane().getLevel();
		}

		@Override
		public int getMaxPlaneLevel() {
			return GameScreen.getGamePanel().getPlayerPlane().getCurrentMaxLevel();
		}

		@Override
		public void emitDrone() {
			emitProp(StrengthProp.getInstance(StrengthProp.StrengthType.Drone));
		}

		@Override
		public void emitPlane() {
			// No plane prop is spawned when the player already flies the advertised plane type; a
			// value of 0 or less disables this check.
			int advertisePlane = GameInfo.getAdvertisePlane();
			PlayerPlane playerPlane = GameScreen.getGamePanel().getPlayerPlane();
			if (advertisePlane > 0 && playerPlane.getType() == advertisePlane) {
				return;
			}
			emitProp(StrengthProp.getInstance(StrengthProp.StrengthType.Plane));
		}

		@Override
		public void emitUp() {
			emitProp(StrengthProp.getInstance(StrengthProp.StrengthType.LevelUp));
		}

		@Override
		public void emitMax() {
			emitProp(StrengthProp.getInstance(StrengthProp.StrengthType.LevelMax));
		}

		@Override
		public void forceEmitPlane(int planeLevel) {
			emitProp(StrengthProp.getInstancePlane(planeLevel));
		}

		private void emitProp(StrengthProp prop) {
			// A null prop from the factory emits nothing.
			if (prop == null) {
				return;
			}
			float fromx = mBossPlane.getX(Align.center);
			prop.setPosition(fromx, mBossPlane.getY(Align.center), Align.center);
			GameScreen.getGamePanel().addProp(prop);

			// The x offset is relative to fromx, so the prop ends at an absolute x between 20 and
			// 700, for example fromx + (20 - fromx) = 20. It rises 200 to 400 over 0.8 seconds
			// with pow2Out easing.
			prop.addAction(Actions.moveBy(MathUtils.random(20f - fromx, 700f - fromx),
					MathUtils.random(200f, 400f),
					0.8f,
					Interpolation.pow2Out));
		}
	}
}
