/*
 * Drives the normal level map and answers every question the map asks. start has the view build
 * the plane with this presenter as its adapter, so the plane later reads locks, stars and boss
 * data through the query methods below, each worked out afresh from settingData. Levels and bosses
 * are zero-based indexes here and become level ids per difficulty through difToLevelId with the
 * index plus one. start focuses a level, may replay a star animation and may queue the prepare
 * dialog; act counts that delay down and then opens it through onLevelClicked. isBusy stays true
 * until start has run and while a dialog is queued.
 */
package com.brivolix.mvps.levelnormal;

import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.ui.LevelPlane;

/**
 * The normal levels of chapter one on the level map, with the boss levels beside them. A level
 * is open once its first difficulty is unlocked; its stars are the difficulties passed. Levels
 * with a boss reward are drawn as boss planets.
 */
class LevelNormalPresenter implements LevelNormalContracts.Presenter, LevelPlane.Adapter {
    /**
     * Delay in seconds, counted down by the frame deltas act receives, before the queued prepare
     * dialog opens.
     */
    private static final float DIALOG_WAIT_DURATION = 0.5f;
    /**
     * Difficulties run 1 to 3 per level, and each passed one adds a star, so a level or boss shows
     * 0 to 3 stars.
     */
    private static final int DIFFICULTIES = 3;

    private final LevelNormalContracts.View view;
    private final SettingData settingData;
    /**
     * getNewestUnlockedLevel scans indexes 0 to levelCount - 1, and createPlane gets this count
     * and bossCount for the map.
     */
    private final int levelCount = Constant.LEVEL_NUM[0];
    private final int bossCount = Constant.BOSS_NUM[0];
    /**
     * False until start has run; isBusy reports busy meanwhile, so callers wait for the plane to
     * exist.
     */
    private boolean started;
    /**
     * Index of the level whose prepare dialog waits in act, or -1 for none; while it is set,
     * onLevelClicked ignores clicks, so a tap cannot open a second dialog.
     */
    private int pendingLevel = -1;
    private float waitingTime;
    /**
     * Set from the view through setShouldShowNewestUnlockedAnimation and read only by
     * shouldDrawNewestUnlockedEffect.
     */
    private boolean showNewestUnlocked = true;

