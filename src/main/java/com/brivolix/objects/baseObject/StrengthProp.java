/*
 * A collectible power-up that falls through the play area and, when the player's plane touches it,
 * grants a plane, a level-up, max level or a drone. Static factories choose the type id (weighted
 * random for planes, uniform for drones) and return null when nothing may drop; the constructor
 * picks the icon, frame and fall speed. Each frame, act moves the prop by one of three modes:
 * tracking the player, bouncing upward after a plane explosion, or falling straight with
 * horizontal clamping. An optional spine animation follows the prop and plays its exit once it
 * reaches mid-screen or the prop is removed.
 */
package com.brivolix.objects.baseObject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.CollideAssets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.objects.playerObject.AniPlayerPlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.GameScreen;
import com.brivolix.utils.VibrateManager;
import com.brivolix.utils.zlibgdx.BaseAnimation;

/**
 * 玩家可以获得的强化道具：飞机、升级、满级、僚机
 */

public class StrengthProp extends BaseCollision{
	public enum StrengthType {
		Plane,
		LevelUp,
		LevelMax,
		Drone
	}

	/**
	 * Falling props keep their center at least this far inside each side of BASE_WIDTH.
	 */
	private static final float ITEM_OUTSCREEN_ZONE_HORIZONTAL = 30f;
	/**
	 * Drop weights indexed by plane type id minus one, e.g. ids 1 to 3 weigh 100 and id 10 weighs
	 * 170.
	 */
	private static int[] planeDropPercent = {100, 100, 100, 110, 120, 130, 140, 150, 160, 170};
	/**
	 * Launch direction is random between 45 and 135 degrees, so always upward; speed falls from
	 * 400 by 100 per second and floors at 200 after two seconds.
	 */
	static private class DeadPlaneUpData { //飞机爆炸后向上抛的道具的运动学数据
		public static final float INIT_SPEED = 400f;
		public static final float INIT_ANGEL_RANGE = 45f;
		public static final float ACCEL = -100f;
		public static final float CONSTANT_SPEED = 200f;
		public float direction; // 角度
		public float speed; // 速度
		DeadPlaneUpData(){
			direction = MathUtils.random(INIT_ANGEL_RANGE, 180f - INIT_ANGEL_RANGE);
			speed = INIT_SPEED;
		}
	}

	public int typeId;
	public StrengthType strengthType;
	protected TextureRegion regionBg;
	protected TextureRegion regionTry;
	/**
	 * Degrees per second; bgRotation is decreased by this, so the frame turns clockwise.
	 */
	private float BG_TURN_SPEED = 360f;

	private float bgRotation = 0f;
	/**
	 * Negative means downward; the constructor always overwrites it with the per-type speed.
	 */
	private int speed = -200; //普通道具的速度
	private final int planeSpeed = -230;
	private final int upSpeed = -200;
	private final int droneSpeed =-170;
	private DeadPlaneUpData deadPlaneUpData; //飞机爆炸向上抛的道具
	private boolean trackingPlane; //将要被飞机跟踪
	private boolean advertisePlane; //广告飞机

