/*
 * Keeps an energy meter that regains one unit every energyDuration milliseconds up to
 * maxRegainEnergy, worked out from a stored amount and timestamp rather than by a timer. Current
 * energy is the stored amount plus the whole intervals elapsed since the timestamp, capped so
 * regeneration alone never passes the maximum, while increaseEnergy and startUnlimitedEnergy can
 * store more. Every change folds regenerated units into the stored amount and moves the timestamp
 * so that the part of an interval already elapsed is kept. During an unlimited window
 * decreaseEnergy succeeds without spending, and getInstance returns a manager only after create
 * has run.
 */
package com.brivolix.managers;

import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.EnergyConfig;

public class EnergyManager {
  
	// 该类主要用于管理游戏中的能量系统，允许玩家体力恢复、增加、减少，以及在规定时间内享受无限体力的功能 
	
	interface Storage {
    int getStoredEnergy();
    void setStoredEnergy(int energy);
    long getStoredTimestamp();
    void setStoredTimestamp(long timestamp);
    void setUnlimitedEnergyStartTime(long startTime);
    long getUnlimitedEnergyStartTime();
    long getCurrentMillis();
  }
  
  public static class SettingDataStorage implements Storage {

    public static class Data {
      /**
       * -1 marks a fresh save and is read as a full meter; an unlimitedStartTime of -1 means no
       * window was ever started.
       */
      public int storedEnergy = -1;
      public long storedTimestamp = 0;
      public long unlimitedStartTime = -1;
    }

    @Override
    public int getStoredEnergy() {
      return Configuration.settingData.getEnergyManagerData().storedEnergy;
    }
    @Override
    public void setStoredEnergy(int energy) {
      Configuration.settingData.getEnergyManagerData().storedEnergy = energy;
    }
    @Override
    public long getStoredTimestamp() {
      return Configuration.settingData.getEnergyManagerData().storedTimestamp;
    }
    @Override
    public void setStoredTimestamp(long timestamp) {
      Configuration.settingData.getEnergyManagerData().storedTimestamp = timestamp;
    }
    @Override
    public void setUnlimitedEnergyStartTime(long startTime) {
      Configuration.settingData.getEnergyManagerData().unlimitedStartTime = startTime;
    }
    @Override
    public long getUnlimitedEnergyStartTime() {
      return Configuration.settingData.getEnergyManagerData().unlimitedStartTime;
    }
    @Override
    public long getCurrentMillis() {
      return TimeUtils.millis();
    }
  }

  private final Storage storage;
  /**
   * Config values are copied once in the constructor; create builds a new manager to apply a new
   * config.
   */
  private final long energyDuration;// 能量的恢复持续时间
  private final int maxRegainEnergy;// 最大恢复的能量值
  private final long unlimitedEnergyDuration;// 无限能量使用时间
  private static EnergyManager instance;

  EnergyManager(Storage storage, EnergyConfig config) {
    this.storage = storage;
    energyDuration = config.energyRegainDuration;
    maxRegainEnergy = config.maxRegainEnergy;
    unlimitedEnergyDuration = config.unlimitedEnergyDuration;

  }
  
  // 获取能量恢复的相关参数
  public long getEnergyDuration() {
    return energyDuration;
  }
  public int getMaxRegainEnergy() {
    return maxRegainEnergy;
  }

  // 获取当前现存能量
  public int getCurrentEnergy() {
  	long currentMillis = storage.getCurrentMillis();
    return getTotalEnergy(currentMillis);
  }

  // 判断当前能量是否已达到恢复上限
  public boolean isFull() {
  	long currentMillis = storage.getCurrentMillis();
  	int totalEnergy = getTotalEnergy(currentMillis);
    return totalEnergy >= maxRegainEnergy;
  }

  // 获取下一次能量恢复的毫秒数
  public int getNextEnergyMilliseconds() {
  	long currentMillis = storage.getCurrentMillis();
    int ms = getNextEnergyMillisecondsInternal(currentMillis);
    return ms;
  }

  private int getNextEnergyMillisecondsInternal(long currentMillis) {
    // 计算从上次能量恢复到当前时间经过的时间
  	long duration = currentMillis - storage.getStoredTimestamp();
    // 如果当前总能量小于最大恢复能量
    if (getTotalEnergy(currentMillis) < maxRegainEnergy) {
      // E.g. with energyDuration 300000 and 800000 ms since the timestamp, 800000 % 300000 =
      // 200000 is done, leaving 100000 ms until the next unit.
      return (int) (energyDuration - (duration % energyDuration));
    }

    // -1 means the meter is at or above the maximum, so no unit is pending.
    return -1;
  }

  private int getTotalEnergy(long currentMillis) {

    // 获得存储中的能量
  	int storedEnergy  = storage.getStoredEnergy();
    // 如果存储中的能量小于 0，将其设置为最大恢复能量
    if (storedEnergy < 0) {
    	storedEnergy = maxRegainEnergy;
    }
    // 计算当前的总能量，包括存储中的能量和在一段时间内恢复的能量
    int total = storedEnergy + getNonStoredEnergy(currentMillis);
    return total;
  }

