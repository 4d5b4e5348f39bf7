/*
 * Runs the chest feature: how many of each chest type the player holds, buying a chest by spending
 * the amount held under item id 2, opening a chest, and giving out one free chest per type tied to
 * a level. The count of each type is the stored amount of that chest's own item id. Opening takes
 * one chest item and rolls one weighted item per reward group. It uses the pity groups once the
 * per-type pity counter reaches the chest's trigger count, then credits, shuffles and reports the
 * items to DDNAManager. Saved counters, chest tables and random numbers are reached through the
 * Storage and Randomness interfaces, so the constructor can take substitutes; getInstance wires
 * the setting-data and MathUtils versions.
 */
package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.ChestLoader;
import com.brivolix.loader.ChestRewardLoader;
import com.brivolix.loader.ChestTipLoader;
import com.brivolix.loader.beans.ChestBean;
import com.brivolix.loader.beans.ChestRewardBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// 宝箱管理器
public class ChestManager {

  private static ChestManager instance;
  private final Storage storage;
  private final Randomness randomness;
  private final DDNAManager ddnaManager;
  public static final int CHEST_TYPE_RARE = 1;  // 稀有宝箱
  public static final int CHEST_TYPE_EPIC = 2;  // 史诗宝箱
  public static final int CHEST_TYPE_LEGEND = 3;// 传说宝箱
  /**
   * Fixed order used by hasAnyChest and both free-chest methods; onLevelPassed stops at the first
   * matching type in this order.
   */
  private static final int[] ALL_CHEST_TYPES = new int[] {
    CHEST_TYPE_RARE, CHEST_TYPE_EPIC, CHEST_TYPE_LEGEND
  };
  /**
   * Cap on free chests per type; with 1, each type's level reward is granted at most once.
   */
  private static final int FREE_CHEST_COUNT = 1;

  // 返回一个宝箱管理器实例，如果实例尚不存在，将创建一个新的实例并进行初始化
  public static ChestManager getInstance() {
    // Built on the first call and reused afterwards; SettingDataStorage reads
    // Configuration.settingData and Assets only when its methods run.
    if (instance == null) {
      instance = new ChestManager(
          new SettingDataStorage(),
          new TrueRandomness(),
          DDNAManager.getInstance());
    }
    return instance;
  }

  // 构造函数
  ChestManager(Storage storage, Randomness randomness, DDNAManager ddnaManager) {
    this.storage = storage;
    this.randomness = randomness;
    this.ddnaManager = ddnaManager;
  }

  // 获取指定类型宝箱数量
  public int getChestCount(int type) {
    ChestBean chestBean = getChestBean(type);
    // The count is the stored amount of the chest's own item id, so buying and opening change it
    // through addProp and subProp.
    return storage.getProp(chestBean.getPropId());
  }

  // Whether the player holds a chest of any type.
  public boolean hasAnyChest() {
    // True at the first type with a positive count; false only after all three types are zero.
    for (int type : ALL_CHEST_TYPES) {
      if (getChestCount(type) > 0) return true;
    }
    return false;
  }

  // 返回指定类型宝箱的价格
  public int getChestPrice(int type) {
    return getChestBean(type).getPrice();
  }

  // 获取一个指定类型宝箱中奖励组的数量
  public int getChestRewardItemsCount(int type) {
    // Each reward group yields exactly one item in openChest, so this is also the number of items
    // an opening returns when the pity groups are not used.
    return getChestBean(type).getRewardGroupIds().length;
  }

