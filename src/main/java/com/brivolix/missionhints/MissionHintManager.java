package com.brivolix.missionhints;

import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.utils.ItemObtainer;

/**
 * Tells the player which daily missions a battle moved forward. The progress of each mission slot
 * is noted when a battle starts; when it ends, the slots that moved become hints. Hints are
 * either taken at once by the finish screen or shown on the level screen, and a finished mission
 * is claimed as its hint is shown.
 */
public class MissionHintManager implements MissionHintDisplay.Callback {
    private static MissionHintManager instance;

    private final int[] startProgress = new int[Constant.MISSION_NUM + 1];
    private boolean gameStarted;
    private final Array<HintItem> pending = new Array<>();
    private MissionHintDisplay display;

    public static MissionHintManager getInstance() {
        if (instance == null) {
            instance = new MissionHintManager();
        }
        return instance;
    }

    private static MissionBean getMission(int slot) {
        return Assets.instance.missionBeans.get(Configuration.settingData.getDailyMissionInt(slot));
    }

    public void onGameStarted() {
        gameStarted = true;
        for (int slot = 1; slot <= Constant.MISSION_NUM; slot++) {
            MissionBean bean = getMission(slot);
            startProgress[slot] = bean == null ? 0 : Configuration.settingData.getTodayGameObtain(bean.getMission_type());
        }
    }

    /**
     * The missions the battle moved forward. With takeNow the caller shows and claims them;
     * otherwise they wait for the level screen.
     */
    public Array<HintItem> onGameFinished(boolean takeNow) {
        Array<HintItem> hints = new Array<>();
        if (!gameStarted) return hints;
        gameStarted = false;
        SettingData data = Configuration.settingData;
        for (int slot = 1; slot <= Constant.MISSION_NUM; slot++) {
            MissionBean bean = getMission(slot);
            if (bean == null || data.getDailyMissionGray(slot)) continue;
            int now = data.getTodayGameObtain(bean.getMission_type());
            if (now > startProgress[slot]) {
                hints.add(HintItem.mission(bean, slot, startProgress[slot], now, now >= bean.getTarget()));
            }
        }
        pending.clear();
        if (!takeNow) pending.addAll(hints);
        return hints;
    }

    /** Claims a finished, unclaimed mission; the rewards are kept on the hint. */
    @Override
    public boolean claimItem(HintItem item) {
        SettingData data = Configuration.settingData;
        if (!item.isMission || !item.finished || item.missionId < 1 || data.getDailyMissionGray(item.missionId)) {
            return false;
        }
        Array<RewardsManager.Result> rewards = RewardsManager.getInstance().getReward(item.missionBean.getRewardsId(), true);
        ItemObtainer.obtainRewardResults(rewards, data);
        data.setDailyMissionGray(item.missionId, true);
        item.claimRewards.addAll(rewards);
        for (RewardsManager.Result r : rewards) {
            DDNAManager.getInstance().onItemGet(r.itemId, r.count, DDNAManager.GAIN_ITEM_REASON_DAILY_MISSION);
        }
        Configuration.saveData();
        return true;
    }

    /** Shows the waiting hints on the level screen. */
    public void onScreenInited(LevelScreenV2 screen) {
        if (display == null) {
            display = new MissionHintDisplay.Factory().create(this);
        }
        display.onScreenInited(screen);
        if (pending.size > 0) {
            display.start(new Array<>(pending));
            pending.clear();
        }
    }

    public void onScreenOut(Class pendingScreen) {
        if (display != null) {
            display.stop();
            display.onScreenOut();
        }
    }

    /** A dialog covers the screen, so the hints stop. */
    public void onDialogShown(BaseDialog dialog) {
        if (display != null) display.stop();
    }

    public void act(float dt) {
        if (display != null) display.update(dt);
    }

    /** The daily missions were drawn again, so older progress means nothing. */
    public void onNewDayBegun() {
        pending.clear();
        gameStarted = false;
    }
}
