/*
 * Rebuilds the whole screen state from settingData on start, onScreenUpdated and every claim,
 * sending mission rows, chest states, progress and the countdown to the view. items and slots are
 * filled side by side, so row i of a click maps to the daily mission slot at slots index i. A
 * claim first marks the mission or chest gray in settingData, grants rewards through
 * RewardsManager and ItemObtainer, reports to DDNA, then refreshes. act only updates the reset
 * countdown.
 */
package com.brivolix.mvps.missionscreenv2;

import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.Assets;
import com.brivolix.assets.SettingData;
import com.brivolix.config.mission.MissionPointItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.WebTime;

/**
 * Today's missions, by the rules of the first mission screen: a mission whose count reached its
 * target is claimed once for its rewards (the slot then turns gray); each mission point chest
 * opens once when enough missions are claimed.
 */
class MissionScreenV2Presenter implements MissionScreenV2Contracts.Presenter {
    /**
     * Fixed number of chest slots; refresh fills only as many as both this count and the
     * configured point items allow.
     */
    private static final int CHEST_COUNT = 4;

    private final MissionScreenV2Contracts.View view;
    private final SettingData settingData;
    private final RewardsManager rewardsManager;
    private final MissionTrackManager missionTrackManager;
    private final DDNAManager ddnaManager;
    /**
     * Reused across refreshes: cleared and refilled, so the rows are new each time while the array
     * handed to setMissionItems stays the same object.
     */
    private final Array<MissionScreenV2Contracts.MissionItem> items = new Array<>();
    /**
     * slots.get(i) is the one-based daily mission slot behind row i.
     */
    private final Array<Integer> slots = new Array<>();
    /**
     * Created once in the constructor so the view can keep the same objects; refresh only rewrites
     * their fields.
     */
    private final MissionScreenV2Contracts.TopItem[] topItems = new MissionScreenV2Contracts.TopItem[CHEST_COUNT];

