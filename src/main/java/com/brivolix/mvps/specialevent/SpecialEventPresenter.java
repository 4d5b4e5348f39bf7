/*
 * Shows one event's rewards from SpecialEventManager and grants them on click. start must run
 * first, because it stores the event id and the reward lists that refresh, find and the other
 * callbacks read. refresh rebuilds every reward's per-loop state and fallback flag, pushes them
 * with the collected count, then calls act for the video line. A video goes from
 * onVideoButtonClicked to onVideoAdWatched or onVideoAdSkipped, with waitingVideo set in between.
 */
package com.brivolix.mvps.specialevent;

import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.PendingAction;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.WebTime;

import java.util.List;

/**
 * One special event: its rewards along the count of collected event items, each claimed once when
 * reached (the fallback reward when the reward cannot be owned), looping rewards repeating every
 * loop step. A video adds event items, a few times a day. The rewards of the previous event left
 * unclaimed are shown once on entry.
 */
class SpecialEventPresenter implements SpecialEventContracts.Presenter {
    /** Event videos a day. */
    private static final int VIDEO_TARGET = 5;
    private static final int DEFAULT_SHOP_ID = 1;

    private final SpecialEventContracts.View view;
    private final SpecialEventManager manager;
    private final SettingData settingData;
    private int eventId;
    private List<SpecialEventRewardBean> normalBeans;
    private List<SpecialEventRewardBean> loopBeans;
    /**
     * True from a started eventAd video until its watched or skipped callback; eventAd results
     * that arrive while it is false are ignored.
     */
    private boolean waitingVideo;
    /**
     * Keeps the finished dialog to one showing per presenter, since the shown code never resets
     * it.
     */
    private boolean finishedShown;

    SpecialEventPresenter(SpecialEventContracts.View view, SpecialEventManager manager, SettingData settingData) {
        this.view = view;
        this.manager = manager;
        this.settingData = settingData;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int eventId) {
        this.eventId = eventId;
        normalBeans = manager.getRewardBeans(eventId);
        loopBeans = manager.getLoopRewardBeans(eventId);
        view.setCollectItemId(manager.getEventCollectPropId(eventId));
        view.setRewardItems(normalBeans, loopBeans);
        view.setPlaneIcon(settingData.getLastUsedPlaneId());
        // No event shop is built: its button stays hidden.
        view.setShopButtonVisibility(false);
        view.setShopRedDotVisible(false);
        refresh();
    }

    /** The count climbs from where the last visit left it. */
    @Override
    public void onScreenStarted() {
        int from = manager.getLastTimeCollectedItemCount(eventId);
        int to = manager.getCollectedItemsCount(eventId);
        view.showPlaneFlyAnimation(from, to);
        IntIntMap unclaimed = manager.getLastEventUnclaimedRewards();
        if (unclaimed.size > 0) {
            // The listener is refresh, so the reward states are rebuilt when the dialog calls it
            // back.
            view.showLastEventUnclaimedRewardDialog(this::refresh);
        }
    }