  // 打开指定类型的宝箱
  public Result[] openChest(int type) {

    // 获取宝箱 Bean
    ChestBean chestBean = getChestBean(type);

    // 尝试从存储中减少一个宝箱道具数量，如果减法成功
    if (storage.subProp(chestBean.getPropId(), 1)) {
      // Reached only when one chest item was taken; otherwise the method returns null with nothing
      // changed.
      int[] rewardGroupIds;

      // 如果下一个宝箱触发保底，使用保底奖励组，否则使用普通的奖励组
      if (shouldNextChestPity(chestBean)) {
        rewardGroupIds = chestBean.getPityRewardGroupIds();
      } else {
        rewardGroupIds = chestBean.getRewardGroupIds();
      }

      // 获取奖励物品的结果
      Result[] rewardResults = getRewardResults(rewardGroupIds);
      // Any result whose item id equals the pity item id resets the counter, whether or not the
      // pity groups were used; e.g. with a trigger count of 10, ten openings without it make the
      // eleventh use the pity groups.
      if (containPityItem(rewardResults, chestBean)) {
        storage.setChestPityCount(type, 0);
      } else {
        int chestPityCount = storage.getChestPityCount(type);
        storage.setChestPityCount(type, chestPityCount + 1);
      }
      // 将奖励结果添加到存储中
      for (Result reward : rewardResults) {
        // Items are credited before the shuffle, which reorders rewardResults in place, so the
        // caller and the analytics calls both see the shuffled order.
        storage.addProp(reward.itemId, reward.itemCount);
      }
      // 随机重排奖励结果
      randomness.shuffle(rewardResults);
      // 记录宝箱的打开情况（例如用于分析或追踪）
      recordOpenChest(type, rewardResults);

      // 返回奖励物品的结果
      return rewardResults;
    }
    // Null when subProp refused to take a chest item of this type.
    return null;
  }

  // 记录宝箱的打开情况
  private void recordOpenChest(int type, Result[] results) {

  	int source;
  	// Each chest type maps to its own source code passed to onItemGet; any other type throws
  	// AssertionError.
  	switch (type) {
  	case CHEST_TYPE_RARE:
  	  source = 23;
  	  break;
  	case CHEST_TYPE_EPIC:
  	  source = 24;
  	  break;
  	case CHEST_TYPE_LEGEND:
  	  source = 25;
  	  break;
  	default:
  	  throw new AssertionError("unknown type " + type);
    }

  	// One onItemGet per rewarded item, then one onChestOpened for the chest itself.
  	for (Result result : results) {
  	  ddnaManager.onItemGet(result.itemId, result.itemCount, source);
    }

    ddnaManager.onChestOpened(type);
  }

  // 检查结果中是否包含保底物品
  private boolean containPityItem(Result[] results, ChestBean chestBean) {
    for (Result result : results) {
      // Matches on item id only; the count and rarity of the result play no part.
      if (result.itemId == chestBean.getPityItemId()) {
      	return true;
      }
    }
    return false;
  }

  // 获取奖励物品的结果
  private Result[] getRewardResults(int[] rewardGroupIds) {
    // Results line up with the group ids by index, so result i comes from group rewardGroupIds[i].
    ChestRewardLoader.ChestRewardBeans chestRewardBeans = storage.getChestRewardBeans();
    Result[] rewardResults = new Result[rewardGroupIds.length];
    for (int i = 0; i < rewardGroupIds.length; i++) {
      ChestRewardBean chestRewardBean = chestRewardBeans.get(rewardGroupIds[i]);
      rewardResults[i] = getRandomItem(chestRewardBean);
    }
    return rewardResults;
  }

  // 按权重从奖励组中随机获得一个道具结果
  private Result getRandomItem(ChestRewardBean bean) {
    // Weighted pick: a roll in [0, sum) is located in the running sums; e.g. weights {5, 3, 2} and
    // a roll of 6 pass 5, stop at 8 and give index 1. The item id and count arrays are read at the
    // weight index.
    int[] weights = bean.getItemWeights();
    int weightSum = 0;
    for (int weight : weights) {
      weightSum += weight;
    }
    // 随机结果
    int randomNumber = randomness.getRandom(weightSum, bean.getId());
    weightSum = 0;
    for (int i = 0; i < weights.length; i++) {
      weightSum += weights[i];
      if (randomNumber < weightSum) {
        Result result = new Result();
        result.itemId = bean.getItemIds()[i];
        result.itemCount = bean.getItemCounts()[i];
        result.rarity = bean.getRarity();
        return result;
      }
    }

    // Reached only if the roll is not below the total weight, which the [0, sum) contract of
    // getRandom rules out.
    throw new AssertionError();
  }

