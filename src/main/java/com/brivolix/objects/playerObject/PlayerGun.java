/*
 * Fires pooled player bullets from an owning object at a rate derived from a PlayerBulletBean
 * looked up by type. The constructor fixes the shot interval and spread, picks the bullet class
 * from the bean's bullet_type, and precomputes the muzzle-flash height. On each frame checkShoot
 * decides whether an interval boundary has passed and then calls shoot, directly or through an aim
 * animation. shoot positions and configures one bullet, applies its type-specific effects, adds it
 * to a game-panel layer chosen by the interval, and then spawns a rotated fire animation.
 */
package com.brivolix.objects.playerObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.brivolix.animations.PlaneAimAnimation;
import com.brivolix.animations.qianghoubeiji.ShootFireAnimation;
import com.brivolix.assets.Assets;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.PlayerBulletBean;
import com.brivolix.managers.SoundManager;
import com.brivolix.objects.Bullet;
import com.brivolix.objects.baseObject.BaseObject;
import com.brivolix.objects.playerBullet.PlayerAOEBullet;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.objects.playerBullet.PlayerHoleBullet;
import com.brivolix.objects.playerBullet.PlayerLightningBullet;
import com.brivolix.objects.playerBullet.PlayerLikeLaserBullet;
import com.brivolix.objects.playerBullet.PlayerPapawBullet;
import com.brivolix.objects.playerBullet.PlayerPathBullet;
import com.brivolix.objects.playerBullet.PlayerPenetrateBullet;
import com.brivolix.objects.playerBullet.PlayerPenetrateTearDownBullet;
import com.brivolix.objects.playerBullet.PlayerShieldBullet;
import com.brivolix.objects.playerBullet.PlayerSplitBullet;
import com.brivolix.objects.playerBullet.PlayerStandChargeBullet;
import com.brivolix.objects.playerBullet.PlayerTrackBullet;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.zlibgdx.ZGame;

public class PlayerGun {
	/**
	 * Caches atlas regions by shape so each one is searched for only once per gun.
	 */
	private IntMap<TextureRegion> skinMap = new IntMap<TextureRegion>();
	protected BaseObject baseObject;

	/**
	 * interval is divided into Weapon's clock to count shots; ramdomAngle is the half-width of the
	 * uniform spread added to angle.
	 */
	protected float interval = 0.2f, angle = 0, ramdomAngle = 0;
	protected Class bulletClazz;
	private int type;
	/**
	 * offsetX and offsetY are percentages of the owner's width and height, where 50 is the centre;
	 * aniOffsetY uses the same scale.
	 */
	protected float offsetX, offsetY, aniOffsetY;
	/**
	 * Each row, indexed by plane type minus one, holds flattened x,y pairs forming a polyline; an
	 * empty row makes the flash fall back to offsetY.
	 */
	private static float[][] aniOffsetLines = new float[10][];

	private float speedMultiple, damageMultiple;
	private PlaneAimAnimation aimAnimation;
	static {
		aniOffsetLines[0] = new float[] { 10, 60, 60, 110, 85, 160, 110, 110, 160, 60 };
		aniOffsetLines[1] = new float[] { 25, 75, 50, 100, 55, 135, 75, 135, 75, 135,
				95, 135, 95, 135, 115, 135, 120, 100, 145, 75 };
		aniOffsetLines[2] = new float[] {};
		aniOffsetLines[3] = new float[] {};
		aniOffsetLines[4] = new float[] {};
		aniOffsetLines[5] = new float[] {};
		aniOffsetLines[6] = new float[] {};
		aniOffsetLines[7] = new float[] {};
		aniOffsetLines[8] = new float[] {};
		aniOffsetLines[9] = new float[] {};
	}

	///子弹信息
	protected PlayerBulletBean playerBulletBean;

	protected SoundInfo soundInfo;

	/**
	 * Holds the arguments for onPlaneShoot; while soundInfo is null, shots are silent.
	 */
	protected static class SoundInfo{
		protected int planeId;
		protected int level;
		protected int soundType;
	}

	public PlayerGun(BaseObject baseObject, int type, float angle, float offsetX, float offsetY,
			float speedMultiple, float damageMultiple) {
		this.baseObject = baseObject;
		this.type = type;
		this.angle = angle;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.speedMultiple = speedMultiple;
		this.damageMultiple = damageMultiple;
		// The bean must be loaded before the interval, initPool and the region lookups. Example:
		// frequency 0.3 with speedMultiple 1.5 gives an interval of 0.2.
		playerBulletBean = Assets.instance.playerBulletBeans.get(type);
		this.interval = playerBulletBean.getFrequncy() / speedMultiple;
		this.ramdomAngle = playerBulletBean.getRandomAngle();

		initPool();
		initAniOffsetY();
	}

	/**
	 * On the first request the region is loaded from the game atlas by the bean's shape and then
	 * stored.
	 */
	protected TextureRegion getBulletRegion(int shape) {
		TextureRegion region = skinMap.get(shape);
		if (region == null) {
			region = Assets.instance.game.findRegion("bullet" + playerBulletBean.getShape());
			skinMap.put(shape, region);
		}
		return region;
	}