  // 在需要时增加存储中的能量
  public void increaseEnergy(int num) {
    long currentMillis = storage.getCurrentMillis();
    int totalEnergy = getTotalEnergy(currentMillis);
    totalEnergy += num;
    storeCurrentEnergy(totalEnergy, currentMillis);
  }

  // 获取能量恢复满的剩余时间
  public long getNextFullRemainingTime() {
  	long currentMillis = storage.getCurrentMillis();
    int nextEnergyMilliseconds = getNextEnergyMillisecondsInternal(currentMillis);
    if (nextEnergyMilliseconds < 0) {
      return -1;
    }
    // The next unit comes after the returned wait and each remaining one a full interval later;
    // e.g. total 3 of 5 with 100000 ms left gives 100000 + 1 × 300000 = 400000.
    return nextEnergyMilliseconds + 
    		(maxRegainEnergy - getTotalEnergy(currentMillis) - 1) * energyDuration;
  }

  // 减少能量
  public boolean decreaseEnergy(int num) {
    long currentMillis = storage.getCurrentMillis();
    // A negative remaining time means no active window, so energy must be spent; otherwise true is
    // returned and nothing changes.
    if (getUnlimitedEnergyLeftTimeInternal(currentMillis) < 0) {
      int totalEnergy = getTotalEnergy(currentMillis);
      // Not enough energy leaves storage untouched and returns false.
      if (totalEnergy < num) {
        return false;
      }
      totalEnergy -= num;
      storeCurrentEnergy(totalEnergy, currentMillis);
      return true;
    }
    return true;
  }

  // 启动无限能量的计时，并将当前能量设置为至少最大恢复能量
  public void startUnlimitedEnergy() {
    long currentMillis = storage.getCurrentMillis();
    int totalEnergy = getTotalEnergy(currentMillis);
    // Keeps any surplus above the maximum instead of lowering it.
    totalEnergy = Math.max(totalEnergy, maxRegainEnergy);
    storeCurrentEnergy(totalEnergy, currentMillis);
    storage.setUnlimitedEnergyStartTime(currentMillis);
  }

  // 获取无限能量剩余时间
  public long getUnlimitedEnergyLeftTime() {
    long currentMillis = storage.getCurrentMillis();
    return getUnlimitedEnergyLeftTimeInternal(currentMillis);
  }

  // 内部获取无限能量剩余时间的方法
  private long getUnlimitedEnergyLeftTimeInternal(long currentMillis) {
    long unlimitedStartDate = storage.getUnlimitedEnergyStartTime();
    if (unlimitedStartDate < 0) {
      return -1;
    }

    long delta = currentMillis - unlimitedStartDate;
    // A start time in the future, as after the clock was set back, counts as no window, as does an
    // expired one; e.g. a 3600000 window started 600000 ms ago has 3000000 left.
    if (delta < 0 || delta >= unlimitedEnergyDuration) {
      return -1;
    }
    return unlimitedEnergyDuration - delta;
  }

  // 将当前能量和时间存储到存储器中
  private void storeCurrentEnergy(int num, long currentMillis) {
    // Must run before the new amount is saved, since it reads the old amount and timestamp; e.g.
    // stored 2 with 800000 ms elapsed (total 4, 100000 to go), then spending 1 saves 3 with the
    // timestamp 200000 ms back, keeping the partial interval.
    long nextEnergyMilliseconds = getNextEnergyMillisecondsInternal(currentMillis);
    if (nextEnergyMilliseconds < 0) {
      // At or above the maximum nothing is pending, so the next interval starts from now.
      storage.setStoredTimestamp(currentMillis);
    } else {
      storage.setStoredTimestamp(currentMillis - (energyDuration - nextEnergyMilliseconds));
    }
    storage.setStoredEnergy(num);
  }

  // 获取不存储的能量
  private int getNonStoredEnergy(long currentMillis) {
    // E.g. 800000 ms since the timestamp with energyDuration 300000 gives 2 whole units.
    int energyCount = (int) ((currentMillis - storage.getStoredTimestamp())
        / energyDuration);
    int storedEnergy = storage.getStoredEnergy();
    if (storedEnergy < 0) {
      storedEnergy = maxRegainEnergy;
    }
    // Regeneration only fills up to the maximum; when the stored amount already exceeds it, the
    // difference is negative, and the max below turns it into 0.
    if (energyCount + storedEnergy >= maxRegainEnergy) {
      energyCount = maxRegainEnergy - storedEnergy;
    }
  	energyCount = Math.max(energyCount, 0);
    return energyCount;
  }

  public static EnergyManager getInstance() {
    // Null until create has been called.
    return instance;
  }

  public static void create(EnergyConfig config) {
    instance = new EnergyManager(new SettingDataStorage(), config);
  }
}
