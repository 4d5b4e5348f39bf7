package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.objects.Bullet;
import com.brivolix.screen.GameScreen;

/**
 * A plane: it has hit points, loses the damage of the bullets and planes it touches and dies at 0.
 * Its own damage is what it deals to a plane it rams.
 */
public class BasePlane extends BaseCollision {
	public float hitPoint;
	protected float maxHp;
	public float damage;

	public BasePlane(TextureRegion textureRegion, Polygon polygon, CollideType collideType, float hitPoint, int damage) {
		super(textureRegion, polygon, collideType);
		this.hitPoint = hitPoint;
		this.maxHp = hitPoint;
		this.damage = damage;
	}

	public BasePlane(TextureRegion textureRegion, CollideType collideType, float hitPoint, int damage) {
		this(textureRegion, new Polygon(Constant.createPolygon(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1)), collideType, hitPoint, damage);
	}

	@Override
	public void doCollision(BaseCollision other) {
		super.doCollision(other);
		if (alive) {
			enemyHit(other);
		}
	}

	/** Takes the damage of a bullet or a plane; true when the other could hurt this plane. */
	protected boolean enemyHit(BaseCollision other) {
		if (other instanceof Bullet) {
			bloodLoss(((Bullet) other).damage);
			return true;
		}
		if (other instanceof BasePlane) {
			bloodLoss(((BasePlane) other).damage);
			return true;
		}
		return false;
	}

	/** Loses hit points; the plane dies when they reach 0. */
	public void bloodLoss(float hitPoint) {
		if (!alive) {
			return;
		}
		this.hitPoint -= hitPoint;
		if (this.hitPoint <= 0) {
			dead();
		}
	}

	protected void dead() {
		alive = false;
		removeThis();
	}

	/** Leaves the battle at the next frame's sweep. */
	protected void removeThis() {
		GameScreen.getGamePanel().removeNextFrame(this);
	}

	public float getHitPoint() {
		return hitPoint;
	}

	public float getMaxHp() {
		return maxHp;
	}

	public void setMaxHp(float maxHp) {
		this.maxHp = maxHp;
	}

	/** Bullet source for EnemyGun: Bullet.SHOOTER_TYPE_*. */
	public int getShooterType() {
		return Bullet.SHOOTER_TYPE_UNKNOWN;
	}

	/**
	 * Launcher id (1-based) as {x offset from the centre, y offset, angle}; a plain plane shoots
	 * from its centre along its rotation.
	 */
	public float[] getLauncherById(int launcherId) {
		return new float[]{0, 0, rotation};
	}

	public float getLauncherAngle(int launcherId) {
		return rotation;
	}
}
