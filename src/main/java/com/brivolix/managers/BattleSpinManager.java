/*
 * Tracks battle spin points per week and turns each full set of points into a reward round. Weeks
 * are fixed windows counted from the install time. A window's start is stored once a point is
 * earned in a new window; until then the install time is used. Reads compare the current time with
 * that start and report 0 points or round 0 for an expired window without writing anything; only
 * increaseSpinPoints resets the stored week. All state goes through Storage, which
 * SettingDataStorage maps onto Configuration.settingData, along with a daily skip counter.
 */
package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.SpinBean;

public class BattleSpinManager {
    public static final int SPIN_POINT_PER_ROUND = 10;
    /**
     * Both arrays are indexed by round, so rounds run from 0 to 3 and the two arrays must keep the
     * same length.
     */
    public static final int[] SPIN_POINTS_REWARD_ITEM_IDS = {2, 20, 21, 2};
    public static final int[] SPIN_POINTS_REWARD_ITEM_COUNTS = {1, 2, 1, 2};
    public static final int TYPE_ENDLESS = 1;
    public static final int TYPE_LEVEL_END = 2;
    /**
     * Seven days in milliseconds.
     */
    private static final long WEEK_DURATION = 604800000L;
    private static BattleSpinManager instance;
    private final Storage storage;

    public static BattleSpinManager getInstance() {
        // The first call creates the manager with the settings-backed storage; the constructor
        // also accepts any other Storage.
        if (instance == null) {
            instance = new BattleSpinManager(new SettingDataStorage());
        }
        return instance;
    }

    BattleSpinManager(Storage storage) {
        this.storage = storage;
    }

    private boolean isSameWeek(long now) {
        // The comparison is inclusive, so a time exactly one WEEK_DURATION after the start still
        // belongs to the old week.
        return now - getStoredWeekStartTime() <= WEEK_DURATION;
    }

    public int getCurrentSpinPoints() {
        if (!isSameWeek(storage.getCurrentTime())) {
            return 0;
        }
        int currentSpinPoints = storage.getCurrentSpinPoints();
        // Capped at SPIN_POINT_PER_ROUND even if more points were added, so a stored 13 reads as
        // 10.
        return MathUtils.clamp(currentSpinPoints, 0, SPIN_POINT_PER_ROUND);
    }

    public int getCurrentSpinPointsRound() {
        if (!isSameWeek(storage.getCurrentTime())) {
            return 0;
        }
        return storage.getCurrentSpinPointsRound();
    }

    public int claimCurrentSpinPointsRoundReward() {
        // A claim needs a full round of points in the current week; -1 tells the caller that
        // nothing was claimed.
        if (getCurrentSpinPoints() < SPIN_POINT_PER_ROUND) {
            return -1;
        }
        int currentSpinPointsRound = storage.getCurrentSpinPointsRound();
        storage.clearCurrentSpinPoints();
        // The round stops advancing at the last index, 3, so every later claim returns 3 and
        // repeats the final reward.
        if (currentSpinPointsRound < SPIN_POINTS_REWARD_ITEM_IDS.length - 1) {
            storage.increaseCurrentSpinPointsRound();
        }
        return currentSpinPointsRound;
    }

    public void increaseSpinPoints() {
        long now = storage.getCurrentTime();
        if (isSameWeek(now)) {
            storage.addCurrentSpinPoints();
        } else {
            // In a new window the stale points and round are cleared before this point is added,
            // so the week restarts with 1 point in round 0.
            long newWeekStartTime = getNewWeekStartTime(now);
            storage.clearCurrentSpinPoints();
            storage.clearCurrentSpinPointsRound();
            storage.addCurrentSpinPoints();
            storage.setWeekStartTime(newWeekStartTime);
        }
    }

    // Weeks are counted in whole periods from the install time.
    private long getNewWeekStartTime(long now) {
        long installTime = storage.getInstallTime();
        // Integer division drops the partial week. Example: install 1,000 and now 1,500,001,000
        // give 1,500,000,000 / 604,800,000 = 2 whole weeks, so the start is 1,209,601,000.
        return (now - installTime) / WEEK_DURATION * WEEK_DURATION + installTime;
    }

