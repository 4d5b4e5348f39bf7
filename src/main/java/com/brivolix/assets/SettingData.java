/*
 * Holds the player's whole save state: item counts, owned planes and drones with their upgrade
 * levels and skins, per-level pass and played flags, daily mission and achievement counters, shop
 * and sale flags, settings, and a data object for each of many managers. Level ids encode type and
 * chapter (normal = chapter * 1000 + level, boss = chapter * 100 + level, daily = 4000 + chapter *
 * 100 + level), and the decode helpers turn them into [chapter - 1][level] indexes for the 2D
 * arrays. Most mutators also notify managers such as MissionTrackManager or SpecialEventManager
 * and mark the change through SyncQueue; addProp and subProp also call Configuration.saveData. A
 * server snapshot is applied by overwriteSettingDataFromSyncDataResponse, which then recounts
 * stars and runs DataMigration. DataSanitizer clamps out-of-range values after load.
 */
package com.brivolix.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.config.mission.MissionPointItem;
import com.brivolix.constants.Constant;
import com.brivolix.exception.ZybRuntimeException;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.managers.BattleSpinManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.ExDataManager;
import com.brivolix.managers.FacebookLikeManager;
import com.brivolix.managers.FirstDayManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.PlaneUpgradeManager;
import com.brivolix.managers.PurchaseHistoryManager;
import com.brivolix.managers.RFMManager;
import com.brivolix.managers.RateManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SpinManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.SupplyShopManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.managers.TryPlaneManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.network.SyncQueue;
import com.brivolix.network.response.SyncDataResponse;
import com.brivolix.utils.CommonItemUtils;
import com.brivolix.utils.DataMigration;
import com.brivolix.utils.IntLongMap;
import com.brivolix.utils.Log;
import com.brivolix.utils.MissionSelector;
import com.brivolix.utils.Pair;

import java.util.HashSet;

/**
 * 游戏文档
 */
public class SettingData {
    
    //数据类
    /**数据版本，供DataMigration模块判断**/
    private int dataVersion = 21;
    /**
     * Written only by increaseStarBoxId, which stores the maxCount passed with each nextStarBoxId
     * increment.
     */
    private int historyMaxConsumeStarCount;
    private int nextStarBoxId;

    private String uuid = null;
    //时间数据
    private long installTime = 0;
    private boolean dailyReward = false;    // 今日是否已经领取过每日奖励
    /**
     * nextRewardDay keeps this below 60 by wrapping 60 back to 30. DataSanitizer forces it to at
     * least 0 when dailyReward is set, to at least -1 otherwise, and to at most 59.
     */
    private int currentDailyRewardDay = -1; //当前每日奖励已领取的天数
    
    //基本信息
    private int playerLevel = 1;
    /**
     * Read by initTasks, which passes it to each mission bean's getVipX when choosing daily
     * missions; resetVIP sets it back to 0.
     */
    private int VIP = 0;
    private boolean adFree = false;
    
    //飞机、伙伴数据
    private int lastUsedPlaneId = 1;
    /**
     * Plane and drone arrays are indexed by id directly, and the loops in this class start at id 1
     * and run to PLANE_NUM or DRONE_NUM, so the array sizes cap drone ids at 8 and plane ids at
     * 10.
     */
    private boolean[] drone = new boolean[9];
    private int[] droneLevel = new int[9];
    private boolean[] plane = new boolean[11];
    private int[] planeLevelMax = new int[11];
    private int[] planeBulletLevel = new int[11];
    private int[] planeSkin = new int[11];
    /**
     * Both skin arrays are indexed [planeId][skinId]. obtainPlane grants skin 1, every planeSkin
     * entry starts at 1, and getPlaneCp treats skin 1 as the base skin with multiplier 1.
     */
    private boolean[][] planeSkinOwner = new boolean[11][11];
    private int[][] planeSkinLevel = new int[11][11];
    
    //关卡、BOSS数据
    private boolean[][] levelPass = new boolean[3][300];
    private boolean[][] levelQuickPass = new boolean[3][300];
    private boolean[][] levelPrefectPass = new boolean[3][300];
    private boolean[][] bossPass = new boolean[3][100];
    private long[][] bossLastPassTime = new long[3][100];
    private int[][] bossDiamond = new int[3][100];
    private int[][] bossSkinPieces = new int[3][100];
    /**
     * Unlike the level arrays, bossAppear and bossAllClearReward are indexed by chapterId itself,
     * not chapterId - 1.
     */
    private boolean[] bossAppear = new boolean[100];
    private boolean[] bossAllClearReward = new boolean[100];
    //引导
    private boolean guideFinished = false;
    
    /**
     * 拥有道具
     * 1：金币
     * 2：水晶
     * 22：伙伴-能量
     * 24：关卡-已通关关卡数
     * 60001：VIP积分(自定义)
     */
    private int[] props = new int[101];
    
    //关卡是否玩过
    private boolean[][] normalLevelPlayed = new boolean[3][300];
    /**
     * Same [chapter - 1][level] layout as levelPass; the test level (id 0) keeps its own flag.
     */
    private boolean[][] bossLevelPlayed = new boolean[3][100];
    private boolean testLevelPlayed = true;
    //关卡额外奖励领取
    private int[][] normalExtraItemClaimed = new int[3][300];
    private int[][] bossExtraItemClaimed = new int[3][100];
    
    //任务
    private int[] dailyMissionInt = new int[100];
    private boolean[] dailyMissionGray = new boolean[100];
    private boolean[] dailyMissionActivityGray = new boolean[5];
	/**
	 * todayGameObtain is zeroed by beginNewDay, while totalGameObtain holds lifetime counts. Both
	 * are indexed by mission or achievement type, and changes made through the setters and adders
	 * are reported to MissionTrackManager.
	 */
	private int[] todayGameObtain = new int[50];
	private int[] totalGameObtain = new int[50];
	/**
	 * Indexed [achievement type][level]; levels 1 to ACHIEVEMENT_MAX_LEVEL are used, which is why
	 * the row has one extra slot.
	 */
	private boolean[][] achievementFinished = new boolean[20][Constant.ACHIEVEMENT_MAX_LEVEL + 1];
	
    //商店
    private long[] shopItemLastBuyTime = new long[400];
    private HashSet<Integer> purchasedShopItems = new HashSet<>();//买了的永久性物品或礼包
    /**
     * Replaced wholesale by the server copy in overwriteSettingDataFromSyncDataResponse when the
     * response carries one.
     */
    private IntSet purchasedOneTimeOfferShopItems = new IntSet();
    
    //设置
    private boolean sound = true;
    private boolean music = true;
    private boolean vibrate = true;
    private boolean notificationFreeSpin = true;
    private boolean notificationFullEnergy = true;
    private boolean notificationDailyReward = true;
    private int dontWatchVideoNum = 0;
    private long lastWatchBegVideoTime = 0;
	
    //特惠数据
    private long[] saleStartTime = new long[10];//开始计时时间
    private boolean[] salePurchased = new boolean[10];//是否已购买
    private int[] currentSaleId = new int[10];//id
    private HashSet<Integer> unlockedSale = new HashSet<Integer>();//id

    private ShowSaleManager.UserData showSaleManagerUserData = new ShowSaleManager.UserData();
    
    //免费抽奖计时
    private float tigerQuanTime = 0;
    //看广告抽奖计时
    private float tigerAdsTime = 0;
    //收集轮数
    private int collectRounds = 1;
    //周数
    private int weekNum = 0;

    //用于记录上次游戏中的关卡id
    private int currentLevelId;
    //上次游戏关卡失败的次数
    private int lastLevelLoseNum;
    //补发丢失道具的版本
    private int lostItemObtainedVersion;
    
    // 管理类数据
    private GuideManager.SettingDataStorage.Data guideManagerData = new GuideManager.SettingDataStorage.Data();
    private PurchaseHistoryManager.SettingDataStorage.Data purchaseManagerData = new PurchaseHistoryManager.SettingDataStorage.Data();
    private SupplyDepotManager.SettingDataStorage.Data supplyDepotManagerData = new SupplyDepotManager.SettingDataStorage.Data();
    private MissionTrackManager.SettingDataStorage.Data missionTrackManagerData = new MissionTrackManager.SettingDataStorage.Data();
    private RateManager.SettingDataStorage.Data rateManagerData = new RateManager.SettingDataStorage.Data();
    private RewardVideoManager.SettingDataStorage.Data rewardVideoManagerData = new RewardVideoManager.SettingDataStorage.Data();
    private SpinManager.SettingDataStorage.Data spinManagerData = new SpinManager.SettingDataStorage.Data();
    private BattleSpinManager.SettingDataStorage.Data battleSpinManagerData = new BattleSpinManager.SettingDataStorage.Data();
    private EnergyManager.SettingDataStorage.Data energyManagerData = new EnergyManager.SettingDataStorage.Data();
    private GainEnergyManager.SettingDataStorage.Data gainEnergyManagerData = new GainEnergyManager.SettingDataStorage.Data();
    private ChestManager.SettingDataStorage.Data chestManagerData = new ChestManager.SettingDataStorage.Data();
    private DailyAdsRewardManager.SettingDataStorage.Data dailyAdsRewardData = new DailyAdsRewardManager.SettingDataStorage.Data();
    private SupplyShopManager.SettingDataStorage.Data supplyShopData = new SupplyShopManager.SettingDataStorage.Data();
    private RFMManager.SettingDataStorage.Data RFMData = new RFMManager.SettingDataStorage.Data();
    private DailyLevelManager.SettingDataStorage.Data dailyLevelData = new DailyLevelManager.SettingDataStorage.Data();
    private SpecialEventManager.SettingDataStorage.Data specialEventData = new SpecialEventManager.SettingDataStorage.Data();
    private FacebookLikeManager.SettingDataStorage.Data facebookLikeData = new FacebookLikeManager.SettingDataStorage.Data();
    private TimedItemManager.SettingDataStorage.Data timedItemData = new TimedItemManager.SettingDataStorage.Data();
    private TryPlaneManager.SettingDataStorage.Data tryPlaneData = new TryPlaneManager.SettingDataStorage.Data();
    private PlaneEvolveManager.SettingDataStorage.Data evolveData = new PlaneEvolveManager.SettingDataStorage.Data();
    private DroneEvolveManager.SettingDataStorage.Data droneEvolveData = new DroneEvolveManager.SettingDataStorage.Data();
    private PopupManager.SettingDataStorage.Data popupData = new PopupManager.SettingDataStorage.Data();
    private FirstDayManager.SettingDataStorage.Data firstDayData = new FirstDayManager.SettingDataStorage.Data();