	/**
	 * The base is sized from the propPlane1 region; the real icon then replaces textureRegion. A
	 * plane with skin 1 uses the plain name, otherwise a suffix, e.g. type 5 with skin 2 loads
	 * "propPlane5_2".
	 */
	private StrengthProp(StrengthType strengthType, int typeId) {
		super(Assets.instance.game.findRegion("propPlane1"), CollideAssets.strengthProp);

		this.strengthType = strengthType;
		this.typeId = typeId;
		if(strengthType == StrengthType.Plane){
			int skinId = Configuration.settingData.getCurPlaneSkin(typeId);
			String name;
			String str = "propPlane" + typeId;
			name = skinId == 1 ? str : "propPlane" + typeId + "_" + skinId;

			textureRegion = Assets.instance.game.findRegion(name);
			if(isTryPlane())
				regionTry = Assets.instance.game.findRegion("propPlaneTry");

			speed = planeSpeed;
		} else if (strengthType == StrengthType.Drone) {
			textureRegion = Assets.instance.game.findRegion("propDrone" + typeId);
			speed = droneSpeed;
		} else {
			textureRegion = Assets.instance.game.findRegion("prop" + strengthType.name());
			speed = upSpeed;
		}

		if (strengthType == StrengthType.LevelMax){
			setScale(1.3f);
		}

		float imageWidth = textureRegion.getRegionWidth();
		float imageHeight = textureRegion.getRegionHeight();

		// The offset must be computed before width and height are overwritten, so the new image
		// stays centered in the original collision box.
		setOffset((width - imageWidth) / 2f,  (height - imageHeight) / 2f);
		width = imageWidth;
		height = imageHeight;

		// LevelUp always has typeId 1, so it always gets the plain frame; a plane or drone above 3
		// gets the max frame only if it exceeds the current player plane type.
		if ((strengthType != StrengthType.LevelMax) && ((typeId <= 3) || (typeId <= GameScreen.getGamePanel().getPlayerPlane().getType())))
			regionBg = Assets.instance.game.findRegion("propFrame");
		else
			regionBg = Assets.instance.game.findRegion("propFrameMax");
	}

	/**
	 * The drop is counted before construction, so a third request for the same plane type returns
	 * null. LevelUp and LevelMax always use id 1.
	 */
	public static StrengthProp getInstance(StrengthType strengthType){
		int typeId;
		if(strengthType == StrengthType.Plane){
			typeId = initPlaneInt();
			if (typeId == -1) return null;
			// A plane type drops at most twice.
			int dropNum = GameInfo.checkPlaneDropNum(typeId);
			if (dropNum >= 2) return null;
			else GameInfo.addPlaneDropNum(typeId);
		} else if (strengthType == StrengthType.Drone) {
			typeId = initDroneInt();
			if (typeId == -1) return null;
		} else typeId = 1;
		return new StrengthProp(strengthType, typeId);
	}
	/**
	 * Without the extra assets, any id above 3 is replaced by plane 2.
	 */
	public static StrengthProp getInstancePlane(int typeId){
		if(typeId > 3 && !Assets.instance.isExAssetsLoaded()){
			return new StrengthProp(StrengthType.Plane, 2);
		}
		return new StrengthProp(StrengthType.Plane, typeId);
	}
	
	/**
	 * Drone 4 may drop without the extra assets; other ids need them and must lie within
	 * 1..DRONE_NUM.
	 */
	public static StrengthProp getInstanceDrone(int typeId){
		if (typeId != 4 && !Assets.instance.isExAssetsLoaded())
			return null;
		if (typeId < 1 || typeId > Constant.DRONE_NUM)
			return null;
		return new StrengthProp(StrengthType.Drone, typeId);
	}

	/**
	 * True for the advertised plane while the player does not own it; it adds the "try" badge.
	 */
	private boolean isTryPlane(){
		return strengthType == StrengthType.Plane && typeId == GameInfo.getAdvertisePlane() && !Configuration.settingData.checkPlaneOwned(typeId);
	}

	BaseAnimation UAV;
	private boolean uavRemove = false;
	/**
	 * The animation is created only once and belongs to the game panel, positioned 50 units above
	 * the prop's center.
	 */
	public void needUAV(){
		if(UAV == null){
			UAV = new BaseAnimation(Assets.instance.assetManager.get("animations/wurenji.json", SkeletonData.class));
			UAV.setAnimation(0, "animation", true);
			GameScreen.getGamePanel().addAnimation(UAV);
			UAV.setPosition(getX(Align.center), getY(Align.center) + 50);
		}
	}

