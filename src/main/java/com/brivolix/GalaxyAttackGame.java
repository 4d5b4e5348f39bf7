/*
 * Root game object: it builds the platform-facing services from the LauncherListener handed to the
 * constructor, sets up the viewport and input multiplexer, and opens LoadScreen first. Much of its
 * state is static and shared across screens: lazily built renderers, the sprite batch, the Json
 * instance, the CocoStudio editor and a frame buffer. Ad and purchase callbacks from the platform
 * are passed on to analytics managers and to the current screen when it is a BaseScreen. Lifecycle
 * hooks save Configuration data and stop or restart the sync queue.
 */
package com.brivolix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.CpuPolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonRendererDebug;
import com.brivolix.animations.MobAppearAnimation;
import com.brivolix.animations.MobBoomAnimation;
import com.brivolix.animations.StoneBoomAnimation;
import com.brivolix.animations.StoneTailParticle;
import com.brivolix.animations.qianghoubeiji.MobHit;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.download.stages.StageDownloadManager;
import com.brivolix.handle.QuadTree;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.FacebookLikeManager;
import com.brivolix.managers.FirstDayManager;
import com.brivolix.managers.LostItemManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.NewVersionHintManager;
import com.brivolix.managers.NotificationManager;
import com.brivolix.managers.PurchaseHistoryManager;
import com.brivolix.managers.PurchaseManager;
import com.brivolix.managers.RFMManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.network.FbID;
import com.brivolix.network.GalaxyServerUtils;
import com.brivolix.network.SyncQueue;
import com.brivolix.objects.EnemyBullet.EnemyBullet;
import com.brivolix.objects.playerBullet.PlayerBullet;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.LoadScreen;
import com.brivolix.utils.FixWidthViewport;
import com.brivolix.utils.GAManager;
import com.brivolix.utils.IntIntMapSerializer;
import com.brivolix.utils.IntLongMap;
import com.brivolix.utils.IntLongMapSerializer;
import com.brivolix.utils.IntSetSerializer;
import com.brivolix.utils.Log;
import com.brivolix.utils.ResizableIntArray;
import com.brivolix.utils.ResizableIntArraySerializer;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.zlibgdx.ZGame;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.freyja.libgdx.cocostudio.ui.CocoStudioUIEditor;