    //用于记录游戏中各类道具获得数量
    private int[] itemGainedCount = new int[101];
    
    private int lastReleaseDialogShownVersion = 0;
    private boolean[] purchasedHolidaySales = new boolean[10];
    private int installVersionCode;

    //记录已经通过的最高普通关卡
    private int maxPassedNormalLevel;
    //视频观看次数
    private int videoWatchTimes;

    /**
     * The constructor replaces this null with an empty set, and isNamedGuideFinished and
     * markNamedGuideFinished both rely on that.
     */
    private HashSet<String> finishedNamedGuide = null;

    //构造函数
    public SettingData(){
        // Records when and under which build this save was first created.
        installTime = System.currentTimeMillis();
        installVersionCode = Configuration.VERSION_CODE;
        // 初始拥有的飞机
        obtainPlane(1);
        obtainPlane(2);
        obtainPlane(3);
        // 初始飞机皮肤均为1
        for (int i = 0; i < planeSkin.length; i++) {
            planeSkin[i] = 1;
        }

        // Starting stock is 1000 of prop 1 (coins per the props comment) and one of the prop at
        // Constant.prepareDialogPropArray[4].
        props[1] = 1000;
        props[Constant.prepareDialogPropArray[4]] = 1;
        // 初始飞机等级
        for (int i = 0; i < planeLevelMax.length; i++) { 
            planeLevelMax[i] = 0;
        }
        for (int i = 0; i < planeBulletLevel.length; i++) { 
            planeBulletLevel[i] = 0;
        }
        finishedNamedGuide = new HashSet<>();
    }
    
    //set和get
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public RFMManager.SettingDataStorage.Data getRFMData(){
        return RFMData;
    }

    public BattleSpinManager.SettingDataStorage.Data getBattleSpinManagerData() {
        return  battleSpinManagerData;
    }

    public SpinManager.SettingDataStorage.Data getSpinManagerData() {
        return spinManagerData;
    }

    public PurchaseHistoryManager.SettingDataStorage.Data getPurchaseManagerData() {
        return purchaseManagerData;
    }

    public SupplyDepotManager.SettingDataStorage.Data getSupplyDepotManagerData() {
        return supplyDepotManagerData;
    }
    public RewardVideoManager.SettingDataStorage.Data getRewardVideoManagerData() {
        return rewardVideoManagerData;
    }
    public RateManager.SettingDataStorage.Data getRateManagerData() {
        return rateManagerData;
    }
    public EnergyManager.SettingDataStorage.Data getEnergyManagerData() {
        return energyManagerData;
    }
    public GainEnergyManager.SettingDataStorage.Data getGainEnergyManagerData() {
        return gainEnergyManagerData;
    }
    public ChestManager.SettingDataStorage.Data getChestManagerData() {
        return chestManagerData;
    }
    public DailyAdsRewardManager.SettingDataStorage.Data getDailyAdsRewardData() {
        return dailyAdsRewardData;
    }
    public SupplyShopManager.SettingDataStorage.Data getSupplyShopData() {
        return supplyShopData;
    }
    public DailyLevelManager.SettingDataStorage.Data getDailyLevelData() {
        return dailyLevelData;
    }
    public SpecialEventManager.SettingDataStorage.Data getSpecialEventData(){
        return specialEventData;
    }

    public FacebookLikeManager.SettingDataStorage.Data facebookLikeData() {
        return facebookLikeData;
    }

    public int getLastUsedPlaneId() {
        return lastUsedPlaneId;
    }
    
    public int getLostItemObtainedVersion() {
        return lostItemObtainedVersion;
    }

    public void setLostItemObtainedVersion(int lostItemObtainedVersion) {
        this.lostItemObtainedVersion = lostItemObtainedVersion;
    }

    public void setLastUsedPlaneId(int lastUsedPlaneId) {
        this.lastUsedPlaneId = lastUsedPlaneId;
    }
    
    
    /**
     * 获取该关卡是否领取第几个额外奖励
     * @param levelId
     * @param ExtraReward 额外奖励序号
     * @return true: 已经领取；false: 没有领取
     */
    public boolean getLevelExtraRewardClaimed(int levelId, int ExtraReward){
        // Id 1999 and any id that is neither normal nor boss report false. The test reads bit
        // ExtraReward of the level's mask: ExtraReward 2 tests the value 4, so a mask of 5 (bits 0
        // and 2) gives true.
        if(levelId == 1999) return false;
        GameInfo.LevelType type = LevelIdToType(levelId);
        //参数合法性判断
        if(type != GameInfo.LevelType.normal && type != GameInfo.LevelType.boss) {
        	return false;
        }
        // LevelIdToDifficulty returns the chapter digit and LevelIdToLevel the level number, so
        // 2015 reads row 1, column 15.
        int[][] levelExtraItem = (type == GameInfo.LevelType.normal) ? normalExtraItemClaimed : bossExtraItemClaimed;
        return (levelExtraItem[LevelIdToDifficulty(levelId) - 1][LevelIdToLevel(levelId)] & (1 << ExtraReward)) != 0;
    }
    
    /**
     * 设置该关卡第几个额外奖励已经领取，仅在领取完奖励后调用
     * @param levelId
     * @param ExtraReward 额外奖励序号
     */
    public void setLevelExtraRewardClaimed(int levelId, int ExtraReward){
        // Ignores the same ids as the getter. The bit is ORed in, so repeat calls change nothing:
        // a mask of 1 with ExtraReward 2 becomes 5 and stays 5.
        if(levelId == 1999) return;
        GameInfo.LevelType type = LevelIdToType(levelId);
        if(type != GameInfo.LevelType.normal && type != GameInfo.LevelType.boss) return;
        int[][] levelExtraItem = (type == GameInfo.LevelType.normal) ? normalExtraItemClaimed : bossExtraItemClaimed;
        levelExtraItem[LevelIdToDifficulty(levelId) - 1][LevelIdToLevel(levelId)] |= (1 << ExtraReward);
        SyncQueue.changeOther();
    }
    
    /**
     * These return the live arrays; writes through them skip the SyncQueue notification that the
     * setter makes.
     */
    public int[][] getNormalExtraItemClaimed() {
        return normalExtraItemClaimed;
    }

    public int[][] getBossExtraItemClaimed() {
        return bossExtraItemClaimed;
    }

    /**
     * 标识某一关已通关，调用后会修改SettingData中该关通关情况
     * @param levelId
     * @param quick 是否快速通关
     * @param perfect 是否无敌通关
     */
    public void passLevel(int levelId, boolean quick, boolean perfect) {
        // Id 1999 only sets guideFinished; no pass array, counter or star is touched.
        if(levelId == 1999) {
            guideFinished = true;
        } else if(LevelIdToType(levelId) == GameInfo.LevelType.normal) {

            // A star (prop 24) is added only on the first pass, so replays leave the count alone;
            // recalculateStars derives the same number from the pass flags.
            if(!this.levelPass[levelId / 1000 - 1][levelId % 1000]){
                addProp(24, 1);	
            }
        	this.levelPass[levelId / 1000 - 1][levelId % 1000] = true;  	
        	// The lifetime counters 10 and 11 rise only the first time a level is passed quickly
        	// or perfectly, while the daily counters 36 and 37 rise on every such pass.
        	if(quick){
        		if(!levelQuickPass[levelId / 1000 - 1][levelId % 1000]){
        		    addTotalGameObtain(10);
                }

        		addTodayGameObtain(36);
        	    levelQuickPass[levelId / 1000 - 1][levelId % 1000] = true;	
        	}
        	if(perfect){
                if(!levelPrefectPass[levelId / 1000 - 1][levelId % 1000]){
                    addTotalGameObtain(11);
                }

        		addTodayGameObtain(37);
        	    levelPrefectPass[levelId / 1000 - 1][levelId % 1000] = true;	
        	}
            // playerLevel is the highest level number passed in any chapter. With playerLevel 15,
            // passing 3020 raises it to 20 and notifies SupplyDepotManager and
            // SpecialEventManager; passing 1010 after that changes nothing.
            if(levelId % 1000 > playerLevel){
                playerLevel = levelId % 1000;

                SupplyDepotManager.getInstance().onLevelChange(playerLevel);
                SpecialEventManager.getInstance().onPlayerLevelChanged(playerLevel);
            }
            // Only chapter-1 levels (leading digit 1) update maxPassedNormalLevel.
            if (LevelIdToDifficulty(levelId) == 1) {
                int level = LevelIdToLevel(levelId);
                if (level > maxPassedNormalLevel) {
                    maxPassedNormalLevel = level;
                }
            }
        } else if(LevelIdToType(levelId) == GameInfo.LevelType.boss) {

            if(!this.bossPass[levelId / 100 - 1][levelId % 100]){
                addProp(24, 1);
            }
            // The pass time is overwritten on every boss pass and is read back by
            // checkBossLastPassTime.
            this.bossPass[levelId / 100 - 1][levelId % 100] = true;
            this.bossLastPassTime[levelId / 100 - 1][levelId % 100] = System.currentTimeMillis();
        }
        // Runs for every id, including 1999 and ids of other types, so the tracker hears of each
        // pass; unlike addProp, nothing is saved here.
        MissionTrackManager.getInstance().onLevelPassed(levelId);
        SyncQueue.changeOther();
    }
    /**
     * No type check is made: callers must pass a boss id, which maps as 215 → [1][15].
     */
    public void addBossDiamondDrop(int levelId){
        bossDiamond[levelId / 100 - 1][levelId % 100] += 1;
    }

    public void addBossDiamondDrop(int levelId, int num) {
        bossDiamond[levelId / 100 - 1][levelId % 100] += num;
    }

    public int getBossDiamondDrop(int levelId){
        return bossDiamond[levelId / 100 - 1][levelId % 100];
    }
    public void addBossSkinPiecesDrop(int levelId){
        bossSkinPieces[levelId / 100 - 1][levelId % 100] += 1;
    }
    public int getBossSkinPiecesDrop(int levelId){
        return bossSkinPieces[levelId / 100 - 1][levelId % 100];
    }
    /**
     * chapterId indexes the array directly.
     */
    public boolean isBossAllClearRewardClaimed(int chapterId) {
        return bossAllClearReward[chapterId];
    }
    public void setBossAllClearRewardClaimed(int chapterId,boolean b) {
        bossAllClearReward[chapterId] = b;
    }

