/*
 * Holds the static state of the battle being prepared or played, built from a BattlePrepareInfo
 * that is filled in first and then passed to start. The nested class turns a level id into its
 * type, beans, difficulty and starting plane. start copies that into the static fields, loads the
 * stage and its waves (a downloaded copy first, then bundled files or the asset zip), charges the
 * chosen boosts and trial plane, records progress and reports the start. During play, the cooldown
 * checks compare the game panel's clock with the last drop times, and per-plane counters track
 * drops. start must run before the drop counters are used, because it allocates their array, and
 * it also resets the cooldown times.
 */
package com.brivolix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.evolve.EvolveItem;
import com.brivolix.constants.Constant;
import com.brivolix.download.stages.StageDownloadManager;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.screen.GameScreen;
import com.brivolix.unityUtils.StageBean;
import com.brivolix.unityUtils.StageSplitBean;
import com.brivolix.unityUtils.StageSplitBeanLoader;
import com.brivolix.unityUtils.WaveBean;
import com.brivolix.unityUtils.WaveBeanLoader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GameInfo {

	/**
	 * Set by start from the prepare info and read by the loading and charging branches in start;
	 * stays none until the first start.
	 */
	public static LevelType levelType = LevelType.none;					//关卡类型
	public static LevelBean levelBean;							//关卡数据
	public static LevelBossBean bossBean;							//boss数据
	public static LevelDailyBean levelDailyBean;					// daily level数据

	public static int prepareId = 1;
	public static int startId = 1;										//关卡id
	public static int difficult = 1;									//难度
	/**
	 * Both this and the power below are -1 when no plane is owned, because the search in
	 * fillLevelMaxAndPowerToMostAdvancedPlane starts from -1.
	 */
	public static int currentMostAdvancedLevelMax;									//拥有的最高级飞机的最高等级
	public static int currentMostAdvancedPower;									//拥有的最高级飞机的最高威力
	public static StageBean stageBean;							//关卡波数据
	public static Array<ShipBonusBean> shipBonus;					//日常关奖励数据
	/**
	 * start resets this to -1 for every new battle.
	 */
	public static int wave = -1;
	public static int totalWave;									//总波数

	public static int begDrop = -1;

	public static boolean noDroneDrop; // 是否不掉落无人机的提示

	public static boolean noCollectDrop; // 是否不掉落收藏品

	public static int beginPlaneId;
	public static int beginPlaneLevel;
	public static boolean levelUp;
	public static boolean levelMax;
	public static boolean heart;
	public static boolean shield;
	public static boolean bomb;
	public static boolean slowMotion;
	public static int trySkinId;
	public static int tryPlaneId;
	public static int tryLevelMax;
	public static int tryPower;
	public static int triedWithBoostPlaneId;

	public static boolean isFirstPlay; // 是否第一次玩该关卡

	//无人机试用期
	public static int tryDrone;
	public static float droneTime;

	public static boolean advertisePlaneObtained = false;

	/**
	 * Holds one of the RETURN_ constants below, copied from the prepare info.
	 */
	public static int returnType;
	public static final int RETURN_TYPE_NONE = 0; // 无任何标记
	public static final int RETURN_UPGRADE = 1; // 升级标记
	public static final int RETURN_UPGRADE_SKIN = 2; // 换皮标记

	/**
	 * The last drop times used by the checkDrop cooldowns. start sets each to -999, so the first
	 * check in a battle passes at once, for example 0 - (-999) = 999, which is at least 16.
	 */
	public static float upTime;
	public static float maxTime;
	public static float planeTime;

	/**
	 * Allocated fresh in start with PLANE_NUM zeroed slots, so it is null until the first start.
	 */
	public static int[] planeDropNum; // 飞机掉落次数 index = plane_id - 1
    public static int eventCollectPropId = -1;

    //收藏物
    public static int collectNum = 0;


	/**
	 * Cleared at the start of every battle.
	 */
	public static IntIntMap collectedItems = new IntIntMap(); // 记录本轮游戏中获得的收藏物 itemId -> num

	public static int reviveTimes;

	/**
	 * Snapshot of the supply depot coin count taken at the end of start, so later code can compare
	 * the battle's gain against it.
	 */
	public static long startSupplyDepotCoin;

	/**
	 * Only normal and test levels carry a LevelBean, so boss and daily levels get 0 here.
	 */
	public static int getAdvertisePlane() {
		if (levelBean != null) return levelBean.getAdvertisePlane();

		return 0;
	}

	/**
	 * Mutable selection made before a battle. The constructor derives level data from the id, the
	 * setters move between ids of the same type, and start copies everything into GameInfo's
	 * static fields.
	 */
	public static class BattlePrepareInfo {
		public LevelBean levelBean;							//关卡数据
		public LevelBossBean bossBean;							//boss数据
		public LevelDailyBean levelDailyBean;					//每日任务关卡数据
		public int dailyTicketCost;
		public int difficult;
		public LevelType levelType;
		public int beginPlaneLevel = 1;
		public int prepareId;
		public int tryDrone;
		public boolean noDroneDrop; // 是否不掉落无人机的提示
		public boolean noCollectDrop; // 是否不掉落收藏品
		public int beginPlaneId;
		public boolean levelUp;
		public boolean levelMax;
		public boolean heart;
		public boolean bomb;
		public boolean shield;
		public boolean slowMotion;
		public int trySkinId;
		public int tryPlaneId;
		public int returnType;
		public int tryLevelMax;
		public int tryPower;
		public boolean freeBoosts;
		public boolean freeStartPlane;
		/**
		 * The order is fixed and must match the index checks in start: levelUp, levelMax, heart,
		 * bomb, shield, slowMotion.
		 */
		public boolean[] boostFreeStates; // levelUp, levelMax, heart, bomb, shield, slowMotion

		/**
		 * All six entries are false. Every new instance points at this same array, so writing into
		 * an instance's array would change the default for all instances.
		 */
		public static final boolean[] DEFAULT_BOOST_FREE_STATES = new boolean[6];


		/**
		 * The field order matters. beginPlaneId is set to 1 before onLevelIdChanged, because the
		 * boss branch reads it and the normal and daily branches may replace it. noCollectDrop is
		 * cleared before the call so that the call can set it to true.
		 */
		public BattlePrepareInfo(final int pid) {
			prepareId = pid;
			tryDrone = -1;
			noDroneDrop = false;
			noCollectDrop = false;
			beginPlaneId = 1;
			onLevelIdChanged(pid, true);
			levelUp = false;
			levelMax = false;
			heart = false;
			bomb = false;
			shield = false;
			slowMotion = false;
			trySkinId = 1;
			tryPlaneId = -1;
			returnType = RETURN_TYPE_NONE;
			tryLevelMax = -1;
			tryPower = -1;
			freeBoosts = false;
			freeStartPlane = false;
			boostFreeStates = DEFAULT_BOOST_FREE_STATES;
		}

		/**
		 * Dispatches on the type that the setting data maps the id to. loadProp is true only from
		 * the constructor, so changing the id later keeps the plane already chosen.
		 */
		protected void onLevelIdChanged(int pid, boolean loadProp) {
			levelType = Configuration.settingData.LevelIdToType(pid);
			if (levelType == LevelType.normal) {
				restoreLastUsedPlaneId(loadProp);

				levelBean = Assets.instance.levelBeans.get(pid);
				// Normal ids carry the difficulty in the thousands, so id 2005 gives difficulty 2.
				difficult = pid / 1000;
				bossBean = null;
				beginPlaneLevel = -1;
				if (pid == 1999) {
					noCollectDrop = true;
				}
			} else if (levelType == LevelType.boss) {
				bossBean = Assets.instance.levelBossBeans.get(pid);
				// Boss ids carry the difficulty in the hundreds, so id 305 gives difficulty 3.
				difficult = pid / 100;
				levelBean = null;
				//boss的初始飞机等级 =飞机强度
				int levelMax = Configuration.settingData.getPlaneLevelMax(beginPlaneId);
				int newId = Configuration.changeToUpgradeId(beginPlaneId, 1, levelMax);
				beginPlaneLevel = MathUtils.round(Assets.instance.spaceshipUpgradeBeans.get(newId).getStronger());
			} else if (levelType == LevelType.daily) {
				restoreLastUsedPlaneId(loadProp);
				levelDailyBean = Assets.instance.levelDailyBeans.get(pid);
				levelBean = null;
				bossBean = null;
				// -1 tells getBeginPlaneLevel to take the start level from the plane's evolve data
				// instead.
				beginPlaneLevel = -1;
				difficult = levelDailyBean.getDifficulty();
			}  else if (levelType == LevelType.test) {
				beginPlaneId = 1;
				levelBean = Assets.instance.levelBeans.get(pid);
				difficult = 1;
				bossBean = null;
				beginPlaneLevel = -1;
				noCollectDrop = true;
			}
		}

		/**
		 * Returns 1 unless the A/B test allows choosing a plane for bosses. Otherwise it takes the
		 * boss bean's ship id, falling back to 1 when that plane is not owned, or when it is above
		 * 3 and the extra assets are not loaded.
		 */
		private int getBossBeginPlaneId(LevelBossBean bossBean) {
			if (!ABTestManager.getInstance().shouldBossPrepareCanChoosePlane()) {
				return 1;
			}
			int bossCarrierId = bossBean.getShipId();
			if (!Configuration.settingData.checkPlaneOwned(bossCarrierId)) {
				bossCarrierId = 1;
			}

			// planes above 3 need the extra assets to be loaded
			if (bossCarrierId <= 3 || Assets.instance.isExAssetsLoaded()) {
				return bossCarrierId;
			} else {
				return 1;
			}
		}

		/**
		 * Reuses the last plane the player flew, but only while the player may still use it. The
		 * checks run in order: plane 1 is always allowed, an owned plane passes when the A/B test
		 * makes owned planes free, and any other plane needs at least one of its trial props. If
		 * none of these pass, the choice falls back to plane 1.
		 */
		private void restoreLastUsedPlaneId(boolean loadProp) {
			if (!loadProp) {
				return;
			}

			SettingData settingData = Configuration.settingData;
			beginPlaneId = settingData.getLastUsedPlaneId();

			// planes above 3 need the extra assets to be loaded
			if (beginPlaneId > 3 && !Assets.instance.isExAssetsLoaded()) {
				beginPlaneId = 1;
			}

			if (beginPlaneId == 1) { // P1 is free, no further checks required
				return;
			}

			if (ABTestManager.getInstance().shouldOwnedPlaneFreeToChoose() && settingData.checkPlaneOwned(beginPlaneId)) {
				return;
			}

			// The prop array is indexed directly by plane id, so plane 5 checks
			// preparePlaneDialogPropArray[5].
			if (settingData.checkProp(Constant.preparePlaneDialogPropArray[beginPlaneId], 1)) {
				return;
			}

			// restore default
			beginPlaneId = 1;
		}

		public void setPrepareId(int pid) {
			// Changing the type would leave the beans and plane data of the old type in place, so
			// only ids that map to the same LevelType are accepted.
			if (Configuration.settingData.LevelIdToType(pid) != levelType) throw new IllegalArgumentException("can not set prepare id with a different type");
			prepareId = pid;
			onLevelIdChanged(pid, false);
		}

		/**
		 * The argument is stored as tryDrone, and starting a trial drone also turns on
		 * noDroneDrop.
		 */
		public void initTryDrone(int droneTime) {
			this.tryDrone = droneTime;
			noDroneDrop = true;
		}

		/**
		 * Only normal and boss levels encode difficulty in their id. The level number is kept and
		 * the id is rebuilt for the new difficulty, then applied through setPrepareId so the beans
		 * and difficulty are derived again.
		 */
		public void setDifficulty(int difficulty) {
			if (levelType != LevelType.normal && levelType != LevelType.boss) throw new AssertionError("type " + levelType.toString() + " can not set difficulty " + difficulty);

			int level = Configuration.settingData.LevelIdToLevel(prepareId);
			int pid = Configuration.settingData.difToLevelId(level, difficulty, levelType);
			setPrepareId(pid);
		}
	}

	/**
	 * The order matters. The fields are reset, the prepare state is copied, and the strongest
	 * owned plane is measured before the trial-plane branch reads it. The stage is loaded before
	 * totalWave is taken from it, isFirstPlay is read before the level is marked as played, and
	 * onStart runs only after every field it reports is final.
	 */
	public static void start(BattlePrepareInfo battlePrepareInfo) throws IOException {
		collectedItems.clear();
		startId = battlePrepareInfo.prepareId;
		wave = -1;

		upTime = -999;
		maxTime = -999;
		planeTime = -999;
		droneTime = -999;

		collectNum = 0;
        eventCollectPropId = -1;

		//retrieve level info from battlePrepareInfo
		setStateFromPrepareInfo(battlePrepareInfo);

		//取最高级飞机等级与威力
		fillLevelMaxAndPowerToMostAdvancedPlane();

		stageBean = null;
		int currentEventId = -1;
		int collectedItemsCount = -1;

		// Event data is gathered only for normal and boss levels. Other types report -1 for both
		// values.
		if (levelType == LevelType.normal || levelType == LevelType.boss) {
			currentEventId = SpecialEventManager.getInstance().getCurrentActiveEventId();
			if (currentEventId != -1) {
				collectedItemsCount = SpecialEventManager.getInstance().getCollectedItemsCount(currentEventId);
			}
		}

		if (levelType == LevelType.normal) {
			inflateStageBean(levelBean.getId());
            eventCollectPropId = SpecialEventManager.getInstance().getCurrentCollectPropId();

            // check if it's necessary to download next stage
            if (levelBean.getId() / 1000 == 1) {
            	int stageLevel = levelBean.getId() % 1000;
            	if (stageLevel == 999) {
					StageDownloadManager.getInstance().checkStageDownload(1001);
				}
            	else {
					int playerLevel = Configuration.settingData.getPlayerLevel();
					if (stageLevel == 1 && playerLevel == 1) {
						StageDownloadManager.getInstance().checkStageDownload(1002);
					} else if (stageLevel > playerLevel) {
						StageDownloadManager.getInstance().checkStageDownload(stageLevel + 1001);
					}
				}

			}

		} else if (levelType == LevelType.boss) {
			inflateStageBean(bossBean.getId());
            eventCollectPropId = SpecialEventManager.getInstance().getCurrentCollectPropId();

		} else if (levelType == LevelType.endless) {
			// 无尽模式不加载关卡数据
		} else if (levelType == LevelType.test) {
			inflateStageBean(levelBean.getId());
		} else if (levelType == LevelType.daily) {
			inflateStageBean(battlePrepareInfo.prepareId);
            eventCollectPropId = SpecialEventManager.getInstance().getCurrentCollectPropId();
		}

		totalWave = stageBean.getWaveBeans().length;

		// Id 1999 and the daily and test types leave the saved current level unchanged.
		if (startId != 1999 && (levelType == LevelType.normal || levelType == LevelType.boss)) {
			Configuration.settingData.setCurrentLevelId(startId);
		}

		//成功进入关卡，消耗道具
		if (battlePrepareInfo.freeBoosts == false) {
			if (levelUp && !battlePrepareInfo.boostFreeStates[0]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[1], 1);
			}
			if (levelMax && !battlePrepareInfo.boostFreeStates[1]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[2], 1);
			}
			if (heart && !battlePrepareInfo.boostFreeStates[2]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[3], 1);
			}
			if (bomb && !battlePrepareInfo.boostFreeStates[3]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[4], 1);
			}
			if (shield && !battlePrepareInfo.boostFreeStates[4]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[5], 1);
			}
			if (slowMotion && !battlePrepareInfo.boostFreeStates[5]) {
				Configuration.settingData.subProp(Constant.prepareDialogPropArray[6], 1);
			}
		}

		//todayGameObtain
		if (levelUp) {
			Configuration.settingData.addTodayGameObtain(13);
			Configuration.settingData.addTodayGameObtain(14);
		}
		if (levelMax) {
			Configuration.settingData.addTodayGameObtain(13);
			Configuration.settingData.addTodayGameObtain(15);
		}
		if (heart) {
			Configuration.settingData.addTodayGameObtain(13);
			Configuration.settingData.addTodayGameObtain(19);
		}
		if (bomb) {
			Configuration.settingData.addTodayGameObtain(13);
			Configuration.settingData.addTodayGameObtain(17);
		}
		if (shield) {
			Configuration.settingData.addTodayGameObtain(13);
			Configuration.settingData.addTodayGameObtain(18);
		}
		if (slowMotion) {
			Configuration.settingData.addTodayGameObtain(13);
		}

		// Set to the plane id only when a trial-plane prop is actually consumed below, and -1
		// otherwise.
		triedWithBoostPlaneId = -1;
		if (levelType == LevelType.normal || levelType == LevelType.daily) {
			//试用飞机;原飞机1的关卡不让用
			if (GameInfo.beginPlaneId > 1) {
				//进入关卡，消耗试用飞机道具
				if (battlePrepareInfo.freeStartPlane == false && battlePrepareInfo.tryPlaneId == -1) {
                    //不能消耗已拥有飞机的道具
                    if (!Configuration.settingData.checkPlaneOwned(GameInfo.beginPlaneId) || !ABTestManager.getInstance().shouldOwnedPlaneFreeToChoose()) {
                        triedWithBoostPlaneId = GameInfo.beginPlaneId;
                        Configuration.settingData.subProp(Constant.preparePlaneDialogPropArray[GameInfo.beginPlaneId], 1);
                        Configuration.settingData.addTodayGameObtain(13);
                        Configuration.settingData.addTodayGameObtain(16);
                    }
				}

				// 未拥有的飞机按最高级飞机的等级与威力试用
				if (ABTestManager.getInstance().combineTryPropWithTryLogic() &&
						!Configuration.settingData.checkPlaneOwned(GameInfo.beginPlaneId)) {
					GameInfo.tryLevelMax = currentMostAdvancedLevelMax;
					GameInfo.tryPower = currentMostAdvancedPower;
					GameInfo.tryPlaneId = GameInfo.beginPlaneId;
				}

			}
		}

		// Remembered for every type except test and endless, so restoreLastUsedPlaneId picks the
		// plane again next time.
		if (levelType == LevelType.normal ||
		    levelType == LevelType.daily ||
		    levelType == LevelType.boss) {
			Configuration.settingData.setLastUsedPlaneId(GameInfo.beginPlaneId);
		}

		//每日任务
		if (levelType == LevelType.daily) {
			Configuration.settingData.addTodayGameObtain(30);
		}

		// Sized so that plane id p uses slot p - 1.
		planeDropNum = new int[Constant.PLANE_NUM];
		for (int i = 0; i < planeDropNum.length; i++)
			planeDropNum[i] = 0;

		// DDNA stageStarted
		isFirstPlay = !Configuration.settingData.isLevelPlayed(startId);

		// mark the level as "Played" even for testing mode
		Configuration.settingData.setLevelPlayed(startId, true);

		// Daily levels fetch their ship bonus and notify the daily manager. Every other type
		// clears the bonus from any earlier daily run.
		if (levelType == LevelType.daily) {
			DailyLevelManager manager = DailyLevelManager.getInstance();
			shipBonus = manager.getShipBonus(startId);
			manager.onDailyLevelStarted(startId);
		} else {
			shipBonus = null;
		}

		onStart(battlePrepareInfo, currentEventId, collectedItemsCount);

		GalaxyAttackGame.launcherListener.getUserEventTracker().logUserAction("StageStarted", Integer.toString(startId));

		reviveTimes = 0;
		startSupplyDepotCoin = SupplyDepotManager.getInstance().getCoin();

		Gdx.app.log("GameInfo", "Collect Prop " + eventCollectPropId);
	}

	/**
	 * Scans every owned plane id from 1 to PLANE_NUM and keeps the largest level cap and the
	 * largest bullet level separately. The two maxima can therefore come from different planes.
	 */
	private static void fillLevelMaxAndPowerToMostAdvancedPlane() {
		int maxLevel = -1;
		int power = -1;
		for (int planeId = 1; planeId <= Constant.PLANE_NUM; planeId++) {
			if (Configuration.settingData.checkPlaneOwned(planeId)) {
				maxLevel = Math.max(Configuration.settingData.getPlaneLevelMax(planeId), maxLevel);
				power = Math.max(power, Configuration.settingData.getPlaneBulletLevel(planeId));
			}
		}

		currentMostAdvancedLevelMax = maxLevel;
		currentMostAdvancedPower = power;
	}

	/**
	 * Builds file names with the suffix, so level 1005 with suffix "_2" reads stage1005_2.bin and
	 * then wave<id>_2.bin for each listed wave. Returns null if the stage file or any wave file is
	 * missing, which lets the caller fall back to the bundled stages.
	 */
	private static StageBean loadStageFromFile(FileHandle stagesDir, int levelId, String nameSuffix) throws IOException {
		FileHandle stageSplitFile = stagesDir.child("stage" + levelId + nameSuffix + ".bin");
		if (!stageSplitFile.exists()) {
			return null;
		}

		try (DataInputStream stream = new DataInputStream(new BufferedInputStream(stageSplitFile.read())))
		{
			StageSplitBean stageSplit = StageSplitBeanLoader.decode(stream);
			String[] waveIds = stageSplit.getWaveBeanIDs();

			WaveBean[] waveBeans = new WaveBean[waveIds.length];
			for (int i = 0; i < waveIds.length; i++) {
				FileHandle waveFile = stagesDir.child("wave" + waveIds[i] + nameSuffix + ".bin");
				if (waveFile.exists()) {
					try (DataInputStream inputStream = new DataInputStream(new BufferedInputStream(waveFile.read())))
					{
						waveBeans[i] = WaveBeanLoader.decode(inputStream);
					}
				} else {
					return null;
				}
			}

			return new StageBean(stageSplit, waveBeans);
		}
	}

	/**
	 * A minor version of 0 or less means no downloaded copy, which gives null. Otherwise it reads
	 * from the local content folder named from the fixed number and the minor version, so minor 4
	 * gives stages_53_4 and file suffix "_4".
	 */
	private static StageBean tryLoadRemoteStage(int levelId) throws IOException {
		int minorVersion = StageDownloadManager.getInstance().getStageMinor(levelId);
		if (minorVersion > 0) {
			FileHandle localContentPath = Gdx.files.absolute(GalaxyAttackGame.launcherListener.getLocalContentPath().getAbsolutePath());
			FileHandle stagesDir = localContentPath
					.child(String.format(Locale.US, "stages_%d_%d", 53, minorVersion));

			return loadStageFromFile(stagesDir, levelId, "_" + minorVersion);
		} else {
			return null;
		}
	}

	/**
	 * Tries the downloaded stage first. Otherwise it picks the split or the plain stage folder and
	 * zip prefix, while waves always come from csv/waves and the waves/ prefix. When the extra
	 * assets are loaded, entries missing from the internal folder are read from stages.zip in
	 * asset package 0. The zip is closed when loading finishes.
	 */
	private static void inflateStageBean(int id) throws IOException {
		stageBean = tryLoadRemoteStage(id);
		if (stageBean != null) {
			return;
		}

		boolean shouldLoadNewStage = ABTestManager.getInstance().shouldLoadNewStage() && isNewSplitStage(id);
		FileHandle stagesDir = Gdx.files.internal(shouldLoadNewStage ? "csv/stages_split" : "csv/stages");
		String prefix = shouldLoadNewStage ? "stages_split/" : "stages/";
		if (Assets.instance.isExAssetsLoaded()) {
			FileHandle stagesZipPacket = Assets.instance.getAssetPackagePath(0)
					.child("stages" + ".zip");
			try (ZipFile zipFile = new ZipFile(stagesZipPacket.file())) {
				stageBean = loadStageBean(zipFile, id, stagesDir, Gdx.files.internal("csv/waves"), prefix, "waves/");
			}
		} else {
			stageBean = loadStageBean(null, id, stagesDir, Gdx.files.internal("csv/waves"), prefix, "waves/");
		}
	}

	/**
	 * Split stages apply to normal-type ids other than 1999, and only when the A/B test in
	 * inflateStageBean also allows them.
	 */
	private static boolean isNewSplitStage(int id) {
		return (Configuration.settingData.LevelIdToType(id) == LevelType.normal) && (id != 1999);
	}

	/**
	 * A file in the local folder wins over the zip entry. Returns null when the file is absent and
	 * there is no zip, or when the zip has no entry under prefix plus the file name.
	 */
	private static StageSplitBean loadStageSplitBean(ZipFile assetPacket, int id, FileHandle stageFolderLocal, String prefix) throws IOException {
		StageSplitBean stageSplitBean;
		String fileName = "stage" + id + ".bin";
		FileHandle binFileLocal = stageFolderLocal.child(fileName);
		if (binFileLocal.exists()) {
			try (DataInputStream binFileLocalInputStream = new DataInputStream(
					new BufferedInputStream(binFileLocal.read()))) {
				stageSplitBean = StageSplitBeanLoader.decode(binFileLocalInputStream);
			}
		} else {
			if (assetPacket == null) {
				return null;
			}

			ZipEntry zipEntry = assetPacket.getEntry(prefix + fileName);
			if (zipEntry == null) {
				return null;
			}

			try (DataInputStream decInput = new DataInputStream(
					new BufferedInputStream(assetPacket.getInputStream(zipEntry)))) {
				stageSplitBean = StageSplitBeanLoader.decode(decInput);
			}
		}

		return stageSplitBean;
	}

	/**
	 * Unlike loadStageFromFile, a missing stage or wave throws a RuntimeException, and the message
	 * says whether a zip was available. Each wave is looked up locally first and then in the zip
	 * under wavePrefix.
	 */
	private static StageBean loadStageBean(ZipFile assetPacket, int id, FileHandle stageFolderLocal, FileHandle waveFolderLocal, String stagePrefix, String wavePrefix) throws IOException {
		StageSplitBean stageSplitBean = loadStageSplitBean(assetPacket, id, stageFolderLocal, stagePrefix);
		if (stageSplitBean == null) {
			throw new RuntimeException("stage not found: " + id + " zip exists: " + (assetPacket != null));
		}

		String[] waveBeanIDs = stageSplitBean.getWaveBeanIDs();

		WaveBean[] waveBeans = new WaveBean[waveBeanIDs.length];
		for (int i = 0; i < waveBeanIDs.length; i++) {
			String waveFileName = "wave" + waveBeanIDs[i] + ".bin";

			FileHandle waveFileLocal = waveFolderLocal.child(waveFileName);
			if (waveFileLocal.exists()) {
				try (DataInputStream decInputLocal = new DataInputStream(
						new BufferedInputStream(waveFileLocal.read()))) {
					waveBeans[i] = WaveBeanLoader.decode(decInputLocal);
				}
			} else {
				if (assetPacket == null) {
					throw new RuntimeException("wave not found " + waveBeanIDs[i] + "  zip exists: " + "false");
				}

				ZipEntry zipEntry = assetPacket.getEntry(wavePrefix + waveFileName);

				if (zipEntry == null) {
					throw new RuntimeException("wave not found " + waveBeanIDs[i] + "  zip exists: " + "true");
				}

				try (DataInputStream decInput = new DataInputStream(
						new BufferedInputStream(assetPacket.getInputStream(zipEntry)))) {
					waveBeans[i] = WaveBeanLoader.decode(decInput);
				}
			}
		}

		return new StageBean(stageSplitBean, waveBeans);
	}

	/**
	 * Copies the prepare selection into the static fields used during the battle. The starting
	 * plane level is resolved here rather than copied directly.
	 */
	protected static void setStateFromPrepareInfo(BattlePrepareInfo battlePrepareInfo) {
		levelType = battlePrepareInfo.levelType;
		tryDrone = battlePrepareInfo.tryDrone;
		noDroneDrop = battlePrepareInfo.noDroneDrop;
		noCollectDrop = battlePrepareInfo.noCollectDrop;
		beginPlaneId = battlePrepareInfo.beginPlaneId;
		difficult = battlePrepareInfo.difficult;
		levelBean = battlePrepareInfo.levelBean;
		bossBean = battlePrepareInfo.bossBean;
		levelDailyBean = battlePrepareInfo.levelDailyBean;
		beginPlaneLevel = getBeginPlaneLevel(battlePrepareInfo);

		levelUp = battlePrepareInfo.levelUp;
		levelMax = battlePrepareInfo.levelMax;
		heart = battlePrepareInfo.heart;
		shield = battlePrepareInfo.shield;
		bomb = battlePrepareInfo.bomb;
		slowMotion = battlePrepareInfo.slowMotion;
		trySkinId = battlePrepareInfo.trySkinId;
		tryPlaneId = battlePrepareInfo.tryPlaneId;

		tryLevelMax = battlePrepareInfo.tryLevelMax;
		tryPower = battlePrepareInfo.tryPower;
		returnType = battlePrepareInfo.returnType;
	}

	/**
	 * A positive level from the prepare info is used as is, which is the boss case. Otherwise it
	 * takes the start level of the plane's current evolve item, or 1 when there is none.
	 */
	private static int getBeginPlaneLevel(BattlePrepareInfo battlePrepareInfo) {
		if (battlePrepareInfo.beginPlaneLevel > 0) {
			return battlePrepareInfo.beginPlaneLevel;
		}

		EvolveItem evolveItem = PlaneEvolveManager.getInstance().getCurrentEvolveItem(battlePrepareInfo.beginPlaneId);
		if (evolveItem == null) {
			return 1;
		} else {
			return evolveItem.getStartLevel();
		}
	}

	/**
	 * Adds the show value of the upgrade entry for the plane's bullet level to the total level
	 * reported by the evolve manager.
	 */
	private static int getCurrentTotalLevel(int planeId) {
		int levelMax = Configuration.settingData.getPlaneBulletLevel(planeId);
		int upgradeid = Configuration.changeToUpgradeId(planeId, 2, levelMax);
		int show = Assets.instance.spaceshipUpgradeBeans.get(upgradeid).getShow();
		return show + PlaneEvolveManager.getInstance().getCurrentTotalLevel(beginPlaneId);
	}

	/**
	 * Gathers the analytics for the start event. The skin is the trial skin for test levels or
	 * trial planes, and otherwise the skin equipped on the starting plane. The energy cost is read
	 * only for normal and boss levels and stays 0 for the rest.
	 */
	private static void onStart(BattlePrepareInfo battlePrepareInfo, int eventId, int collectedItemsCount) {
		//DDNAManager
		int itemUsedCode = DDNAManager.getInstance().getItemUsedCode(levelUp, levelMax, heart, shield, bomb, slowMotion);
		int currentTotalLevel = getCurrentTotalLevel(beginPlaneId);

		int skinId;
		if (levelType == LevelType.test || tryPlaneId != -1) {
			skinId = trySkinId;
		} else {
			skinId = Configuration.settingData.getCurPlaneSkin(beginPlaneId);
		}

		int energyCost = 0;
		switch (levelType) {
			case normal:
				energyCost = levelBean.getEnergyCost();
				break;
			case boss:
				energyCost = bossBean.getEnergyCost();
				break;
		}

		DDNAManager.getInstance().onGameStarted(startId, isFirstPlay, itemUsedCode, beginPlaneId, skinId, currentTotalLevel, tryDrone, energyCost, battlePrepareInfo.dailyTicketCost > 0, eventId, collectedItemsCount);
	}

	/**
	 * True once at least one second of game time has passed since upTime. The overloads below use
	 * other thresholds and other last-drop times.
	 */
	public static boolean checkDropUpCd(){
		return (GameScreen.getGamePanel().getGameTime()-GameInfo.getUpTime())>=1f;
	}

	public static boolean checkDropUpCd(float time){
		return (GameScreen.getGamePanel().getGameTime()-GameInfo.getUpTime())>=time;
	}

	public static boolean checkDropMaxCd(){
		return (GameScreen.getGamePanel().getGameTime()-GameInfo.getMaxTime())>=16f;
	}

	public static boolean checkDropPlaneCd(){
		return (GameScreen.getGamePanel().getGameTime()-GameInfo.getPlaneTime())>=7f;
	}

	public static boolean checkDropDroneCd(){
		return (GameScreen.getGamePanel().getGameTime()-GameInfo.getDroneTime())>=2f;
	}

	private static float getUpTime() {
		return upTime;
	}

	public static void setUpTime(float time) {
		upTime = time;
	}

	private static float getMaxTime() {
		return maxTime;
	}

	public static void setMaxTime(float time) {
		maxTime = time;
	}

	private static float getPlaneTime() {
		return planeTime;
	}

	private static float getDroneTime() {
		return droneTime;
	}

	public static void setDroneTime(float time) {
		droneTime = time;
	}

	public static void setPlaneTime(float time) {
		planeTime = time;
	}

	/**
	 * Plane ids start at 1, so plane 1 uses slot 0. An id outside 1 to PLANE_NUM is out of the
	 * array's range.
	 */
	public static void addPlaneDropNum(int pid) {
		planeDropNum[pid - 1]++;
	}

	public static void clearPlaneDropNum(int pid) {
		planeDropNum[pid - 1] = 0;
	}

	/**
	 * Prints the current count to standard output before returning it.
	 */
	public static int checkPlaneDropNum(int pid) {
		System.out.println("当前" + pid + "号飞机掉落次数：" + planeDropNum[pid - 1]);
		return planeDropNum[pid - 1];
	}

	/**
	 * The type that the setting data assigns to a level id. It selects the loading, charging and
	 * reporting branches in start and in BattlePrepareInfo.
	 */
	public enum LevelType {
		none,
		normal,
		boss,
		endless,
		test,
		daily
	}
}
