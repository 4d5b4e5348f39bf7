package com.brivolix.constants;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.objects.playerBullet.PlayerBullet;

import java.util.Arrays;

/**
 * Game constants: design size, counts, item ids and the collision polygons of battle objects.
 *
 * Prop ids (SettingData.props holds ids 1 to 100; csv/item.csv has a row for each):
 * 1 coin, 2 crystal, 3 bomb, 4 shield, 5 heart, 6 level up, 7 level max, 82 slow motion
 * (VIPManager.FREE_BOOSTS_ITEM_ID), 9-10 plane props of planes 2-3 (plane 1 is free),
 * 11-13 rare/epic/legend chests, 14-15 drone/skin card bags, 17 spin ticket, 18-19 daily tickets,
 * 20 drone paper (common drone pieces), 21 chips, 22 energy, 23 weekly collection, 24 stars,
 * 26-75 skin pieces, 83-84 pieces of drones 1-2, 86-88 pieces of planes 1-3,
 * 93 common plane pieces, 94/95 random plane/drone pieces, 98-99 event collect items.
 * Timed items are 50001-59999 (boosts 50004/50005, planes 50100 + id, drones 50200 + id),
 * 60001 is VIP points and 10000 + id a plane.
 */
public class Constant {
	/** Design size of the portrait screen. */
	public static final int BASE_WIDTH = 720;
	public static final int BASE_HEIGHT = 1280;

	/** Planes and drones of SpaceshipUnlock.csv and DroneUnlock.csv, ids 1 to N. */
	public static final int PLANE_NUM = 3;
	public static final int DRONE_NUM = 2;
	/** Highest in-battle plane level (spaceship_attack.csv levels); max state uses 99. */
	public static final int PLANE_MAX_LEVEL = 10;
	/**
	 * Normal and boss levels of each chapter (difficulty 1 to 3), as stage.csv and stageBoss.csv
	 * hold them: checkUnlock dereferences the rows. Daily levels and events open at stage 1015.
	 */
	public static final int[] LEVEL_NUM = {15, 15, 15};
	public static final int[] BOSS_NUM = {2, 2, 2};

	/** achievement.csv ids are index * 100 + level. */
	public static final int ACHIEVEMENT_NUM = 5;
	public static final int ACHIEVEMENT_MAX_LEVEL = 3;
	/** Daily mission slots, 1 to MISSION_NUM; one per mission point chest of the mission config. */
	public static final int MISSION_NUM = 4;
	/** The mission type that always gets a daily slot: passing chapter 1 levels (today counter 1). */
	public static final int MANDATORY_MISSION_GROUP = 1;
	/** Days of one sign-in round; the second round repeats with the second reward. */
	public static final int DAILY_REWARD_NUM = 30;

	/** Cool-downs in minutes. */
	public static final int bossLevelCD = 30;
	public static final int tigerFreeCD = 60;
	public static final int tigerAdsCD = 10;

	/** Times in seconds. */
	public static final float PROP_MAX_TIME = 10f;
	public static final float DEBUFF_BURN_TIME = 3f;
	public static final float DEBUFF_FROZEN_TIME = 2f;
	public static final float DEBUFF_STANDSTILL_TIME = 1.5f;
	public static final float PLAYER_MINE_TIME = 5f;
	/** Diameter of the player's area bullets. */
	public static final float PLAYER_AOE_LENGTH = 300f;
	/** Speeds in units per second at a speed multiple of 1. */
	public static final float ENEMY_BASE_SPEED = 300f;
	public static final float ENEMY_BASE_DIVE_SPEED = 300f;
	public static final float ENEMY_BASE_BULLET_SPEED = 400f;

	/** Vertical draw offset of each plane's animation, by plane id - 1; the skeletons are centred on their root. */
	public static final float[] planesOffsetY = new float[PLANE_NUM];

	/** Prepare boosts: index 1 level up, 2 level max, 3 heart, 4 bomb, 5 shield, 6 slow motion. */
	public static final int[] prepareDialogPropArray = {0, 6, 7, 5, 3, 4, 82};
	/** Plane prop of each plane id; plane 1 is always free. */
	public static final int[] preparePlaneDialogPropArray = {0, 0, 9, 10};
	public static final int[] PREPARE_PLANE_TIMED_PROP_ID = new int[PLANE_NUM + 1];
	public static final int[] DRONE_TIMED_PROP_ID = new int[DRONE_NUM + 1];
	/** Coin price of a prepare prop by prop id, -1 when it cannot be bought with coins. */
	public static final int[] PREPARE_PROPS_PRICE_COIN = new int[101];

	static {
		for (int i = 1; i <= PLANE_NUM; i++) PREPARE_PLANE_TIMED_PROP_ID[i] = 50100 + i;
		for (int i = 1; i <= DRONE_NUM; i++) DRONE_TIMED_PROP_ID[i] = 50200 + i;
		Arrays.fill(PREPARE_PROPS_PRICE_COIN, -1);
		int[] boostPrices = {0, 500, 1500, 1000, 800, 800, 600};
		for (int i = 1; i < prepareDialogPropArray.length; i++) {
			PREPARE_PROPS_PRICE_COIN[prepareDialogPropArray[i]] = boostPrices[i];
		}
		for (int planeId = 2; planeId <= PLANE_NUM; planeId++) {
			PREPARE_PROPS_PRICE_COIN[preparePlaneDialogPropArray[planeId]] = 1000 + planeId * 200;
		}
	}

	public static int getPreparePropsPrice(int propId) {
		return PREPARE_PROPS_PRICE_COIN[propId];
	}