    /**
     * 判断某一关是否已经通关
     * @param levelId<br>
     *        levelId > 1000 && levelId <= 3999 --> 普通关<br>
     *        levelId > 100 && levelId <= 399   --> BOSS关<br>
     * @return 通关返回true，否则返回false
     */
    public boolean checkPass(int levelId) {
        // In root mode every level reads as passed, which also makes checkUnlock, recalculateStars
        // and the isStageSatisfied checks treat everything as done.
        if(Configuration.root) return true;
        if(levelId == 1999) return guideFinished;
        else if(LevelIdToType(levelId) == GameInfo.LevelType.normal)
            return levelPass[levelId / 1000 - 1][levelId % 1000];
        else if(LevelIdToType(levelId) == GameInfo.LevelType.boss)
            return bossPass[levelId / 100 - 1][levelId % 100];
        else return false;
    }

    /**
     * 获得该章节最大的可以进去的难易程度
     * @param chapter 1 - 3
     * @param type
     * @return 已解锁的最高关卡id，没有时返回-1
     */
    public int getMaxUnlockedDifficultyLevel(int chapter, GameInfo.LevelType type) {
        // Scans from the chapter's last level down and returns the first unlocked id. For example,
        // if LEVEL_NUM[1] were 30, a chapter-2 normal scan tries 2030, 2029 and so on. It returns
        // -1 when none is unlocked, and any type other than normal or boss throws
        // IllegalArgumentException.
        int maxDifficulty;
        switch (type) {
            case normal:
                maxDifficulty = Constant.LEVEL_NUM[chapter - 1];
                break;
            case boss:
                maxDifficulty = Constant.BOSS_NUM[chapter - 1];
                break;
            default:
                throw new IllegalArgumentException("unsupported type");
        }

        // 从最高的关卡往下找第一个已解锁的关卡
        for (int i = maxDifficulty; i >= 1; i--) {
            int levelId = difToLevelId(i, chapter, type);
            if (checkUnlock(levelId)) return levelId;
        }

        return -1;
    }
    public long checkBossLastPassTime(int levelId){
        // Non-boss ids throw. The result is 0 if the boss was never passed or its time was reset.
        if(LevelIdToType(levelId) != GameInfo.LevelType.boss)
            throw new ZybRuntimeException("levelId need is bossId!!");
        return this.bossLastPassTime[levelId / 100 - 1][levelId % 100];
    }
    public void resetBossLastPassTime(int levelId){
        if(LevelIdToType(levelId) != GameInfo.LevelType.boss)
            throw new ZybRuntimeException("levelId need is bossId!!");
        this.bossLastPassTime[levelId / 100 - 1][levelId % 100] = 0;
    }
    /**检查某一关是否已经解锁，即前置关卡是否已经通关以及星数是否足够
     *
     * @param levelId<br>
     *        levelId > 1000 && levelId <= 3999 --> 普通关<br>
     *        levelId > 100 && levelId <= 399   --> BOSS关<br>
     * @return 解锁返回true，否则返回false
     */
    public boolean checkUnlock(int levelId) {
        // Root mode unlocks everything before any bean is looked up.
        if (Configuration.root) return true;
        if (LevelIdToType(levelId) == GameInfo.LevelType.normal) {
            // A normal level needs a LevelBean in Assets. It is unlocked when the star count (prop
            // 24) reaches pre_id2 and pre_id is 0 or already passed.
            LevelBean levelBean = Assets.instance.levelBeans.get(levelId);
            int preLevelId = levelBean.getPre_id();
            if (!isStarEnough(levelBean)) return false;

            return preLevelId == 0 || checkPass(preLevelId);
        } else if (LevelIdToType(levelId) == GameInfo.LevelType.boss) {
            // A boss needs its prestage_id2 level passed (0 means none) and then, recursively, its
            // prestage_id boss unlocked. The check therefore walks the boss chain back to a boss
            // whose prestage_id is 0, and every boss on the way must meet its own prestage_id2
            // rule.
            LevelBossBean levelBossBean = Assets.instance.levelBossBeans.get(levelId);
            int preBossLevelId = levelBossBean.getPrestage_id();
            int preBossSkinId = levelBossBean.getSkin_id()[0];

            int preLevelId = levelBossBean.getPrestage_id2();

            if (preLevelId != 0 && !checkPass(preLevelId)) return false;

            return preBossLevelId == 0 || checkUnlock(preBossLevelId);
        } else return false;
    }

    /**
     * The difLevel parameter is the level number and the level parameter is the chapter: (5, 2,
     * normal) gives 2005, (5, 2, boss) gives 205 and (5, 2, daily) gives 4205. Any other type
     * gives -1.
     */
    public int difToLevelId(int difLevel,int level, GameInfo.LevelType type){
        if(type == GameInfo.LevelType.normal) return level * 1000 + difLevel;
        else if(type == GameInfo.LevelType.boss) return level * 100 + difLevel;
        else if (type == GameInfo.LevelType.daily) return 4000 + level * 100 + difLevel;
        return -1;
    }
    /**根据levelId获取关卡类型,0代表测试关,返回none表示levelId不合理
     * 
     * @param levelId
     * @return
     */
    public GameInfo.LevelType LevelIdToType(int levelId) {
        // Ranges are exclusive at the low end: 1000 and 4000 give none, 1001 to 3999 are normal,
        // 101 to 399 boss, 4001 to 4999 daily. Id 1999 falls in the normal range, so callers
        // special-case it before reaching here.
        if(levelId == 0) return GameInfo.LevelType.test;
        else if(levelId > 1000 && levelId <= 3999) return GameInfo.LevelType.normal;
        else if(levelId > 100 && levelId <= 399) return GameInfo.LevelType.boss;
        else if (levelId > 4000 && levelId <= 4999) return GameInfo.LevelType.daily;
        else return GameInfo.LevelType.none;
    }
    /**根据levelId获取关卡难度
     * 
     * @param levelId
     * @return
     */
    public int LevelIdToDifficulty(int levelId) {
        // Daily ids use the hundreds digit after removing 4000 (4215 → 2). Other ids keep dividing
        // by 10 down to the leading digit (2015 → 2, 215 → 2). Id 0 is read as 1.
        if (levelId > 4000 && levelId <= 4999) return (levelId - 4000) / 100;
        if (levelId == 0) levelId = 1;
        while (levelId >= 10){levelId /= 10;}
        return levelId;
    }
    /**根据levelId获取是第几关
     * 
     * @param levelId
     * @return
     */
    public int LevelIdToLevel(int levelId) {
        // Ids outside the three ranges, including the test id 0, give level 1.
        if(levelId > 1000 && levelId <= 3999) return levelId %1000;
        else if(levelId > 100 && levelId <= 399) return levelId % 100;
        else if (levelId > 4000 && levelId <= 4999) return levelId % 100;
        else return 1;
    }

    public void appearBoss(int chapterId){ bossAppear[chapterId] = true; }
    
    /**
     * Counts up to 59, then 60 wraps to 30, so after the first 60 days the day cycles through 30
     * to 59.
     */
    public void nextRewardDay(){
        currentDailyRewardDay++;
        if (currentDailyRewardDay >= 60)
            currentDailyRewardDay = 30;
    }
    
    public int getCurrentDailyRewardDay(){
        return currentDailyRewardDay;
    }
    
    /**
     * The today counters for props 1 and 2 rise and a crystal change is signalled before
     * SpecialEventManager gets the first chance to take the amount. For example, addProp(2, 50)
     * adds 50 to today counter 24 and calls changeCrystal; unless the event manager takes the
     * amount, props[2] and itemGainedCount[2] each rise by 50.
     */
    public void addProp(int index,int num) {
        if(index == 1) {
            addTodayGameObtain(10,num);
        } else if(index == 2) {
            addTodayGameObtain(24,num);
            SyncQueue.changeCrystal();
        }

        // When onPropAdded returns true, the amount is neither stored nor counted here, but the
        // sync, save and log steps below still run. Props 22 and 60001 never touch the props
        // array: energy goes to EnergyManager and VIP points to VIPManager.
        if (!SpecialEventManager.getInstance().onPropAdded(index, num)) {
            if (index == 22) {
                increaseItemGainCount(index, num);
                EnergyManager.getInstance().increaseEnergy(num);
            } else if (index == 60001) {
                VIPManager.getInstance().increaseVIPPoint(num);
            } else {
                increaseItemGainCount(index, num);
                props[index] += num;
            }
        }
        // These synced ids (20, 26 to 75, 83 to 93) are repeated in subProp; the two lists must
        // stay the same.
        if((index >= 83 && index <= 93) || ((index >= 26 && index <= 75) || (index == 20))) { // 需要同步的道具
            SyncQueue.changeOther();
        }
        // Saves the whole data object on every call, so a loop of adds triggers one save per item.
        Configuration.saveData();
        Log.log("settingData", "addProp(" + index +  "," + num + ")");
    }
    public long[] getSaleStartTime(){
        return saleStartTime;
    }
    public boolean[] getSalePurchased(){
        return salePurchased;
    }

    public int[] getCurrentSaleId() {
        return currentSaleId;
    }

    public HashSet<Integer> getUnlockedSale() {
        return unlockedSale;
    }

    public ShowSaleManager.UserData getShowSaleManagerUserData() {
        return showSaleManagerUserData;
    }


    /**
     * Valid indexes are 0 to 100; amounts for 22 and 60001 are held by their managers, not here.
     */
    public int getProp(int index){
        return props[index];
    }

    public int[] getProps() {
        return props;
    }

    public boolean checkProp(int index, int num){
        return props[index] >= num;
    }

    /**
     * indexes and nums are parallel arrays. It stops at the first shortfall, and empty arrays give
     * true.
     */
    public boolean checkProps(int[] indexes, int[] nums) {
        for (int i = 0; i < indexes.length; i++) {
            if (props[indexes[i]] < nums[i])
                return false;
        }
        return true;    
    }

