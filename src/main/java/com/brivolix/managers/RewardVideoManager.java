package com.brivolix.managers;

import com.badlogic.gdx.Gdx;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Configuration;
import com.brivolix.config.GameConfig;

import java.util.Calendar;

/**
 * Daily limits of rewarded videos, per ad kind and in total. Ad kinds: 1 revive, 2 slot, 3 shop
 * and daily ads, 4 boss cooldown, 5 level finish coins, 6 spin, 7 finish spin. The counts start
 * again each local day.
 */
public class RewardVideoManager {
    private static final int AD_TYPES = 20;
    private static RewardVideoManager instance;
    private GameConfig.AdsLimitConfig adsLimitConfig;
    private int totalLimit = Integer.MAX_VALUE;

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    public void setAdsLimitConfig(GameConfig.AdsLimitConfig adsLimitConfig) {
        this.adsLimitConfig = adsLimitConfig;
    }

    /** A limit of 0 or less means no total limit. */
    public void setTotalLimit(int totalLimit) {
        this.totalLimit = totalLimit > 0 ? totalLimit : Integer.MAX_VALUE;
    }

    private static SettingDataStorage.Data data() {
        SettingDataStorage.Data data = Configuration.settingData.getRewardVideoManagerData();
        int today = dayKey(System.currentTimeMillis());
        if (data.day != today) {
            data.day = today;
            data.totalToday = 0;
            java.util.Arrays.fill(data.todayShown, 0);
        }
        return data;
    }

    private static int dayKey(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isVideoAdReady() {
        return GalaxyAttackGame.launcherListener.isVideoAdReady();
    }

    public void onVideoAdReady() {
        Gdx.app.log("RewardVideoManager", "video ad ready, shown today " + data().totalToday + "/" + getTotalLimit());
    }

    public void onVideoAdPlayed() {
        data().lastPlayedTime = System.currentTimeMillis();
    }

    /** The daily limit of an ad kind (indexed by kind); a value of 0 or less, or none, means no limit. */
    public int getRewardAdTimeLimit(int adType) {
        int[] limits = adsLimitConfig == null ? null : adsLimitConfig.getDailyLimits();
        int limit = limits == null || adType >= limits.length ? 0 : limits[adType];
        return limit > 0 ? limit : Integer.MAX_VALUE;
    }

    public int getRewardAdTodayShowedTimes(int adType) {
        return data().todayShown[adType];
    }

    /** Within the day's limits, and the kind's interval (seconds) has passed since its last ad. */
    public boolean canShowRewardAd(int adType) {
        SettingDataStorage.Data data = data();
        return data.todayShown[adType] < getRewardAdTimeLimit(adType) && data.totalToday < getTotalLimit()
                && System.currentTimeMillis() - data.lastShownTime[adType] >= getInterval(adType);
    }

    /** The kind's interval between two of its ads, in milliseconds. */
    private long getInterval(int adType) {
        int[] intervals = adsLimitConfig == null ? null : adsLimitConfig.getIntervals();
        return intervals == null || adType >= intervals.length ? 0 : intervals[adType] * 1000L;
    }

    /** The smaller of the A/B test's limit and the config's limit over all kinds (index 0). */
    private int getTotalLimit() {
        int[] limits = adsLimitConfig == null ? null : adsLimitConfig.getDailyLimits();
        return limits != null && limits.length > 0 && limits[0] > 0 ? Math.min(totalLimit, limits[0]) : totalLimit;
    }

    /** Records a rewarded video of this kind that was watched to the end. */
    public void onRewardAdShown(int adType) {
        SettingDataStorage.Data data = data();
        data.todayShown[adType]++;
        data.totalToday++;
        data.lastShownTime[adType] = System.currentTimeMillis();
        Configuration.saveData();
    }

    public boolean isRewardVideoShownToday(int adType) {
        return data().todayShown[adType] > 0;
    }

    public long getLastRewardVideoShownTime(int adType) {
        return data().lastShownTime[adType];
    }

    /** The end of the kind's interval (or now) while the day's limits allow its ad, else the start of the next day. */
    public long getNextRewardAdAvailableTime(int adType) {
        SettingDataStorage.Data data = data();
        long now = System.currentTimeMillis();
        if (data.totalToday < getTotalLimit() && data.todayShown[adType] < getRewardAdTimeLimit(adType)) {
            return Math.max(now, data.lastShownTime[adType] + getInterval(adType));
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    public static class SettingDataStorage {
        public static class Data {
            /** Indexed by ad kind. */
            public int[] todayShown = new int[AD_TYPES];
            public long[] lastShownTime = new long[AD_TYPES];
            public int totalToday;
            /** year * 1000 + day of year of the counts above. */
            public int day;
            public long lastPlayedTime;
        }
    }
}
