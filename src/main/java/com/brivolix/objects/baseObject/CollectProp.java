/*
 * Moves one collectible item and credits it to the player. init must run first, since it picks the
 * icon, reshapes the collision polygon and sets the starting speed. act then moves the item every
 * frame, keeps it inside the visible width and removes it once it leaves the bottom of the screen.
 * doCollision reports the pickup type to the player plane.
 */
package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.ItemBean;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;

/**
 * An item the player picks up in battle: it falls (after an upward toss when thrown) and, when the
 * player plane touches it, its count is added to the items collected this battle.
 */
public class CollectProp extends BaseCollision {
	/**
	 * Speeds are in units per second; a tossed prop's speedY drops by GRAVITY until it reaches
	 * FALL_SPEED, then stays there.
	 */
	private static final float FALL_SPEED = -200f;
	private static final float GRAVITY = -800f;
	protected int itemId;
	protected int num;
	private float speedX, speedY;
	private boolean tossed;

	public CollectProp() {
		super(Assets.instance.game.findRegion("propLevelUp"), CollideAssets.strengthProp);
	}

	/** Shows the item's icon; a thrown prop flies up in a random direction before it falls. */
	public void init(int itemId, int num, boolean thrown) {
		alive = true;
		this.itemId = itemId;
		this.num = num;
		ItemBean item = Assets.instance.itemBeans.get(itemId);
		// With no bean or no icon, the previous region and polygon stay, which matters when a
		// pooled prop is reused.
		TextureRegion icon = item == null ? null : Assets.instance.ui.findRegion(item.getIcon_address(true));
		if (icon != null) {
			textureRegion = icon;
			polygon.setVertices(Constant.createPolygon(icon.getRegionWidth(), icon.getRegionHeight(), 1));
			init();
		}
		tossed = thrown;
		if (thrown) {
			// An angle of 45 to 135 degrees always starts upward: at 90 degrees speedX is 0 and
			// speedY is 400, and under gravity it reaches -200 after 0.75 seconds.
			float angle = MathUtils.random(45f, 135f);
			speedX = MathUtils.cosDeg(angle) * 400;
			speedY = MathUtils.sinDeg(angle) * 400;
		} else {
			speedX = 0;
			speedY = FALL_SPEED;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (tossed) {
			speedY = Math.max(FALL_SPEED, speedY + GRAVITY * delta);
		}
		moveBy(speedX * delta, speedY * delta);
		float bx = GameScreen.getGamePanel().getVisibleBounds().x;
		float bw = GameScreen.getGamePanel().getVisibleBounds().width;
		// On crossing either side, the horizontal speed is reversed and the centre is clamped back
		// onto the edge, so the prop bounces.
		if (getX(Align.center) < bx || getX(Align.center) > bx + bw) {
			speedX = -speedX;
			setX(MathUtils.clamp(getX(Align.center), bx, bx + bw), Align.center);
		}
		if (offScreenToDown()) {
			GameScreen.getGamePanel().removeNextFrame(this);
		}
	}

	@Override
	public void doCollision(BaseCollision other) {
		super.doCollision(other);
		if (other instanceof PlayerPlane && alive) {
			((PlayerPlane) other).onEatProp(itemId == 1 ? (num > 1 ? PlayerPlane.PROP_TYPE_COIN_BIG : PlayerPlane.PROP_TYPE_COIN_SMALL) : PlayerPlane.PROP_TYPE_OTHER);
			// A count of 0 or less adds nothing, but the prop is still removed.
			if (num > 0) {
				GameInfo.collectedItems.getAndIncrement(itemId, 0, num);
			}
			GameScreen.getGamePanel().removeNextFrame(this);
		}
	}

	public int getItemId() {
		return itemId;
	}
}