    /**
     * On a shortfall nothing changes and false is returned. On success, prop 1 adds to today
     * counter 11 and prop 2 to today counter 25, before the same sync and save steps as addProp.
     */
    public boolean subProp(int index,int num){
        if(props[index] >= num){
        	if(index == 1) {
                addTodayGameObtain(11,num);
            } else if(index == 2) {
                addTodayGameObtain(25,num);
                SyncQueue.changeCrystal();
            }
            props[index] -= num;

            if ((index >= 83 && index <= 93) || ((index >= 26 && index <= 75) || (index == 20))) { // 需要同步的道具
                SyncQueue.changeOther();
            }
            Configuration.saveData();
            Log.log("settingData", "subProp(" + index + "," + num + ")");
            return true;
        }
        return false;
    }

    /**
     * Resizes both daily mission arrays to 100 slots, keeping at most the first 11 entries and
     * leaving the rest 0 or false. For example, an old array of length 12 keeps indexes 0 to 10
     * and loses index 11.
     */
    public void setMissionFieldPointer() {
        int targetSize = 100;
        int[] newDailyMissionInt = new int[targetSize];
        boolean[] newDailyMissionGray = new boolean[targetSize];

        int copyLengthInt = Math.min(dailyMissionInt.length, 11);
        int copyLengthGray = Math.min(dailyMissionGray.length, 11);

        System.arraycopy(dailyMissionInt, 0, newDailyMissionInt, 0, copyLengthInt);
        System.arraycopy(dailyMissionGray, 0, newDailyMissionGray, 0, copyLengthGray);

        dailyMissionInt = newDailyMissionInt;
        dailyMissionGray = newDailyMissionGray;
    }

    /**
     * All amounts are checked before any deduction, so a normal shortfall leaves props untouched.
     * If one index appears twice, each entry is checked alone; the second subProp can then fail
     * and throw ZybRuntimeException after the first deduction has already been made.
     */
    public boolean subProps(int[] indexes, int[] nums) {
        for (int i = 0; i < indexes.length; i++) {
            if (props[indexes[i]] < nums[i])
                return false;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (subProp(indexes[i], nums[i]))
                continue;
            else
                throw new ZybRuntimeException("扣除道具时出错！");
        }
        return true;
    }

    //玩家基本信息方法
    public int getPlayerLevel() {
        return playerLevel;
    }
    
    //获得飞机，伙伴，飞机皮肤方法
    public void obtainPlane(int id){
        // Only the first call for an id resets its levels, grants skin 1 and signals sync; later
        // calls do nothing.
        if(!plane[id]){
            plane[id] = true;
            planeLevelMax[id] = 0;
            planeBulletLevel[id] = 0;
            planeSkinOwner[id][1] = true;
            SyncQueue.changeOther();
        }
    }
    
    public void obtainDrone(int id){
        // The lifetime counter 16 rises once per new drone, and DroneEvolveManager is told after
        // the drone is marked owned.
        if(!drone[id]){
            addTotalGameObtain(16);
            drone[id] = true;
            droneLevel[id] = 0;
            DroneEvolveManager.getInstance().onDroneUnlocked(id);
            SyncQueue.changeOther();
        }
    }
    public boolean checkPlaneOwned(int id){
        return plane[id];
    }

    public boolean[] getPlane() {
        return plane;
    }

    public int[] getPlaneBulletLevel() {
        return planeBulletLevel;
    }

    public int[] getPlaneLevelMax() {
        return planeLevelMax;
    }
    public boolean[][] getPlaneSkinOwner() {
        return planeSkinOwner;
    }

    public int[][] getPlaneSkinLevel() {
        return planeSkinLevel;
    }

    public boolean[] getDrone() {
        return drone;
    }

    public int[] getDroneLevel() {
        return droneLevel;
    }

    public boolean[][] getLevelPass() {
        return levelPass;
    }

    public int[][] getBossDiamond() {
        return bossDiamond;
    }

    public int[][] getBossSkinPieces() {
        return bossSkinPieces;
    }

    public boolean[][] getBossPass() {
        return bossPass;
    }

    public boolean[] getBossAppear() {
        return bossAppear;
    }

    public boolean checkDroneOwned(int id){
        return drone[id];
    }
    
    /**
     * Increments without any cost or cap check and always returns true, so the caller must check
     * first; DataSanitizer later clamps values above the bean's type1max.
     */
    public boolean upgradePlaneLevelMax(int id){
        addTodayGameObtain(12);
        addTotalGameObtain(4);
        planeLevelMax[id]++;
        SyncQueue.changeOther();
        return true;
    }

    /**
     * Same contract as upgradePlaneLevelMax; the clamp applied later is type2max.
     */
    public boolean upgradePlaneBulletLevel(int id){
        addTodayGameObtain(12);
        addTotalGameObtain(4);
        planeBulletLevel[id]++;
        SyncQueue.changeOther();
        return true;
    }
    
    
    /**
     * Adds to today counter 27 only; no lifetime counter or cap is involved.
     */
    public boolean upgradeDroneLevel(int id){
        addTodayGameObtain(27);
        droneLevel[id]++;
        SyncQueue.changeOther();
        return true;
    }
    public int getPlaneLevelMax(int id){
        return planeLevelMax[id];
    }
    public int getPlaneBulletLevel(int id){
        return planeBulletLevel[id];
    }
    public int getDroneLevel(int id){
        return droneLevel[id];
    }
    public int getPlaneCp(int planeId, int skinId) {
        // Unowned planes score 0 whatever the skin.
        if(!checkPlaneOwned(planeId)) return 0;

        float bSkin; // 皮肤倍率
        // Any skin other than 1 scales power by the stronger value of its skin-upgrade bean; skin
        // 1 uses 1.
        if (skinId != 1) {
            int planeBase = 100000;

            // The bean id packs plane, skin and skin level: plane 2, skin 3, skin level 4 gives
            // 100000 + 2000 + 300 + 4 = 102304.
            int skinBase = planeId * 1000 + planeBase;
            int skinCpId = skinBase + skinId * 100 + getPlaneSkinLevel(planeId, skinId);
            bSkin = Assets.instance.skinUpgradeBeans.get(skinCpId).getStronger();
        } else {
            bSkin = 1f;
        }

        // Base power comes from the main upgrade bean at the plane's planeLevelMax; the
        // bullet-level bean supplies the fallback multiplier.
        int cp1 = Configuration.changeToUpgradeId(planeId, 1, planeLevelMax[planeId]);
        float sCp1 = Assets.instance.spaceshipUpgradeBeans.get(cp1).getCp();


        int cp2 = Configuration.changeToUpgradeId(planeId, 2, planeBulletLevel[planeId]);
        SpaceshipUpgradeBean sCpBean = Assets.instance.spaceshipUpgradeBeans.get(cp2);

        int evolveLevel = evolveData.evolveLevels[planeId];
        int subLevel = evolveData.evolveSubLevels[planeId];
        float bSpecialPlanePower = PlaneEvolveManager.getInstance().getPowerModifierAtLevel(planeId, evolveLevel, subLevel);

        boolean inEvolvePlanPower = true;
        // A negative modifier from PlaneEvolveManager means the evolve stage gives no modifier, so
        // the bullet upgrade's stronger value is used instead.
        if (bSpecialPlanePower < 0) {
            inEvolvePlanPower = false;
        }

        // 有进化倍率时使用进化倍率，否则使用副武器升级倍率
        float bCp = sCp1 * (inEvolvePlanPower ? bSpecialPlanePower : sCpBean.getStronger());

        // Example: base cp 2.5, multiplier 1.2 and skin 1 give round(2.5 × 1.2 × 1 × 100) = 300.
        return MathUtils.round(bCp * bSkin * 100);
    }

    public int getDroneCp(int droneId) {
        if (!checkDroneOwned(droneId)) return 0;

        // Needs a DroneUnlockBean and evolve data for the id; the evolve arrays come from
        // droneEvolveData, which the server overwrite can replace.
        DroneUnlockBean droneUnlockBean = Assets.instance.droneUnlockBeans.get(droneId);
        int cp = droneUnlockBean.getCp();

        int level = getDroneEvolveData().levels[droneId];
        int subLevel = getDroneEvolveData().subLevels[droneId];

        int displayLevel = DroneEvolveManager.getInstance().getDisplayLevel(droneId, level);
        int totalLevel = DroneEvolveManager.getInstance().getCurrentTotalLevel(droneId, level, subLevel);

        //每级的战力加成：基础战力 * 战力系数
        float levelCp = cp * (totalLevel * droneUnlockBean.getCp_ratio() + 1);
        //每阶的战力加成
        int levelStepCp = droneUnlockBean.getEvolve_cp()[displayLevel - 1];

        // Example: cp 100, totalLevel 5 and cp_ratio 0.1 give 100 × 1.5 = 150, plus the stage
        // bonus; the cast then drops any fraction.
        return (int) (levelCp + levelStepCp);
    }
    