    LevelNormalPresenter(LevelNormalContracts.View view, SettingData settingData) {
        this.view = view;
        this.settingData = settingData;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    /**
     * The zero-based index plus one is the level number difToLevelId takes; index 0 at difficulty
     * 2 asks for level 1 at difficulty 2.
     */
    private int levelId(int level, int difficulty) {
        return settingData.difToLevelId(level + 1, difficulty, GameInfo.LevelType.normal);
    }

    /**
     * Same conversion for boss indexes, with the boss level type.
     */
    private int bossId(int boss, int difficulty) {
        return settingData.difToLevelId(boss + 1, difficulty, GameInfo.LevelType.boss);
    }

    @Override
    public void start(int focusedLevelId, boolean showAni, int aniLevelId, int aniStarId, boolean showDialog) {
        // The plane is built before anything is focused, since focusOnLevel reads positions from
        // it; started is set even when no level can be focused.
        view.createPlane(this, levelCount, bossCount);
        started = true;
        // A negative focus id falls back to the newest unlocked level, otherwise the id is turned
        // back into a zero-based index. With nothing unlocked the result is -1 and start returns
        // without focusing, animating or queuing a dialog.
        int level = focusedLevelId < 0 ? getNewestUnlockedLevel() : settingData.LevelIdToLevel(focusedLevelId) - 1;
        if (level < 0) {
            return;
        }
        view.focusOnLevel(level);
        // The star animation has its own level id, converted the same way, so it can land on
        // another level than the focused one.
        if (showAni && aniLevelId >= 0) {
            view.playStarAnimation(settingData.LevelIdToLevel(aniLevelId) - 1, aniStarId);
        }
        // The dialog is queued for act rather than opened here, so it appears DIALOG_WAIT_DURATION
        // seconds after the map shows.
        if (showDialog) {
            pendingLevel = level;
            waitingTime = DIALOG_WAIT_DURATION;
        }
    }

    @Override
    public void act(float delta) {
        if (pendingLevel >= 0) {
            waitingTime -= delta;
            // pendingLevel must be cleared before onLevelClicked, which returns at once while it
            // is set. With 0.5 s and frames of 0.016 s, 31 calls leave 0.004 s and the 32nd call
            // opens the dialog.
            if (waitingTime <= 0) {
                int level = pendingLevel;
                pendingLevel = -1;
                onLevelClicked(level);
            }
        }
    }

    @Override
    public boolean isBusy() {
        return !started || pendingLevel >= 0;
    }

    @Override
    public void setShouldShowNewestUnlockedAnimation(boolean show) {
        showNewestUnlocked = show;
    }

    @Override
    public boolean isBossLevel(int level) {
        // A level counts as a boss level when its difficulty-1 bean has a positive first boss coin
        // reward; a missing bean means no boss.
        LevelBean bean = Assets.instance.levelBeans.get(levelId(level, 1));
        return bean != null && bean.getCoinBoss_first() > 0;
    }

    @Override
    public int getLevelStars(int level) {
        int stars = 0;
        for (int difficulty = 1; difficulty <= DIFFICULTIES; difficulty++) {
            if (settingData.checkPass(levelId(level, difficulty))) stars++;
        }
        return stars;
    }

    @Override
    public boolean isLevelLocked(int level) {
        // Only difficulty 1 decides whether the level is open; the higher ones only change which
        // difficulty the dialog offers.
        return !settingData.checkUnlock(levelId(level, 1));
    }

    /** Opens the prepare dialog on the highest unlocked difficulty of the level. */
    @Override
    public void onLevelClicked(int level) {
        if (pendingLevel >= 0) {
            return;
        }
        if (isLevelLocked(level)) {
            view.showStageLockedDialog();
            return;
        }
        int difficulty = DIFFICULTIES;
        // Walks down from difficulty 3 and stops at the first unlocked one; difficulty 1 is taken
        // unchecked because isLevelLocked already proved it open. With 1 and 2 unlocked, 3 fails
        // and 2 is chosen.
        while (difficulty > 1 && !settingData.checkUnlock(levelId(level, difficulty))) {
            difficulty--;
        }
        view.showPrepareDialog(new GameInfo.BattlePrepareInfo(levelId(level, difficulty)));
    }

    @Override
    public int getBossStars(int bossIndex) {
        int stars = 0;
        for (int difficulty = 1; difficulty <= DIFFICULTIES; difficulty++) {
            if (settingData.checkPass(bossId(bossIndex, difficulty))) stars++;
        }
        return stars;
    }

    @Override
    public boolean isBossUnlocked(int bossIndex) {
        return settingData.checkUnlock(bossId(bossIndex, 1));
    }

    /** No tint: the icon keeps its own colours. */
    @Override
    public int getBossColor(int bossIndex) {
        return 0;
    }

    @Override
    public int getBossSkinId(int bossIndex) {
        LevelBossBean bean = Assets.instance.levelBossBeans.get(bossId(bossIndex, 1));
        // The skin is the first entry of the skin ids of the boss's difficulty-1 bean.
        return bean.getSkin_id()[0];
    }

    @Override
    public boolean shouldBossShowPlaneIcon() {
        return false;
    }

    /** The plane last flown (no plane icons are drawn while shouldBossShowPlaneIcon is false). */
    @Override
    public int getBossPlaneId(int bossIndex) {
        return settingData.getLastUsedPlaneId();
    }

    @Override
    public void onBossLevelClicked(int bossIndex) {
        if (isBossUnlocked(bossIndex)) {
            // The boss dialog gets the one-based boss number, not a level id.
            view.showBossPrepareDialog(bossIndex + 1);
        } else {
            view.showStageLockedDialog();
        }
    }

    @Override
    public int getNewestUnlockedLevel() {
        int newest = -1;
        // Keeps the last unlocked index instead of stopping at the first locked one, so a gap in
        // unlocks still yields the highest open level; -1 when none is open.
        for (int level = 0; level < levelCount; level++) {
            if (!isLevelLocked(level)) newest = level;
        }
        return newest;
    }

    /** The newest level is marked until it is passed, unless the guide hides it. */
    @Override
    public boolean shouldDrawNewestUnlockedEffect() {
        int newest = getNewestUnlockedLevel();
        // Being passed is checked at difficulty 1 only, and newest >= 0 keeps levelId from being
        // asked for index -1.
        return showNewestUnlocked && newest >= 0 && !settingData.checkPass(levelId(newest, 1));
    }

    @Override
    public int getLastPlayedLevel() {
        int current = settingData.getCurrentLevelId();
        // The current level id becomes a zero-based index only when it is a normal level, else -1;
        // getLastPlayedBoss does the same for boss ids.
        return settingData.LevelIdToType(current) == GameInfo.LevelType.normal ? settingData.LevelIdToLevel(current) - 1 : -1;
    }

    @Override
    public int getLastPlayedBoss() {
        int current = settingData.getCurrentLevelId();
        return settingData.LevelIdToType(current) == GameInfo.LevelType.boss ? settingData.LevelIdToLevel(current) - 1 : -1;
    }
}