	public static boolean isPlanePiecesItem(int id) {
		return (id >= 86 && id < 86 + PLANE_NUM) || id == 93 || id == 94;
	}

	public static boolean isDronePiecesItem(int id) {
		return (id >= 83 && id < 83 + DRONE_NUM) || id == 20 || id == 95;
	}

	public static boolean isSkinPiecesItem(int id) {
		return id >= 26 && id <= 75;
	}

	public static boolean isPieceItem(int id) {
		return isPlanePiecesItem(id) || isDronePiecesItem(id) || isSkinPiecesItem(id);
	}

	public static boolean isDailyTicket(int id) {
		return id == 18 || id == 19;
	}

	/** Chests. */
	public static boolean isChestItem(int id) {
		return id >= 11 && id <= 13;
	}

	public static boolean isCardBagItem(int id) {
		return id == 14 || id == 15;
	}

	public static boolean isTimedItem(int id) {
		return id > 50000 && id < 60000;
	}

	public static boolean isEventCollectItem(int id) {
		return SpecialEventManager.getInstance().getEventIdFromPropId(id) >= 0;
	}

	/** The level max boost, which puts the plane in max state. */
	public static boolean isPropBoosterUpMax(int id) {
		return id == 7;
	}

	public static boolean isPropBoosterNoUpMax(int id) {
		return id == 6;
	}

	// ---------------------------------------------------------------- collision polygons
	// Vertices are local to the object, (0, 0) at its bottom left; bullets fly along local +x.

	private static final String COLLIDERS_PATH = "csv/json_config/colliders.json";
	/**
	 * Collider shapes exported from the Unity stage editor: "player" and "mobShield" vertex lists,
	 * "bullet" and "mob" lists by skin, "boss" lists by skin id and collider name. Shapes it does
	 * not hold are derived from the object's texture region.
	 */
	private static JsonValue colliders;

	/** Reads the exported collider shapes; called once the assets are loaded. */
	public static void prepare() {
		FileHandle file = Gdx.files.internal(COLLIDERS_PATH);
		colliders = file.exists() ? new JsonReader().parse(file) : null;
	}

	private static float[] collider(String... keys) {
		JsonValue value = colliders;
		for (String key : keys) {
			if (value == null) return null;
			value = value.get(key);
		}
		return value == null ? null : value.asFloatArray();
	}

	/** A width x height box shrunk by scale around its centre. */
	public static float[] createPolygon(float width, float height, float scale) {
		float x0 = width * (1 - scale) / 2, y0 = height * (1 - scale) / 2;
		float x1 = width - x0, y1 = height - y0;
		return new float[]{x0, y0, x1, y0, x1, y1, x0, y1};
	}

	/** A 16-sided circle of the radius around the region's centre. */
	public static float[] createBoomArea(TextureRegion region, float radius) {
		float cx = region.getRegionWidth() / 2f, cy = region.getRegionHeight() / 2f;
		float[] vertices = new float[32];
		for (int i = 0; i < 16; i++) {
			float angle = i * MathUtils.PI2 / 16;
			vertices[i * 2] = cx + radius * MathUtils.cos(angle);
			vertices[i * 2 + 1] = cy + radius * MathUtils.sin(angle);
		}
		return vertices;
	}

	/** The flame cone: 66 wide at the nozzles, widening to 240 over 450 ahead. */
	public static float[] createFire(PlayerBullet bullet) {
		float cx = bullet.getWidth() / 2, cy = bullet.getHeight() / 2;
		return new float[]{cx, cy - 33, cx + 450, cy - 120, cx + 450, cy + 120, cx, cy + 33};
	}

	public static float[] createBulletPolygonByUnity(int skin) {
		float[] vertices = collider("bullet", Integer.toString(skin));
		if (vertices != null) return vertices;
		TextureRegion region = Assets.instance.game.findRegion("bullet" + skin);
		if (region == null) region = Assets.instance.game.findRegion("bullet1");
		return createPolygon(region.getRegionWidth(), region.getRegionHeight(), 0.6f);
	}

	public static float[] createMobPolygonByUnity(int skin) {
		float[] vertices = collider("mob", Integer.toString(skin));
		if (vertices != null) return vertices;
		TextureRegion region = Assets.instance.game.findRegion("enemy" + skin);
		return createPolygon(region.getRegionWidth(), region.getRegionHeight(), 1);
	}

	/** The player's small hit box around the centre of the plane. */
	public static float[] createPlayerPolygonByUnity() {
		float[] vertices = collider("player");
		if (vertices != null) return vertices;
		TextureRegion region = Assets.instance.game.findRegion("player1");
		return createPolygon(region.getRegionWidth(), region.getRegionHeight(), 0.3f);
	}

	/** The shield circle around a mob, a little wider than the mob. */
	public static float[] createMobShieldByUnity() {
		float[] vertices = collider("mobShield");
		if (vertices != null) return vertices;
		TextureRegion region = Assets.instance.game.findRegion("enemy1");
		return createBoomArea(region, Math.max(region.getRegionWidth(), region.getRegionHeight()) * 0.75f);
	}

	/**
	 * The named collider of a boss skin scaled like its region, or null when none was exported.
	 */
	public static float[] createBossPolygonByUnity(int skinId, String name, float scaleX, float scaleY) {
		float[] vertices = collider("boss", Integer.toString(skinId), name);
		if (vertices == null) return null;
		for (int i = 0; i < vertices.length; i += 2) {
			vertices[i] *= scaleX;
			vertices[i + 1] *= scaleY;
		}
		return vertices;
	}
}