    public int getTotalCp(){
        // Each plane counts only with its current skin, and unowned planes and drones add 0.
        int totalCp = 0;
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            totalCp += getPlaneCp(i, Configuration.settingData.getCurPlaneSkin(i));
        }
        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            totalCp += getDroneCp(i);
        }
        return totalCp;
    }

    /**
     * 统计所有已拥有飞机的全部已拥有皮肤以及伙伴的战力总和，用于比较
     */
    public int getTotalCp4Comparison() {
        // Unlike getTotalCp, every owned skin of an owned plane counts once; skin index 0 is
        // skipped.
        int totalCp = 0;

        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            if (checkPlaneOwned(i)) {
                for (int j = 1; j < planeSkinOwner[i].length; j++) {
                    if (checkPlaneSkinOwner(i, j)) {
                        totalCp += getPlaneCp(i, j);
                    }
                }
            }
        }

        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            totalCp += getDroneCp(i);
        }

        return totalCp;
    }

    public boolean isDailyReward() {
        return dailyReward;
    }

    public void setDailyReward(boolean dailyReward) {
        this.dailyReward = dailyReward;
    }
    
    /**
     * 新的一天开始，重置上一天有关的信息
     */
    public void beginNewDay() {
        // The reward day moves on only if dailyReward was false, and the flag is then set, so a
        // second call on the same day does not advance it again.
        if(!dailyReward){
            Configuration.settingData.nextRewardDay();
            dailyReward = true;
        }
        // Gray flags and today counters are cleared before initTasks, so the new missions start
        // from zero and the managers notified below see the fresh state.
        for (int i = 0; i < dailyMissionGray.length; i++) {
            dailyMissionGray[i] = false;
        }
        for (int i = 0; i < todayGameObtain.length; i++) {
            todayGameObtain[i] = 0;
        }
        for (int i = 0; i < dailyMissionActivityGray.length; i++) {
            dailyMissionActivityGray[i] = false;
        }
        initTasks();

        MissionTrackManager.getInstance().onNewDailyMissionGenerated();
        GainEnergyManager.getInstance().onNewDayBegun();
        BattleSpinManager.getInstance().onNewDayBegun();

        PopupManager.getInstance().onNewDayBegun();
        DailyAdsRewardManager.getInstance().onNewDayBegun();

        MissionHintManager.getInstance().onNewDayBegun();

        SupplyShopManager.getInstance().onNewDayBegun();
        SpecialEventManager.getInstance().onNewDayBegun();

        SpinManager.getInstance().onNewDayBegun();

        VIPManager.getInstance().onNewDayBegun();
    }
    
    //关于任务，成就部分
    public int getTodayGameObtain(int index) {
            return todayGameObtain[index];
    }
    public int getTotalGameObtain(int index) {
        // Counter 14 is recomputed on every read as the number of owned planes whose power with
        // their current skin exceeds 35000, and it is written back through setTotalGameObtain,
        // which also notifies the tracker.
        if(index == 14){
            //特殊处理：计数为大于35000战力飞机数量
            int count = 0;
            for (int i = 1; i < plane.length; i++) {
                if (plane[i] 
                        && getPlaneCp(i, Configuration.settingData.getCurPlaneSkin(i)) > 35000)
                    count++;
            }
            setTotalGameObtain(14, count);
        }
        return totalGameObtain[index];
    }
    public void setTodayGameObtain(int index,int num) {
        // The set and add variants all report the resulting count, not the increment, to
        // MissionTrackManager; achievementFinished changes are not reported.
        todayGameObtain[index] = num;
        MissionTrackManager.getInstance().onMissionCountChanged(index, num);
    }
    public void addTodayGameObtain(int index) {
        todayGameObtain[index]++;
        MissionTrackManager.getInstance().onMissionCountChanged(index, todayGameObtain[index]);
    }
    public void setTotalGameObtain(int index,int num) {
        totalGameObtain[index] = num;
        MissionTrackManager.getInstance().onAchievementCountChanged(index, num);
    }
    public void addTotalGameObtain(int index) {
        totalGameObtain[index]++;
        MissionTrackManager.getInstance().onAchievementCountChanged(index, totalGameObtain[index]);
    }
    public boolean getAchievementFinished(int type, int num) {
        return achievementFinished[type][num];
    }
    public void setAchievementFinished(int type, int num, boolean finished) {
        achievementFinished[type][num] = finished;
    }
    public void addTodayGameObtain(int index, int num) {
        todayGameObtain[index] += num;
        MissionTrackManager.getInstance().onMissionCountChanged(index, todayGameObtain[index]);
    }
    
    public boolean getDailyMissionGray(int index){
        return dailyMissionGray[index];
    }
    public void setDailyMissionGray(int index, boolean isGray){
        dailyMissionGray[index] = isGray;
    }
    
    public boolean getDailyMissionActivityGray(int index){
        return dailyMissionActivityGray[index];
    }
    public void setDailyMissionActivityGray(int index, boolean isGray){
        dailyMissionActivityGray[index] = isGray;
    }
    //初始化每日任务
    private void initTasks() {
        // Candidates must have their pre_id level passed and a maxLevel at or above playerLevel;
        // the second lambda gives each bean its value for the current VIP. Selected ids are
        // written into dailyMissionInt.
        new MissionSelector(
                bean -> checkPass(bean.getPre_id()) && getPlayerLevel() <= bean.getMaxLevel(),
                bean -> bean.getVipX(VIP)).selectMissions(Assets.instance.missionBeans, Constant.MISSION_NUM, Constant.MANDATORY_MISSION_GROUP, dailyMissionInt);
    }
    
    //关于飞机皮肤部分
    public int getCurPlaneSkin(int planeId){
        return planeSkin[planeId];
    }
    public void setCurPlaneSkin(int planeId,int skinId){
        planeSkin[planeId] = skinId;
    }
    public boolean checkPlaneSkinOwner(int planeId, int skinId){
        return planeSkinOwner[planeId][skinId];
    }
    public void obtainPlaneSkin(int planeId,int skinId) {
        planeSkinOwner[planeId][skinId] = true;
        
        SyncQueue.changeOther();
    }

    //获得各种属性的方法
    public boolean isGuideFinished() {
        return guideFinished;
    }
    
    public int getDailyMissionInt(int i) {
        return dailyMissionInt[i];
    }
    //商店物品id从100开始
    public long getShopItemLastBuyTime(int index) {
        // Shop ids start at 100, so id 100 reads slot 0.
        return shopItemLastBuyTime[index - 100];
    }
    public boolean isShopItemPurchased(int index) {
        // Membership of purchasedShopItems; setShopItemPurchased adds to it without a SyncQueue
        // call.
        return purchasedShopItems.contains(index);
    }
    public void setShopItemPurchased(int index) {
        purchasedShopItems.add(index);
    }
    public void setShopItemLastBuyTime(long time, int index) {
        shopItemLastBuyTime[index - 100] = time;
    }
    public boolean isAdFree() {
        return adFree;
    }
    public void setAdFree(boolean ads_free) {
        this.adFree = ads_free;
    }
   
    public boolean isSound() {
        return sound;
    }
    public void setSound(boolean isSound) {
        this.sound = isSound;
    }
    public boolean isMusic() {
        return music;
    }
    public void setMusic(boolean isMusic) {
        this.music = isMusic;
        // Only the music setter notifies a manager; the other settings are just stored.
        SoundManager.getInstance().onMusicEnabledChanged();
    }
    public boolean isVibrate() {
        return vibrate;
    }
    public void setVibrate(boolean isVibrate) {
        this.vibrate = isVibrate;
    }
    public boolean isNotificationFreeSpin() {
        return notificationFreeSpin;
    }
    public void setNotificationFreeSpin(boolean notificationFreeSpin) {
        this.notificationFreeSpin = notificationFreeSpin;
    }
    public boolean isNotificationFullEnergy() {
        return notificationFullEnergy;
    }
    public void setNotificationFullEnergy(boolean notificationFullEnergy) {
        this.notificationFullEnergy = notificationFullEnergy;
    }
    public boolean isNotificationDailyReward() {
        return notificationDailyReward;
    }
    public void setNotificationDailyReward(boolean notificationDailyReward) {
        this.notificationDailyReward = notificationDailyReward;
    }
    public int getDontWatchVideoNum() {
        return dontWatchVideoNum;
    }
    public void setDontWatchVideoNum(int dontWatchVideoNum) {
        this.dontWatchVideoNum = dontWatchVideoNum;
    }
    public long getLastWatchBegVideoTime() {
        return lastWatchBegVideoTime;
    }
    public void setLastWatchBegVideoTime(long lastWatchBegVideoTime) {
        this.lastWatchBegVideoTime = lastWatchBegVideoTime;
    }

    public int getCurrentLevelId() {return currentLevelId;}

    public void setCurrentLevelId(int value) {currentLevelId = value;}

    /**
     * 获取上次游戏失败的次数
     * @return
     */
    public int getLastLevelLoseNum() {return lastLevelLoseNum;}

    /**
     * 设置上次游戏失败的次数
     * @param value
     */
    public void setLastLevelLoseNum(int value) {
        lastLevelLoseNum = value;
        Log.log("settingData", "setLastLevelLoseNum() value = " + value);
    }

    /**
     * 增加上次游戏失败的次数
     */
    public void addLastLevelLoseNum() {
        lastLevelLoseNum++;
        Log.log("settingData", "addLastLevelLoseNum() value = " + lastLevelLoseNum);
    }

    public int getCollectRounds(){return collectRounds;}
    public void addCollectRounds(){collectRounds++;}
    public void resetCollectRounds(){collectRounds = 1;}

    public int getWeekNum(){return weekNum;}
    public void addWeekNum() {
        // A new week also resets collectRounds to 1 and zeroes props[23] directly, with no sync or
        // save.
        weekNum++;
        resetCollectRounds();

        props[23] = 0;
    }

    public long getInstallTime() {return installTime;}

    // tigerQuan
    public void actTigerQuanTime(float time) {
        // Stops accumulating once the time exceeds tigerFreeCD * 60; the check runs before the
        // add, so the last add can carry it past that limit.
        if(tigerQuanTime > Constant.tigerFreeCD * 60)return;
        tigerQuanTime += time;
    }
    public void resetTigerQuanTime() {tigerQuanTime = 0;}
    public float getTigerQuanTime() {return tigerQuanTime;}
    // tigerAds
    public void actTigerAdsTime(float time) {
        // Same limit rule as actTigerQuanTime, using tigerAdsCD.
        if(tigerAdsTime > Constant.tigerAdsCD * 60)return;
        tigerAdsTime += time;
    }
    public void resetTigerAdsTime() {tigerAdsTime = 0;}
    public float getTigerAdsTime() {return tigerAdsTime;}

    /**
     * 返回SettingData的JSON字符串
     * @return
     */
    @Override
    public String toString() {
    	// Serializes the whole object with the game's Json instance and returns null if
    	// serialization throws.
    	try {
    	    return GalaxyAttackGame.getJson().toJson(this, SettingData.class);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    return null;
    	}
    }
    
    public int getPlaneAndDroneUpgradesCount(){
        return getPlaneUpgradeCount() + getDroneUpgradeCount();
    }
    /**
     * 获得可以升级的伙伴数量：根据等级、是否可以升阶。
     * @return
     */
    public int getDroneUpgradeCount() {
    	int count = 0;
    	// A drone counts if it is owned and can evolve, or if it is not owned yet and its unlock
    	// cost is affordable.
    	for (int i = 1;i <= Constant.DRONE_NUM; i++) {
            if (droneUpgradable(i)) {
                // 检查消耗物品是否足够且满足升阶条件
                count++;
            }
        }
    	return count;
    }

    public boolean droneUpgradable(int droneId) {
        if (checkDroneOwned(droneId)) {
            return DroneEvolveManager.getInstance().droneEvolvable(droneId);
        } else {
            return checkCanUnlockDrone(droneId);
        }
    }

    private boolean checkCanUnlockDrone(int droneId) {
        DroneUnlockBean droneUnlockBean = Assets.instance.droneUnlockBeans.get(droneId);
        // A negative first unlock item id marks a drone that cannot be unlocked with items, so it
        // never counts as upgradable.
        if (droneUnlockBean.getItem_id1()[0] < 0) return false;

        // CommonItemUtils works out the actual items and amounts to charge, and affordability is
        // then tested with checkProps against them.
        Pair pair = CommonItemUtils.getConsumedItem(droneUnlockBean.getItem_id1(), droneUnlockBean.getSpend1(), 20, Configuration.settingData);
        int[] items = (int[]) pair.a;
        int[] spends = (int[]) pair.b;

        return Configuration.settingData.checkProps(items, spends);
    }

    /**
     * 获得可以升级的飞机数量：根据等级和阶段。
     * @return
     */
    public int getPlaneUpgradeCount() {
        int count = 0;
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            if (planeUpgradable(i)) {
                count++;
            }
        }
        return count;
    }

    public boolean planeUpgradable(int planeId) {
        if (!checkPlaneOwned(planeId)) return false;

        // getNextUpgradeBean returns null when no further upgrade exists.
        SpaceshipUpgradeBean upgradeBean = PlaneUpgradeManager.getInstance().getNextUpgradeBean(planeId, getPlaneLevelMax(planeId),
                getPlaneBulletLevel(planeId));

        // Reads as (no next upgrade and evolvable) or (next upgrade affordable). A null bean makes
        // the second check return false, so a maxed plane counts only through evolving.
        return upgradeBean == null && PlaneEvolveManager.getInstance().planeEvolvable(planeId) ||// 满级时
                checkPlaneUpgradeBeanUpgradeable(upgradeBean);// 未满级时
    }

    private boolean checkPlaneUpgradeBeanUpgradeable(SpaceshipUpgradeBean bean) {
        if (bean == null) return false;

        // The upgrade's unlock stage must be passed, and the cost amounts are first adjusted by
        // VIPManager before the props check.
        if (!checkPass(bean.getUnlockStage())) return false;

        int[] spends = VIPManager.getInstance().convertPlaneUpgradeNeededPropsCount(bean.getItem_id(), bean.getSpend());

        return checkProps(bean.getItem_id(), spends);
    }


    public int getUnclaimedMissionsCount(){
        // Sums unclaimed daily activity rewards, daily missions and achievements.
        return getUnclaimedDailyDutiesCount()
                + getUnclaimedDailyMissionsCount()
                + getUnclaimedAchievementsCount();
    }

    /**第一个未完成的成就等级，全部完成时为最大等级*/
    private int getAchievementLevel(int achievementType) {
        // Returns the first unfinished level, or ACHIEVEMENT_MAX_LEVEL when all are done. With
        // levels 1 and 2 finished it returns 3; with all finished, checkAchievementUnclaimed then
        // sees the max level as finished and returns false.
        int level = Constant.ACHIEVEMENT_MAX_LEVEL;

        for (int i = 1; i <= Constant.ACHIEVEMENT_MAX_LEVEL; i++) {
            if (!getAchievementFinished(achievementType, i)) {
                level = i;
                break;
            }
        }

        return level;
    }

    /**成就检查slot*/
    private boolean checkAchievementUnclaimed(int slotId, int achieve_level) {
        // The bean id packs type and level: type 3 at level 2 is 302. A missing bean means nothing
        // to claim.
        int achievementId = slotId * 100 + achieve_level;
        AchievementBean achievementBean = Assets.instance.achievementBeans.get(achievementId);

        if (achievementBean == null) return false;
        if (getAchievementFinished(slotId, achieve_level)) {
            return false;
        }
        int id = achievementBean.getAchieve_type();
        // Target type 1 means target_num is a level id that must be passed; other types compare
        // the lifetime counter named by achieve_type with target_num.
        if (achievementBean.getTarget_type() == 1) {
            return checkPass(achievementBean.getTarget_num());
        } else {
            int needNum = achievementBean.getTarget_num();
            int numNow = getTotalGameObtain(id);
            // Capping numNow at needNum does not change the comparison, which is in effect numNow
            // >= needNum.
            numNow = Math.min(numNow, needNum);//最大加到最大值
            return numNow >= needNum;
        }
    }

    public int getUnclaimedAchievementsCount() {
        int result = 0;
        for (int id = 1; id <= Constant.ACHIEVEMENT_NUM; id++) {
            int level = getAchievementLevel(id);

            if (checkAchievementUnclaimed(id, level)) {
                result++;
            }
        }
        return result;
    }

    /**每日任务检查slot*/
    private boolean checkDailyMissionUnclaimed(int missionSlot) {
        // Slots hold mission ids from initTasks; an id with no bean counts as nothing to claim.
        int missionId = getDailyMissionInt(missionSlot);
        MissionBean missionBean = Assets.instance.missionBeans.get(missionId);
        if (missionBean == null) return false;

        int needNum = missionBean.getTarget();
        int numNow = getTodayGameObtain(missionBean.getMission_type());
        numNow = Math.min(numNow, needNum);//最大加到最大值

        boolean isMissionGray = getDailyMissionGray(missionSlot);
        // A gray slot is never counted, even when its target is met.
        if(isMissionGray) return false;
        else return numNow >= needNum;
    }

    public int getUnclaimedDailyMissionsCount() {
        int result = 0;
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            if (checkDailyMissionUnclaimed(i)) {
                result++;
            }
        }

        return result;
    }

    public int getMissionGrayNum(){
        // Counts gray slots 1 to MISSION_NUM; getUnclaimedDailyDutiesCount uses this count as the
        // progress compared with each point reward's target.
        int grayNum = 0;
        for (int i = 1; i <= Constant.MISSION_NUM; i++) {
            boolean isMissionGray = getDailyMissionGray(i);
            if (isMissionGray) grayNum++;
        }

        return grayNum;
    }

    public int getUnclaimedDailyDutiesCount() {
        int result = 0;

        MissionPointItem[] configs = Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();
        int dailyMissionNum = getMissionGrayNum();

        for (MissionPointItem point : configs) {
            int id = point.getId();

            // A point reward counts when its activity flag is not gray and its target is at most
            // the number of gray missions. For example, with 3 gray missions, targets 2 and 3
            // count and target 4 does not. The point id indexes dailyMissionActivityGray, which
            // has 5 slots.
            if (!getDailyMissionActivityGray(id) && point.getTarget() <= dailyMissionNum) {
                result++;
            }
        }

        return result;
    }

    /**
     * 获取新手指引的完成情况
     * @param name
     * @return
     */
    public boolean isNamedGuideFinished(String name) {
        return finishedNamedGuide.contains(name);
    }

    /**
     * 更新新手指引的完成情况
     * @param _finishedNamedGuide
     */
    public void updateGuideStorage(HashSet<String> _finishedNamedGuide) {
        // Merges in the given names; existing names are never removed.
        this.finishedNamedGuide.addAll(_finishedNamedGuide);
    }

    /**
     * 标记某个新手指引已经完成
     * @param name
     */
    public void markNamedGuideFinished(String name) {
        finishedNamedGuide.add(name);
    }

    public void onUserRevivePlane() {
        addTotalGameObtain(17);//total revivePlane
        addTodayGameObtain(22);//today revivePlane
    }

    public void onSpinStarted() {
        addTotalGameObtain(19);
        addTodayGameObtain(21);
    }

    public void onNormalMobKilled() {
        addTotalGameObtain(9);
        addTodayGameObtain(8);
    }

    public void onBombMobKilled() {
        addTotalGameObtain(15);
    }

    public void onStoneMobDestroyed() {
        addTotalGameObtain(12);
        addTodayGameObtain(9);
    }

    public void onUserEarnedWatchVideoCoins() {
        addTodayGameObtain(23);
    }

    public void onBossLevelFinished(int chapter) {
        // Only chapters 1 to 3 map to today counters 5 to 7; other values are ignored.
        switch (chapter) {
            case 1: addTodayGameObtain(5); break;
            case 2: addTodayGameObtain(6); break;
            case 3: addTodayGameObtain(7); break;
        }
    }

    public MissionTrackManager.SettingDataStorage.Data getMissionTrackManagerData() {
        return missionTrackManagerData;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public boolean isStarEnough(LevelBean levelBean) {
    	// pre_id2 is read as the star count needed, compared with prop 24.
    	return getProp(24) >= levelBean.getPre_id2();
    }

    public boolean isLevelPlayed(int levelId) {
        // Id 1999 always counts as played; ids that fall through to none or default give false,
        // and daily levels are answered by DailyLevelManager.
        if (levelId == 1999) return true;

        GameInfo.LevelType type = LevelIdToType(levelId);

        switch (type) {
            default:
            case none:
                return false;
            case test:
                return testLevelPlayed;
            case normal:
                return normalLevelPlayed[levelId / 1000 - 1][levelId % 1000];
            case boss:
                return bossLevelPlayed[levelId / 100 - 1][levelId % 100];
            case daily:
                 return DailyLevelManager.getInstance().isLevelPlayed(levelId);
        }
    }


    public void setLevelPlayed(int levelId, boolean value) {
        // Daily and unknown ids are ignored here, so their played state is not stored by this
        // method.
        if (levelId == 1999) return;

        GameInfo.LevelType type = LevelIdToType(levelId);

        switch (type) {
            case normal:
                normalLevelPlayed[levelId / 1000 - 1][levelId % 1000] = value;
                break;
            case boss:
                bossLevelPlayed[levelId / 100 - 1][levelId % 100] = value;
                break;
            case test:
                testLevelPlayed = value;
                break;
            default:break;
        }
    }

    public void setDataVersion(int version) {
        this.dataVersion = version;
    }

    public void setInstallVersionCode(int installVersionCode) {
        this.installVersionCode = installVersionCode;
    }

    public int getInstallVersionCode() {
        return this.installVersionCode;
    }

    public void setMaxPassedNormalLevel(int maxPassedNormalLevel) {
        this.maxPassedNormalLevel = maxPassedNormalLevel;
    }

    public int getMaxPassedNormalLevel() {
        return maxPassedNormalLevel;
    }

    public int getVideoWatchTimes() {
        return videoWatchTimes;
    }

    public void increaseVideoWatchTimes() {
        videoWatchTimes++;
    }

    public int getNextStarBoxId() {return nextStarBoxId;}
    /**
     * Each call moves to the next star box and records the maxCount passed in.
     */
    public void increaseStarBoxId(int maxCount){
        nextStarBoxId++;
        historyMaxConsumeStarCount = maxCount;
    }

    private void increaseItemGainCount(int itemId, int count) {
        // Only positive counts are recorded, so zero or negative amounts never reduce the gained
        // totals.
        if (count > 0) itemGainedCount[itemId] += count;
    }

    public int getItemGainCount(int itemId) {
        return itemGainedCount[itemId];
    }

    public void resetVIP() {
        this.VIP = 0;
    }

    public int getPlaneSkinLevel(int planeId, int skinId) {
        return planeSkinLevel[planeId][skinId];
    }

    public void setPlaneSkinLevel(int planeId, int skinId, int level) {
        planeSkinLevel[planeId][skinId] = level;
        SyncQueue.changeOther();
    }

    public void overwriteSettingDataFromSyncDataResponse(SyncDataResponse response) {
        int originalLevel;

        originalLevel = response.getDataVersion();
        // A response with data version 0 is recorded as version 15 before DataMigration.migrate
        // runs at the end of this method.
        dataVersion = (originalLevel == 0)
                ? 15
                : originalLevel;

        // Both values are overwritten again below: props[2] by the props copy when the response
        // carries props, and props[24] in any case by recalculateStars.
        props[2] = response.getCrystal();  // 水晶
        props[24] = response.getStar();    // 星级

        // Element-wise copies use the response's lengths, so a shorter array leaves local tail
        // entries as they were, and a longer one throws ArrayIndexOutOfBoundsException. The arrays
        // up to levelPass have no null check.
        boolean[] plane = response.getPlane();
        for (int i = 0; i < plane.length; i++) {
            this.plane[i] = plane[i];
        }

        int[] planeBulletLevel = response.getPlaneBulletLevel();
        for (int i = 0; i < planeBulletLevel.length; i++) {
            this.planeBulletLevel[i] = planeBulletLevel[i];
        }

        int[] planeLevelMax = response.getPlaneLevelMax();
        for (int i = 0; i < planeLevelMax.length; i++) {
            this.planeLevelMax[i] = planeLevelMax[i];
        }

        boolean[][] planeSkinOwner = response.getPlaneSkinOwner();
        for (int i = 0; i < planeSkinOwner.length; i++) {
            // The inner bound is taken from row 0 of the response and used for every row.
            for (int j = 0; j < planeSkinOwner[0].length; j++) {
                this.planeSkinOwner[i][j] = planeSkinOwner[i][j];
            }
        }

        int[][] planeSkinLevel = response.getPlaneSkinLevel();
        for (int i = 0; i < planeSkinLevel.length; i++) {
            for (int j = 0; j < planeSkinLevel[0].length; j++) {
                this.planeSkinLevel[i][j] = planeSkinLevel[i][j];
            }
        }

        boolean[] drone = response.getDrone();
        for (int i = 0; i < drone.length; i++) {
            this.drone[i] = drone[i];
        }

        int[] droneLevel = response.getDroneLevel();
        for (int i = 0; i < droneLevel.length; i++) {
            this.droneLevel[i] = droneLevel[i];
        }

        boolean[][] levelPass = response.getLevelPass();
        for (int i = 0; i < levelPass.length; i++) {
            for (int j = 0; j < levelPass[0].length; j++) {
                this.levelPass[i][j] = levelPass[i][j];
            }
        }

        // 玩家等级为各章节已通关的最高关卡
        int playerLevel = 1;
        for (int i = 0; i < Constant.LEVEL_NUM.length; i++) {
            int chapterNormalLevelNum = Constant.LEVEL_NUM[i];
            for (int j = chapterNormalLevelNum; j > playerLevel; j--) {
                if (this.levelPass[i][j]) {
                    if (j > playerLevel) {
                        playerLevel = j;
                    }
                    break;
                }
            }
        }
        this.playerLevel = playerLevel;

        int[][] bossDiamond = response.getBossDiamond();
        for (int i = 0; i < bossDiamond.length; i++) {
            for (int j = 0; j < bossDiamond[0].length; j++) {
                this.bossDiamond[i][j] = bossDiamond[i][j];
            }
        }

        int[][] bossSkinPieces = response.getBossSkinPieces();
        for (int i = 0; i < bossSkinPieces.length; i++) {
            for (int j = 0; j < bossSkinPieces[0].length; j++) {
                this.bossSkinPieces[i][j] = bossSkinPieces[i][j];
            }
        }

        boolean[][] bossPass = response.getBossPass();
        // From here on each response field may be null, and a null keeps the local value.
        if (bossPass != null) {
            for (int i = 0; i < bossPass.length; i++) {
                for (int j = 0; j < bossPass[0].length; j++) {
                    this.bossPass[i][j] = bossPass[i][j];
                }
            }
        }

        boolean[] bossAppear = response.getBossAppear();
        if (bossAppear != null) {
            for (int i = 0; i < bossAppear.length; i++) {
                    this.bossAppear[i] = bossAppear[i];
            }
        }

        int[] dailyLevelMaxUnlocked = response.getDailyLevelMaxUnlocked();
        if (dailyLevelMaxUnlocked != null) {
            for (int i = 0; i < dailyLevelMaxUnlocked.length; i++) {
                getDailyLevelData().levelMaxUnlocked[i] = dailyLevelMaxUnlocked[i];
            }
        }


        boolean[] salePurchased = response.getSalePurchased();
        if (salePurchased != null) {
            for (int i = 0; i < salePurchased.length; i++) {
                this.salePurchased[i] = salePurchased[i];
            }
        }

        //特殊活动数据
        IntSet startedEvent = response.getStartedEvent();
        IntIntMap collectItemCount = response.getCollectItemCount();
        IntIntMap claimedRewards = response.getClaimedRewards();
        IntIntMap eventStateSpecial = response.getEventStateSpecial();
        IntIntMap eventRewardTypeSpecial = response.getEventRewardTypeSpecial();
        IntSet onceStartedEventSpecial = response.getOnceStartedEventSpecial();
        IntLongMap eventEndTimeSpecial = response.getEventEndTimeSpecial();
        IntIntMap eventLoopIdSpecial = response.getEventLoopIdSpecial();
        if(startedEvent != null){
            // Special event structures are replaced by reference with the response's objects, not
            // copied element by element.
            getSpecialEventData().startedEvent = startedEvent;
        }
        if(collectItemCount != null){
            getSpecialEventData().collectItemCount = collectItemCount;
        }
        if(claimedRewards != null){
            getSpecialEventData().claimedRewards = claimedRewards;
        }
        if(eventStateSpecial != null){
            getSpecialEventData().eventState = eventStateSpecial;
        }
        if(eventRewardTypeSpecial != null){
            getSpecialEventData().eventRewardType = eventRewardTypeSpecial;
        }
        if(onceStartedEventSpecial != null) {
            getSpecialEventData().onceStartedEvent = onceStartedEventSpecial;
        }
        if(eventEndTimeSpecial != null){
            getSpecialEventData().eventEndTime = eventEndTimeSpecial;
        }
        if(eventLoopIdSpecial != null){
            getSpecialEventData().eventLoopId = eventLoopIdSpecial;
        }
        if (response.getRealEventRewardTypeSpecial() != null) {
            getSpecialEventData().realEventRewardType = response.getRealEventRewardTypeSpecial();
            getSpecialEventData().videoCount = response.getVideoCountSpecial();
        }
        if (response.getLastEventUnclaimedRewardsSpecial() != null) {
            getSpecialEventData().lastEventExtraCollectedItemCount = response.getLastEventExtraCollectedItemCountSpecial();
            getSpecialEventData().lastEventUnclaimedRewards = response.getLastEventUnclaimedRewardsSpecial();
        }

        //清除过期的活动数据
        SpecialEventManager.getInstance().clearOutdatedData();
        //尝试开启今天的活动
        SpecialEventManager.getInstance().tryRefreshEvent();


        IntSet purchasedOneTimeOfferShopItems = response.getPurchasedOneTimeOfferShopItems();
        if (purchasedOneTimeOfferShopItems != null) {
            this.purchasedOneTimeOfferShopItems = purchasedOneTimeOfferShopItems;
        }
        // Copies over props[2] and props[24], which were set from dedicated fields above.
        int[] props = response.getProps();
        if (props != null) {
            for (int i = 0; i < props.length; i++) {
                this.props[i] = props[i];
            }
        }

        int[][] normalExtraItemClaimed = response.getNormalExtraItemClaimed();
        if (normalExtraItemClaimed != null) {
            for (int i = 0; i < normalExtraItemClaimed.length; i++) {
                for (int j = 0; j < normalExtraItemClaimed[0].length; j++) {
                    this.normalExtraItemClaimed[i][j] = normalExtraItemClaimed[i][j];
                }
            }
        }

        int[][] bossExtraItemClaimed = response.getBossExtraItemClaimed();
        if (bossExtraItemClaimed != null) {
            for (int i = 0; i < bossExtraItemClaimed.length; i++) {
                for (int j = 0; j < bossExtraItemClaimed[0].length; j++) {
                    this.bossExtraItemClaimed[i][j] = bossExtraItemClaimed[i][j];
                }
            }
        }

        //加载补给站信息
        if (response.getCurrentDepotId() != Integer.MIN_VALUE) {
            getSupplyDepotManagerData().currentDepotId = response.getCurrentDepotId();
            getSupplyDepotManagerData().currentPriceId = response.getCurrentPriceId();
            getSupplyDepotManagerData().coinLimit = response.getCoinLimit();
            getSupplyDepotManagerData().currentCoin = response.getCurrentCoin();
            getSupplyDepotManagerData().lastFullTipTimestamp = response.getLastFullTipTimestamp();
        }


        // Sub-level arrays are taken together with the level arrays, relying on the response to
        // send them as a set.
        if(response.getEvolveLevelsPlaneEvolve() != null){
            getEvolveData().evolveLevels = response.getEvolveLevelsPlaneEvolve();
            getEvolveData().evolveSubLevels = response.getEvolveSubLevelsPlaneEvolve();
        }

        if (response.getLevelsDroneEvolve() != null) {
            getDroneEvolveData().levels = response.getLevelsDroneEvolve();
            getDroneEvolveData().subLevels = response.getSubLevelsDroneEvolve();
            getDroneEvolveData().droneVideos = response.getDroneVideosDroneEvolve();
        }

        if(response.getPopupStartTime() != null){
            getPopupData().popupStartTime = response.getPopupStartTime();
            getPopupData().popupPurchased = response.getPopupPurchased();
            getPopupData().todayPurchased = response.getPopupTodayPurchased();
            getPopupData().startedPopup = response.getPopupStartedPopup();
        }

        if (response.getVipRewardClaimState() != null) {
            // VIP state lives in ExDataManager storage, not in this object, so it is overwritten
            // there and VIPManager is told afterwards.
            VIPManager.ExDataStorage vipExData = ExDataManager.getInstance().getStorage(VIPManager.ExDataStorage.class);

            VIPManager.ExDataStorage.RemoteData remoteData = new VIPManager.ExDataStorage.RemoteData();
            remoteData.vipPoint = response.getVipPoint();
            remoteData.rewardClaimState = response.getVipRewardClaimState();
            remoteData.purchaseState = response.getVipPurchaseState();

            vipExData.overwrite(remoteData);
            VIPManager.getInstance().onRemoteOverwritten();
        }

        // Must follow the levelPass and bossPass copies, because the star count is derived from
        // them.
        recalculateStars();

        DataMigration.migrate(this);
    }

    public void resetLastUsedPlaneId() {
        // Without the extension assets, any last-used plane above id 3 falls back to plane 1.
        if(!Assets.instance.isExAssetsLoaded() && lastUsedPlaneId > 3) {// 扩展资源未加载时只能使用前三架飞机
            lastUsedPlaneId = 1;
        }
    }

    public int getLastReleaseDialogShownVersion() {
        return lastReleaseDialogShownVersion;
    }

    public void setLastReleaseDialogShownVersion(int lastReleaseDialogShownVersion) {
        this.lastReleaseDialogShownVersion = lastReleaseDialogShownVersion;
    }

    public void setHolidaySalePurchased(int saleId) {
        // Ids 801 to 899 map to slot id - 801, and the array has 10 slots. Id 1008 maps to slot 7,
        // the same slot as 808. Any other id throws AssertionError.
        if (saleId >= 801 && saleId < 900)  {
            purchasedHolidaySales[saleId - 801] = true;
        } else if (saleId == 1008) {
            purchasedHolidaySales[saleId - 1001] = true;
        } else {
            throw new AssertionError("unknown holiday sale id " + saleId);
        }
    }

    public boolean isHolidaySalePurchased(int saleId) {
        // Same mapping and AssertionError as the setter, so 808 and 1008 read the same flag.
        if (saleId >= 801 && saleId < 900) {
            return purchasedHolidaySales[saleId - 801];
        }
        if (saleId == 1008) {
            return purchasedHolidaySales[saleId - 1001];
        }
        throw new AssertionError("unknown holiday sale id " + saleId);
    }


    public boolean isOneTimeOfferPurchased(int itemId) {
        return purchasedOneTimeOfferShopItems.contains(itemId);
    }

    public IntSet getPurchasedOneTimeOfferShopItems() {
        return purchasedOneTimeOfferShopItems;
    }

    public void markOneTimeOfferPurchased(int itemId) {
        // Unlike setShopItemPurchased, this change and clearOneTimeOfferPurchased are sent through
        // SyncQueue.
        purchasedOneTimeOfferShopItems.add(itemId);
        SyncQueue.changeOther();
    }
    public void clearOneTimeOfferPurchased() {
        purchasedOneTimeOfferShopItems.clear();
        SyncQueue.changeOther();
    }

    public void sanitize() {
        // Logs only when a check changed something.
        if (SettingData.DataSanitizer.sanitize(this)) {
            Gdx.app.log("SettingData", "data sanitized");
        }
    }

    /**
     * 根据通关情况重新计算星数，需要先完成levelPass的设置
     */
    public void recalculateStars() {
        // One star per passed normal and boss level across all chapters, written straight into
        // props[24] without counters, sync or save. In root mode every level counts, because
        // checkPass returns true.
        int starNum = 0;

        for (int i = 0; i < Constant.LEVEL_NUM.length; i++) {
            int chapterNormalLevelNum = Constant.LEVEL_NUM[i];
            for (int j = 0; j < chapterNormalLevelNum; j++) {
                if (checkPass(difToLevelId(j+1, i+1, GameInfo.LevelType.normal))) {
                    starNum += 1;
                }
            }
        }

        for (int i = 0; i < Constant.BOSS_NUM.length; i++) {
            int chapterBossLevelNum = Constant.BOSS_NUM[i];
            for (int j = 0; j < chapterBossLevelNum; j++) {
                if (checkPass(difToLevelId(j+1, i+1, GameInfo.LevelType.boss))) {
                    starNum += 1;
                }
            }
        }
        
        this.props[24] = starNum;
    }

    public TimedItemManager.SettingDataStorage.Data getTimedItemData() {
        return timedItemData;
    }

    public TryPlaneManager.SettingDataStorage.Data getTryPlaneData() { return tryPlaneData; }

    public PlaneEvolveManager.SettingDataStorage.Data getEvolveData() {
        return evolveData;
    }

    public DroneEvolveManager.SettingDataStorage.Data getDroneEvolveData() {
        return droneEvolveData;
    }

    public PopupManager.SettingDataStorage.Data getPopupData(){
        return popupData;
    }

    public FirstDayManager.SettingDataStorage.Data getFirstDayData() {
        return firstDayData;
    }

    public GuideManager.SettingDataStorage.Data getGuideManagerData() {
        return  guideManagerData;
    }

    public boolean isStageSatisfiedBuyDrone() {
        // True only when level 4 of some chapter is passed and level 5 of no chapter is.
        if (checkPass(1005) || checkPass(2005) || checkPass(3005))
            return false;

        return checkPass(1004) || checkPass(2004) || checkPass(3004);
    }

    public boolean userUpgradedPlaneHistory() {
        // True as soon as any plane from 1 to PLANE_NUM has a main or bullet level above 0.
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            if (planeLevelMax[i] > 0 || planeBulletLevel[i] > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean userBuyDroneHistrory() {
        // True if any drone from 1 to DRONE_NUM is owned.
        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            if (checkDroneOwned(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean isStageSatisfiedPlaneUpgrade() {
        // True only when level 2 of some chapter is passed and level 3 of no chapter is.
        if (checkPass(1003) || checkPass(2003) || checkPass(3003))
            return false;

        return checkPass(1002) || checkPass(2002) || checkPass(3002);
    }

    static class DataSanitizer {
        // stops at the first check that modifies data, returns true on modified
        public static boolean sanitize(SettingData data) {
            // Checks run in this order, and short-circuiting means one call repairs only the first
            // category that needs it.
            return checkLastUsedPlane(data) || checkUpgradeLevel(data) || checkPlayerLevel(data)
                    || checkDroneEvolveLevel(data) || checkDailyRewardsDay(data);
        }

        private static boolean checkDailyRewardsDay(SettingData data) {
            boolean result = false;

            // With dailyReward set, the day must be at least 0; otherwise at least -1. Either way
            // it is capped at 59, matching the wrap in nextRewardDay.
            if (data.isDailyReward()) {
                if (data.getCurrentDailyRewardDay() < 0) {
                    data.currentDailyRewardDay = 0;
                    result = true;
                }
            } else {
                if (data.getCurrentDailyRewardDay() < -1) {
                    data.currentDailyRewardDay = -1;
                    result = true;
                }
            }

            if (data.getCurrentDailyRewardDay() >= 60) {
                data.currentDailyRewardDay = 59;
                result = true;
            }

            return result;
        }

        private static boolean checkDroneEvolveLevel(SettingData data) {
            boolean result = false;

            // Only owned drones are checked; an evolve level of 0 or less becomes 1, which keeps
            // displayLevel - 1 in getDroneCp a valid index.
            for (int droneId = 1; droneId <= Constant.DRONE_NUM; droneId++) {
                if (data.checkDroneOwned(droneId)) {// 拥有
                    int evolveLevel =  data.droneEvolveData.levels[droneId];
                    if (evolveLevel <= 0) {
                        data.droneEvolveData.levels[droneId] = 1;
                        result = true;
                    }
                }
            }

            return result;
        }

        private static boolean checkPlayerLevel(SettingData data) {
            // playerLevel is clamped to 1..LEVEL_NUM[0] even though passLevel can set it from any
            // chapter; a value above chapter 1's count is cut to that count.
            if (data.playerLevel >= 1 && data.playerLevel <= Constant.LEVEL_NUM[0]) return false;
            data.playerLevel = MathUtils.clamp(data.playerLevel, 1, Constant.LEVEL_NUM[0]);
            return true;
        }

        public static boolean checkLastUsedPlane(SettingData data){
            // An id outside 1..PLANE_NUM falls back to plane 1.
            if(data.lastUsedPlaneId < 1 || data.lastUsedPlaneId > Constant.PLANE_NUM) {
                data.lastUsedPlaneId = 1;
                return true;
            }
            return false;
        }


        public static boolean checkUpgradeLevel(SettingData data){
            boolean result = false;

            int[] planeLevelMax = data.planeLevelMax;
            // Each plane id from 1 to PLANE_NUM that has an unlock bean gets its main level
            // clamped to 0..type1max and its bullet level, in the next loop, to 0..type2max.
            // Planes without a bean are left as they are.
            for (int planeId = 1; planeId < planeLevelMax.length; planeId++) {
                if (planeId <= Constant.PLANE_NUM) {
                    SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(planeId);
                    if (spaceshipUnlockBean != null) {
                        if (planeLevelMax[planeId] < 0) {
                            planeLevelMax[planeId] = 0;
                            result = true;
                        }
                        if (planeLevelMax[planeId] > spaceshipUnlockBean.getType1max()) {
                            planeLevelMax[planeId] = spaceshipUnlockBean.getType1max();
                            result = true;
                        }
                    }
                }
            }

            int[] planeBulletLevel = data.planeBulletLevel;
            for (int planeId = 1; planeId < planeBulletLevel.length; planeId++) {
                if (planeId <= Constant.PLANE_NUM) {
                    SpaceshipUnlockBean spaceshipUnlockBean = Assets.instance.spaceshipUnlockBeans.get(planeId);
                    if (spaceshipUnlockBean != null) {
                        if (planeBulletLevel[planeId] < 0) {
                            planeBulletLevel[planeId] = 0;
                            result = true;
                        }
                        if (planeBulletLevel[planeId] > spaceshipUnlockBean.getType2max()) {
                            planeBulletLevel[planeId] = spaceshipUnlockBean.getType2max();
                            result = true;
                        }
                    }
                }
            }

            return result;
        }
    }
}
