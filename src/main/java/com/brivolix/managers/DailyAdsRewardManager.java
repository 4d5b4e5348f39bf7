/*
 * Tracks rewarded video ads of two kinds. Reward beans from Assets count each watch toward a daily
 * cap and toward a progress counter that pays one weighted random item every rewardNeededTimes
 * watches. Entries of the game config's daily ads list add a watch cooldown and pay a reward group
 * through RewardsManager. Both kinds keep today's count in the same watchedToday array and their
 * last watch time in the same lastWatchTime array, indexed by id, and onNewDayBegun clears the
 * daily counts. Counters go through the Storage interface, except last watch times, which are read
 * and written directly in the setting data.
 */
package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.dailyads.DailyAdsItem;
import com.brivolix.loader.DailyAdsRewardLoader;
import com.brivolix.loader.beans.DailyAdsRewardBean;
import com.brivolix.loader.beans.RewardBean;

// 广告奖励管理器
public class DailyAdsRewardManager {
	
	// 该类负责在游戏中实现广告奖励机制。它允许玩家通过观看广告获得奖励，并根据广告的类型和次数来管理奖励的发放
	 // 单例模式
  private static DailyAdsRewardManager instance;
  
  // 存储；随机
  private final Storage storage;
  private final Randomness randomness;
  
  // 广告奖励的两种类型
  public static final int TYPE_NORMAL = 1;// 常规广告奖励
  /**
   * Shop borrow beans are skipped by the daily reset and rejected by onAdWatched(int).
   */
  public static final int TYPE_SHOP_BORROW = 2;// 商店借用类型的广告奖励
  
  // 获取实例，单例模式的初始化
  public static DailyAdsRewardManager getInstance() {
    if (instance == null) {
      instance = new DailyAdsRewardManager(new SettingDataStorage(), new TrueRandomness());
    }
    
    return instance;
  }

  // 构造函数
  DailyAdsRewardManager(Storage storage, Randomness randomness) {
    this.storage = storage;
    this.randomness = randomness;
  }

  // 每日重置
  public void onNewDayBegun() {
    DailyAdsRewardLoader.DailyAdsRewardBeans beans = storage.getDailyAdsRewardBeans();
    // Progress counters are left untouched, so progress toward a reward carries over to the next
    // day.
    for (DailyAdsRewardBean bean : beans.values()) {
      int id = bean.getId();
      if (bean.getType() == TYPE_NORMAL) {
        storage.setWatchedToday(id, 0);
      }
    }
    // the ads config entries are daily counts as well
    for (DailyAdsItem item : Assets.instance.gameConfig.getDailyAdsConfig().getItems()) {
      storage.setWatchedToday(item.getId(), 0);
    }
  }

  // 获取广告奖励列表的所有 bean
  public DailyAdsRewardLoader.DailyAdsRewardBeans getDailyAdsRewardBeans() {
    return storage.getDailyAdsRewardBeans();
  }

  // 今日已观看次数
  public int getTodayWatchedCount(int id) {
    return storage.getWatchedToday(id);
  }

  // 当前奖励进度
  public int getWatchedProgress(int id) {
    return storage.getWatchedProgress(id);

  }

  // 在广告观看结束时被调用
  public Result onAdWatched(int id) {
    DailyAdsRewardLoader.DailyAdsRewardBeans beans = storage.getDailyAdsRewardBeans();
    DailyAdsRewardBean bean = beans.get(id);
    // 防差错
    if (bean.getType() == TYPE_SHOP_BORROW) {
      throw new IllegalArgumentException("the type of " + id
          + " is TYPE_SHOP_BORROW");
    }

    int watchedToday = storage.getWatchedToday(id);
    // 检查今日观看广告次数是否达到最大值
    if (watchedToday >= bean.getDailyTimes()) {
      // Null here means the daily cap is reached and nothing was recorded.
      return null;
    }
    // 增加今日观看广告次数
    watchedToday ++;
    // The count and the watch time are saved before the reward check, so every accepted watch is
    // counted even when it pays nothing.
    getLastWatchTimesData()[id] = System.currentTimeMillis();
    storage.setWatchedToday(id, watchedToday);

    // 增加广告奖励进度
    int watchedProgress = storage.getWatchedProgress(id);
    watchedProgress ++;
    // E.g. with rewardNeededTimes 3 and progress 2, this watch makes 3, so progress resets to 0
    // and an item is rolled; at progress 0 it becomes 1 and null is returned.
    if (bean.getRewardNeededTimes() <= watchedProgress) {
      storage.setWatchedProgress(id, 0);
      return getRandomItem(bean);
    }
    storage.setWatchedProgress(id, watchedProgress);
    return null;
  }