public class GalaxyAttackGame extends ZGame {
	/**
	 * Holds the same set object that getCocoStudioUIEditor passes to the editor constructor; it
	 * stays null until that method first runs, and addCocosEditorAtlas adds to it.
	 */
	public static HashSet<TextureAtlas> cocosStudioAtlasesSet;
	/**
	 * These shared objects stay null until their getters first run, and are then reused for the
	 * life of the process.
	 */
	private static ShapeRenderer shapeRenderer;
	private static SkeletonRenderer skeletonRenderer;
	private static SkeletonRendererDebug skeletonRendererDebug;
	private static InputMultiplexer inputMultiplexer;
	private static Json json;
	private static CocoStudioUIEditor cocoStudioUIEditor;
	private static Batch batch;
	private static FrameBuffer frameBuffer;
	public static LauncherListener launcherListener;
	/**
	 * Millisecond timestamps used by showVideoAds to reject calls that come within 500 ms of the
	 * last ad start or finish; both start at 0.
	 */
	private static long lastTimeAdShown;
	private static long lastTimeAdFinish;
	/**
	 * Each entry becomes the editor font key "font/<name>.fnt" and is looked up by the bare name
	 * in Assets.instance.fontMap.
	 */
	public static String[] fontName = {"loadFont", "general_24", "general", "general_36", "general_20",
			"blue_stroke", "white_stroke", "white_stroke_36", "cp_font", "blueLight_40", "redLight_40", "zi_50", "small_16",
			"green_50", "yellow_50", "purple_50", "blue_50"};
	public static String[] screenName = {"game", "vip", "level", "mission", "spinChest", "home", "specialEvent", "dailyLevel", "mission_v2", "stage"};
	public static String[] baseAnimationName = {"plane1", "plane2", "plane3", "drone4", "monster1", "monster2", "monster3", "monster4", "monster5", "monster6", "monster7", "monster8", "monster9", "monster10",
			"monster11", "monster12", "monster13", "monster14", "monster15", "monster16", "monster17", "monster18", "monster19", "monster20", "monster21", "monster22",
			"monster23", "monster30", "monster31", "boss_1", "boss_13", "boss_1a", "boss_13a", "freak_5", "freak32_jg", "boss_weapon", "startpoint", "boss13_xian"
			, "dun_yunshi", "beiji", "zibao", "wurenji", "heidongchuji", "qiangkou", "boss_bz", "xg_zbcd", "xg_cdhd", "special1", "special2",
			"special3", "special3_1", "special4", "csxt_chibang", "csxt_shandian", "feichuanhudun", "djxzjinbi", "djxzzuanshi", "anniusg", "anniudaiji", "anniudianji", "jinbi",
			"fk_jinbi", "fk_zuanshi", "warning", "warning2", "jindutiao", "eat", "stage1", "stage2", "feijishengji", "levellimit",
			"daojuxuanze", "guanka_fk", "renwujiemian", "mission", "meirijiangli", "kejilizi", "ui_bag", "lock_1", "lock_yan", "unlocked1",
			"unlocked2", "jsxian", "guide_window", "role", "guide_hit", "tsq", "feijixuanze", "glow", "sc_kuang", "zjm_daoju", "glow_pig",
			"feiji_hudun", "life", "bag_fk", "hdks", "bodong_putong", "bodong_boss", "jiantou", "qieguan", "bg_liuxing",
			"hudun_fk", "victory_zi", "xz4", "victory_v2", "defeat_v2", "eat_max", "chidaoju", "chuan", "xzjb12", "guaqia",
			"xiangzi", "xgyj", "xuanzhuanguangxiao", "special_event_plane", "huodongkuang", "special_event_progress_bg",
			"shop_icons", "sale", "ad", "dj", "jinbidui", "zizhu", "qiandao", "item_bg_effect",
			"monster32", "monster33", "boss34_laser_10009", "boss_31_explosion", "boss31_laser_1003", "boss31_laser_1004", "boss31_laser_10005",
			"boss_31", "boss_34", "boss_31_idle", "boss_34_idle", "pmaxdj", "xgxl_new", "skeleton", "ui_ban", "shopcar",
			"drone1", "drone2", "feijizhantai", "anniusaoguang", "try", "jiesuo1", "jiesuo2", "shengjijindu", "shengjilanxing", "unlock",
			"qiehuan_sg", "qiehuan_xfj", "rwjmliuxian", "finish_pig_hint"};

	public static String[] baseNecessaryAnimationName = {"plane1", "plane2", "plane3", "drone4", "monster1", "monster2", "monster3", "monster4", "monster5", "monster6",
			"monster7", "monster8", "monster9", "monster10", "monster11", "monster12", "monster13", "monster14", "monster15", "monster16",
			"monster17", "monster18", "monster19", "monster20", "monster21", "monster22", "monster23",
			"boss_1", "boss_13", "boss_1a", "boss_13a", "freak_5", "freak32_jg", "boss_weapon", "startpoint",
			"boss13_xian", "dun_yunshi", "beiji", "zibao", "wurenji", "heidongchuji", "qiangkou", "boss_bz",
			"xg_zbcd", "xg_cdhd", "special1", "special2", "special3", "special3_1", "special4", "csxt_chibang", "csxt_shandian",
			"feichuanhudun", "djxzjinbi", "djxzzuanshi", "anniusg", "anniudaiji", "anniudianji", "jinbi",
			"fk_jinbi", "fk_zuanshi", "warning", "warning2", "jindutiao", "eat",
			"stage1", "stage2", "feijishengji", "daojuxuanze", "renwujiemian", "feijixuanze", "meirijiangli", "kejilizi", "ui_bag", "lock_1",
			"lock_yan", "jsxian", "feiji_hudun", "life", "bag_fk", "eat_max", "chidaoju", "chuan", "guaqia", "xgyj",
			"huodongkuang", "sale", "ad", "dj", "monster32", "monster33",
			"boss34_laser_10009", "boss_31_explosion", "boss31_laser_1003"
			, "boss31_laser_1004", "boss31_laser_10005", "boss_31", "boss_34", "boss_31_idle", "boss_34_idle", "skeleton", "ui_ban", "shopcar",
			"drone1", "drone2"};

