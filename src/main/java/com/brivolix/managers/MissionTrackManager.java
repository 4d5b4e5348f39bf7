/*
 * Detects when achievements and daily missions are completed and reports each completion once.
 * After create and onLoaded, the bean tables from Storage are indexed into three maps keyed by
 * level id, achievement type or mission type. The game's event methods then look up only the
 * matching entries instead of scanning every bean. Finished ids are kept in persisted sets, so
 * onAchievementFinished and onMissionFinished write and log an id only the first time. Claimed
 * mission counts are matched separately against mission duty beans.
 */
package com.brivolix.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.brivolix.UserEventTracker;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.AchievementLoader;
import com.brivolix.loader.MissionDutyLoader;
import com.brivolix.loader.MissionLoader;
import com.brivolix.loader.beans.AchievementBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.MissionDutyBean;

import java.util.HashSet;

// tracks achievement and daily missions
public class MissionTrackManager {
    // =======================================================================================
    // SAVE DATA
    // =======================================================================================
    public static class SettingDataStorage implements Storage{
        /**
         * Persisted completion sets. Achievements stay finished for good, while daily missions are
         * cleared whenever a new daily set is generated.
         */
        public static class Data {
            public HashSet<Integer> finishedAchievement = new HashSet<>();
            public HashSet<Integer> finishedDailyMissions = new HashSet<>();
        }

        @Override
        public void markAchievementFinished(int achievementId) {
            getMissionTrackManagerData().finishedAchievement.add(achievementId);
        }

        @Override
        public void markMissionFinished(int missionId) {
            getMissionTrackManagerData().finishedDailyMissions.add(missionId);
        }

        @Override
        public void clearMissionFinished() {
            getMissionTrackManagerData().finishedDailyMissions.clear();
        }

        @Override
        public boolean isAchievementFinished(int achievementId) {
            return getMissionTrackManagerData().finishedAchievement.contains(achievementId);
        }

        @Override
        public boolean isMissionFinished(int missionId) {
            return getMissionTrackManagerData().finishedDailyMissions.contains(missionId);
        }

        /**
         * Every read and write goes through the live Configuration.settingData, so a replaced
         * settings object is picked up on the next call.
         */
        protected Data getMissionTrackManagerData() {
            return Configuration.settingData.getMissionTrackManagerData();
        }

        @Override
        public int getTotalDailyMissionCount() {
            return Constant.MISSION_NUM;
        }

        @Override
        public int getDailyMissionId(int index) {
            // Daily mission slots are read with the 1-based indices that reloadDailyMission
            // passes.
            return Configuration.settingData.getDailyMissionInt(index);
        }

        @Override
        public AchievementLoader.AchievementBeans getAchievementBeans() {
            return Assets.instance.achievementBeans;
        }

        @Override
        public MissionLoader.MissionBeans getMissionBeans() {
            return Assets.instance.missionBeans;
        }

        @Override
        public MissionDutyLoader.MissionDutyBeans getMissionDutyBeans() {
            return Assets.instance.missionDutyBeans;
        }

        @Override
        public int getClaimedMissionCount() {
            return Configuration.settingData.getMissionGrayNum();
        }
    }
    /**
     * Separates the manager from the saved settings and the loaded assets, so it can be
     * constructed with another backing.
     */
    interface Storage{
        void markAchievementFinished(int achievementId);
        void markMissionFinished(int missionId);
        void clearMissionFinished();

        boolean isAchievementFinished(int achievementId);
        boolean isMissionFinished(int missionId);

        int getTotalDailyMissionCount();
        int getDailyMissionId(int index);
        AchievementLoader.AchievementBeans getAchievementBeans();
        MissionLoader.MissionBeans getMissionBeans();
        MissionDutyLoader.MissionDutyBeans getMissionDutyBeans();

        int getClaimedMissionCount();
    }

    /**
     * Maps a level id to the achievements that finish when exactly that level is passed.
     */
    private final IntMap<Array<AchievementBean>> levelAchievements = new IntMap<>();
    /**
     * Maps an achievement type to the achievements finished by reaching a count of that type.
     */
    private final IntMap<Array<AchievementBean>> countAchievements = new IntMap<>();
    /**
     * Maps a mission type to today's daily missions of that type. It holds only the missions
     * currently assigned, not every mission bean.
     */
    private final IntMap<Array<MissionBean>> countMissions = new IntMap<>();

    private final Storage storage;
    private final UserEventTracker userEventTracker;
    private final DDNAManager ddnaManager;

    // =======================================================================================
    // FACTORY
    // =======================================================================================
    private static MissionTrackManager instance;
    /**
     * Must run before getInstance is used, since getInstance returns null until then. The maps
     * stay empty until onLoaded is called.
     */
    public static void create(
            UserEventTracker userEventTracker,
            DDNAManager ddnaManager){
        instance = new MissionTrackManager(
                new SettingDataStorage(),
                userEventTracker,
                ddnaManager);
    }
    public static MissionTrackManager getInstance(){
        return instance;
    }

