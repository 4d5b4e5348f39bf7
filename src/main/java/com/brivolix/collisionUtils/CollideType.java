package com.brivolix.collisionUtils;

/**
 * What an object is (type, one bit) and what it reacts to (fear, a mask of types). Two objects
 * collide only when each one's fear holds the other's type.
 */
public class CollideType {
	private final int type;
	private final int fear;

	public CollideType(int type, int fear) {
		this.type = type;
		this.fear = fear;
	}

	public int getType() {
		return type;
	}

	public int getFear() {
		return fear;
	}
}