  // 下一个宝箱是否应触发保底
  private boolean shouldNextChestPity(ChestBean chestBean) {
    // 获取当前保底计数
    int chestPityCount = storage.getChestPityCount(chestBean.getId());
    // Pity applies once the counter reaches the trigger count, and stays on until an opening
    // yields the pity item.
    return chestPityCount >= chestBean.getPityTriggerCount();
  }

  // 获取指定类型的宝箱 Bean
  private ChestBean getChestBean(int type) {
    // The chest type is the key into the loaded chest table.
    ChestLoader.ChestBeans chestBeans = storage.getChestBeans();
    return chestBeans.get(type);
  }

  // 购买指定类型的宝箱，并在成功购买时扣除价格，增加宝箱数量，并记录宝箱购买情况
  public boolean buyChest(int type) {

    ChestBean chestBean = getChestBean(type);
    // When subProp refuses the price, nothing is credited or logged and false is returned.
    if (storage.subProp(2, chestBean
        .getPrice())) {
      // The purchase is logged first, then the chest item is credited and logged as a gain.
      ddnaManager.onBuyChest(2, chestBean.getPrice(), type);
      storage.addProp(chestBean.getPropId(), 1);
      ddnaManager.onItemGet(chestBean.getPropId(), 1, DDNAManager.GAIN_ITEM_REASON_BUY_CHEST_BY_DIAMOND);
      return true;
    }
    return false;
  }

  // 获取指定类型宝箱的道具 ID
  public int getChestPropId(int type) {
    return getChestBean(type).getPropId();
  }

  // 关卡通关获得宝箱奖励
  public int onLevelPassed(int levelId) {
    ChestLoader.ChestBeans chestBeans = storage.getChestBeans();
    for (int type : ALL_CHEST_TYPES) {

      ChestBean bean = chestBeans.get(type);
      int claimedCount = storage.getFreeChestClaimedCount(bean.getId());
      // Both conditions are needed: this type's free chest not yet claimed, and its free level
      // equal to the one just passed.
      if (claimedCount < FREE_CHEST_COUNT && bean.getFreeChestLevelId() == levelId) {
        // 存储已领取数量，宝箱奖励增加，记录一个宝箱的获取
      	storage.setFreeChestClaimedCount(bean.getId(), ++ claimedCount);
      	// Only the first matching type in ALL_CHEST_TYPES is granted per call, and its chest id is
      	// returned; -1 means nothing was granted.
      	storage.addProp(bean.getPropId(), 1);

        // log
        ddnaManager.onItemGet(bean.getPropId(), 1, DDNAManager.GAIN_ITEM_REASON_GAIN_CHEST_BY_PASS_LEVEL);

  	    return bean.getId();
      }
    }
    return -1;
  }

  // 检查和获取一个免费宝箱的函数，它在游戏菜单中使用，主要目的是向玩家提供一个免费宝箱作为奖励
  public int onMenuScreenStarted() {
    int chestType = -1;
    ChestLoader.ChestBeans chestBeans = storage.getChestBeans();
    for (int type : ALL_CHEST_TYPES) {
      ChestBean bean = chestBeans.get(type);
      int levelId = bean.getFreeChestLevelId();
      int claimedCount = storage.getFreeChestClaimedCount(bean.getId());
      // Unlike onLevelPassed, this checks every passed level in storage, so it can grant several
      // types in one call; the return value is the last type granted, or -1.
      if (claimedCount < FREE_CHEST_COUNT && storage.isLevelPassed(levelId)) {
        storage.addProp(bean.getPropId(), 1);

        // log
        ddnaManager.onItemGet(bean.getPropId(), 1, DDNAManager.GAIN_ITEM_REASON_GAIN_CHEST_BY_PASS_LEVEL);
  	    chestType = type;
        storage.setFreeChestClaimedCount(type, ++ claimedCount);
      }
    }
  	return chestType;
  }

