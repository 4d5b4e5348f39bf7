/*
 * Fires a continuous beam from a point on the owning plane, built from several parallel ray casts
 * so the beam has width. Each frame that shoot is set, checkShoot resets the hit state in
 * beginLaunchLaser, then casts pairs of rays on both sides of the aim line. The shared callBack
 * keeps the nearest object the beam touches, shortening laserLength, and gathers every reported
 * object with its lowest-offset point into targetObjects. shoot then damages either that single
 * nearest target or, in through mode, every collected plane. The beam sprite joins the game panel
 * on the first shot only, and afterwards its visibility is toggled.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.assets.CollideAssets;
import com.brivolix.handle.CollideHandle.PointWithOffset;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.baseObject.BasePlane;
import com.brivolix.objects.baseObject.LaserCallBack;
import com.brivolix.objects.playerBullet.LaserBullet;
import com.brivolix.objects.playerBullet.LaserLightingBullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.IntObjPair;

/**
 * 激光枪
 */
public class PlayerLaserGun extends PlayerGun {
	// 每个皮肤对应的各个等级激光的光束宽度
	public static float[][] LASER_WIDTHS = { { 8f, 15f, 22f, 26f, 31f, 39f, 46f, 51f },
			{20f ,20f  ,20f  ,20f  ,20f  ,20f  ,20f  ,20f},
			{20f ,20f  ,20f  ,20f  ,20f  ,20f  ,20f  ,20f},
			{8f, 15f, 23f, 25f, 30f, 33f, 37f, 42f},
			{8f, 11f, 14f, 22f, 26f, 32f, 40f, 45f},
			{7f, 12f, 14f, 16f, 19f, 21f, 23f, 39f},
			{7f, 12f, 14f, 16f, 19f, 21f, 23f, 39f},
			{5f, 10f, 15f, 22f, 25f, 999f, 999f, 999f},
			{5f, 7f, 9f, 11f, 13f, 15f, 17f, 19f, 21f, 23f, 25f, 27f, 29f, 31f, 31f},
            { 249, 253, 261, 270f, 272f},
            {5},
            {5},
	};

	private static final int PLANE_10_LASER_SKIN = 10;

	/**
	 * Checked once in the constructor; a match sets isUnder, so the beam is added to the
	 * under-bullet layer on the first shot.
	 */
	private static final int[] UNDER_LASER_SKINS = new int[] {6,7,206,207}; // 这些LASER皮肤显示在子弹下方

	/**
	 * Full-level skins take the exact level 1 to 14 or "max" as their animation level;
	 * single-level skins always use "1".
	 */
	public static final IntSet FULL_LEVEL_LASER_SKIN_IDS = new IntSet();
	public static final IntSet SINGLE_LEVEL_LASER_SKIN_IDS = new IntSet();
	
	static {
		FULL_LEVEL_LASER_SKIN_IDS.add(9);
		FULL_LEVEL_LASER_SKIN_IDS.add(209);
		SINGLE_LEVEL_LASER_SKIN_IDS.add(11);
		SINGLE_LEVEL_LASER_SKIN_IDS.add(12);
		SINGLE_LEVEL_LASER_SKIN_IDS.add(211);
		SINGLE_LEVEL_LASER_SKIN_IDS.add(212);
	}
	
	/**
	 * The one beam this gun ever shows; it is created in the constructor and removed in dispose.
	 */
	protected LaserBullet laserBullet;
	private boolean isUnder;
	
	/**
	 * Set by callBack to the nearest object the beam touches and cleared before each new cast.
	 */
	private BaseCollision targetObject = null; // 已经瞄准过的物体
	/**
	 * Values are PointWithOffset objects taken from the shared pool; this map owns them until
	 * beginLaunchLaser frees them.
	 */
	private ObjectMap<BaseCollision, PointWithOffset> targetObjects = new ObjectMap<BaseCollision, PointWithOffset>();
	
	protected final Vector2 tmpStartPosition = new Vector2();

	/**
	 * Reset each cast to the visible width plus height, then shortened by callBack as hits are
	 * reported.
	 */
	private float laserLength; // 激光的长度
	private float laserWidth; // 光束的宽度

	private boolean through; // 穿透能量
	
	/**
	 * Becomes true once the beam has been added to the game panel, so it is never added twice.
	 */
	private boolean initLaser = false;
	
	private LaserCallBack callBack = new LaserCallBack() {

		@Override
		public void callBack(BaseCollision player, ObjectMap<BaseCollision, PointWithOffset> points,
				float newIntersectX, float newIntersectY, float newIntersectFraction) {
			// A hit replaces the current one when it is closer, or less than 5 units farther; for
			// example, with laserLength 300 a touching hit at 303 is taken and the length grows to
			// 303.
			if (player != null && player.touchAnother(laserBullet) && newIntersectFraction < laserLength + 5){ // laser直接打到目标
				targetObject = player;
				laserLength = newIntersectFraction;
			}

			if (points != null) {
				for (Entry<BaseCollision, PointWithOffset> entry : points) {
					// Across all the parallel rays, each object keeps only its point with the
					// smallest offset. The first sighting copies the value into a pooled point
					// owned by this map.
					PointWithOffset point = targetObjects.get(entry.key);
					if (point == null) {
						point = Pools.obtain(PointWithOffset.class);
						point.set(entry.value);
						targetObjects.put(entry.key, point);
					} else if (point.offset > entry.value.offset) {
						point.set(entry.value);
					}

				}
			}
		}
	};

