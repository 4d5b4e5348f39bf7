package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.screen.GameScreen;

/**
 * A battle object that collides. Its polygon is given in local coordinates and follows the
 * object's position, origin, scale and rotation. CollideHandle calls doCollision on each side of a
 * touching pair whose touchAnother accepts the other.
 */
public class BaseCollision extends BaseObject {
	public PolygonWithBoundingBox polygon;
	public CollideType collideType;
	/** False while the object takes no collisions. */
	public boolean canTouch = true;
	/** False for shapes that are not bodies of their own (placeholder bullets, boss parts, hitboxes). */
	public boolean entity = true;

	public BaseCollision(TextureRegion textureRegion, Polygon polygon, CollideType collideType) {
		super(textureRegion);
		float[] vertices = polygon.getVertices();
		this.polygon = vertices.length >= 6 ? new PolygonWithBoundingBox(vertices) : new PolygonWithBoundingBox();
		this.collideType = collideType;
		updatePolygon();
	}

	public BaseCollision(TextureRegion textureRegion, float[] vertices, CollideType collideType) {
		this(textureRegion, new Polygon(vertices), collideType);
	}

	/** The polygon is the region's rectangle. */
	public BaseCollision(TextureRegion textureRegion, CollideType collideType) {
		this(textureRegion, new Polygon(Constant.createPolygon(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), 1)), collideType);
	}

	/** Places the polygon by the object's current transform. */
	public void updatePolygon() {
		polygon.setPosition(x, y);
		polygon.setOrigin(originX, originY);
		polygon.setScale(scaleX, scaleY);
		polygon.setRotation(rotation);
	}

	public CollideType getCollideType() {
		return collideType;
	}

	public void setCollideType(CollideType collideType) {
		this.collideType = collideType;
	}

	/** Whether this object reacts to touching the other: it can be touched and fears the other's type. */
	public boolean touchAnother(BaseCollision otherObject) {
		return canTouch && otherObject.canTouch && (collideType.getFear() & otherObject.collideType.getType()) != 0;
	}

	/** What this object does when it touches the other; the plain object does nothing. */
	public void doCollision(BaseCollision otherObject) {
	}

	/** Inside the visible area. */
	public boolean inScreen() {
		return inScreenBounds(0);
	}

	/** Inside the visible area widened by 200 on each side. */
	public boolean inBigScreen() {
		return inScreenBounds(200);
	}

	/** Inside the visible area widened by the margin on each side. */
	public boolean inScreenBounds(float margin) {
		Rectangle b = GameScreen.getGamePanel().getVisibleBounds();
		return x + width > b.x - margin && x < b.x + b.width + margin && y + height > b.y - margin && y < b.y + b.height + margin;
	}

	/** Wholly below the visible area. */
	public boolean offScreenToDown() {
		return y + height < GameScreen.getGamePanel().getVisibleBounds().y;
	}

	/** Height of the centre above the bottom of the visible area. */
	public float getScreenY() {
		return getY(1) - GameScreen.getGamePanel().getVisibleBounds().y;
	}
}