	public void setSoundGun(int planeId, int level, int soundType) {
		this.soundInfo = new SoundInfo();
		this.soundInfo.level = level;
		this.soundInfo.planeId = planeId;
		this.soundInfo.soundType = soundType;
	}

	// 动画Y轴相对于飞机的偏移值
	private void initAniOffsetY() {
		// For plane owners, offsetX is converted to pixels and matched to the polyline segment
		// whose x range contains it. The segment's y is interpolated there and converted back to a
		// percentage of the height. Example: segment (10,60)-(60,110) with x=35 gives y=85, which
		// is 50 for a height of 170.
		if (baseObject instanceof PlayerPlane) {
			float[] offsets = aniOffsetLines[((PlayerPlane) baseObject).type - 1];
			// The bound keeps i+3 inside the array, so rows with fewer than four values never
			// match.
			for (int i = 0; i < offsets.length - 3; i += 2) {
				float x = offsetX / 100 * baseObject.getWidth();
				float x1 = offsets[i], y1 = offsets[i + 1];
				float x2 = offsets[i + 2], y2 = offsets[i + 3];
				if (x >= x1 && x <= x2) {
					aniOffsetY = (y1 + (y2 - y1) * (x - x1) / (x2 - x1)) * 100 / baseObject.getHeight();
					return;
				}
			}
		}
		aniOffsetY = offsetY;
	}

	/**
	 * Maps bullet_type to the pooled class. Types 6, 14, 16 and 17 leave bulletClazz as it is, and
	 * unlisted types fall back to PlayerBullet.
	 */
	protected void initPool() {
		int bulletType = playerBulletBean.getBullet_type();
		switch (bulletType) {
			case 1:
				bulletClazz = PlayerBullet.class;
				break;
			case 2:
				bulletClazz = PlayerBullet.class;
				break;
			case 3:
				bulletClazz = PlayerBullet.class;
				break;
			case 4:
				bulletClazz = PlayerBullet.class;
				break;
			case 8:
				bulletClazz = PlayerAOEBullet.class;
				break;
			case 7:
				bulletClazz = PlayerAOEBullet.class;
				break;
			case 9:
				bulletClazz = PlayerTrackBullet.class;
				break;
			case 10:
				bulletClazz = PlayerShieldBullet.class;
				break;
			case 11:
				bulletClazz = PlayerSplitBullet.class;
				break;
			case 12:
				bulletClazz = PlayerHoleBullet.class;
				break;
			case 13:
				bulletClazz = PlayerLightningBullet.class;
				break;
			case 5:
				bulletClazz = PlayerPenetrateBullet.class;
				break;
			case 15:
				bulletClazz = PlayerLikeLaserBullet.class;
				break;
			case 18:
				bulletClazz = PlayerPapawBullet.class;
				break;
			case 19:
				bulletClazz = PlayerPenetrateTearDownBullet.class;
				break;

			case  20:
				bulletClazz = PlayerBullet.class;
				break;

			case 26:
				bulletClazz = PlayerTrackBullet.class;
				break;
			case  33:
				bulletClazz = PlayerTrackBullet.class;
				break;
			case  34:
				bulletClazz = PlayerPathBullet.class;
				break;
			case 35:
				bulletClazz = PlayerStandChargeBullet.class;
				break;
			// 这些类型不设置子弹类
			case 6:
			case 14:
			case 16:
			case 17:
				break;
			default:
				bulletClazz = PlayerBullet.class;
				break;
		}

	}
	
	public void checkShoot(float delta, boolean isShoot) {
		// Integer division counts interval boundaries. With an interval of 0.2, times 0.39 and
		// 0.41 give 1 < 2, so the gun fires. At most one shot is fired per call, even if several
		// boundaries were crossed.
		if (isShoot && 
				((int) (Weapon.getLastTime() / interval) < (int) (Weapon.getTime() / interval)|| Weapon.isNewWeapon())) {
		    if(aimAnimation != null){
                ZGame.instance.actAnimationBefore(baseObject, aimAnimation, "animation", 1);
            }else{
                shoot();
            }
		}
	}
	
	protected float getAngle() {
		// Uniform in [angle - ramdomAngle, angle + ramdomAngle].
		return angle + MathUtils.random(-ramdomAngle, ramdomAngle);
	}

