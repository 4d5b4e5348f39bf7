package com.brivolix.objects.baseObject;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;

/**
 * The collision shape of a BaseCollision: local vertices placed by the object's transform. Two
 * shapes overlap when their bounding boxes meet and a vertex of one lies inside the other or
 * their edges cross.
 */
public class PolygonWithBoundingBox extends Polygon {

	private final Rectangle empty = new Rectangle();

	/** No vertices yet; setVertices gives the shape. */
	public PolygonWithBoundingBox() {
	}

	public PolygonWithBoundingBox(float[] vertices) {
		super(vertices);
	}

	/** A shape without vertices is a point at its position. */
	@Override
	public Rectangle getBoundingRectangle() {
		if (getVertices().length < 2) {
			return empty.set(getX(), getY(), 0, 0);
		}
		return super.getBoundingRectangle();
	}

	public Polygon getPolygon() {
		return this;
	}

	public boolean overlaps(PolygonWithBoundingBox other) {
		float[] a = getTransformedVertices();
		float[] b = other.getTransformedVertices();
		if (a.length < 6 || b.length < 6) {
			return false;
		}
		Rectangle ra = getBoundingRectangle();
		if (!ra.overlaps(other.getBoundingRectangle())) {
			return false;
		}
		if (contains(b[0], b[1]) || other.contains(a[0], a[1])) {
			return true;
		}
		for (int i = 0; i < a.length; i += 2) {
			int i2 = (i + 2) % a.length;
			for (int j = 0; j < b.length; j += 2) {
				int j2 = (j + 2) % b.length;
				if (Intersector.intersectSegments(a[i], a[i + 1], a[i2], a[i2 + 1], b[j], b[j + 1], b[j2], b[j2 + 1], null)) {
					return true;
				}
			}
		}
		return false;
	}
}