    @Override
    public void onScreenExited() {
        manager.onExitEventScreen(eventId);
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public void act() {
        int watched = manager.getVideoCount(eventId);
        // The countdown sent is WebTime's time to the next daily reset, converted from
        // milliseconds to seconds.
        view.setVideoProgressLabel(watched, VIDEO_TARGET, WebTime.getTimeUntilNextDailyReward() / 1000);
        view.setVideoButtonState(watched < VIDEO_TARGET);
        view.setVideoRedDotVisible(watched < VIDEO_TARGET);
        // The event ended while shown: told once.
        if (!finishedShown && !manager.isEventUnlocked(eventId)) {
            finishedShown = true;
            view.showEventFinishedDialog();
        }
    }

    private void refresh() {
        int count = manager.getCollectedItemsCount(eventId);
        IntMap<IntArray> states = new IntMap<>();
        IntMap<BooleanArray> fallbacks = new IntMap<>();
        // Normal rewards report a single loop, index 0.
        for (SpecialEventRewardBean bean : normalBeans) {
            addStates(bean, 0, states, fallbacks);
        }
        for (SpecialEventRewardBean bean : loopBeans) {
            // Every loop reached so far and the two after it; the view reads the second one ahead.
            int loops = bean.getLoopStep() <= 0 ? 1 : Math.max(1, (count - bean.getItemCnt()) / bean.getLoopStep() + 2);
            addStates(bean, loops, states, fallbacks);
        }
        view.setRewardsInfo(states);
        view.setFallbackRewards(fallbacks);
        view.setCollectItemCount(count);
        // Runs act so the video progress shows the latest count of watched videos.
        act();
    }

    private void addStates(SpecialEventRewardBean bean, int lastLoop, IntMap<IntArray> states, IntMap<BooleanArray> fallbacks) {
        IntArray loopStates = new IntArray();
        BooleanArray loopFallbacks = new BooleanArray();
        for (int loop = 0; loop <= lastLoop; loop++) {
            // Claimed is checked first, so a claimed loop never shows as claimable.
            if (manager.isRewardClaimed(bean.getId(), loop)) {
                loopStates.add(SpecialEventContracts.REWARD_CLAIMED);
            } else {
                loopStates.add(manager.isRewardClaimable(eventId, bean.getId(), loop)
                        ? SpecialEventContracts.REWARD_CLAIMABLE : SpecialEventContracts.REWARD_LOCKED);
            }
            loopFallbacks.add(manager.isFallbackReward(bean, loop));
        }
        // put replaces an earlier entry with the same id, so an id found in both lists keeps the
        // loop entry.
        states.put(bean.getId(), loopStates);
        fallbacks.put(bean.getId(), loopFallbacks);
    }

    /** Grants a reached reward once: the reward, or its fallback when it cannot be owned. */
    @Override
    public void onClaimClicked(int rewardId, int loopCount) {
        // Nothing is granted unless the manager reports this reward and loop as claimable.
        if (!manager.isRewardClaimable(eventId, rewardId, loopCount)) {
            return;
        }
        SpecialEventRewardBean bean = find(rewardId);
        // Decided once and used both for the granted item and for claimReward, so the recorded
        // claim matches what was granted.
        boolean fallback = manager.isFallbackReward(bean, loopCount);
        int itemId = fallback ? bean.getFallbackRewardId() : bean.getRewardItemId();
        int count = fallback ? bean.getFallbackRewardCnt() : bean.getRewardCnt();
        manager.claimReward(rewardId, loopCount, fallback);
        ItemObtainer.obtainItem(itemId, count, settingData);
        view.showItemFlyAnimation(itemId, count, rewardId, loopCount);
        refresh();
        view.updateScreen();
    }

    private SpecialEventRewardBean find(int rewardId) {
        for (SpecialEventRewardBean bean : normalBeans) {
            if (bean.getId() == rewardId) return bean;
        }
        for (SpecialEventRewardBean bean : loopBeans) {
            if (bean.getId() == rewardId) return bean;
        }
        // Reached only when the id is in neither list.
        throw new IllegalArgumentException("no reward " + rewardId);
    }

    @Override
    public void onItemSourceButtonClicked() {
        view.showItemObtainSourceDialog(manager.getEventCollectPropId(eventId));
    }

    @Override
    public void onShopClicked() {
        manager.onShopVisited();
        view.gotoShop(DEFAULT_SHOP_ID);
    }

    @Override
    public void onVideoButtonClicked() {
        // The video is requested only under the daily target, and waitingVideo is set only when
        // the view reports the ad shown.
        if (manager.getVideoCount(eventId) < VIDEO_TARGET && view.showVideoAds(PendingAction.eventAd)) {
            waitingVideo = true;
        }
    }

    /** A watched event video adds event items; the plane flies up to the new count. */
    @Override
    public void onVideoAdWatched(PendingAction pendingAction) {
        if (!waitingVideo || pendingAction != PendingAction.eventAd) {
            return;
        }
        waitingVideo = false;
        // Read before the manager records the video, so the plane flies from the old count to the
        // new one.
        int from = manager.getCollectedItemsCount(eventId);
        manager.onVideoWatched(pendingAction);
        manager.successWatchVideo(eventId);
        view.showPlaneFlyAnimation(from, manager.getCollectedItemsCount(eventId));
        refresh();
        view.updateScreen();
    }

    @Override
    public void onVideoAdSkipped(PendingAction pendingAction) {
        // Skips of other actions leave waitingVideo unchanged.
        if (pendingAction == PendingAction.eventAd) {
            waitingVideo = false;
        }
    }
}