    MissionScreenV2Presenter(MissionScreenV2Contracts.View view, SettingData settingData, RewardsManager rewardsManager,
                             MissionTrackManager missionTrackManager, DDNAManager ddnaManager) {
        this.view = view;
        this.settingData = settingData;
        this.rewardsManager = rewardsManager;
        this.missionTrackManager = missionTrackManager;
        this.ddnaManager = ddnaManager;
        for (int i = 0; i < CHEST_COUNT; i++) {
            topItems[i] = new MissionScreenV2Contracts.TopItem();
        }
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public void act(float delta) {
        // Milliseconds until the daily reset, cut down to whole seconds and sent every frame.
        view.setResetCountDown(WebTime.getTimeUntilNextDailyReward() / 1000);
    }

    private void refresh() {
        items.clear();
        slots.clear();
        // Slots run 1 to MISSION_NUM; a slot whose mission id has no bean is left out, so with
        // slot 2 empty, row 1 belongs to slot 3.
        for (int slot = 1; slot <= Constant.MISSION_NUM; slot++) {
            MissionBean bean = Assets.instance.missionBeans.get(settingData.getDailyMissionInt(slot));
            if (bean == null) continue;
            MissionScreenV2Contracts.MissionItem item = new MissionScreenV2Contracts.MissionItem();
            item.bean = bean;
            item.completeNum = bean.getTarget();
            // Today's count for the mission's type, capped at the target, so a count of 7 against
            // 5 shows 5/5.
            item.currentNum = Math.min(settingData.getTodayGameObtain(bean.getMission_type()), bean.getTarget());
            if (settingData.getDailyMissionGray(slot)) {
                item.state = MissionScreenV2Contracts.STATE_CLAIMED;
                // A claimed slot always shows full progress, even if the count read back is lower.
                item.currentNum = item.completeNum;
            } else {
                item.state = item.currentNum >= item.completeNum ? MissionScreenV2Contracts.STATE_CLAIMABLE
                        : MissionScreenV2Contracts.STATE_IN_PROGRESS;
            }
            item.rewards = new Array<>(rewardsManager.getRewardBean(bean.getRewardsId()));
            items.add(item);
            slots.add(slot);
        }
        view.setMissionItems(items);

        // Today's number of gray missions; each chest whose target is at or below it can be
        // opened. With 3 claimed and targets 2, 4, 6, 8 the states are 1, 0, 0, 0, unless a chest
        // was already opened.
        int claimed = settingData.getMissionGrayNum();
        MissionPointItem[] points = pointItems();
        for (int i = 0; i < CHEST_COUNT && i < points.length; i++) {
            MissionScreenV2Contracts.TopItem top = topItems[i];
            top.rewardGroupId = points[i].getRewardGroupId();
            top.target = points[i].getTarget();
            // An opened chest stays 2 whatever the count.
            if (settingData.getDailyMissionActivityGray(points[i].getId())) {
                top.state = 2;
            } else {
                top.state = claimed >= top.target ? 1 : 0;
            }
        }
        // The event flag is true when a special event is active, i.e. its current id is above 0.
        view.setupTopItem(topItems, SpecialEventManager.getInstance().getCurrentActiveEventId() > 0);
        view.setTopProgressBar(claimed);
        view.setProgressLabel(claimed);
        // The badge number sums unclaimed missions and unclaimed duties from settingData.
        view.setMissionClaimedNum(settingData.getUnclaimedDailyMissionsCount() + settingData.getUnclaimedDailyDutiesCount());
        view.setResetCountDown(WebTime.getTimeUntilNextDailyReward() / 1000);
    }

    private static MissionPointItem[] pointItems() {
        return Assets.instance.gameConfig.getMissionConfig().getMissionPointItems();
    }

    /** Grants the mission's rewards once; a gray (claimed) or unfinished slot grants nothing. */
    @Override
    public void onClaimedButtonClicked(int index) {
        // Range and CLAIMABLE state come from the last refresh; the stored gray flag is checked
        // again below, so a repeat click cannot grant twice.
        if (index < 0 || index >= items.size || items.get(index).state != MissionScreenV2Contracts.STATE_CLAIMABLE) {
            return;
        }
        int slot = slots.get(index);
        if (settingData.getDailyMissionGray(slot)) {
            return;
        }
        MissionBean bean = items.get(index).bean;
        // Marked gray before the rewards are granted, so the check above stops any repeat call
        // even before refresh runs.
        settingData.setDailyMissionGray(slot, true);
        // The rolled results are granted through ItemObtainer and copied into parallel id and
        // count arrays for the dialog, with one DDNA item event per result.
        Array<RewardsManager.Result> results = rewardsManager.getReward(bean.getRewardsId(), true);
        ItemObtainer.obtainRewardResults(results, settingData);
        int[] ids = new int[results.size];
        int[] counts = new int[results.size];
        for (int i = 0; i < results.size; i++) {
            ids[i] = results.get(i).itemId;
            counts[i] = results.get(i).count;
            ddnaManager.onItemGet(ids[i], counts[i], DDNAManager.GAIN_ITEM_REASON_DAILY_MISSION);
        }
        ddnaManager.onMissionClaimed(bean.getId());
        missionTrackManager.onMissionClaimed();
        view.showRewardDialog(index, ids, counts);
        // refresh runs after the dialog so the row shows as claimed and the chest states count the
        // new claim.
        refresh();
        view.updateScreen();
    }

    @Override
    public void onGoButtonClicked(int index) {
        if (index >= 0 && index < items.size) {
            // The mission type, not the row index, is what jumpTo receives.
            view.jumpTo(items.get(index).bean.getMission_type());
        }
    }

    /** Opens a mission point chest once: its rewards, or the fallback ones when those cannot be owned. */
    @Override
    public void onTopButtonClicked(int groupId) {
        // Only state 1 (enough claims, not yet opened) opens; groupId indexes topItems and
        // pointItems() at the same position.
        if (topItems[groupId].state != 1) {
            return;
        }
        MissionPointItem point = pointItems()[groupId];
        // Flagged as opened before the rewards are granted, the same order as a mission claim.
        settingData.setDailyMissionActivityGray(point.getId(), true);
        // If the main group's rewards cannot be obtained, the fallback group is rolled instead.
        int rewardGroup = ItemObtainer.isRewardBeansObtainable(rewardsManager.getRewardBean(point.getRewardGroupId()), settingData)
                ? point.getRewardGroupId() : point.getFallbackRewardGroupId();
        Array<RewardsManager.Result> results = rewardsManager.getReward(rewardGroup, true);
        ItemObtainer.obtainRewardResults(results, settingData);
        for (RewardsManager.Result result : results) {
            ddnaManager.onItemGet(result.itemId, result.count, DDNAManager.GAIN_ITEM_REASON_DAILY_MISSION);
            view.onTopFlyAnimPlay(groupId, result.itemId, result.count);
        }
        ddnaManager.onMissionDutyClaimed(point.getId());
        // The chest index is passed as both the mission index and the animation index.
        view.playTopItemClaimedAnim(groupId, groupId);
        refresh();
        // Unlike a mission claim, which updates at once, the view update here waits 1.2 seconds
        // while the fly and claimed animations play.
        view.delayUpdate(1.2f);
    }
}