    // =======================================================================================
    // MANAGER
    // =======================================================================================
    MissionTrackManager(Storage storage,
                        UserEventTracker userEventTracker,
                        DDNAManager ddnaManager){
        this.storage = storage;
        this.userEventTracker = userEventTracker;
        this.ddnaManager = ddnaManager;
    }

    public void onLoaded(){
        // Both indexes are rebuilt from scratch, so calling this again after assets change does
        // not duplicate entries.
        reloadAchievements();
        reloadDailyMission();
    }

    protected void reloadAchievements(){
        levelAchievements.clear();
        countAchievements.clear();

        for (AchievementBean ab : storage.getAchievementBeans().values()){
            int key;
            // Beans with a target type other than 1 or 2 are left out of both maps and can never
            // be finished by this manager.
            switch (ab.getTarget_type()){
                case 1:
                    // level achievement, keyed by level
                    key = ab.getTarget_num();
                    insert(levelAchievements, key, ab);
                    break;
                case 2:
                    // count achievement, keyed by achieve type
                    key = ab.getAchieve_type();
                    insert(countAchievements, key, ab);
                    break;
            }
        }
    }

    public void onMissionCountChanged(int type, int num) {
        // num is the current total for the type, not an increment, so every mission of that type
        // with a target at or below it finishes. Example: with missions targeting 5 and 10 and num
        // 7, only the first finishes; a later call with 10 finishes the second without logging the
        // first again.
        Array<MissionBean> mbs = countMissions.get(type);
        if (mbs != null){
            for (MissionBean mb : mbs){
                if (num >= mb.getTarget()){
                    onMissionFinished(mb.getId());
                }
            }
        }
    }

    /**
     * The map is rebuilt for the new ids and the old finished ids are cleared. Without the clear,
     * a mission id that was finished before could not finish again.
     */
    public void onNewDailyMissionGenerated(){
        // reload daily missions
        reloadDailyMission();
        // clear old statuses
        storage.clearMissionFinished();
    }

    protected void reloadDailyMission(){
        countMissions.clear();

        int total = storage.getTotalDailyMissionCount();
        // Slots run from 1 to the total, inclusive; a slot whose id has no mission bean is
        // skipped.
        for (int i = 1; i <= total; ++i){
            int id = storage.getDailyMissionId(i);
            MissionBean mb = storage.getMissionBeans().get(id);
            if (mb != null){
                int type = mb.getMission_type();
                insert(countMissions, type, mb);
            }
        }
    }

    /**
     * Creates the list for a key on first use, so no key ever maps to an empty list.
     */
    private <T> void insert(IntMap<Array<T>> map, int key, T target){
        Array<T> list = map.get(key);
        if (list == null){
            list = new Array<T>();
            map.put(key, list);
        }
        list.add(target);
     }

    public void onLevelPassed(int levelId) {
        // The lookup uses the exact level id, so passing a level finishes only achievements whose
        // target number equals that id.
        Array<AchievementBean> abs = levelAchievements.get(levelId);
        if (abs != null){
            for (AchievementBean ab : abs){
                onAchievementFinished(ab.getId());
            }
        }
    }

    public void onAchievementCountChanged(int type, int num) {
        Array<AchievementBean> abs = countAchievements.get(type);
        if (abs != null){
            for (AchievementBean ab : abs){
                // Same rule as for daily missions: every achievement of the type with a target at
                // or below num finishes, and repeats are filtered in onAchievementFinished.
                if (num >= ab.getTarget_num()){
                    onAchievementFinished(ab.getId());
                }
            }
        }
    }

    private void onAchievementFinished(int id){
        // The stored set is checked first, so the log event fires once per id across sessions.
        if (!storage.isAchievementFinished(id)){
            storage.markAchievementFinished(id);
            userEventTracker.logUserAction("AchievementFinished", Integer.toString(id));
        }
    }

    private void onMissionFinished(int id){
        if (!storage.isMissionFinished(id)){
            storage.markMissionFinished(id);
            userEventTracker.logUserAction("MissionFinished", Integer.toString(id));
            // Missions are also reported to the DDNA manager; achievements are not.
            ddnaManager.onMissionFinished(id);
        }
    }

    public void onMissionClaimed() {
        // The count is read from the saved settings at call time.
        int count = storage.getClaimedMissionCount();

        // test mission duty
        for(ObjectMap.Entry pair : storage.getMissionDutyBeans()){
            MissionDutyBean bean = (MissionDutyBean) pair.value;
            // A duty matches only when its target equals the count exactly, so it is reported at
            // the claim that reaches its target. Nothing records that it was reported, so another
            // call at the same count reports it again.
            if (bean.getTarget() == count){
                ddnaManager.onMissionDutyFinished(bean.getId());
            }
        }
    }
}
