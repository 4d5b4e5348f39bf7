/*
 * Runs the boss-level selection screen: start reads each boss's unlock state and star count,
 * builds an adapter over them plus names and skins, has the view create the plane, then focuses a
 * level and may delay the preparation dialog by half a second, counted down in act. The state
 * field gates clicks and busy reports.
 */
package com.brivolix.mvps.levelboss;

import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.LevelBossBean;

public class LevelBossPresenter implements LevelBossContracts.Presenter {
    private static final float DIALOG_WAIT_DURATON = 0.5f;
    private final LevelBossContracts.View view;
    private int pendingLevelId;
    /**
     * Holds one of the STATE_ constants; only STATE_STARTED accepts clicks and counts as not busy.
     */
    private int state;
    private static final int STATE_UNSTARTED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WAITING_DIALOG = 2;
    /**
     * Indexed by zero-based boss index, 0 to bossCount - 1; the adapter reads these same arrays.
     */
    private boolean[] isLevelLocked;
    private float waitingTime;
    private int[] stars;
    private int bossCount;

    LevelBossPresenter(LevelBossContracts.View view) {
        this.view = view;
        // The first entry of the constant table sets the boss count, which sizes every per-boss
        // array.
        bossCount = Constant.BOSS_NUM[0];
        state = STATE_UNSTARTED;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int focusedLevelId, boolean needPopBossPrepareDialog) {
        retrieveData();

        Adapter adapter = createAdapter();
        view.createPlane(adapter, bossCount);
        state = STATE_STARTED;
        if (focusedLevelId < 0) {
            // Falls back to the highest unlocked boss, or -1 if there is none, in which case
            // nothing is focused.
            focusedLevelId = getNewestUnlocked();
        } else {
            // Converts a level id to a one-based level, then subtracts one to get the zero-based
            // index; a result below zero skips focusing.
            focusedLevelId = Configuration.settingData.LevelIdToLevel(focusedLevelId) - 1;
        }

        if (focusedLevelId >= 0) {
            view.focusOnLevel(focusedLevelId);
            // Stores the index and waits DIALOG_WAIT_DURATON seconds; act shows the dialog once
            // the countdown ends.
            if (needPopBossPrepareDialog) {
                pendingLevelId = focusedLevelId;
                state = STATE_WAITING_DIALOG;
                waitingTime = DIALOG_WAIT_DURATON;
            }
        }
    }

    @Override
    public void act(float delta) {
        // With 0.5 s left and frames of 0.3 s, time goes to 0.2 then -0.1, so the dialog opens on
        // the second frame.
        if (state == STATE_WAITING_DIALOG) {
            waitingTime -= delta;
            if (waitingTime <= 0) {
                state = STATE_STARTED;
                showBossPrepareDialog(pendingLevelId);
            }
        }
    }

    @Override
    public boolean isBusy() {
        return state != STATE_STARTED;
    }

    // level is a zero-based index, the view expects a one-based level
    private void showBossPrepareDialog(int level) {
        view.showBossPrepareDialog(level + 1);
    }

    /**
     * Returns the last unlocked index even if earlier ones are locked; returns -1 if all are
     * locked or there are no bosses.
     */
    private int getNewestUnlocked() {
        int newestUnlocked = -1;
        for (int i = 0; i < isLevelLocked.length; i++) {
            if (!isLevelLocked[i]) {
                newestUnlocked = i;
            }
        }
        return newestUnlocked;
    }

    private Adapter createAdapter() {
        String[] names = new String[bossCount];
        int[] bossSkinId = new int[bossCount];
        for (int i = 0; i < names.length; i++) {
            // Names and skins come from sub-level 1 of difficulty i + 1, and only the first skin
            // id is used.
            int levelId = Configuration.settingData.difToLevelId(i + 1, 1, GameInfo.LevelType.boss);
            LevelBossBean bean = Assets.instance.levelBossBeans.get(levelId);
            names[i] = bean.getName();
            bossSkinId[i] = bean.getSkin_id()[0];
        }
        return new Adapter(names, isLevelLocked, stars, bossSkinId);
    }

    private void retrieveData() {
        isLevelLocked = new boolean[bossCount];
        stars = new int[bossCount];
        for (int dif = 0; dif < bossCount; dif++) {
            int levelId = Configuration.settingData.difToLevelId(dif + 1, 1, GameInfo.LevelType.boss);
            // Lock state comes from sub-level 1; locked bosses keep zero stars.
            isLevelLocked[dif] = !Configuration.settingData.checkUnlock(levelId);
            stars[dif] = 0;
            if (isLevelLocked[dif]) {
                continue;
            }
            // Each passed sub-level from 1 to 3 adds a star, so stars range from 0 to 3.
            for (int difLevel = 1; difLevel <= 3; difLevel++) {
                levelId = Configuration.settingData.difToLevelId(dif + 1, difLevel, GameInfo.LevelType.boss);
                if (Configuration.settingData.checkPass(levelId)) {
                    stars[dif]++;
                }
            }
        }
    }

    private void onLevelClicked(int pos) {
        // Clicks are ignored before start and during the dialog delay, so a click cannot open the
        // dialog while the delayed one is still pending.
        if (state != STATE_STARTED) {
            return;
        }

        if (isLevelLocked[pos]) {
            return;
        }
        showBossPrepareDialog(pos);
    }

    private class Adapter implements LevelBossContracts.View.Adapter {
        private final String[] names;
        private final boolean[] lockStates;
        private final int[] stars;
        private final int[] skins;

        Adapter(String[] names, boolean[] lockStates, int[] stars, int[] skins) {
            this.names = names;
            this.lockStates = lockStates;
            this.stars = stars;
            this.skins = skins;
        }

        @Override
        public String getLevelName(int level) {
            return names[level];
        }

        @Override
        public boolean isLevelLocked(int level) {
            return lockStates[level];
        }

        @Override
        public int getLevelStars(int level) {
            return stars[level];
        }

        @Override
        public int getLevelBossSkinId(int level) {
            return skins[level];
        }

        @Override
        public void onLevelClicked(int level) {
            LevelBossPresenter.this.onLevelClicked(level);
        }
    }
}
