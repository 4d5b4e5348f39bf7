package com.brivolix.assets;

import com.brivolix.collisionUtils.CollideType;

/**
 * The collide types of the battle objects. Type bits: 1 player plane, 2 player bullet,
 * 4 enemy plane, 8 enemy bullet, 16 strength prop, 32 player drone, 64 player laser,
 * 128 player fire, 256 black hole, 512 player shield bullet.
 */
public class CollideAssets {
	public static final CollideType playerPlane = new CollideType(1, 4 | 8 | 16);
	/** Plane 9 while its shadow guards it: it only picks up props. */
	public static final CollideType playerPlane9Invincible = new CollideType(1, 16);
	public static final CollideType playerBullet = new CollideType(2, 4);
	public static final CollideType enemyPlane = new CollideType(4, 1 | 2 | 64 | 128 | 256);
	public static final CollideType enemyBullet = new CollideType(8, 1 | 512);
	public static final CollideType strengthProp = new CollideType(16, 1);
	/** Drones only shoot; nothing hits them. */
	public static final CollideType playerDrone = new CollideType(32, 0);
	public static final CollideType playerLaser = new CollideType(64, 4);
	public static final CollideType playerFire = new CollideType(128, 4);
	public static final CollideType playerBlackHole = new CollideType(256, 4 | 8);
	public static final CollideType playerBulletShield = new CollideType(512, 8);
}