	public static String[] fullAnimationAtlas = {"boss", "bullets", "enemy", "game1", "game2", "plane", "ui", "ui_opt", "ui_opt2", "labor", "ui_opt3"};
	/**
	 * Eight names, all of them also in fullAnimationAtlas; it omits ui_opt, ui_opt2 and ui_opt3.
	 */
	public static String[] necessaryAnimationAtlas = {"boss", "bullets", "enemy", "game1", "game2", "plane", "ui", "labor"};
	public static String[] bulletAnimationName = {"bullet27", "bullet44", "bullet10001", "bullet10002", "bullet10003", "bullet10004", "bullet10005", "bullet10006",
			"bullet10007", "bullet10008", "bullet10009", "bullet10010", "bullet10011", "bullet10012", "bullet10013", "bullet10014", "bullet10015", "bullet10016",
			"bullet10017", "bullet10018", "bullet10019", "bullet10020", "bullet10021", "bullet10022", "bullet10023", "bullet10024", "bullet10025", "bullet10026",
			"bullet10027", "bullet10028", "bullet10029", "bullet10030", "bullet10031", "bullet10032", "bullet10033", "bullet10034", "bullet10035", "bullet10036",
			"bullet10037", "bullet10038", "bullet10039", "bullet10040", "bullet10041", "bullet10042", "bullet10043", "bullet10044", "bullet10045", "bullet10046",
			"bullet10047", "bullet10048", "bullet10049", "bullet10050", "bullet10051", "bullet10052", "bullet10053", "bullet10054", "bullet10055", "bullet10056",
			"bullet10057", "bullet10058", "bullet10059", "bullet10060", "bullet10061", "bullet10064", "bullet20000", "bullet103", "bullet108", "bullet22", "bullet30021"};
	/**
	 * Built in create(), so getViewport returns null before that.
	 */
	private Viewport viewport;
	/**
	 * Class of the screen that the most recent setScreen call replaced; null until a second screen
	 * is set.
	 */
	private Class lastScreen;

	/**
	 * The listener is stored in a static field, so the static helpers (ads, buy, Json reporter)
	 * only work after this constructor has run.
	 */
	public GalaxyAttackGame(LauncherListener launcherListener) {
		super();
		GalaxyAttackGame.launcherListener = launcherListener;
	}

	/**
	 * Returns false and reports failure code 1, 2 or 3 for, in order, a start within 500 ms of the
	 * last shown ad, a start within 500 ms of the last finished ad, or an ad that is not ready.
	 * Example: lastTimeAdShown 10000 and now 10300 gives a 300 ms gap, so code 1. The "last <
	 * current" part skips a check when the timestamp is equal to or later than now. Only a
	 * successful call updates lastTimeAdShown.
	 */
	public static boolean showVideoAds(PendingAction pendingAction) {
		Gdx.app.log("GalaxyAttackGame", "Show Video Ads " + pendingAction);
		long current = TimeUtils.millis();
		if (lastTimeAdShown < current && current - lastTimeAdShown < 500) {
			Gdx.app.log("GalaxyAttackGame", "showVideoAds called right after last video ad shown.");
			DDNAManager.getInstance().onShowAdFailed(1);
			return false;
		}
		if (lastTimeAdFinish < current && current - lastTimeAdFinish < 500) {
			Gdx.app.log("GalaxyAttackGame", "showVideoAds called right after last video ad finished.");
			DDNAManager.getInstance().onShowAdFailed(2);
			return false;
		}
		if (!launcherListener.isVideoAdReady()) {
			Gdx.app.log("GalaxyAttackGame", "video Ad not ready");
			DDNAManager.getInstance().onShowAdFailed(3);
			return false;
		}

		launcherListener.getUserEventTracker().logUserAction("VideoAd", pendingAction.toString());
		launcherListener.showVideoAds(pendingAction);
		lastTimeAdShown = current;
		DDNAManager.getInstance().onShowVideoAds(pendingAction);
		RewardVideoManager.getInstance().onVideoAdPlayed();
		return true;
	}