  // 宝箱奖励结果 Bean
  public static class Result {
    /**
     * rarity is copied from the reward group, not from the item.
     */
    public int rarity;
    public int itemId;
    public int itemCount;
  }

  // 一个用于存储与宝箱相关的数据的嵌套类，包括保底计数和免费宝箱的领取数量
  public static class SettingDataStorage implements Storage {

    public static class Data {
      /**
       * Indexed directly by chest type or id; an index of 20 or more throws
       * ArrayIndexOutOfBoundsException.
       */
      int[] chestPityCount = new int[20];
      int[] freeChestClaimed = new int[20];
    }

    // 定义函数并且根据类型获取对应内容
    @Override
    public int getChestPityCount(int type) {
      return getChestManagerData().chestPityCount[type];
    }
    @Override
    public void setChestPityCount(int type, int count) {
      getChestManagerData().chestPityCount[type] = count;
    }
    @Override
    public int getFreeChestClaimedCount(int type) {
      return getChestManagerData().freeChestClaimed[type];
    }
    @Override
    public void setFreeChestClaimedCount(int type, int count) {
      getChestManagerData().freeChestClaimed[type] = count;
    }
    @Override
    public boolean subProp(int id, int count) {
      return Configuration.settingData.subProp(id, count);
    }
    @Override
    public void addProp(int id, int count) {
      Configuration.settingData.addProp(id, count);
    }
    @Override
    public int getProp(int id) {
      return Configuration.settingData.getProp(id);
    }
    @Override
    public boolean isLevelPassed(int levelId) {
      return Configuration.settingData.checkPass(levelId);
    }
    @Override
    public ChestLoader.ChestBeans getChestBeans() {
      return Assets.instance.chestBeans;
    }
    @Override
    public ChestRewardLoader.ChestRewardBeans getChestRewardBeans() {
      return Assets.instance.chestRewardBeans;
    }
    @Override
    public ChestTipLoader.ChestTipBeans getChestTipBeans() {
      return Assets.instance.chestTipBeans;
    }

    /**
     * Every accessor fetches the Data from Configuration.settingData on each call instead of
     * caching it.
     */
    protected Data getChestManagerData() {
  	return Configuration.settingData.getChestManagerData();
    }
  }

  // 接口
  interface Storage {

    // 定义了一系列获取和修改宝箱相关信息的方法
    int getChestPityCount(int type);
  	void setChestPityCount(int type, int count);
  	int getFreeChestClaimedCount(int type);
  	void setFreeChestClaimedCount(int type, int count);
  	boolean subProp(int id, int count);
  	void addProp(int id, int count);
  	int getProp(int id);
  	boolean isLevelPassed(int levelId);
  	ChestLoader.ChestBeans getChestBeans();
  	ChestRewardLoader.ChestRewardBeans getChestRewardBeans();
  	ChestTipLoader.ChestTipBeans getChestTipBeans();
  }

  interface Randomness {
    /**
     * Must return a value in [0, sum); the seed is passed along, but TrueRandomness ignores it.
     */
    int getRandom(int sum, int seed);
    <T> void shuffle(T[] array);
  }

  static class TrueRandomness implements Randomness {

  	@Override
    public int getRandom(int sum, int seed) {
      // The bound of MathUtils.random is inclusive, so sum - 1 gives the range 0 to sum - 1.
      return MathUtils.random(sum - 1);
    }
    @Override
    public <T> void shuffle(T[] array) {
      // The list view writes through to the array, so shuffling it reorders the caller's array in
      // place.
      List<T> list = Arrays.asList(array);
      Collections.shuffle(list);
    }
  }
}