	public PlayerLaserGun(BaseObject plane, int placement, float delay,
			float offsetX, float offsetY, float speedRate, float damageRate,
			int level, boolean through, boolean lighting) {
		super(plane, placement, delay, offsetX, offsetY, speedRate, damageRate);
		this.through = through;
		
		// The level string chooses the beam's animation, and lighting chooses the
		// LaserLightingBullet variant.
		String levelSkin = getLaserLevel(level, playerBulletBean.getShape());
		if(lighting){
			laserBullet = new LaserLightingBullet(playerBulletBean.getShape(), levelSkin,interval);
		}else{
			laserBullet = createNormalLaser(levelSkin);
		}

		isUnder = false;
		for (int id : UNDER_LASER_SKINS) { // 有些激光皮肤显示在子弹下方
			if (playerBulletBean.getShape() == id) {
				isUnder = true;
				break;
			}
		}
		
		// The width key is the name of the beam's current animation. For a full-level skin that
		// name must be "max" or a number, or Integer.parseInt throws.
		initLaserWidth(playerBulletBean.getShape(), laserBullet.getLaser().currentAni().getName());

		laserBullet.initBullet(playerBulletBean.getDamage() * damageRate,
				playerBulletBean.getSpeed() * speedRate, delay);
	}
	
	protected LaserBullet createNormalLaser(String levelSkin) {
		return new LaserBullet(playerBulletBean.getShape(), levelSkin);
	}

	/**
	 * Maps a gun level to an animation level. On an ordinary skin, level 6 gives "3" and level 13
	 * gives "7", while 1, 2 and any unlisted level give "1". A full-level skin at level 20 falls
	 * through to the ordinary mapping and gets "1".
	 */
	protected String getLaserLevel(int level, int laserBulletModel) {
		// 单级别皮肤，直接返回
		if(SINGLE_LEVEL_LASER_SKIN_IDS.contains(laserBulletModel)){
			return "1";
		}
		
		// 全级别皮肤，通过等级直接返回
		if(FULL_LEVEL_LASER_SKIN_IDS.contains(laserBulletModel)){
			if(level >= 1 && level <= 14){
				return String.valueOf(level);
			}
			
			if(level == 99){
				return "max";
			}
		}
		
		// 普通激光枪
		String levelSkin = "1";
		switch (level) {
		case 3:
		case 4:
			levelSkin = "2";
			break;
		case 5:
		case 6:
			levelSkin = "3";
			break;
		case 7:
		case 8:
			levelSkin = "4";
			break;
		case 9:
		case 10:
			levelSkin = "5";
			break;
		case 11:
		case 12:
			levelSkin = "6";
			break;
		case 13:
		case 14:
			levelSkin = "7";
			break;
		case 99:
			levelSkin = "max";
			break;
		default:
			break;
		}

		return levelSkin;
	}

	/**
	 * Turns a level name into a column: full-level skins use "max" as 14 and "n" as n-1, so "5"
	 * gives 4. Other skins map "1" to "7" onto 0 to 6 and "max" onto 7; any other name gives 0.
	 */
	protected void initLaserWidth(int model, String level) {
		laserWidth = 20;

		int index = 0;
		if(FULL_LEVEL_LASER_SKIN_IDS.contains(model)){
			index = level.equals("max") ? 14 : Integer.parseInt(level) - 1;
		}else{
			switch (level) {
			case "1":
				index = 0;
				break;
			case "2":
				index = 1;
				break;
			case "3":
				index = 2;
				break;
			case "4":
				index = 3;
				break;
			case "5":
				index = 4;
				break;
			case "6":
				index = 5;
				break;
			case "7":
				index = 6;
				break;
			case "max":
				index = 7;
				break;
			default:
				break;
			}
		}

		IntObjPair pair = LaserBullet.LASER_ANIMATION_SKIN_MAP.get(model);
		// When the skin has an animation mapping, the row comes from the mapped skin; otherwise an
		// unmapped model 6 reads row 5.
		int skin = pair != null ? pair.num - 1 : model - 1;
		laserWidth = LASER_WIDTHS[skin][index];
	}
	
	@Override
	public void dispose() {
		super.dispose();
		laserBullet.removeBullet();
	}