	public static void showVideoAdNotReadyToast() {
		launcherListener.showToastMessage("Video is not ready yet!");
	}

	public static void buy(int index) {
		launcherListener.getUserEventTracker().logUserAction("UserStartBuy", Integer.toString(index));
		launcherListener.buy(index);
	}

	/**
	 * Fills object pools ahead of play so early explosions, hits and particles can reuse objects;
	 * low-quality devices (Configuration.poor) skip this.
	 */
	public static void onLoadFinished() {
		if (Configuration.poor) {
			return;
		}

		Pool pool = Pools.get(MobBoomAnimation.class);
		for (int i = 0; i < 24; ++i) {
			pool.free(new MobBoomAnimation());
		}

		pool = Pools.get(StoneBoomAnimation.class);
		for (int i = 0; i < 24; ++i) {
			pool.free(new StoneBoomAnimation());
		}

		// Pools.get returns the pool already registered for a class when there is one; here MobHit
		// gets a cap of 200, so all 128 freed objects are kept.
		pool = Pools.get(MobHit.class, 200);
		for (int i = 0; i < 128; ++i) {
			pool.free(new MobHit());
		}

		pool = Pools.get(MobAppearAnimation.class);
		for (int i = 0; i < 50; ++i) {
			pool.free(new MobAppearAnimation());
		}

		// 150 particles fit under the cap of 200 given here.
		pool = Pools.get(StoneTailParticle.class, 200);
		for (int i = 0; i < 150; ++i) {
			pool.free(new StoneTailParticle());
		}
	}

	/**
	 * Pairs with the second guard in showVideoAds, which blocks a new ad within 500 ms of this
	 * timestamp.
	 */
	public static void onVideoAdFinished() {
		lastTimeAdFinish = TimeUtils.millis();
	}

