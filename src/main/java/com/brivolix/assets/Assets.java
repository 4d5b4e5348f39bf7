/*
 * Central asset registry that queues textures, fonts, sounds, music, Cocos scene exports, Spine
 * skeletons and CSV/JSON configuration tables into one libGDX AssetManager, then copies the
 * finished objects into public fields the rest of the game reads. The constructor registers a
 * loader for each custom type. load() and loadCsv() only enqueue paths, finishLoading() blocks
 * until the queue drains, and loadfinished() and loadFinishCsv() pull the results out and hand
 * them to the managers. One constructor flag chooses small or normal textures, the reduced or full
 * animation lists, and whether package music is loaded. A downloadable package under the base path
 * is queued only when its version.txt matches the expected version; otherwise a download is
 * requested. Load errors are rethrown, except music failures, which are only logged.
 */
package com.brivolix.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.config.GameConfig;
import com.brivolix.constants.Constant;
import com.brivolix.download.PackageDownloadManager;
import com.brivolix.gameGroup.LevelLD;
import com.brivolix.loader.AchievementLoader;
import com.brivolix.loader.BoostsShopLoader;
import com.brivolix.loader.BossLoader;
import com.brivolix.loader.ChestLoader;
import com.brivolix.loader.ChestRewardLoader;
import com.brivolix.loader.ChestTipLoader;
import com.brivolix.loader.CollectRewardLoader;
import com.brivolix.loader.DailyAdsRewardLoader;
import com.brivolix.loader.DailyRewardLoader;
import com.brivolix.loader.DroneUnlockLoader;
import com.brivolix.loader.DroneUpgradeLoader;
import com.brivolix.loader.GainEnergyConfigLoader;
import com.brivolix.loader.GuideLoader;
import com.brivolix.loader.HolidaySaleLoader;
import com.brivolix.loader.ItemLoader;
import com.brivolix.loader.ItemObtainSourceLoader;
import com.brivolix.loader.JsonLoader;
import com.brivolix.loader.LevelBossLoader;
import com.brivolix.loader.LevelDailyLoader;
import com.brivolix.loader.LevelLoader;
import com.brivolix.loader.MiniBossLoader;
import com.brivolix.loader.MissionDutyLoader;
import com.brivolix.loader.MissionLoader;
import com.brivolix.loader.PlaneTipLoader;
import com.brivolix.loader.PlayerBulletLoader;
import com.brivolix.loader.PlayerWeaponLoader;
import com.brivolix.loader.RewardLoader;
import com.brivolix.loader.SaleLoader;
import com.brivolix.loader.ShopLoader;
import com.brivolix.loader.ShipBonusLoader;
import com.brivolix.loader.SkinLoader;
import com.brivolix.loader.SkinUpgradeLoader;
import com.brivolix.loader.SlotLoader;
import com.brivolix.loader.SpaceshipUnlockLoader;
import com.brivolix.loader.SpaceshipUpgradeLoader;
import com.brivolix.loader.SpecialEventLoader;
import com.brivolix.loader.SpecialEventRewardLoader;
import com.brivolix.loader.SpecialEventShopLoader;
import com.brivolix.loader.SpinLoader;
import com.brivolix.loader.SupplyShopEntryLoader;
import com.brivolix.loader.SupplyShopSlotLoader;
import com.brivolix.loader.SupplyLoader;
import com.brivolix.loader.beans.GainEnergyConfig;
import com.brivolix.loader.commonLoader.CocosUILoader;
import com.brivolix.loader.commonLoader.SkeletonDataLoader;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.PlaneUpgradeManager;
import com.brivolix.managers.PropConvertManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.SupplyShopManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.utils.VibrateManager;

import java.io.File;
import java.util.HashMap;

import org.freyja.libgdx.cocostudio.ui.model.CCExport;

/**
 * Acts as its own AssetErrorListener, so every failed asset in the manager is routed to error().
 * The shared object lives in the static instance field, and prepare() creates it.
 */
public class Assets implements AssetErrorListener {
	/**
	 * game, ui, hugeUI, hugeUI2, bigUI, bgNormal1, temp, levelUI, avatars and bossPiece are set by
	 * loadfinished() from the paths load() queued. exBigUI is filled, and avatars and bossPiece
	 * may be replaced, by onExAssetsMaybeLoaded() when the package atlases are loaded. A field
	 * stays null until one of these assigns it.
	 */
	public TextureAtlas game,  load, ui, hugeUI, hugeUI2, bigUI, bgNormal1, temp, exBigUI, bossPiece, avatars, levelUI;

	/**
	 * Huge UI atlas from the downloaded package, set only by onExAssetsMaybeLoaded(); it stays
	 * null while the package is absent and is passed on through getCocosEditorAtlases() and
	 * GalaxyAttackGame.addCocosEditorAtlas.
	 */
	private TextureAtlas exHugeUI;
	/**关卡bean**/
	public LevelLoader.LevelBeans levelBeans;
	/**BOSS关卡配置**/
	public LevelBossLoader.LevelBossBeans levelBossBeans;
	/**武器bean**/
	public PlayerWeaponLoader.PlayerWeaponBeans playerWeaponBeans;
	/**
	 * This field and the table fields below stay null until loadFinishCsv() reads them from the
	 * manager, which needs loadCsv() to have queued them and loading to have finished.
	 */
	public PlayerBulletLoader.PlayerBulletBeans playerBulletBeans;
	public DailyRewardLoader.DailyRewardBeans dailyRewardBeans;
	public ItemLoader.ItemBeans itemBeans;
	public SpaceshipUnlockLoader.SpaceshipUnlockBeans spaceshipUnlockBeans;
	public SpaceshipUpgradeLoader.SpaceshipUpgradeBeans spaceshipUpgradeBeans;
	public MissionLoader.MissionBeans missionBeans;
	public AchievementLoader.AchievementBeans achievementBeans;
	public DroneUpgradeLoader.DroneUpgradeBeans droneUpgradeBeans;
	public DroneUnlockLoader.DroneUnlockBeans droneUnlockBeans;

