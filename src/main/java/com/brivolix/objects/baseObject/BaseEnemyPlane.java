package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.brivolix.assets.CollideAssets;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.objects.playerBullet.PlayerBullet;

/**
 * An enemy plane: player bullets may leave debuffs on it (burning hurts once a second, frozen
 * halves the pace of its actions, standStill stops them), and a shield keeps it from losing hit
 * points. A pre-shield is the short warning before an attack shield opens.
 */
public class BaseEnemyPlane extends BasePlane {
	public enum Debuff {
		burning, frozen, standStill
	}

	private static final float FROZEN_RATE = 0.5f;
	private static final Debuff[] DEBUFFS = Debuff.values();

	/** Debuffs in force and the seconds each has left. */
	protected final ObjectFloatMap<Debuff> debuff = new ObjectFloatMap<>();
	/** Pace of shooting, attacking and repositioning under the debuffs, 1 when free. */
	protected float frozenRate = 1;
	private float burnDamage;
	private float burnTime;
	private boolean shield;
	private float preShieldTime;

	public BaseEnemyPlane(TextureRegion textureRegion, Polygon polygon, float hitPoint, int damage) {
		super(textureRegion, polygon, CollideAssets.enemyPlane, hitPoint, damage);
	}

	/** Takes the debuffs a player bullet carries, then the hit. */
	@Override
	public void doCollision(BaseCollision other) {
		if (alive) {
			takeDebuffs(other);
		}
		super.doCollision(other);
	}

	private void takeDebuffs(BaseCollision other) {
		if (!(other instanceof PlayerBullet)) {
			return;
		}
		PlayerBullet bullet = (PlayerBullet) other;
		if (bullet.isBurning()) {
			burnDamage = bullet.damage;
			addDebuff(Debuff.burning, bullet.getBurningTime());
		}
		if (bullet.isFrozen()) {
			addDebuff(Debuff.frozen, bullet.getFrozenTime());
		}
		if (bullet.isStandStill()) {
			addDebuff(Debuff.standStill, bullet.getStandStillTime());
		}
	}

	/** Starts the debuff or lengthens it to time seconds. */
	public void addDebuff(Debuff type, float time) {
		debuff.put(type, Math.max(time, debuff.get(type, 0)));
		updateFrozenRate();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		actDebuff(delta);
		if (preShieldTime > 0) {
			preShieldTime -= delta;
			if (preShieldTime <= 0) {
				shield = true;
			}
		}
	}

	private void actDebuff(float delta) {
		if (debuff.size == 0) {
			return;
		}
		if (debuff.containsKey(Debuff.burning)) {
			burnTime += delta;
			while (burnTime >= 1 && alive) {
				burnTime -= 1;
				bloodLoss(burnDamage);
			}
		}
		for (Debuff type : DEBUFFS) {
			if (debuff.containsKey(type)) {
				float left = debuff.get(type, 0) - delta;
				if (left <= 0) {
					debuff.remove(type, 0);
					if (type == Debuff.burning) burnTime = 0;
				} else {
					debuff.put(type, left);
				}
			}
		}
		updateFrozenRate();
	}

	private void updateFrozenRate() {
		if (debuff.containsKey(Debuff.standStill)) {
			frozenRate = 0;
		} else if (debuff.containsKey(Debuff.frozen)) {
			frozenRate = FROZEN_RATE;
		} else {
			frozenRate = 1;
		}
	}

	@Override
	public void bloodLoss(float hitPoint) {
		if (shield) {
			return;
		}
		if (alive) {
			// The player's damage fills the supply depot.
			SupplyDepotManager.getInstance().onDealDamage(hitPoint);
		}
		super.bloodLoss(hitPoint);
	}

	public void openShield() {
		preShieldTime = 0;
		shield = true;
	}

	public void closeShield() {
		preShieldTime = 0;
		shield = false;
	}

	/** Warns for time seconds, then opens the shield until closeShield. */
	public void openPreShield(float time) {
		preShieldTime = time;
		if (time <= 0) {
			shield = true;
		}
	}

	public boolean isShield() {
		return shield;
	}

	public boolean isPreShield() {
		return preShieldTime > 0;
	}
}