	@Override
	public void create() {
		// libGDX then leaves out uniforms and attributes missing from a shader instead of
		// throwing.
		ShaderProgram.pedantic = false;
		// The version code is set before Configuration.prepare, which runs next.
		Configuration.VERSION_CODE = launcherListener.getVersionCode();
		Configuration.prepare(launcherListener.isDebug(), launcherListener.isLowEndDevices());
		File externalPath = launcherListener.getLocalContentPath();
		Assets.prepare(launcherListener.isLowEndDevices(), externalPath);
		SoundManager.create(launcherListener.getMassiveSoundPlayer(), externalPath, !launcherListener.isLowEndDevices());

		preparePools();

		PackageDownloadManager.create(externalPath, launcherListener.useClearText());

		DDNAManager.create(launcherListener.getDDNALogger());
		LostItemManager.create(DDNAManager.getInstance());
		ABTestManager.create(DDNAManager.getInstance(), launcherListener);
		ABTestManager.getInstance().onCreate();
		FacebookLikeManager.getInstance().onCreate();
		FbID.create();

		SyncQueue.startService();

		RFMManager.create(PurchaseHistoryManager.getInstance(), DDNAManager.getInstance());
		RFMManager.getInstance().onGameStarted();
		NewVersionHintManager.create(DDNAManager.getInstance());
		NewVersionHintManager.getInstance().onCreate();

		StageDownloadManager.create(externalPath, launcherListener.useClearText(), DDNAManager.getInstance());
		MissionTrackManager.create(launcherListener.getUserEventTracker(), DDNAManager.getInstance());

		// Fixed base width, 1600 high, with the platform's top inset passed in.
		viewport = new FixWidthViewport(Constant.BASE_WIDTH, 1600.0F, launcherListener.getTopInset());

		inputMultiplexer = new InputMultiplexer();

		// The viewport is built first, so a LoadScreen that calls getViewport gets a non-null
		// value.
		setScreen(new LoadScreen(this));
		// libGDX then delivers the back key to input processors instead of letting the system
		// handle it.
		Gdx.input.setCatchBackKey(true);

		// The world size is copied after the viewport exists; getFrameBuffer later sizes its
		// buffer from these two values.
		Configuration.adjustScreenWidth = viewport.getWorldWidth();
		Configuration.adjustScreenHeight = viewport.getWorldHeight();
		Gdx.app.log("GalaxyAttackGame",
				"width " + Configuration.adjustScreenWidth + " height " + Configuration.adjustScreenHeight);

		//加载网络时间
		WebTime.init();
		WebTime.setInitBonusTime(launcherListener.getInitBonusTime());
		launcherListener.connectionNet();

		NotificationManager.create(launcherListener.getNotificationManager());

		NotificationManager.getInstance().onCreate();
		GAManager.init();
		// Missing CocoStudio images are reported as errors through the user event tracker, with
		// the image name and the throwable as text.
		CocoStudioUIEditor.reporter = (imageName, throwable) -> launcherListener.getUserEventTracker().logError("image not found", imageName, String.valueOf(throwable));

		// 获取服务数据
		GalaxyServerUtils.checkServerHttp();
		GalaxyServerUtils.checkUpdate(false);
	}

	/**
	 * Pools.get registers each pool with its cap here, so later lookups by class alone get this
	 * same pool. QuadTree nodes are filled 200 deep under a cap of 300; bullet pools get a cap of
	 * 400 but start empty.
	 */
	private void preparePools() {
		Pool pool = Pools.get(QuadTree.class, 300);
		for (int i = 0; i < 200; ++i) {
			pool.free(new QuadTree());
		}
		Pools.get(EnemyBullet.class, 400);
		Pools.get(PlayerBullet.class, 400);
	}

	/**
	 * The reward map is worked out once from the price and is shared by analytics and the screen.
	 * Data is saved after the VIP and purchase history updates. Only a positive real-money price
	 * reaches the BI record and the special event. The screen is read at the start, and the GA log
	 * receives the running total, not this purchase.
	 */
	public void handleRechargePendingAction(int price, String transactionId, String description, String tokenData, String currency, String signatureData) {
		launcherListener.getUserEventTracker().logUserAction("UserBrought", Integer.toString(price));
		Screen screen = getScreen();
		IntIntMap gainMap = PurchaseManager.getInstance().obtainPurchaseReward(price);
		VIPManager.getInstance().onPurchaseMade(price);
		PurchaseHistoryManager.getInstance().onPurchaseMade(price);
		Configuration.saveData();
		RFMManager.getInstance().onPurchaseMade();
		DDNAManager.getInstance().onPurchaseMade(price, gainMap, transactionId, description, tokenData);
		float money = PurchaseManager.getInstance().getPrice(price);
		FirstDayManager.getInstance().onPurchaseMade(money);
		if (money > 0) {
			launcherListener.recordDoodleBIInAppPurchase(price, money, currency, signatureData);
			SpecialEventManager.getInstance().onItemPurchased(money);
		}

		if (screen instanceof BaseScreen) {
			BaseScreen baseScreen = (BaseScreen) screen;
			baseScreen.handleRechargePendingAction(price, gainMap);
		}
		GAManager.log_transaction(PurchaseHistoryManager.getInstance().getTotalPurchaseAmount());
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		super.render();
	}

