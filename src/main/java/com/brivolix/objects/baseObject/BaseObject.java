/*
 * Draws one texture region while keeping position, size, origin, scale and rotation in its own
 * fields. Every getter reads those fields and every setter writes them first, then passes them to
 * the Actor base so scene2d sees the same values. The aligned getters and setters work these out
 * from x, y, width and height. The drawing-only offsets and rotationOffset change where the
 * texture appears, but never the values the getters return.
 */
package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * A battle actor drawn from one texture region. Its transform is kept in the protected fields
 * below, which subclasses read and write directly; every setter writes them and hands them on to
 * the actor, and positionChanged applies the fields, so a subclass may change x and y there.
 */
public class BaseObject extends Actor {
	/**
	 * Starts true; BasePlane.dead clears it, and pooled objects set it back on reuse.
	 */
	public boolean alive = true;
	protected TextureRegion textureRegion;
	/**
	 * Scale starts at 1 so the region is drawn at its natural size; the other fields stay 0 until
	 * init or a setter runs.
	 */
	protected float x, y, width, height, originX, originY, scaleX = 1, scaleY = 1, rotation;
	/** Drawing offset of the texture, e.g. the hit shake of a mob. */
	protected float offsetX, offsetY;
	/** Extra turn of the drawn texture only, e.g. a spinning bullet. */
	protected float rotationOffset;
	/**
	 * When set, draw skips the region, e.g. AniBossPlane draws its skeleton instead.
	 */
	protected boolean noDrawTexture;

	public BaseObject(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
		init();
	}

	/** Sizes the object to its region and puts the origin at its centre. */
	protected void init() {
		if (textureRegion != null) {
			// A null region leaves the size at 0 by 0, so the centre origin below comes out as (0,
			// 0).
			setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
		}
		// Must follow setSize, because the centre comes from width and height: a 64x32 region gets
		// origin (32, 16).
		setOrigin(Align.center);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (noDrawTexture || textureRegion == null) {
			return;
		}
		Color c = getColor();
		// Alpha is multiplied by parentAlpha so fading a parent group fades this object too.
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		// Offsets and rotationOffset are added only here, so getX and getRotation keep returning
		// the unshifted transform.
		batch.draw(textureRegion, x + offsetX, y + offsetY, originX, originY, width, height, scaleX, scaleY, rotation + rotationOffset);
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void addRotationOffset(float degrees) {
		rotationOffset += degrees;
	}

	public void resetRotationOffset() {
		rotationOffset = 0;
	}

	// ---- the transform lives in the fields; the actor gets a copy

	@Override
	protected void positionChanged() {
		// Reads the fields rather than taking arguments, so a subclass that changes x or y before
		// calling this has its change copied to the actor.
		super.setPosition(x, y);
	}

	@Override
	protected void sizeChanged() {
		super.setSize(width, height);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getX(int alignment) {
		// Right wins over left, and neither means centre: with x 10 and width 40, right gives 50,
		// left 10 and centre 30.
		if ((alignment & Align.right) != 0) return x + width;
		return (alignment & Align.left) != 0 ? x : x + width / 2;
	}

	@Override
	public float getY(int alignment) {
		if ((alignment & Align.top) != 0) return y + height;
		return (alignment & Align.bottom) != 0 ? y : y + height / 2;
	}

	@Override
	public void setX(float x) {
		this.x = x;
		positionChanged();
	}

	@Override
	public void setY(float y) {
		this.y = y;
		positionChanged();
	}

	@Override
	public void setX(float x, int alignment) {
		// Moves the left edge by the gap between the aligned point and it: to centre a 40-wide
		// object at 100, getX(center) - x is 20, so x becomes 80.
		setX(x - (getX(alignment) - this.x));
	}

	@Override
	public void setY(float y, int alignment) {
		setY(y - (getY(alignment) - this.y));
	}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		positionChanged();
	}

	@Override
	public void setPosition(float x, float y, int alignment) {
		setPosition(x - (getX(alignment) - this.x), y - (getY(alignment) - this.y));
	}

	@Override
	public void moveBy(float x, float y) {
		// A zero move returns early, so positionChanged does not run when nothing moved.
		if (x != 0 || y != 0) setPosition(this.x + x, this.y + y);
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public float getRight() {
		return x + width;
	}

	@Override
	public float getTop() {
		return y + height;
	}

	@Override
	public void setWidth(float width) {
		this.width = width;
		sizeChanged();
	}

	@Override
	public void setHeight(float height) {
		this.height = height;
		sizeChanged();
	}

	@Override
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		sizeChanged();
	}

	@Override
	public void sizeBy(float size) {
		setSize(width + size, height + size);
	}

	@Override
	public void sizeBy(float width, float height) {
		setSize(this.width + width, this.height + height);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		// Position goes in before size, so positionChanged sees the new x and y first.
		setPosition(x, y);
		setSize(width, height);
	}

	@Override
	public float getOriginX() {
		return originX;
	}

	@Override
	public float getOriginY() {
		return originY;
	}

	@Override
	public void setOriginX(float originX) {
		// The parameter hides the field, so the new x is paired with the current originY;
		// setScaleX and setScaleY work the same way.
		setOrigin(originX, originY);
	}

	@Override
	public void setOriginY(float originY) {
		setOrigin(originX, originY);
	}

	@Override
	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
		super.setOrigin(originX, originY);
	}

	@Override
	public void setOrigin(int alignment) {
		// The origin is relative to the object's own corner: Align.center on a 64x32 object gives
		// (32, 16) wherever it stands.
		setOrigin(getX(alignment) - x, getY(alignment) - y);
	}

	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}

	@Override
	public void setScaleX(float scaleX) {
		setScale(scaleX, scaleY);
	}

	@Override
	public void setScaleY(float scaleY) {
		setScale(scaleX, scaleY);
	}

	@Override
	public void setScale(float scaleXY) {
		setScale(scaleXY, scaleXY);
	}

	@Override
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		super.setScale(scaleX, scaleY);
	}

	@Override
	public void scaleBy(float scale) {
		// Adds to the scale rather than multiplying it: a scale of 1 after scaleBy(0.5) is 1.5.
		setScale(scaleX + scale, scaleY + scale);
	}

	@Override
	public void scaleBy(float scaleX, float scaleY) {
		setScale(this.scaleX + scaleX, this.scaleY + scaleY);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float degrees) {
		rotation = degrees;
		// The angle is kept as given, with no wrapping into 0 to 360.
		super.setRotation(degrees);
	}

	@Override
	public void rotateBy(float amountInDegrees) {
		setRotation(rotation + amountInDegrees);
	}
}