	public SkinLoader.SkinBeans skinBeans;

	public GuideLoader.GuideBeans guideBeans;

	public SaleLoader.SaleBeans saleBeans;

	public SkinUpgradeLoader.SkinUpgradeBeans skinUpgradeBeans;

	public SupplyShopEntryLoader.SupplyShopEntryBeans supplyShopEntryBeans;
	public SupplyShopSlotLoader.SupplyShopSlotBeans supplyShopSlotBeans;

	/**每日关卡*/
	public LevelDailyLoader.LevelDailyBeans levelDailyBeans;

	/**飞船bonus*/
	public ShipBonusLoader.ShipBonusBeans shipBonusBeans;

	public BoostsShopLoader.BoostsShopBeans boostsShopBeans;

	public SpecialEventLoader.SpecialEventBeans specialEventBeans;

	public SpecialEventRewardLoader.SpecialEventRewardBeans specialEventRewardBeans;

	public SpecialEventShopLoader.SpecialEventShopBeans specialEventShopBeans;

	public RewardLoader.RewardBeans rewardBeans;

	public ItemObtainSourceLoader.ItemObtainSourceBeans itemObtainSourceBeans;

	public PlaneTipLoader.PlaneTipBeans planeTipBeans;

	public HolidaySaleLoader.HolidaySaleBeans holidaySaleBeans;

	public ChestLoader.ChestBeans chestBeans;
	public ChestRewardLoader.ChestRewardBeans chestRewardBeans;
	public ChestTipLoader.ChestTipBeans chestTipBeans;
	public CollectRewardLoader.CollectRewardBeans collectRewardBeans;
	public DailyAdsRewardLoader.DailyAdsRewardBeans dailyAdsRewardBeans;
	/**
	 * Parsed from a JSON file by GainEnergyConfigLoader, not from a CSV table.
	 */
	public GainEnergyConfig gainEnergyConfig;
	public MissionDutyLoader.MissionDutyBeans missionDutyBeans;
	public ShopLoader.ShopBeans shopBeans;
	public SlotLoader.SlotBeans slotBeans;
	public SpinLoader.SpinBeans spinBeans;
	/**
	 * Has no file of its own; loadFinishCsv() copies it from gameConfig's supply depot config.
	 */
	public SupplyLoader.SupplyBeans supplyBeans;

	/**配置*/
    public GameConfig gameConfig;


	/**
	 * Filled by loadFontFinish(), keyed by the same names used to build the .fnt paths; for
	 * example the key "loadFont" holds the font loaded from cocos/font/loadFont.fnt.
	 */
	public HashMap<String, BitmapFont> fontMap = new HashMap<>();
	/**
	 * Set by prepare(). loadfinished() and loadFinishCsv() read gameConfig and several tables
	 * through this static field rather than through this, so prepare() must have stored the object
	 * before they run.
	 */
	public static Assets instance;
	public AssetManager assetManager;
	/**
	 * Absolute directory under which each package's dstPath directory is resolved; package image
	 * and music paths are built from it.
	 */
	private final FileHandle basePath;
	/**
	 * When true, the _small atlas variants are picked, and the smaller scales returned by
	 * getHugeUIScale() and getHugeUI2Scale() apply.
	 */
	private boolean loadSmallTextures;
	/**
	 * When true, only the necessary animation lists are queued and bullet animations are skipped.
	 * It starts equal to the small-texture flag, and nothing in this class changes it afterwards.
	 */
	private boolean loadNecessaryTextures;
	/**
	 * Inverse of the small-texture flag, so package music is queued only when normal textures are
	 * in use.
	 */
	private final boolean loadExtraMusic;
	/**
	 * One flag per entry in AssetPackageData.PACKAGES_DATA. This class sets only index 0, in
	 * onExAssetsMaybeLoaded().
	 */
	private boolean packageLoaded[];

	/**
	 * Must run before any code reads Assets.instance. Each call builds a new object with its own
	 * AssetManager and replaces the stored instance.
	 */
	public static void prepare(boolean loadSmallTextures, File basePath) {
		instance = new Assets(loadSmallTextures, basePath);
	}