	@Override
	public void setScreen(Screen screen) {
		Screen lastScreen = getScreen();
		if (lastScreen != null) {
			this.lastScreen = lastScreen.getClass();
		}
		super.setScreen(screen);
		Configuration.saveData();
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}

	@Override
	public void pause() {
		super.pause();
		Log.log("galaxyAttackGame", "pause()");
		Configuration.saveData();
		NotificationManager.getInstance().onPause();
		SyncQueue.syncData();
		SyncQueue.stopService();
	}

	@Override
	public void resume() {
		super.resume();
		Log.log("galaxyAttackGame", "resume()");
		launcherListener.connectionNet();
		NotificationManager.getInstance().onResume();
		SyncQueue.startService();
	}

	@Override
	public void dispose() {
		super.dispose();
		Log.log("galaxyAttackGame", "dispose()");
		SyncQueue.stopService();
		System.exit(0);
	}

	/**
	 * Auto shape type lets callers call begin() without giving a shape type; green is the starting
	 * color.
	 */
	public static ShapeRenderer getShaperRender() {
		if (shapeRenderer == null) {
			shapeRenderer = new ShapeRenderer();
			shapeRenderer.setAutoShapeType(true);
			shapeRenderer.setColor(Color.GREEN);
		}
		return shapeRenderer;
	}

	public static SkeletonRenderer getSkeletonRenderer() {
		if (skeletonRenderer == null) {
			skeletonRenderer = new SkeletonRenderer();
		}
		return skeletonRenderer;
	}

	public static SkeletonRendererDebug getSkeletonRendererDebug() {
		if (skeletonRendererDebug == null) {
			// The debug renderer draws through the same shared ShapeRenderer.
			skeletonRendererDebug = new SkeletonRendererDebug(getShaperRender());
		}
		return skeletonRendererDebug;
	}