	@Override
	public void checkShoot(float delta, boolean shoot) {
		super.checkShoot(delta, shoot);

		
		if (shoot) {
			// 第一次发射时才加入到游戏面板
			if (!initLaser) { 
				if (isUnder) {
					GameScreen.getGamePanel().addPlayerUnderBullet(laserBullet);
				} else {
					GameScreen.getGamePanel().addPlayerBullet(laserBullet);
				}
				initLaser = true;
			}
			laserBullet.setVisible(true);

			if (soundInfo != null) {
				SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
			}

			Vector2 pos = getStartPos();
			float x0 = pos.x;
			float y0 = pos.y;
			Rectangle visiable = GameScreen.getGamePanel().getVisibleBounds(); // 激光无条件射最长那条
			// Width plus height is never shorter than the visible diagonal, so a ray from any
			// on-screen start reaches past the screen edge.
			final float maxLength = visiable.width + visiable.height;
			final float x1 = maxLength
					* MathUtils.cos(angle * MathUtils.degreesToRadians) + x0;
			final float y1 = maxLength
					* MathUtils.sin(angle * MathUtils.degreesToRadians) + y0;
			// 只要求出无限直线上一条点到两个点的垂线就可以得出与其它平行线的距离差
			float tmpAngle = MathUtils.atan2((y1 - y0), (x1 - x0))
					- MathUtils.PI / 2f;
			
			// Must run before the casts, because it clears the previous frame's targets and
			// restores the full length that callBack then shortens.
			beginLaunchLaser();
			
			float tmpLaserWidth = getLaserWidth()/2;
			
			// Rays are cast in pairs at 10-unit steps in from the beam edge. A half-width of 25
			// gives offsets ±25, ±15 and ±5, which is six rays, and a half-width of 4 gives one
			// pair at ±4. A width of 0 casts no rays, so nothing is hit.
			while(tmpLaserWidth > 0){
				float tmpX = tmpLaserWidth * MathUtils.cos(tmpAngle);
				float tmpY = tmpLaserWidth * MathUtils.sin(tmpAngle);
				
				GameScreen.getGamePanel().launchLaser(callBack, x0 + tmpX, y0 + tmpY, x1 + tmpX, y1 + tmpY, CollideAssets.playerBullet);
				GameScreen.getGamePanel().launchLaser(callBack, x0 - tmpX, y0 - tmpY, x1 - tmpX, y1 - tmpY, CollideAssets.playerBullet);
				tmpLaserWidth -= 10;
			}
			
			
			endLaunchLaser();

			// Only skin 5 is mirrored, and only when the start point lies in the right half of the
			// plane.
			if (laserBullet.getSkin() == 5) {
				// 是否镜像取决于发射点偏移量,X轴偏移超过50%则镜像显示
				laserBullet.setFilpX(offsetX > 50f);
			}

			laserBullet.setPosition(x0, y0);
			laserBullet.setRotation(angle);
			
			// In through mode the sprite spans the whole cast; otherwise it stops at the nearest
			// hit.
			if(through){
				laserBullet.setWidth(maxLength);
			}else{
				laserBullet.setWidth(laserLength);
			}
			
		} else {
			// When not shooting, the beam is only hidden: it stays on the panel, and the targets
			// from the last cast are kept.
			laserBullet.setVisible(false);
		}
	}

	/**
	 * Offsets are percentages of the plane's size, measured from its x and y; for example, width
	 * 100 and offsetX 50 give x + 50. The same vector is overwritten on every call.
	 */
	protected Vector2 getStartPos() {
		tmpStartPosition.x = baseObject.getX() + baseObject.getWidth() * offsetX
				/ 100f;
		tmpStartPosition.y = baseObject.getY() + baseObject.getHeight()
				* offsetY / 100f;
		return tmpStartPosition;
	}

	protected float getLaserWidth() {
		return laserWidth;
	}

	@Override
	protected void shoot() {
		// Through mode damages each collected BasePlane; each side collides only when it overlaps
		// the other. Dead entries are skipped.
		if (through) {
			if (targetObjects == null) {
				return;
			}
			for (Entry<BaseCollision, PointWithOffset> entry : targetObjects) {
				BaseCollision target = entry.key;
				// 居然会出现已经死了的目标
				if (target.alive == false) {
					continue;
				}

				if (target instanceof BasePlane) {
					if(target.touchAnother(laserBullet)){
						laserBullet.doCollision(target);
						laserBullet.showLaserHit(target, entry.value);
					}

					if (laserBullet.touchAnother(target)) {
						target.doCollision(laserBullet);
					}
				}

			}
		} else {
			// Without through, only the nearest touched object is hit, and only if it is a
			// BasePlane; damage is applied in both directions with no new overlap check.
			if (targetObject == null) {
				return;
			}
			// 居然会出现已经死了的目标
			if (targetObject.alive == false) {
				return;
			}

			if (targetObject instanceof BasePlane) {
				laserBullet.doCollision(targetObject);
				targetObject.doCollision(laserBullet);
			}
		}
	}

	@Override
	protected void initPool() {
		
	}
	
	private void beginLaunchLaser() {
		targetObject = null;
		// Points go back to the shared pool before the map is cleared, so they can be reused by
		// the next cast.
		Pool<PointWithOffset> pool = Pools.get(PointWithOffset.class);

		for (PointWithOffset po : targetObjects.values()) {
			pool.free(po);
		}
		targetObjects.clear();
		
		Rectangle visiable = GameScreen.getGamePanel().getVisibleBounds(); // 激光无条件射最长那条
		laserLength = visiable.width + visiable.height; // 要射最长的距离，然后再计算交点
	}
	
	private void endLaunchLaser() {

	}

}