	/**
	 * uavRemove makes the exit animation play only once. The actor is removed when "animation2"
	 * completes, and because UAV stays non-null, needUAV will not create another.
	 */
	public void removeUAV(){
		if(UAV != null && !uavRemove){
			uavRemove = true;
			UAV.setAnimation(0, "animation2", false);
			UAV.addStateListener(new AnimationState.AnimationStateAdapter(){
				@Override
				public void complete(AnimationState.TrackEntry entry) {
					super.complete(entry);
					UAV.remove();
				}
			});
		}
	}

	/**
	 * Codes passed to onEatProp: 1 for LevelUp, 2 for LevelMax, 5 for Plane and Drone.
	 */
	private int getPlayerPropType(){
		switch (strengthType){
			case LevelUp: return 1;
			case LevelMax: return 2;
			default: return 5;
		}
	}

	/**
	 * Only a PlayerPlane receives the reward, but the prop is removed from the panel whatever it
	 * hit.
	 */
	@Override
	public void doCollision(BaseCollision object) {
		super.doCollision(object);

		if(object instanceof  PlayerPlane){
			PlayerPlane player = (PlayerPlane) object;
			player.onEatProp(getPlayerPropType());
			switch (strengthType){
				case LevelUp:
					boolean success = player.levelUp();
					tryRewardEventProp(success);
					VibrateManager.getInstance().onEatLevelUp();
					break;
				case LevelMax:
					VibrateManager.getInstance().onPlayerObtainMax();
					player.setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true);
					break;
				case Plane:
					VibrateManager.getInstance().onPlayerObtainPlane();
					player.onObtainPlaneProp(typeId);
					break;
				case Drone:
					VibrateManager.getInstance().onEatDrone();
					player.addPlayerDrone(typeId);
					break;
			}

			GuideManager.getInstance().onGuideEatProp(strengthType);
            Configuration.settingData.addTotalGameObtain(13);

			if(advertisePlane){
				GameInfo.advertisePlaneObtained = true;
			}
		}
		GameScreen.getGamePanel().removeObject(this);
	}
	/**
	 * When levelUp reports failure and a collect event is active (id of zero or more), that event
	 * item's count rises by one, starting from 0.
	 */
	private void tryRewardEventProp(boolean success){
		if (!success && GameInfo.eventCollectPropId >= 0) {
			GameInfo.collectedItems.getAndIncrement(GameInfo.eventCollectPropId, 0, 1);
		}
	}

	/**
	 * Unlike doCollision, a level-up here has no vibration, guide or event reward. For Plane and
	 * Drone the method returns early, so the prop is neither counted nor removed.
	 */
	public void doCollisionNoRecord(BaseCollision object) {
		super.doCollision(object);

		if(object instanceof  PlayerPlane){
			PlayerPlane player = (PlayerPlane) object;
			player.onEatProp(getPlayerPropType());
			switch (strengthType){
				case LevelUp:
					player.levelUPNoDna(); break;
				case LevelMax:
					VibrateManager.getInstance().onPlayerObtainMax();
					player.setPlayerPlaneState(PlayerPlane.PlayerPlaneState.max, true); break;
				default:return;
			}

            Configuration.settingData.addTotalGameObtain(13);
		}
		GameScreen.getGamePanel().removeObject(this);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		GamePanel gamePanel = GameScreen.getGamePanel();
		// Every type except Drone can be pulled toward the player.
		boolean trackAble = StrengthProp.this.strengthType == StrengthType.LevelMax;
		trackAble |= StrengthProp.this.strengthType == StrengthType.Plane;
		trackAble |= StrengthProp.this.strengthType == StrengthType.LevelUp;
		// With startId 1999, once the center falls within 50 units of the visible bottom, tracking
		// latches on for the rest of the prop's life.
		if(GameInfo.startId == 1999 && trackAble){
			Rectangle bounds = gamePanel.getVisibleBounds();
			if(getY(Align.center) < bounds.y + 50){
				trackingPlane = true;
			}
		}
		// Removal does not stop the rest of this frame's movement and animation update.
		if (offScreenToDown()){
			GameScreen.getGamePanel().removeObject(this);
		}

		if(trackingPlane){ //追踪主角飞机
			PlayerPlane player = gamePanel.getPlayerPlane();
			// Each frame closes 8 * delta of the remaining gap, about 13% at 60 fps.
			float x = MathUtils.lerp(getX(Align.center), player.getX(Align.center), 8 * delta);
			float y = MathUtils.lerp(getY(Align.center), player.getY(Align.center), 8 * delta);
			setPosition(x, y, Align.center);
		} else if (deadPlaneUpData != null) {
			actDeadPlaneUp(delta);
		} else {
			// At 60 fps a plane prop (-230) moves about 3.8 units down per frame.
			moveBy(0, delta * speed);
			if(getX(Align.center) < ITEM_OUTSCREEN_ZONE_HORIZONTAL){
				setX(ITEM_OUTSCREEN_ZONE_HORIZONTAL, Align.center);
			}

			if(getX(Align.center) > Constant.BASE_WIDTH - ITEM_OUTSCREEN_ZONE_HORIZONTAL){
				setX(Constant.BASE_WIDTH - ITEM_OUTSCREEN_ZONE_HORIZONTAL, Align.center);
			}
		}

		bgRotation -= BG_TURN_SPEED * delta;

		actUAV(delta);
	}

	private void actDeadPlaneUp(float delta){
		// Crossing the left or right bound mirrors x and sets the direction to 180 minus it, e.g.
		// 60 becomes 120. The top bound negates the direction. There is no bottom bounce, so the
		// prop can leave downward and be removed.
		moveBy(MathUtils.cosDeg(deadPlaneUpData.direction) * deadPlaneUpData.speed * delta, MathUtils.sinDeg(deadPlaneUpData.direction) * deadPlaneUpData.speed * delta);
		Rectangle visibleBound = GameScreen.getGamePanel().getVisibleBounds();
		float newX = getX(Align.center);
		float newY = getY(Align.center);
		if(newX <= visibleBound.x){
			newX = visibleBound.x + (visibleBound.x - newX);
			deadPlaneUpData.direction = 180f - deadPlaneUpData.direction;
		}
		float xBound = visibleBound.x + visibleBound.width;
		if(newX >= xBound){
			newX = xBound - (newX - xBound);
			deadPlaneUpData.direction = 180f - deadPlaneUpData.direction;
		}
		float yBound = visibleBound.y + visibleBound.height;
		if(newY >= yBound){
			newY = yBound - (newY - yBound);
			deadPlaneUpData.direction = - deadPlaneUpData.direction;
		}
		setPosition(newX, newY, Align.center);

		// From 400, speed is 300 after one second and stays at 200 from two seconds on.
		deadPlaneUpData.speed += delta * DeadPlaneUpData.ACCEL;
		if(deadPlaneUpData.speed < deadPlaneUpData.CONSTANT_SPEED) deadPlaneUpData.speed = deadPlaneUpData.CONSTANT_SPEED;
	}

	/**
	 * The animation follows 50 units above the prop while its center is above the middle of the
	 * visible bounds; at or below, it plays its exit.
	 */
	private void actUAV(float delta){
		if(this.UAV != null){
			Rectangle bounds = GameScreen.getGamePanel().getVisibleBounds();
            float centerY = bounds.y + bounds.height / 2f;
            if(UAV.getY(Align.center) > centerY)
			    UAV.setPosition(getX(Align.center), getY(Align.center) + 50f);
            else {
            	removeUAV();
			}
            
		}
	}

	/**
	 * Removing the prop also dismisses the animation.
	 */
	@Override
	public boolean remove() {
		removeUAV();

		return super.remove();
	}

	/**
	 * The frame is drawn first, centered on the icon and rotated about its own center by
	 * bgRotation with the prop's scale. The icon follows, then the try badge at 0.75 scale,
	 * centered horizontally with its middle on the icon's bottom edge.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(regionBg, x + offsetX + (width - regionBg.getRegionWidth()) / 2f, y + offsetY + (height - regionBg.getRegionHeight()) / 2f,
				regionBg.getRegionWidth() / 2, regionBg.getRegionHeight()/ 2, regionBg.getRegionWidth(), regionBg.getRegionHeight(), scaleX, scaleY, bgRotation);

		super.draw(batch, parentAlpha);
		if(regionTry != null){
			batch.draw(regionTry, x + offsetX + (width - regionTry.getRegionWidth()) / 2f, y + offsetY - regionTry.getRegionHeight() / 2,
					regionTry.getRegionWidth() / 2, regionTry.getRegionHeight()/ 2, regionTry.getRegionWidth(), regionTry.getRegionHeight(), .75f, .75f, 0f);
		}
	}

	/**
	 * Switches the prop into bounce mode; tracking still takes priority in act.
	 */
	public void initDeadPlaneUp() {
		deadPlaneUpData = new DeadPlaneUpData();
	}

	public void setAdvertisePlane(boolean advertisePlane){
		this.advertisePlane = advertisePlane;
	}

	/**
	 * Plane props ignore an AniPlayerPlane that is exploding.
	 */
	@Override
	public boolean touchAnother(BaseCollision otherObject) {
		if(otherObject instanceof AniPlayerPlane && strengthType == StrengthType.Plane && ((AniPlayerPlane)otherObject).isExploding()) return false;
		return super.touchAnother(otherObject);
	}

	//随机掉落飞机的编号
	private static int initPlaneInt(){
		// Candidates are owned or timed-item planes other than the current player type; ids above
		// 3 also need the extra assets.
		Array<Integer> possiblePlaneType = new Array<Integer>();

		for (int i = 1; i <= Constant.PLANE_NUM; i++) {
			int propId = Constant.PREPARE_PLANE_TIMED_PROP_ID[i];
			if((Configuration.settingData.checkPlaneOwned(i) || TimedItemManager.getInstance().hasItem(propId)) && i != GameScreen.getGamePanel().getPlayerPlane().getType()){
				if(i <= 3 || Assets.instance.isExAssetsLoaded()) {
					possiblePlaneType.add(i);
				}
			}
		}

		//按比例随机飞机编号
		int totalWeight = 0;
		for(int i : possiblePlaneType){
			totalWeight += planeDropPercent[i-1];
		}
		int offset = 0;
		// random is inclusive 0..total, and each candidate covers [offset, offset + weight], with
		// a shared boundary going to the earlier one. With candidates 2 and 5 (100, 120), 0..100
		// picks 2 and 101..220 picks 5. With no candidates the total is 0, the loop is skipped and
		// -1 is returned.
		int random = MathUtils.random(0, totalWeight);
		for(int i : possiblePlaneType){
			if(random >= offset && random <= offset + planeDropPercent[i-1]){
				return i;
			}
			offset += planeDropPercent[i-1];
		}

		// 没有可掉落的飞机时，返回-1
		return -1;
	}

	/**
	 * Picks uniformly among owned or timed-item drones, and returns -1 without the extra assets or
	 * with no candidates.
	 */
	private static int initDroneInt() {
		if(!Assets.instance.isExAssetsLoaded())
			return -1;

		Array<Integer> possiblePlaneType = new Array<>();

		for (int i = 1; i <= Constant.DRONE_NUM; i++) {
			int propId = Constant.DRONE_TIMED_PROP_ID[i];
			if(Configuration.settingData.checkDroneOwned(i)  || TimedItemManager.getInstance().hasItem(propId)){
				possiblePlaneType.add(i);
			}
		}

		if(possiblePlaneType.size == 0)
			return -1;

		int index = MathUtils.random(0, possiblePlaneType.size - 1);
		return possiblePlaneType.get(index);
	}

}