	/**
	 * Detaching sets no processor but leaves the multiplexer's contents alone, so
	 * resumeInputProcessor restores the same processors.
	 */
	public static void pauseInputProcessor() {
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * inputMultiplexer is created in create(), so this and addInputProcessor throw if called
	 * before then.
	 */
	public static void clearInputProcessor() {
		inputMultiplexer.clear();
	}

	public static void addInputProcessor(InputProcessor processor) {
		inputMultiplexer.addProcessor(processor);
	}

	public static void resumeInputProcessor() {
		Gdx.input.setInputProcessor(inputMultiplexer);
	}

	public Viewport getViewport() {
		return viewport;
	}

	/**
	 * Unknown fields are ignored, so saved JSON with fields the classes no longer have still
	 * loads. The custom serializers handle the primitive collections used in saved data.
	 */
	public static Json getJson() {
		if (json == null) {
			json = new Json();
			json.setIgnoreUnknownFields(true);
			json.setSerializer(IntSet.class, new IntSetSerializer());
			json.setSerializer(IntIntMap.class, new IntIntMapSerializer());
			json.setSerializer(IntLongMap.class, new IntLongMapSerializer());
			json.setSerializer(ResizableIntArray.class, new ResizableIntArraySerializer());
		}
		return json;
	}

	public Class getLastScreen() {
		return lastScreen;
	}

	/**
	 * A CpuPolygonSpriteBatch built once and shared by every caller.
	 */
	public static Batch getBatch() {
		if (batch == null) {
			batch = new CpuPolygonSpriteBatch();
		}
		return batch;
	}

	/**
	 * Built once from the editor atlases that are not null and from one entry per fontName. A name
	 * absent from Assets.instance.fontMap is stored with a null value under its key. The atlas set
	 * is also published in cocosStudioAtlasesSet so later atlases can be added to it.
	 */
	public static CocoStudioUIEditor getCocoStudioUIEditor() {
		if (cocoStudioUIEditor == null) {
			HashSet<TextureAtlas> atlasesSet = new HashSet<>();
			for (TextureAtlas textureAtlas : Assets.instance.getCocosEditorAtlases()) {
				if (textureAtlas != null) {
					atlasesSet.add(textureAtlas);
				}
			}
			HashMap<String, BitmapFont> fontMap = new HashMap<>();
			for (String name : fontName) {
				fontMap.put("font/" + name + ".fnt", Assets.instance.fontMap.get(name));
			}

			cocosStudioAtlasesSet = atlasesSet;

			cocoStudioUIEditor = new CocoStudioUIEditor(null, fontMap, null, atlasesSet);
			cocoStudioUIEditor.setDirName("cocos/");
		}
		return cocoStudioUIEditor;
	}

	/**
	 * Does nothing until the editor exists. Null atlases are skipped, and the current screen, if
	 * it is a BaseScreen, is told so it can react to the changed atlases.
	 */
	public static void addCocosEditorAtlas(TextureAtlas... atlasArr) {
		if (cocoStudioUIEditor == null) {
			return;
		}

		for (TextureAtlas atlas : atlasArr) {
			if (atlas != null) {

				cocosStudioAtlasesSet.add(atlas);
			}
		}

		Screen screen = instance.getScreen();
		if (screen instanceof BaseScreen) {
			((BaseScreen) screen).onBaseAtlasChanged();
		}
	}

	/**
	 * Unlike getCocoStudioUIEditor, this builds a new editor on each call, with only the load
	 * atlas and the loadFont font.
	 */
	public static CocoStudioUIEditor getLoadCocoStudioUIEditor() {
		HashSet<TextureAtlas> atlasesSet = new HashSet<>();
		atlasesSet.add(Assets.instance.load);
		HashMap<String, BitmapFont> fontMap = new HashMap<>();
		fontMap.put("font/loadFont.fnt", Assets.instance.fontMap.get("loadFont"));

		CocoStudioUIEditor cocoStudioUIEditor = new CocoStudioUIEditor(null, fontMap, null, atlasesSet);
		cocoStudioUIEditor.setDirName("cocos/");

		return cocoStudioUIEditor;
	}

	/**
	 * Sized once from the adjusted world size, which the casts truncate (900.6 becomes 900). Later
	 * resizes do not rebuild it, and calling it before create() sets that size gives a 0 by 0
	 * buffer.
	 */
	public static FrameBuffer getFrameBuffer() {
		if (frameBuffer == null) {
			Log.log("GalaxyAttack", "getFrameBuffer()---> new frame buffer");
			frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) Configuration.adjustScreenWidth, (int) Configuration.adjustScreenHeight, false);
		}
		return frameBuffer;
	}

	/**
	 * Platform callback when a video ad finishes loading; it tells the reward video manager and
	 * analytics.
	 */
	public void onVideoAdReady() {
		RewardVideoManager.getInstance().onVideoAdReady();
		DDNAManager.getInstance().onVideoAdLoaded();
	}

	public void onNotificationClicked(int notificationType) {
		DDNAManager.getInstance().onNotificationClicked(notificationType);
	}

	public void onVideoAdLoadError(int errorCode, int triedCount) {
		DDNAManager.getInstance().onVideoAdFailedToLoad(errorCode, triedCount);
	}

	/**
	 * Only a BaseScreen is notified; any other screen ignores the result.
	 */
	public void onPurchaseSuccess() {
		Screen screen = getScreen();
		if (screen instanceof BaseScreen) {
			BaseScreen baseScreen = (BaseScreen) screen;
			baseScreen.onPurchaseSuccess();
		}
	}

	/**
	 * The failure is logged and tracked even when the current screen is not a BaseScreen.
	 */
	public void onPurchaseFailed(String productId) {
		Gdx.app.log("GalaxyAttackGame", "purchase Failed " + productId);
		launcherListener.getUserEventTracker().logUserAction("PurchaseFailed", productId);
		Screen screen = getScreen();
		if (screen instanceof BaseScreen) {
			BaseScreen baseScreen = (BaseScreen) screen;
			baseScreen.onPurchaseFailed(productId);
		}
	}
}