    public long getWeekRemainTime() {
        long now = storage.getCurrentTime();
        if (isSameWeek(now)) {
            // Uses the stored window or the computed new one, and saves neither.
            return getStoredWeekStartTime() + WEEK_DURATION - now;
        } else {
            return getNewWeekStartTime(now) + WEEK_DURATION - now;
        }
    }

    private long getStoredWeekStartTime() {
        long currentWeekStartTime = storage.getWeekStartTime();
        // -1 is Data's initial value and means no week has been stored yet.
        if (currentWeekStartTime == -1) {
            return storage.getInstallTime();
        }
        return currentWeekStartTime;
    }

    public void onUserSkippedBattleSpin() {
        int timesSkippedBattleSpinToday = storage.getTodaySpinSkippedTimes();
        storage.setTodaySpinSkippedTimes(timesSkippedBattleSpinToday + 1);
    }

    public void onNewDayBegun() {
        // Nothing here detects a new day, so the caller must call this to reset the count.
        storage.setTodaySpinSkippedTimes(0);
    }

    public int getTodaySkippedBattleSpinTimes() {
        return storage.getTodaySpinSkippedTimes();
    }

    interface Storage {
        long getWeekStartTime();

        void setWeekStartTime(long currentWeekStartTime);

        long getInstallTime();

        long getCurrentTime();

        int getCurrentSpinPoints();

        SpinBean getBean(int index);

        void addCurrentSpinPoints();

        void clearCurrentSpinPoints();

        int getCurrentSpinPointsRound();

        void increaseCurrentSpinPointsRound();

        void clearCurrentSpinPointsRound();

        int getTodaySpinSkippedTimes();

        void setTodaySpinSkippedTimes(int todaySpinSkipTimes);
    }

    public static class SettingDataStorage implements Storage {

        @Override
        public long getWeekStartTime() {
            return Configuration.settingData.getBattleSpinManagerData().currentWeekStartTime;
        }

        @Override
        public long getInstallTime() {
            return Configuration.settingData.getInstallTime();
        }

        @Override
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public int getCurrentSpinPoints() {
            return Configuration.settingData.getBattleSpinManagerData().currentSpinPoints;
        }

        @Override
        public SpinBean getBean(int index) {
            return Assets.instance.spinBeans.get(index);
        }

        @Override
        public void addCurrentSpinPoints() {
            ++Configuration.settingData.getBattleSpinManagerData().currentSpinPoints;
        }

        @Override
        public void clearCurrentSpinPoints() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinPoints = 0;
        }

        @Override
        public void setWeekStartTime(long currentWeekStartTime) {
            Configuration.settingData.getBattleSpinManagerData().currentWeekStartTime = currentWeekStartTime;
        }

        @Override
        public int getCurrentSpinPointsRound() {
            return Configuration.settingData.getBattleSpinManagerData().currentSpinRound;
        }

        @Override
        public void increaseCurrentSpinPointsRound() {
            ++Configuration.settingData.getBattleSpinManagerData().currentSpinRound;
        }

        @Override
        public void clearCurrentSpinPointsRound() {
            Configuration.settingData.getBattleSpinManagerData().currentSpinRound = 0;
        }

        @Override
        public int getTodaySpinSkippedTimes() {
            return Configuration.settingData.getBattleSpinManagerData().todaySpinSkipTimes;
        }

        @Override
        public void setTodaySpinSkippedTimes(int todaySpinSkipTimes) {
            Configuration.settingData.getBattleSpinManagerData().todaySpinSkipTimes = todaySpinSkipTimes;
        }

        public static class Data {
            /**
             * -1 marks that no week has been stored yet; getStoredWeekStartTime then uses the
             * install time.
             */
            public long currentWeekStartTime = -1;
            public int currentSpinPoints;
            public int currentSpinRound;
            public int todaySpinSkipTimes = 0;
        }
    }
}
