/*
 * Moves, spins and draws a pooled projectile. initBullet sets damage, speed and heading, and
 * initRegion picks its skin. Those calls choose the texture, collision polygon, spinning speed,
 * scale, an optional pooled tail actor and an optional Spine glow. Each act moves it along its
 * rotation and keeps the tail behind it. A collision or leaving the enlarged screen queues it for
 * removal on the next frame. reset returns the tail to its pool so the bullet can be reused.
 */
package com.brivolix.objects;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.collisionUtils.CollideType;
import com.brivolix.constants.Constant;
import com.brivolix.objects.baseObject.BaseCollision;
import com.brivolix.objects.bulletTail.BulletTailEnemy;
import com.brivolix.objects.bulletTail.BulletTailGreen;
import com.brivolix.objects.bulletTail.BulletTailPink;
import com.brivolix.objects.bulletTail.BulletTailPurple;
import com.brivolix.objects.playerBullet.utils.BulletAniPools;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.BaseAnimation;

import java.util.HashMap;
import java.util.Map;

public class Bullet extends BaseCollision implements Pool.Poolable {

	public static final int SHOOTER_TYPE_UNKNOWN = 0;
	public static final int SHOOTER_TYPE_MOB = 1;
	public static final int SHOOTER_TYPE_STONE = 2;
	public static final int SHOOTER_TYPE_MINI_BOSS = 3;
	public static final int SHOOTER_TYPE_BOSS = 4;
	public static final int SHOOTER_TYPE_GLOBAL_MISSILE = 5;
	private int shooterType;
	public float damage = 1;
	public float speed = 500;
	protected int skin = 1;
	protected float tailOffset = 0;
	// Knock-back a hit gives a mob: seconds and distance; none while the time is 0.
	private float painTime, painDis;

	/**
	 * Skin to spin speed in degrees per second; 720 means two full turns each second.
	 */
	private static Map<Integer, Integer> rotationMap = new HashMap<>();
	protected float rotationSpeed = 0;

	/**
	 * Skins whose size follows the player's level rather than staying at 1.
	 */
	private static ObjectSet<Integer> scaleSet;
	/**
	 * Skins whose texture is not drawn.
	 */
	private static IntSet NO_TEXTURE_SET;
	private boolean hideTexture = false;

	static {
		rotationMap.put(106, 720);
		rotationMap.put(109, 720);
		rotationMap.put(110, 720);
		rotationMap.put(111, 720);
		rotationMap.put(10005, 720);
		rotationMap.put(10018, 720);
		rotationMap.put(10021, 720);
		rotationMap.put(10036, 720);
		rotationMap.put(10042, 720);
		rotationMap.put(10045, 720);

		scaleSet = new ObjectSet<>();
		scaleSet.add(33);
		scaleSet.add(41);

		NO_TEXTURE_SET=new IntSet(3);
		NO_TEXTURE_SET.addAll(new int[]{
				22,103,108
		});
	}

	protected Actor tail;

	public Bullet(TextureRegion textureRegion, Polygon polygon, CollideType type){
		super(textureRegion, polygon, type);
		// A new bullet starts with the glow for skin 1 until initRegion chooses another skin.
		initLight(1);
	}

	public Bullet(TextureRegion textureRegion, CollideType type){
		this(textureRegion, new Polygon(Constant.createBulletPolygonByUnity(1)), type);
	}
	
	public void initBullet(float damage, float speed, float rotation){
		// Marks the bullet alive again, since pooled instances are reused.
		alive = true;
		this.damage = damage;
		this.speed = speed;
		this.setOrigin(Align.center);
		this.setRotation(rotation);
	}

	// Plain bullets take no extra parameters; the bullets that do parse their own.
	public void initExtra(String extra) {
	}

	public void setPainInfo(float painTime, float painDis) {
		this.painTime = painTime;
		this.painDis = painDis;
	}

	public boolean isCanPain() {
		return painTime > 0;
	}

	public float getPainTime() {
		return painTime;
	}

	public float getPainDis() {
		return painDis;
	}

	public int getShooterType() {
		return shooterType;
	}

	public void setShooterType(int shooterType) {
		this.shooterType = shooterType;
	}

	/**
	 * Tail, spin and scale are redone on every call. The texture, polygon and glow are rebuilt
	 * only when the region differs from the current one.
	 */
	public void initRegion(TextureRegion region, int skin){
		if (!Configuration.poor){
			initTail(skin, region);
		}
		initSelfRotation(skin);
		initScale(skin);
		if (region.equals(textureRegion)){
			return;
		}
		textureRegion = region;
		this.skin = skin;
		polygon.setVertices(Constant.createBulletPolygonByUnity(skin));
		init();
		initLight(skin);
	}