	protected void shoot() {
	    if(soundInfo != null){
            SoundManager.getInstance().onPlaneShoot(soundInfo.planeId, soundInfo.level, soundInfo.soundType);
        }
        Bullet bullet = (Bullet) Pools.obtain(bulletClazz);
		bullet.initRegion(getBulletRegion(playerBulletBean.getShape()), playerBulletBean.getShape());
		// Type 20 doubles the horizontal distance from the centre. offsetX 60 on a width of 100
		// gives +20 instead of +10.
		float loss = playerBulletBean.getBullet_type() == 20 ? 2 :1;
		bullet.setPosition(baseObject.getX(Align.center) + baseObject.getWidth() * (offsetX - 50) / 100 * loss,
				baseObject.getY(Align.center) + baseObject.getHeight() * (offsetY - 50) / 100, Align.center);
		// When there is spread, the speed is also scaled randomly by 0.8 to 1.
		bullet.initBullet(playerBulletBean.getDamage() * damageMultiple,
				playerBulletBean.getSpeed() * speedMultiple * (ramdomAngle != 0 ? MathUtils.random(0.8f, 1) : 1), getAngle());
		bullet.initExtra(playerBulletBean.getExtra());
		bullet.setPainInfo(playerBulletBean.getPainDuration(), playerBulletBean.getPainDistance());
		// The subclass hook runs before the debuffs, so changes it makes to the speed affect the
		// split timing below.
		postProcessBullet(bullet);
		//子弹影响
		setBulletDebuff(bullet);
		// Hole bullets go to the layer under the other bullets; all others go to a layer chosen by
		// the fire rate.
		if(bullet instanceof PlayerHoleBullet){
			GameScreen.getGamePanel().addPlayerUnderBullet(bullet);
		}else{
			GameScreen.getGamePanel().addPlayerBullet(bullet, CheckTargetLayer());
		}

		// The flash uses the bullet's final rotation, minus 90, and the interpolated aniOffsetY
		// rather than offsetY.
		shootAni(baseObject, bullet.getRotation() - 90, baseObject.getWidth() * offsetX / 100,
				baseObject.getHeight() * aniOffsetY / 100);
	}

	protected void shootAni(BaseObject baseObject, float angle, float offsetX, float offsetY) {
		ShootFireAnimation fireAnimation = Pools.obtain(ShootFireAnimation.class);
		fireAnimation.setBaseObject(baseObject, offsetX, offsetY);
		fireAnimation.setAnimation(0, updateFireColor(), false);
		// A horizontally flipped animation needs its rotation mirrored to keep pointing along the
		// shot.
		fireAnimation.setRotation(fireAnimation.getFilpX() ? -angle : angle);
		GameScreen.getGamePanel().addFireAnimation(fireAnimation);
	}

	/**
	 * 特殊子弹操作
	 */
	private void setBulletDebuff(Bullet bullet){
		// Each cast relies on initPool having chosen a matching class for the same bullet_type.
		int bullet_type = playerBulletBean.getBullet_type();
		switch (bullet_type){
			case 2:
			case 33:
				((PlayerBullet)bullet).setBurning(true); //燃烧
				break;
			case 3:
				((PlayerBullet)bullet).setFrozen(true); //冰冻
				break;
			case 4:
				((PlayerBullet)bullet).setStandStill(true); //静态
				break;
			case 7:
				PlayerAOEBullet aoeBullet = (PlayerAOEBullet)bullet; //地雷
				aoeBullet.setMaxTime(Constant.PLAYER_MINE_TIME);
				break;
			case 11:
				PlayerSplitBullet splitBullet = (PlayerSplitBullet) bullet; //分裂弹
				// Lifetime shrinks as speed grows: a speed of 350 gives 2.
				splitBullet.setMaxTime(700/bullet.speed);
				break;
		}
	}


	public void dispose() {
	}

	private String updateFireColor() {
		// Picks the fire animation name from the bullet shape; unlisted shapes get the default.
		switch (playerBulletBean.getShape()) {
		case 20:
		case 21:
		case 27:
		case 8:
			return "zi";
		case 1:
		case 4:
		case 5:
			return "lan";
		case 2:
		case 3:
			return "zi";
		case 201:
		case 209:
		case 220:
		case 240:
		case 243:
		case 254:
		case 257:
            return "zi";
        case 248:
		case 249:
			return "6_2";
		case 48:
		case 49:
			return "6_1";
        case 211:
            return "lan";
        case 234:
            return "lan";
        case 238:
            return "lan";
        case 227:
            return "lan";
		case 24:
		case 23:
		case 25:
			return "zi";
		case 16:
		case 17:
		case 18:
			return "lan";
		case 222:
			return "zi";
		case 223:
		case 224:
			return "lan";
		case 214:
			return "lan";
		case 213:
			return "zi";
			case 33:
				return "33";
		default:
			return "huang";
		}
	}


	/**
	 * No-op by default; subclasses adjust the configured bullet here before it is added to the
	 * panel.
	 */
	protected void postProcessBullet(Bullet bullet) {

	}
	
	protected int CheckTargetLayer(){
		// Faster-firing guns get lower layer numbers; an interval of 0.2 maps to 3.
		if (this.interval < 0.05f){
			return 1; 
		}else if(this.interval < 0.1f){
			return 2; 
		}else if(this.interval < 0.5f){
			return 3; 
		}else if(this.interval < 1f){
			return 4; 
		}else if(this.interval < 2f){
			return 5; 
		}else if(this.interval < 5f){
			return 6; 
		}else if(this.interval < 10f){
			return 7; 
		}else{
			return 8; 
		}
	}

}
