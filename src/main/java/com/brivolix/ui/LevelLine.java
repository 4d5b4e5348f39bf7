/*
 * Draws a line between two level groups, from an Up anchor of beforeGroup to a Down anchor of
 * group, by rotating and cropping one atlas region. Every act call reads both anchors in stage
 * coordinates, eases the drawn end points toward them, and rebuilds the geometry through setLine.
 * beginAni makes the line grow from its start over 0.2 s. The actor removes itself when its start
 * point moves too fast or when group's user object equals false, and it hides whenever group or
 * any ancestor is hidden.
 */
package com.brivolix.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;

public class LevelLine extends Actor {
	private static final float SHOW_TIME = 0.2f;
	private Group group;
	private Group beforeGroup;
	private TextureRegion region;
	private float baseU2, baseV2, baseWidth;
	private float targetU2, targetV2;
	private float lastX1, lastY1, lastX2, lastY2;
	private float time;
	/**
	 * 1 means fully drawn, so a line that never receives beginAni appears at full length.
	 */
	private float showingPercent = 1;
	private boolean showing;
	private int level;
	private Vector2 fromPosition, toPosition;

	public LevelLine(Group group, Group beforeGroup, int level) {
		this.group = group;
		this.beforeGroup = beforeGroup;
		this.level = level;
		// A new TextureRegion is built so that changing U2 below does not alter the atlas region
		// itself.
		region = new TextureRegion(Assets.instance.levelUI.findRegion("levelLine"));
		baseU2 = region.getU2();
		baseV2 = region.getV2();
		baseWidth = region.getRegionWidth();
	}

	/**
	 * The texture is cropped, not scaled. uvPercent is the line length over the region's original
	 * pixel width, U2 moves that fraction from U toward the original U2, and showingPercent scales
	 * it again. For a 200-pixel region, a 100-unit distance and showingPercent 0.5, U2 lands a
	 * quarter of the way and setU2 leaves a width of about 50.
	 */
	private void setLine(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float rotation = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;
		float uvPercent = distance / baseWidth;
		targetU2 = MathUtils.lerp(region.getU(), baseU2, uvPercent);
		targetV2 = MathUtils.lerp(region.getV(), baseV2, uvPercent);
		region.setU2(MathUtils.lerp(region.getU(), targetU2, showingPercent));
		setSize(region.getRegionWidth(), region.getRegionHeight());
		// Anchored at the left middle, and rotated about that point, so the line pivots at its
		// start.
		setPosition(x1, y1, Align.left);
		setOrigin(Align.left);
		setRotation(rotation);
	}


	public void beginAni() {
		showing = true;
		time = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (showing) {
			time += delta;
			// Clamped so a long frame cannot push the crop past full length.
			showingPercent = Math.min(time / SHOW_TIME, 1);
			if (showingPercent >= 1) {
				showing = false;
			}
		}
		actPosition(delta);
	}

	/**
	 * If beforeGroup lies to the right, the line runs from its leftUp to group's rightDown;
	 * otherwise it runs from rightUp to leftDown, so the two ends face each other.
	 */
	private void actPosition(float delta) {
		String findStringFrom = "right";
		String findStringTo = "right";
		if (beforeGroup.getX() > group.getX()) {
			findStringFrom = "left";
		} else {
			findStringTo = "left";
		}
		Actor actorFrom = beforeGroup.findActor(findStringFrom + "Up");
		Actor actorTo = group.findActor(findStringTo + "Down");

		// The first call seeds the last positions with the targets, so the line does not ease in
		// from the origin.
		if (fromPosition == null) {
			fromPosition = new Vector2();
			toPosition = new Vector2();
			fromPosition = beforeGroup.localToStageCoordinates(fromPosition.set(actorFrom.getX(), actorFrom.getY()));
			toPosition = group.localToStageCoordinates(toPosition.set(actorTo.getX(), actorTo.getY()));
			lastX1 = fromPosition.x;
			lastY1 = fromPosition.y;
			lastX2 = toPosition.x;
			lastY2 = toPosition.y;
		} else {
			fromPosition = beforeGroup.localToStageCoordinates(fromPosition.set(actorFrom.getX(), actorFrom.getY()));
			toPosition = group.localToStageCoordinates(toPosition.set(actorTo.getX(), actorTo.getY()));
		}
		// Each end closes a fraction trackFloat*delta of its gap per frame; with a factor of 0.16,
		// a 100-unit gap shrinks to 84.
		float x1 = MathUtils.lerp(lastX1, fromPosition.x, LevelStageGroupNew.trackFloat * delta);
		float y1 = MathUtils.lerp(lastY1, fromPosition.y, LevelStageGroupNew.trackFloat * delta);
		float x2 = MathUtils.lerp(lastX2, toPosition.x, LevelStageGroupNew.trackFloat * delta);
		float y2 = MathUtils.lerp(lastY2, toPosition.y, LevelStageGroupNew.trackFloat * delta);
		// Speed of the start point in units per second. remove only detaches the actor, and the
		// rest of this call still runs.
		float vel = Vector2.len(x1 - lastX1, y1 - lastY1) / delta;
		if (vel > LevelStageGroupNew.distoryVel) {
			remove();
		}
		setLine(x1, y1, x2, y2);
		if (group.getUserObject().equals(false)) {
			remove();
		}

		lastX1 = x1;
		lastY1 = y1;
		lastX2 = x2;
		lastY2 = y2;

		// Recomputed every frame by walking the group chain rather than stored.
		setVisible(checkGroupVisible());

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, getRotation());
	}

	private boolean checkGroupVisible() {
		Group parent = group;
		while (parent != null) {
			if (!parent.isVisible()) {
				return false;
			} else {
				parent = parent.getParent();
			}
		}
		return true;
	}
}