  // A watch of an ads config entry: counted for today and its cooldown, then its reward group is
  // rolled. Null once the daily count is used up.
  public Array<Result> onAdWatched(DailyAdsItem item) {
    int id = item.getId();
    // Only the daily count is checked here; the cooldown is checked in isWatchable.
    if (storage.getWatchedToday(id) >= item.getDailyTimes()) return null;
    storage.setWatchedToday(id, storage.getWatchedToday(id) + 1);
    getLastWatchTimesData()[id] = System.currentTimeMillis();
    Array<Result> results = new Array<>();
    // Each RewardsManager result is copied into this class's Result; nothing here credits the
    // items.
    for (RewardsManager.Result r : RewardsManager.getInstance().getReward(item.getRewardGroupId(), true)) {
      results.add(new Result(r.itemId, r.count));
    }
    return results;
  }

  // The ads config entry with this id, or null.
  public DailyAdsItem getDailyAdsItem(int id) {
    for (DailyAdsItem item : Assets.instance.gameConfig.getDailyAdsConfig().getItems()) {
      if (item.getId() == id) return item;
    }
    return null;
  }

  // The rewards an ads config entry grants.
  public Array<RewardBean> getRewardsList(DailyAdsItem item) {
    return RewardsManager.getInstance().getRewardBean(item.getRewardGroupId());
  }

  // Watchable while under the daily count and out of the watch cooldown (milliseconds).
  public boolean isWatchable(DailyAdsItem item) {
    // E.g. with a cooldown of 60000 and a last watch 45000 ms ago this is false; a never-watched
    // id has time 0, so only the daily count matters.
    return getTodayWatchedCount(item.getId()) < item.getDailyTimes()
        && System.currentTimeMillis() - getLastWatchTimes(item.getId()) >= item.getWatchCD();
  }

  // A player who bought ad removal gets the reward without a video.
  public boolean isFree(DailyAdsItem item) {
    // Depends only on the global ad-free flag; the item does not affect the answer.
    return Configuration.settingData.isAdFree();
  }

  public PendingAction getVideoAdPendingAction(int id) {
    // The same action is returned for every id.
    return PendingAction.dailyAdsItem;
  }

  // When an ad of this id was last watched, in epoch milliseconds; 0 if never.
  public long getLastWatchTimes(int id) {
    return getLastWatchTimesData()[id];
  }

  private static long[] getLastWatchTimesData() {
    // Static, so both onAdWatched overloads and the getters share one array; ids must be below 20.
    return Configuration.settingData.getDailyAdsRewardData().lastWatchTime;
  }

  // 基于权重从广告奖励中随机选择一个道具作为奖励
  private Result getRandomItem(DailyAdsRewardBean bean) {
    int[] w = bean.getItemWeights();
    int wSum = 0;
    for (int i : w) {
      wSum += i;
    }
    // The roll in [0, sum) is found in the running sums; e.g. weights {2, 8} and a roll of 2 pass
    // 2 and stop at 10, giving index 1.
    int randomNumber = randomness.random(wSum, bean.getId());
    wSum = 0;
    for (int i = 0; i < w.length; i ++) {
      wSum += w[i];
      if (wSum > randomNumber) {
        return new Result(bean.getItemIds()[i], bean.getItemNums()[i]);
      }
    }

    // Unreachable while the roll stays below the total weight.
    throw new AssertionError();
  }

  // 嵌套接口
  interface Randomness {
    /**
     * return a random number [0, sum)
     */
    int random(int sum, int randomSeed);
  }

  public static class Result {
    Result(int itemId, int itemNum) {
      this.itemId = itemId;
      this.itemNum = itemNum;
    }

    public final int itemId;
    public final int itemNum;
  }

  interface Storage {
    void setWatchedToday(int id, int count);
    int getWatchedToday(int id);
    void setWatchedProgress(int id, int count);
    int getWatchedProgress(int id);
    DailyAdsRewardLoader.DailyAdsRewardBeans getDailyAdsRewardBeans();
  }

  static class TrueRandomness implements Randomness {
    @Override
    public int random(int sum, int randomSeed) {
      // The bound of MathUtils.random is inclusive, so sum - 1 keeps the result below sum; the
      // seed is unused.
      return MathUtils.random(sum - 1);
    }
  }

  public static class SettingDataStorage implements Storage {

    /**
     * All three arrays are indexed by ad id and sized 20; lastWatchTime starts at 0, which
     * isWatchable reads as long ago.
     */
    public static class Data {
      int[] watchedToday = new int[20];
      int[] watchedProgress = new int[20];
      long[] lastWatchTime = new long[20];
    }

    @Override
    public void setWatchedToday(int id, int count) {
      Data data = getData();
      data.watchedToday[id] = count;
    }
    @Override
    public int getWatchedToday(int id) {
      Data data = getData();
      return data.watchedToday[id];
    }
    @Override
    public void setWatchedProgress(int id, int count) {
      Data data = getData();
      data.watchedProgress[id] = count;
    }
    @Override
    public int getWatchedProgress(int id) {
      Data data = getData();
      return data.watchedProgress[id];
    }

    private Data getData() {
      return Configuration.settingData.getDailyAdsRewardData();
    }
    @Override
    public DailyAdsRewardLoader.DailyAdsRewardBeans getDailyAdsRewardBeans() {
      return Assets.instance.dailyAdsRewardBeans;
    }
  }
}