	private void initScale(int skin) {
		if (scaleSet.contains(skin)){
			if (GameScreen.getGamePanel().getPlayerPlane().getPlayerPlaneState() == PlayerPlane.PlayerPlaneState.max){
				setScale(1f);
			} else {
				// Scales linearly from 0.5 to 0.9 with level / 14, so level 7 gives 0.7. In the
				// max state the scale is 1.
				setScale(MathUtils.lerp(0.5f, 0.9f, GameScreen.getGamePanel().getPlayerPlane().getLevel()/14f));
			}
		} else {
			setScale(1f);
		}
	}

	private void initLight(int skin){
		// Returns any previous glow to its pool before a new skin is applied.
		if (light != null){
			BulletAniPools.free(light);
			light = null;
		}
		if (!Configuration.poor){
			// A glow is attached only when the asset manager reports a skeleton file for this
			// skin.
			if (Assets.instance.assetManager.getAssetType(("animations/bulletAnimation/bullet"+skin+".json").intern()) != null){
				SkeletonData skeletonData = Assets.instance.assetManager.get("animations/bulletAnimation/bullet"+skin+".json", SkeletonData.class);
				light = BulletAniPools.obtain(skeletonData);
				light.init(skeletonData);
				light.setAnimation(0, "animation", true);
			}

			hideTexture = NO_TEXTURE_SET.contains(skin);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!hideTexture) {
			super.draw(batch, parentAlpha);
		}
	}

	// Subclasses may build the tail from the bullet's region; by default the skin picks it.
	protected void initTail(int tail, TextureRegion region){
		initTail(tail);
	}

	/**
	 * Only skins 6, 12, 18 and 101 get a pooled tail. Other skins leave the tail field as it is.
	 */
	protected void initTail(int tail){
		switch (tail){
			case 6:
				this.tail = Pools.obtain(BulletTailGreen.class);
				break;
			case 12:
				this.tail = Pools.obtain(BulletTailPurple.class);
				break;
			case 18:
				this.tail = Pools.obtain(BulletTailPink.class);
				break;
			case 101:
				this.tail = Pools.obtain(BulletTailEnemy.class);
				break;
		}
	}

	private void initSelfRotation(int skin){
		if (rotationMap.get(skin) != null){
			rotationSpeed = rotationMap.get(skin);
		}
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);
		// Adds the tail to the same group, so it shows and updates beside the bullet.
		if (tail != null && parent != null){
			parent.addActor(tail);
		}
	}

	@Override
	public boolean remove() {
		// Detaches the tail as well, or it would stay on stage after the bullet leaves.
		if (tail != null){
			tail.remove();
		}
		return super.remove();
	}

	@Override
	public void doCollision(BaseCollision collider) {
		super.doCollision(collider);
		// Removal is queued for the next frame rather than done at once.
		removeBullet();
	}

	protected BaseAnimation light;
	@Override
	public void act(float delta) {
		super.act(delta);
		//超出屏幕移除之
		if (!inBigScreen()){
			removeBullet();
		}
		// Self-spin goes into the rotation offset, so the heading used for movement is unchanged.
		addRotationOffset(rotationSpeed * delta);
		updateMove(delta);
		if (tail != null){
			// Places the tail behind the centre, opposite the heading, at half the width plus
			// tailOffset. At rotation 90 with width 20 and no offset, it sits 10 units below the
			// centre.
			tail.setPosition(getX(Align.center) - (getWidth()/2 + tailOffset) * MathUtils.cos(rotation * MathUtils.degreesToRadians),
					(getY(Align.center) - (getWidth()/2 + tailOffset) * MathUtils.sin(rotation * MathUtils.degreesToRadians)));
		}
		if (light != null){
			light.act(delta);
		}
	}

	protected void updateMove(float delta) {
		// At speed 500 and a 0.016 s frame, the bullet moves 8 units along its heading.
		moveBy(speed * delta * MathUtils.cosDeg(rotation), speed * delta * MathUtils.sinDeg(rotation));
	}

	public void lightDraw(Batch batch, float parentAlpha){
		if (light != null) {
			// Copies the bullet's scale, centre and visible rotation, including the spin, onto the
			// glow before drawing it.
			light.setScaleX(getScaleX());
			light.setScaleY(getScaleY());
			light.setPosition(getX(Align.center), getY(Align.center));
			light.setRotation(getRotation()+rotationOffset);
			light.draw(batch, parentAlpha);
		}
	}

	public void removeBullet(){
		GameScreen.getGamePanel().removeNextFrame(this);
	}

	public int getSkin() {
		return skin;
	}

	@Override
	public void reset() {
		shooterType = SHOOTER_TYPE_UNKNOWN;
		rotationSpeed = 0;
		painTime = painDis = 0;
		resetRotationOffset();
		// Tail offset and scale are cleared only when a tail was in use.
		if (tail != null){
			Pools.free(tail);
			tail = null;
			tailOffset = 0;
			setScale(1);
		}
	}
}