	/**
	 * Registers a loader for every custom asset type before anything is queued. AssetManager
	 * chooses a loader by the class passed to load(), and libGDX throws for a type with no
	 * registered loader, so each table class queued in loadCsv() needs its line here.
	 */
	public Assets(boolean loadSmallTextures, File basePath) {
		// Converted to a libGDX absolute FileHandle, so the package paths derived from it with
		// child() are absolute paths.
		this.basePath = Gdx.files.absolute(basePath.getAbsolutePath());
		this.loadSmallTextures = loadSmallTextures;
		this.loadNecessaryTextures = loadSmallTextures;
		this.loadExtraMusic = !loadSmallTextures;
		// The array is sized from the package table, so isPackageLoaded() accepts any valid
		// package index. Java starts every flag as false.
		int n = AssetPackageData.PACKAGES_DATA.length;
		packageLoaded = new boolean[n];
		// Every asset queued by this class is resolved through this resolver, and each custom
		// loader below is given the same resolver.
		assetManager = new AssetManager(new AutoDetectInternalFileResolver());
		assetManager.setLoader(CCExport.class, new CocosUILoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(LevelLoader.LevelBeans.class, new LevelLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(LevelBossLoader.LevelBossBeans.class, new LevelBossLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(PlayerWeaponLoader.PlayerWeaponBeans.class, new PlayerWeaponLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(PlayerBulletLoader.PlayerBulletBeans.class, new PlayerBulletLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(DailyRewardLoader.DailyRewardBeans.class, new DailyRewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ItemLoader.ItemBeans.class, new ItemLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpaceshipUnlockLoader.SpaceshipUnlockBeans.class, new SpaceshipUnlockLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class, new SpaceshipUpgradeLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(MissionLoader.MissionBeans.class, new MissionLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(AchievementLoader.AchievementBeans.class,new AchievementLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(DroneUpgradeLoader.DroneUpgradeBeans.class,new DroneUpgradeLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(DroneUnlockLoader.DroneUnlockBeans.class,new DroneUnlockLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(BossLoader.BossBeans.class,new BossLoader(assetManager.getFileHandleResolver()));
		// Unlike the other loaders, the Spine skeleton loader also receives the small-texture flag
		// and the absolute base path.
		assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(assetManager.getFileHandleResolver(), loadSmallTextures, this.basePath));
		assetManager.setLoader(MiniBossLoader.MiniBossBeans.class, new MiniBossLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SkinLoader.SkinBeans.class, new SkinLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(GuideLoader.GuideBeans.class, new GuideLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SaleLoader.SaleBeans.class, new SaleLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(PlaneTipLoader.PlaneTipBeans.class, new PlaneTipLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SkinUpgradeLoader.SkinUpgradeBeans.class, new SkinUpgradeLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SupplyShopEntryLoader.SupplyShopEntryBeans.class, new SupplyShopEntryLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SupplyShopSlotLoader.SupplyShopSlotBeans.class, new SupplyShopSlotLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(LevelDailyLoader.LevelDailyBeans.class, new LevelDailyLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ShipBonusLoader.ShipBonusBeans.class, new ShipBonusLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(BoostsShopLoader.BoostsShopBeans.class, new BoostsShopLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpecialEventLoader.SpecialEventBeans.class, new SpecialEventLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpecialEventRewardLoader.SpecialEventRewardBeans.class, new SpecialEventRewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpecialEventShopLoader.SpecialEventShopBeans.class, new SpecialEventShopLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(RewardLoader.RewardBeans.class, new RewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ItemObtainSourceLoader.ItemObtainSourceBeans.class, new ItemObtainSourceLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(HolidaySaleLoader.HolidaySaleBeans.class, new HolidaySaleLoader(assetManager.getFileHandleResolver()));
		// GameConfig uses the generic JsonLoader given its target class, while GainEnergyConfig
		// below has a dedicated loader.
		assetManager.setLoader(GameConfig.class, new JsonLoader(assetManager.getFileHandleResolver(), GameConfig.class));
		assetManager.setLoader(ChestLoader.ChestBeans.class, new ChestLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ChestRewardLoader.ChestRewardBeans.class, new ChestRewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ChestTipLoader.ChestTipBeans.class, new ChestTipLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(CollectRewardLoader.CollectRewardBeans.class, new CollectRewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(DailyAdsRewardLoader.DailyAdsRewardBeans.class, new DailyAdsRewardLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(GainEnergyConfig.class, new GainEnergyConfigLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(MissionDutyLoader.MissionDutyBeans.class, new MissionDutyLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(ShopLoader.ShopBeans.class, new ShopLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SlotLoader.SlotBeans.class, new SlotLoader(assetManager.getFileHandleResolver()));
		assetManager.setLoader(SpinLoader.SpinBeans.class, new SpinLoader(assetManager.getFileHandleResolver()));
		// From here on, failures during update or finishLoading go to error() instead of being
		// thrown directly by the manager.
		assetManager.setErrorListener(this);
	}

	/**
	 * The two paths differ only in their _small/_normal suffix. loadfinished() must call the same
	 * getter so its get() key matches the key load() used; for example, small textures give
	 * image/hugeUI_small.atlas for both calls.
	 */
	private String getHugeUIAddress() {
		return loadSmallTextures ? "image/hugeUI_small.atlas" : "image/hugeUI_normal.atlas";
	}

	private String getHugeUI2Address() {
		return loadSmallTextures ? "image/hugeUI2_small.atlas" : "image/hugeUI2_normal.atlas";
	}

	private String getBgNormalAtlasAddress() {
		return loadSmallTextures ? "image/bg_normal_1_small.atlas" : "image/bg_normal_1_normal.atlas";
	}

	/**
	 * Scale paired with the chosen hugeUI atlas: 0.5 for the small set and 1 for the normal set.
	 */
	public float getHugeUIScale() {
		return loadSmallTextures ? 0.5f : 1f;
	}

	/**
	 * The small hugeUI2 set uses 0.25, not the 0.5 of hugeUI, so the two small sets cannot share
	 * one scale value.
	 */
	public float getHugeUI2Scale() {
		return loadSmallTextures ? 0.25f : 1f;
	}

	/**
	 * Only enqueues work; nothing is read until the manager is updated or finishLoading() runs,
	 * and loadfinished() must follow to fill the fields. Configuration tables are not queued here
	 * but in loadCsv().
	 */
	public void load() {
		loadSounds();
		assetManager.load("image/game.atlas", TextureAtlas.class);
		assetManager.load("image/ui.atlas", TextureAtlas.class);
		assetManager.load(getHugeUIAddress(), TextureAtlas.class);
		assetManager.load(getHugeUI2Address(), TextureAtlas.class);
		assetManager.load("image/bigUI.atlas", TextureAtlas.class);
		assetManager.load(getBgNormalAtlasAddress(), TextureAtlas.class);
		// A single texture rather than an atlas. loadfinished() does not copy it into a field; it
		// stays in assetManager under LevelLD.bgPath.
		assetManager.load(LevelLD.bgPath, Texture.class);
		assetManager.load("image/temp.atlas", TextureAtlas.class);
		assetManager.load("image/levelUI.atlas", TextureAtlas.class);
		assetManager.load("image/avatars.atlas", TextureAtlas.class);
		assetManager.load("image/bossPiece.atlas", TextureAtlas.class);
		loadFont();
		loadScenes();
		loadAnimation();

		// Queued last. When the package is present and current, its skeletons, atlases and music
		// join the same queue, so one finishLoading() covers them; otherwise a download is
		// requested and nothing from the package is queued.
		loadOrDownloadPackages();
	}

	/**
	 * Handles package index 0 only; this method and loadOrDownloadExAssets() just forward to it.
	 */
	private void loadOrDownloadPackages() {
		loadOrDownloadExAssets();
	}

	private void loadOrDownloadExAssets() {
		loadOrDownloadPackage(0);
	}

	/**
	 * Requests a download whenever tryLoadPackage() returns false, which happens when the package
	 * directory or version file is missing, the file is unreadable, or the version is out of date.
	 */
	private void loadOrDownloadPackage(int packageIndex) {
		if (!tryLoadPackage(packageIndex)) {
			PackageDownloadManager.getInstance().download(packageIndex);
		}
	}

	/**
	 * Returns true only after the package's assets have been queued. The package's version.txt
	 * must parse as an integer equal to PackageData.version. For example, a file holding 3 when 4
	 * is expected returns false and queues nothing.
	 */
	public boolean tryLoadPackage(int packageIndex) {
		AssetPackageData.PackageData packageData = AssetPackageData.PACKAGES_DATA[packageIndex];
		FileHandle assetsPackage = basePath.child(packageData.downloadInfo.dstPath);
		FileHandle version = assetsPackage.child("version.txt");
		try {
			// readString() throws GdxRuntimeException when the file is missing, which the catch
			// turns into false. The text is not trimmed, so any surrounding whitespace makes
			// parseInt throw NumberFormatException, and the package also counts as absent.
			int v = Integer.parseInt(version.readString());
			if (v != packageData.version) {
				return false;
			}
			// Reached only when the versions match. Because it sits inside the try, a
			// GdxRuntimeException thrown while queueing also reports the package as not loaded.
			loadPackage(packageData);
		} catch (GdxRuntimeException | NumberFormatException e) {
			// 文件不存在，如首次下载，直接返回
			return false;
		}
		return true;
	}

	/**
	 * Animations are queued under bare animations/ paths that go through the resolver. Images and
	 * music are queued under the package's absolute directory, so onExAssetsMaybeLoaded() must
	 * rebuild those same absolute paths to find the atlases.
	 */
	private void loadPackage(AssetPackageData.PackageData packageData) {
		// animations
		String[] animationNames = loadNecessaryTextures ? packageData.necessaryAnimationNames : packageData.animationNames;
		for (String name : animationNames) {
			assetManager.load("animations/" + name + ".json", SkeletonData.class);
		}
		// Bullet animations are queued only with the full animation set.
		if (!loadNecessaryTextures) {
			for (String name : packageData.bulletAnimations) {
				assetManager.load("animations/bulletAnimation/" + name + ".json", SkeletonData.class);
			}
		}

		// images
		String[] imageNames = loadSmallTextures ? packageData.smallImageNames : packageData.imageNames;
		// With small textures, the smallImageNames list is used; each name X becomes
		// <base>/<dstPath>/image/X.atlas.
		FileHandle imagePath = basePath.child(packageData.downloadInfo.dstPath).child("image");
		for (String atlas : imageNames) {
			FileHandle path = imagePath.child(atlas + ".atlas");
			// The absolute handle's path() is the asset key, so a later get() or isLoaded() must
			// build exactly this string.
			assetManager.load(path.path(), TextureAtlas.class);
		}

		// musics
		if (loadExtraMusic) {
			// Only in normal-texture mode. If one of these tracks fails to load, error() logs it
			// and loading continues without that track.
			FileHandle musicPath = basePath.child(packageData.downloadInfo.dstPath).child("music");
			for (String name : packageData.musics) {
				FileHandle path = musicPath.child(name + ".ogg");
				assetManager.load(path.path(), Music.class);
			}
		}
	}

	/**
	 * Names come from SoundManager's two lists and become sounds/<name>.ogg and music/<name>.ogg.
	 * A failed music file is only logged by error(), while a failed sound stops loading.
	 */
	private void loadSounds() {
		for (String name: SoundManager.SOUND_FILENAMES) {
			assetManager.load("sounds/" + name + ".ogg", Sound.class);
		}
		for (String name: SoundManager.MUSIC_FILENAMES) {
			assetManager.load("music/" + name + ".ogg", Music.class);
		}
	}

	/**
	 * Queues cocos/font/<name>.fnt for each name in GalaxyAttackGame.fontName. The font named
	 * "loadFont" takes its page images from the image/load.atlas atlas. Every other font is loaded
	 * from its own pages with linear min and mag filtering.
	 */
	public void loadFont() {
		String fontName[] = GalaxyAttackGame.fontName;
		for (int i = 0; i < fontName.length; i++) {
			 if (fontName[i].equals("loadFont")){
				 BitmapFontLoader.BitmapFontParameter bitmapFontParameter = new BitmapFontLoader.BitmapFontParameter();
				 bitmapFontParameter.atlasName = "image/load.atlas";
				 assetManager.load("cocos/font/" + fontName[i] + ".fnt", BitmapFont.class, bitmapFontParameter);
			 }else {
			 	BitmapFontLoader.BitmapFontParameter bitmapFontParameter = new BitmapFontLoader.BitmapFontParameter();
				 bitmapFontParameter.magFilter = Texture.TextureFilter.Linear;
				 bitmapFontParameter.minFilter = Texture.TextureFilter.Linear;
				 assetManager.load("cocos/font/" + fontName[i] + ".fnt",BitmapFont.class, bitmapFontParameter);
			 }
		}
	}

	/**
	 * Queues every configuration table, each through the loader the constructor registered for its
	 * class. It runs apart from load(), so loading must finish and loadFinishCsv() must run before
	 * the fields hold these tables. The paths here must match unLoadCsv() and loadFinishCsv()
	 * exactly.
	 */
	public void loadCsv() {
		assetManager.load("csv/stage.csv", LevelLoader.LevelBeans.class);
		assetManager.load("csv/stageBoss.csv", LevelBossLoader.LevelBossBeans.class);
		assetManager.load("csv/spaceship_attack.csv", PlayerWeaponLoader.PlayerWeaponBeans.class);
		assetManager.load("csv/spaceship_attack_bullet.csv", PlayerBulletLoader.PlayerBulletBeans.class);
		assetManager.load("csv/DailyReward.csv",DailyRewardLoader.DailyRewardBeans.class);
		assetManager.load("csv/item.csv", ItemLoader.ItemBeans.class);
		assetManager.load("csv/SpaceshipUnlock.csv", SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
		assetManager.load("csv/SpaceshipUpgrade.csv", SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
		assetManager.load("csv/mission.csv", MissionLoader.MissionBeans.class);
		assetManager.load("csv/achievement.csv",AchievementLoader.AchievementBeans.class);
		assetManager.load("csv/DroneUnlock.csv", DroneUnlockLoader.DroneUnlockBeans.class);
		assetManager.load("csv/DroneUpgrade.csv", DroneUpgradeLoader.DroneUpgradeBeans.class);
		assetManager.load("csv/skin.csv", SkinLoader.SkinBeans.class);
		assetManager.load("csv/guide.csv",GuideLoader.GuideBeans.class);
		assetManager.load("csv/sale.csv", SaleLoader.SaleBeans.class);
		assetManager.load("csv/skin_upgrade.csv",SkinUpgradeLoader.SkinUpgradeBeans.class);
		assetManager.load("csv/supply_shop_entries.csv",SupplyShopEntryLoader.SupplyShopEntryBeans.class);
		assetManager.load("csv/supply_shop_slots.csv",SupplyShopSlotLoader.SupplyShopSlotBeans.class);
		assetManager.load("csv/daily_stage.csv",LevelDailyLoader.LevelDailyBeans.class);
		assetManager.load("csv/ship_bonus.csv",ShipBonusLoader.ShipBonusBeans.class);
		assetManager.load("csv/boosts_shop.csv", BoostsShopLoader.BoostsShopBeans.class);
		assetManager.load("csv/special_events.csv",SpecialEventLoader.SpecialEventBeans.class);
		assetManager.load("csv/special_event_rewards.csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
		assetManager.load("csv/special_event_shop.csv", SpecialEventShopLoader.SpecialEventShopBeans.class);
		assetManager.load("csv/rewards.csv",RewardLoader.RewardBeans.class);
		assetManager.load("csv/item_obtain_source.csv",ItemObtainSourceLoader.ItemObtainSourceBeans.class);
		assetManager.load("csv/holiday_sale.csv", HolidaySaleLoader.HolidaySaleBeans.class);
		// Two JSON configuration files sit under csv/json_config and are queued with the tables;
		// this one uses the JsonLoader registered for GameConfig.
		assetManager.load("csv/json_config/game_config.json", GameConfig.class);
		assetManager.load("csv/chest.csv", ChestLoader.ChestBeans.class);
		assetManager.load("csv/chest_reward.csv", ChestRewardLoader.ChestRewardBeans.class);
		assetManager.load("csv/chest_tip.csv", ChestTipLoader.ChestTipBeans.class);
		assetManager.load("csv/collect_reward.csv", CollectRewardLoader.CollectRewardBeans.class);
		assetManager.load("csv/daily_ads_reward.csv", DailyAdsRewardLoader.DailyAdsRewardBeans.class);
		assetManager.load("csv/json_config/gain_energy_config.json", GainEnergyConfig.class);
		assetManager.load("csv/mission_duty.csv", MissionDutyLoader.MissionDutyBeans.class);
		assetManager.load("csv/shop.csv", ShopLoader.ShopBeans.class);
		assetManager.load("csv/slot.csv", SlotLoader.SlotBeans.class);
		assetManager.load("csv/spin.csv", SpinLoader.SpinBeans.class);
	}

	/**
	 * Releases the tables by the same paths loadCsv() used. libGDX throws for a path that was
	 * never queued, so this must follow loadCsv(). AssetManager reference-counts its assets: after
	 * two loadCsv() calls, one unload only drops the count. The fields keep pointing at the old
	 * objects until loadFinishCsv() runs again.
	 */
	public void unLoadCsv() {
		assetManager.unload("csv/stage.csv");
		assetManager.unload("csv/stageBoss.csv");
		assetManager.unload("csv/spaceship_attack.csv");
		assetManager.unload("csv/spaceship_attack_bullet.csv");
		assetManager.unload("csv/DailyReward.csv");
		assetManager.unload("csv/item.csv");
		assetManager.unload("csv/SpaceshipUnlock.csv");
		assetManager.unload("csv/SpaceshipUpgrade.csv");
		assetManager.unload("csv/mission.csv");
		assetManager.unload("csv/achievement.csv");
		assetManager.unload("csv/DroneUnlock.csv");
		assetManager.unload("csv/DroneUpgrade.csv");
		assetManager.unload("csv/skin.csv");
		assetManager.unload("csv/guide.csv");
		assetManager.unload("csv/sale.csv");
		assetManager.unload("csv/skin_upgrade.csv");
		assetManager.unload("csv/supply_shop_entries.csv");
		assetManager.unload("csv/supply_shop_slots.csv");
		assetManager.unload("csv/daily_stage.csv");
		assetManager.unload("csv/ship_bonus.csv");
		assetManager.unload("csv/boosts_shop.csv");
		assetManager.unload("csv/special_events.csv");
		assetManager.unload("csv/special_event_rewards.csv");
		assetManager.unload("csv/special_event_shop.csv");
		assetManager.unload("csv/rewards.csv");
		assetManager.unload("csv/item_obtain_source.csv");
		assetManager.unload("csv/holiday_sale.csv");
		assetManager.unload("csv/json_config/game_config.json");
		assetManager.unload("csv/chest.csv");
		assetManager.unload("csv/chest_reward.csv");
		assetManager.unload("csv/chest_tip.csv");
		assetManager.unload("csv/collect_reward.csv");
		assetManager.unload("csv/daily_ads_reward.csv");
		assetManager.unload("csv/json_config/gain_energy_config.json");
		assetManager.unload("csv/mission_duty.csv");
		assetManager.unload("csv/shop.csv");
		assetManager.unload("csv/slot.csv");
		assetManager.unload("csv/spin.csv");

	}

	/**
	 * Each screen name becomes cocos/<name>.json and is parsed into a CCExport by the
	 * CocosUILoader registered in the constructor.
	 */
	private void loadScenes() {
        String[] screenName = GalaxyAttackGame.screenName;
		for (int i = 0; i < screenName.length; i++) {
            assetManager.load("cocos/" + screenName[i] + ".json", CCExport.class);
        }
	}

	/**
	 * Base animations follow the same rule as package animations: the necessary list plus no
	 * bullet animations when loadNecessaryTextures is set, otherwise the full list plus
	 * animations/bulletAnimation/ files.
	 */
	private void loadAnimation() {
		String animationName[] = loadNecessaryTextures ? GalaxyAttackGame.baseNecessaryAnimationName : GalaxyAttackGame.baseAnimationName;
		for (int i = 0; i < animationName.length; i++) {
			assetManager.load("animations/" + animationName[i] + ".json", SkeletonData.class);
		}

		if (!loadNecessaryTextures) {
			String[] bulletAnimationName = GalaxyAttackGame.bulletAnimationName;
			for (int i = 0; i < bulletAnimationName.length; i++) {
				assetManager.load("animations/bulletAnimation/" + bulletAnimationName[i] + ".json", SkeletonData.class);
			}
		}
	}

	/**
	 * Blocks the calling thread until every queued asset is done, including package assets queued
	 * by load(). A failure reaches error(), and any exception it throws leaves this call.
	 */
	public void finishLoading() {
		assetManager.finishLoading();
	}

	/**
	 * Must run after loading finishes and after loadFinishCsv(), because it reads gameConfig and
	 * table fields with no null checks. EnergyManager.create(gameConfig...) would throw on a null
	 * gameConfig, and get() throws for any atlas that is not loaded.
	 */
	public void loadfinished() {
		game = assetManager.get("image/game.atlas", TextureAtlas.class);
		ui = assetManager.get("image/ui.atlas", TextureAtlas.class);
		// Uses the same getters as load(), so the small or normal key matches the one that was
		// queued.
		hugeUI = assetManager.get(getHugeUIAddress(), TextureAtlas.class);
		hugeUI2 = assetManager.get(getHugeUI2Address(), TextureAtlas.class);
		bigUI = assetManager.get("image/bigUI.atlas", TextureAtlas.class);
		bgNormal1 = assetManager.get(getBgNormalAtlasAddress(), TextureAtlas.class);
		temp = assetManager.get("image/temp.atlas", TextureAtlas.class);
		levelUI = assetManager.get("image/levelUI.atlas", TextureAtlas.class);
		avatars = assetManager.get("image/avatars.atlas", TextureAtlas.class);
		bossPiece = assetManager.get("image/bossPiece.atlas", TextureAtlas.class);

		// Fills fontMap before the game and manager callbacks below run.
		loadFontFinish();

		GalaxyAttackGame.onLoadFinished();
		// The A/B test manager is notified here, before the lines below read its results (ad
		// limit, vibration and popup settings).
		ABTestManager.getInstance().onLoadFinished();
		setupBeansBasedOnAB();

		Configuration.settingData.sanitize();
		EnergyManager.create(gameConfig.getEnergyConfig());
		DroneEvolveManager.getInstance().setDroneEvolveConfig(gameConfig.getDroneEvolveConfig());
		SpinManager.create();
		DailyLevelManager.create();
		PlaneEvolveManager.create(gameConfig.getEvolveConfig());
		// This method and loadFinishCsv() both hand the popup config, ads config, upgrade beans,
		// reward beans and supply beans to the managers, so each manager ends up with the most
		// recently read objects.
		PopupManager.getInstance().setConfig(instance.gameConfig.getPopupConfig());
		RewardVideoManager.getInstance().setAdsLimitConfig(instance.gameConfig.getAdsLimitConfig());
		RewardVideoManager.getInstance().setTotalLimit(ABTestManager.getInstance().getAdLimit());
		PlaneUpgradeManager.getInstance().setUpgradeBeans(instance.spaceshipUpgradeBeans, instance.spaceshipUnlockBeans);
		RewardsManager.getInstance().setRewardBeans(instance.rewardBeans);
		SupplyDepotManager.getInstance().setSupplyBeans(instance.gameConfig.getSupplyDepotConfig());
		SpecialEventManager.getInstance().setSpecialEventBeans(instance.specialEventBeans);
		SpecialEventManager.getInstance().setRewardBeans(instance.specialEventRewardBeans);
		// Runs after the supply depot config was handed to the same manager a few lines above.
		SupplyDepotManager.getInstance().refreshCurrentDepotLimit();
		// create() comes before getInstance().onLoaded() on the same manager.
		SupplyShopManager.create();
		SupplyShopManager.getInstance().onLoaded();
		SoundManager.getInstance().onLoadFinished();
		MissionTrackManager.getInstance().onLoaded();
		DDNAManager.getInstance().logUserInfoEvent();
		VibrateManager.getInstance().setShouldVibrateMobDead(ABTestManager.getInstance().shouldVibrateWhenMobDead());
		VibrateManager.getInstance().setVibrateRemoteValues(ABTestManager.getInstance().shouldUsePowerDroneVibrate());
		GainEnergyManager.getInstance().onLoadCompleted();

		// Picks up the package atlases when loadPackage() queued them during load(). When the
		// package was absent, it leaves those fields as they were, and the package flag stays
		// false.
		onExAssetsMaybeLoaded();

		// These steps come after the package check, so they run whether or not the package atlases
		// were found.
		Configuration.settingData.resetLastUsedPlaneId();
		PropConvertManager.getInstance().convert();
		SpecialEventManager.getInstance().clearOutdatedData();
		SpecialEventManager.getInstance().tryRefreshEvent();
		Constant.prepare();
		PopupManager.getInstance().setOldPlayerABTest(ABTestManager.getInstance().popupOldPlayerABTestResult());
		PopupManager.getInstance().setNewPlayerABTest(ABTestManager.getInstance().popupNewPlayerABTestResult());
	}

	/**
	 * Looks up each package atlas by the absolute path loadPackage() queued. A loaded package
	 * bigUI goes to exBigUI and hugeUI to exHugeUI, while package avatars and bossPiece replace
	 * the base atlases from loadfinished(). Atlases that are not loaded leave their fields
	 * unchanged.
	 */
	public void onExAssetsMaybeLoaded() {
		AssetPackageData.PackageData packageData = AssetPackageData.PACKAGES_DATA[0];
		FileHandle assetsPackage = basePath.child(packageData.downloadInfo.dstPath);
		FileHandle fileHandle = assetsPackage.child("image/bigUI.atlas");
		String path = fileHandle.path();
		if (assetManager.isLoaded(path, TextureAtlas.class)) {
			exBigUI = assetManager.get(path, TextureAtlas.class);
		}
		fileHandle = assetsPackage.child("image/avatars.atlas");
		path = fileHandle.path();
		if (assetManager.isLoaded(path, TextureAtlas.class)) {
			avatars = assetManager.get(path, TextureAtlas.class);
		}
		fileHandle = assetsPackage.child("image/bossPiece.atlas");
		path = fileHandle.path();
		if (assetManager.isLoaded(path, TextureAtlas.class)) {
			bossPiece = assetManager.get(path, TextureAtlas.class);
		}
		// Same suffix rule as getHugeUIAddress(), but under the package directory; for example,
		// small textures give <base>/<dstPath>/image/hugeUI_small.atlas.
		fileHandle = assetsPackage.child("image/hugeUI" + (loadSmallTextures ? "_small.atlas" : "_normal.atlas"));
		path = fileHandle.path();
		if (assetManager.isLoaded(path, TextureAtlas.class)) {
			exHugeUI = assetManager.get(path, TextureAtlas.class);
		}

		// After loadfinished(), the base avatars and bossPiece are already non-null, so in that
		// order exBigUI and exHugeUI are what decide whether package 0 counts as loaded.
		if (exBigUI != null && exHugeUI != null && avatars != null && bossPiece != null) {
			packageLoaded[0] = true;
		}
		// Both calls run whether or not the package was found, so exBigUI and exHugeUI may still
		// be null when passed on.
		SoundManager.getInstance().onExAssetsLoadFinished();
		GalaxyAttackGame.addCocosEditorAtlas(exBigUI, exHugeUI);
	}

	/**
	 * The index must be below PACKAGES_DATA's length, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean isPackageLoaded(int index) {
		return packageLoaded[index];
	}

	/**
	 * Must follow loadCsv() and completed loading, since get() throws for any table that is not
	 * loaded. It then passes several tables to their managers, so running it again after
	 * unLoadCsv() and a fresh loadCsv() hands those managers the new objects too.
	 */
	public void loadFinishCsv() {
		levelBeans = assetManager.get("csv/stage.csv", LevelLoader.LevelBeans.class);
		levelBossBeans = assetManager.get("csv/stageBoss.csv", LevelBossLoader.LevelBossBeans.class);
		playerWeaponBeans = assetManager.get("csv/spaceship_attack.csv", PlayerWeaponLoader.PlayerWeaponBeans.class);
		playerBulletBeans = assetManager.get("csv/spaceship_attack_bullet.csv", PlayerBulletLoader.PlayerBulletBeans.class);
		dailyRewardBeans = assetManager.get("csv/DailyReward.csv",DailyRewardLoader.DailyRewardBeans.class);
		itemBeans = assetManager.get("csv/item.csv", ItemLoader.ItemBeans.class);
		spaceshipUnlockBeans = assetManager.get("csv/SpaceshipUnlock.csv",SpaceshipUnlockLoader.SpaceshipUnlockBeans.class);
		spaceshipUpgradeBeans = assetManager.get("csv/SpaceshipUpgrade.csv",SpaceshipUpgradeLoader.SpaceshipUpgradeBeans.class);
		missionBeans = assetManager.get("csv/mission.csv", MissionLoader.MissionBeans.class);
		achievementBeans = assetManager.get("csv/achievement.csv", AchievementLoader.AchievementBeans.class);
		droneUnlockBeans = assetManager.get("csv/DroneUnlock.csv",DroneUnlockLoader.DroneUnlockBeans.class);
		droneUpgradeBeans = assetManager.get("csv/DroneUpgrade.csv",DroneUpgradeLoader.DroneUpgradeBeans.class);
		skinBeans = assetManager.get("csv/skin.csv", SkinLoader.SkinBeans.class);
		guideBeans = assetManager.get("csv/guide.csv", GuideLoader.GuideBeans.class);
		saleBeans = assetManager.get("csv/sale.csv",SaleLoader.SaleBeans.class);
		skinUpgradeBeans = assetManager.get("csv/skin_upgrade.csv", SkinUpgradeLoader.SkinUpgradeBeans.class);
		supplyShopEntryBeans = assetManager.get("csv/supply_shop_entries.csv", SupplyShopEntryLoader.SupplyShopEntryBeans.class);
		supplyShopSlotBeans = assetManager.get("csv/supply_shop_slots.csv", SupplyShopSlotLoader.SupplyShopSlotBeans.class);
		levelDailyBeans = assetManager.get("csv/daily_stage.csv",LevelDailyLoader.LevelDailyBeans.class);
		shipBonusBeans = assetManager.get("csv/ship_bonus.csv", ShipBonusLoader.ShipBonusBeans.class);
		boostsShopBeans = assetManager.get("csv/boosts_shop.csv", BoostsShopLoader.BoostsShopBeans.class);
		specialEventBeans = assetManager.get("csv/special_events.csv", SpecialEventLoader.SpecialEventBeans.class);
		specialEventRewardBeans = assetManager.get("csv/special_event_rewards.csv", SpecialEventRewardLoader.SpecialEventRewardBeans.class);
		specialEventShopBeans = assetManager.get("csv/special_event_shop.csv", SpecialEventShopLoader.SpecialEventShopBeans.class);
		rewardBeans = assetManager.get("csv/rewards.csv",RewardLoader.RewardBeans.class);
		itemObtainSourceBeans = assetManager.get("csv/item_obtain_source.csv",ItemObtainSourceLoader.ItemObtainSourceBeans.class);
		holidaySaleBeans = assetManager.get("csv/holiday_sale.csv", HolidaySaleLoader.HolidaySaleBeans.class);
		gameConfig = assetManager.get("csv/json_config/game_config.json", GameConfig.class);
		chestBeans = assetManager.get("csv/chest.csv", ChestLoader.ChestBeans.class);
		chestRewardBeans = assetManager.get("csv/chest_reward.csv", ChestRewardLoader.ChestRewardBeans.class);
		chestTipBeans = assetManager.get("csv/chest_tip.csv", ChestTipLoader.ChestTipBeans.class);
		collectRewardBeans = assetManager.get("csv/collect_reward.csv", CollectRewardLoader.CollectRewardBeans.class);
		dailyAdsRewardBeans = assetManager.get("csv/daily_ads_reward.csv", DailyAdsRewardLoader.DailyAdsRewardBeans.class);
		gainEnergyConfig = assetManager.get("csv/json_config/gain_energy_config.json", GainEnergyConfig.class);
		missionDutyBeans = assetManager.get("csv/mission_duty.csv", MissionDutyLoader.MissionDutyBeans.class);
		shopBeans = assetManager.get("csv/shop.csv", ShopLoader.ShopBeans.class);
		slotBeans = assetManager.get("csv/slot.csv", SlotLoader.SlotBeans.class);
		spinBeans = assetManager.get("csv/spin.csv", SpinLoader.SpinBeans.class);
		// supplyBeans is taken from gameConfig, so it is read only after gameConfig has been
		// assigned just above.
		supplyBeans = gameConfig.getSupplyDepotConfig();
		SupplyDepotManager.getInstance().setSupplyBeans(instance.gameConfig.getSupplyDepotConfig());
		PlaneUpgradeManager.getInstance().setUpgradeBeans(instance.spaceshipUpgradeBeans, instance.spaceshipUnlockBeans);
		SpecialEventManager.getInstance().setRewardBeans(instance.specialEventRewardBeans);
		RewardsManager.getInstance().setRewardBeans(instance.rewardBeans);
		PopupManager.getInstance().setConfig(instance.gameConfig.getPopupConfig());
	}

	/**
	 * Reads back every font load() queued by the same path and registers it in fontMap under its
	 * name. markupEnabled turns on libGDX colour markup, so text drawn with these fonts can
	 * contain colour tags in square brackets.
	 */
	private void loadFontFinish() {
        String fontName[] = GalaxyAttackGame.fontName;
		for (int i = 0; i < fontName.length; i++){
			BitmapFont bitmapFont = assetManager.get("cocos/font/" + fontName[i] + ".fnt", BitmapFont.class);
			bitmapFont.getData().markupEnabled = true;
			fontMap.put(fontName[i], bitmapFont);
		}
	}

	@Override
	public void error(AssetDescriptor asset, Throwable throwable) {
		if (asset.type == Music.class) {
			Gdx.app.log("Assets", "load music failed", throwable);
			return;
		}
		if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		}
		throw new GdxRuntimeException(throwable);
	}

	/**
	 * Same value as isPackageLoaded(0); it becomes true only after onExAssetsMaybeLoaded() has
	 * found the required atlases.
	 */
	public boolean isExAssetsLoaded() {
		return isPackageLoaded(0);
	}

	/**
	 * Builds a new array on each call. An entry is null when its field has not been assigned, for
	 * example exBigUI and exHugeUI while the package is not loaded.
	 */
	public TextureAtlas[] getCocosEditorAtlases() {
		return new TextureAtlas[]{ui, hugeUI, hugeUI2, bigUI, exBigUI, exHugeUI, temp, load};
	}

	public FileHandle getBasePath() {
		return basePath;
	}

	/**
	 * Returns the same directory that tryLoadPackage() and loadPackage() resolve; packageIndex
	 * must be a valid index into PACKAGES_DATA.
	 */
	public FileHandle getAssetPackagePath(int packageIndex) {
		AssetPackageData.PackageData packageData = AssetPackageData.PACKAGES_DATA[packageIndex];
		return basePath.child(packageData.downloadInfo.dstPath);
	}

    private void setupBeansBasedOnAB() {
	}

    /**
     * Alternative game config, stage and boss tables whose file names carry a suffix; for example,
     * a suffix of "_b" gives csv/stage_b.csv. They must be used in order: load() queues them, the
     * manager finishes loading, onLoaded() fetches them, and apply() writes them into an Assets
     * object.
     */
    static class AlternativeData {
		private final String suffix;
		private GameConfig gameConfig;
		private LevelLoader.LevelBeans levelBeans;
		private LevelBossLoader.LevelBossBeans levelBossBeans;

		AlternativeData(String suffix) {
			this.suffix = suffix;
		}

		/**
		 * Only queues the files; the loaders registered in the Assets constructor must already be
		 * on this manager.
		 */
		void load(AssetManager assetManager) {
			assetManager.load("csv/json_config/game_config" + suffix + ".json", GameConfig.class);
			assetManager.load("csv/stage" + suffix + ".csv", LevelLoader.LevelBeans.class);
			assetManager.load("csv/stageBoss" + suffix + ".csv", LevelBossLoader.LevelBossBeans.class);
		}

		/**
		 * get() throws if any of the three suffixed files has not finished loading.
		 */
		void onLoaded(AssetManager assetManager) {
			gameConfig = assetManager.get("csv/json_config/game_config" + suffix + ".json", GameConfig.class);
			levelBeans = assetManager.get("csv/stage" + suffix + ".csv", LevelLoader.LevelBeans.class);
			levelBossBeans = assetManager.get("csv/stageBoss" + suffix + ".csv", LevelBossLoader.LevelBossBeans.class);
		}

		/**
		 * Swaps only these three fields. Managers that were handed the previous gameConfig or
		 * tables keep those objects unless the hand-off code runs again.
		 */
		public void apply(Assets assets) {
			assets.levelBeans = levelBeans;
			assets.levelBossBeans = levelBossBeans;
			assets.gameConfig = gameConfig;
		}

		/**
		 * Releases the two suffixed table paths, which must have been queued or loaded first, or
		 * libGDX throws.
		 */
		public void unload(AssetManager assetManager) {
			assetManager.unload("csv/stage" + suffix + ".csv");
			assetManager.unload("csv/stageBoss" + suffix + ".csv");
		}
	}
}
