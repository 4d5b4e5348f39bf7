/*
 * Tracks limited-time collection events: which ones are running, how many event items the player
 * has gathered and which milestone rewards are claimed, with all of it persisted through a Storage
 * implementation. tryRefreshEvent drives the life cycle. It walks events in type order and runs
 * stop checks and then start checks for each, and these write started flags, loop ids (the start
 * year for date events) and reward-group choices, reset counters and notify listeners. Collected
 * items arrive through onPropAdded, addEventCollectItem, onVideoWatched and onItemPurchased, and
 * each of these adds only to unlocked events. Reward queries read the maps built by
 * setRewardBeans, so it must run before any reward lookup, while one shared UTC Calendar serves
 * every date calculation.
 */
package com.brivolix.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.SpecialEventLoader;
import com.brivolix.loader.SpecialEventRewardLoader;
import com.brivolix.loader.beans.SpecialEventBean;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.network.SyncQueue;
import com.brivolix.utils.IntLongMap;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.WebTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class SpecialEventManager {

    /**
     * Values of getEventUnlockState are bit flags: 0 means open, 1 and 2 can be ORed together (3
     * means neither started nor at the unlock level), and 4 is returned on its own for an unknown
     * event id.
     */
    public static final int EVENT_STATE_OPENED = 0;
    public static final int EVENT_STATE_UNLOCK_LEVEL_NOT_REACHED = 1;
    public static final int EVENT_STATE_NOT_STARTED = 2;
    public static final int EVENT_STATE_NOT_EXISTED = 4;

    /**
     * Event types. orderedSpecialEventBeans is sorted ascending by this value, so wherever the
     * first matching event is taken, a lower type wins over a higher one.
     */
    public static final int EVENT_TYPE_DEPRECATED = 1;
    public static final int EVENT_TYPE_BEGINNER = 2;
    public static final int EVENT_TYPE_OLD = 3;
    public static final int EVENT_TYPE_DATE = 4;

    /**
     * Stored per event in Storage.eventState. SKIPPED marks a date event that reached its start
     * while a deprecated-type event was running: storage flags it as started, but isEventStarted
     * treats it as not started, so it is never unlocked.
     */
    static final int INTERNAL_STATE_NONE = 0;
    static final int INTERNAL_STATE_SKIPPED = 1;
    private IntMap<SpecialEventRewardBean> rewardBeans;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Beginner events start only for players whose level is below this value.
     */
    static final int BEGINNER_LEVEL_UPPER_LIMIT = 20;
    /**
     * Values stored per reward and loop by setRewardClaimedResult. CLAIMED_FALLBACK records that
     * the fallback reward was granted instead of the normal item, and isFallbackReward reports
     * that back later.
     */
    static final int CLAIM_RESULT_NOT_CLAIMED = 0;
    static final int CLAIM_RESULT_CLAIMED_NORMAL = 1;
    static final int CLAIM_RESULT_CLAIMED_FALLBACK = 2;
    static final long BEGINNER_EVENT_END_TIME = 3 * 24 * 3600 * 1000L;
    /**
     * Purchase price times this value gives the collected items, so a price of 0.99 yields 99 and
     * 6 yields 600.
     */
    private static final int IAP_OBTAIN_COUNT_RATIO = 100;
    private static final int WATCH_AD_OBTAIN_COUNT = 10;
    private static final int WATCH_AD_OBTAIN_COUNT_BY_EVENT_SCREEN = 50;
    /**
     * Maps a reward group id to every bean of that group, sorted by ascending item count; loop 0
     * walks this list.
     */
    private IntMap<ArrayList<SpecialEventRewardBean>> rewardsMap;
    /**
     * Same keys, but holds only beans with a positive loop step. Every group in rewardsMap also
     * has an entry here, possibly an empty list, so callers can call isEmpty without a null check.
     */
    private IntMap<ArrayList<SpecialEventRewardBean>> loopRewardsMap;
    private SpecialEventLoader.SpecialEventBeans specialEventBeans;

    private static SpecialEventManager instance;
    /**
     * Event beans sorted by type; every search for the first matching event walks this order.
     */
    private Array<SpecialEventBean> orderedSpecialEventBeans;
    /**
     * Id lookup over the same beans; ids not loaded map to null.
     */
    private IntMap<SpecialEventBean> specialEventBeansMap;
    /**
     * For each reward group, the loop step of its lowest-count loop bean, used as the step for the
     * whole group's loops. Groups with no loop beans are absent and read as 0.
     */
    private IntIntMap loopSteps;
    private final Storage storage;
    private final DDNAManager ddnaManager;
    /**
     * Shared UTC Calendar reused by every date method. Fields set by one call stay set for the
     * next, so each method sets the year, month, day and hour, minute and second it needs before
     * reading the time.
     */
    private Calendar calendar;

    /**
     * Only event beans are set here; rewardsMap, loopRewardsMap, loopSteps and rewardBeans stay
     * null until setRewardBeans is called.
     */
    SpecialEventManager(Storage storage, SpecialEventLoader.SpecialEventBeans specialEventBeans, DDNAManager ddnaManager) {
        this.storage = storage;
        this.ddnaManager = ddnaManager;
        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        setSpecialEventBeans(specialEventBeans);
    }

    /**
     * Rebuilds the type-ordered list and the id lookup from the same loaded beans, so after a
     * replacement both describe the same set.
     */
    public void setSpecialEventBeans(SpecialEventLoader.SpecialEventBeans specialEventBeans) {
        this.specialEventBeans = specialEventBeans;
        orderedSpecialEventBeans = specialEventBeans.values().toArray();
        orderedSpecialEventBeans.sort((b1,b2)-> b1.getType() - b2.getType());
        specialEventBeansMap = new IntMap<SpecialEventBean>(this.specialEventBeans.size);
        for (SpecialEventBean specialEventBean : this.specialEventBeans.values()) {
            specialEventBeansMap.put(specialEventBean.getId(), specialEventBean);
        }
    }


    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Index 0 is the loop bean with the smallest item count, because createRewards sorts each
     * list. Empty lists are skipped, so groups without loop beans fall to the default 0 when read.
     */
    private IntIntMap createLoopSteps(IntMap<ArrayList<SpecialEventRewardBean>> loopRewardsMap) {
        IntIntMap loopSteps = new IntIntMap();
        for (IntMap.Entry<ArrayList<SpecialEventRewardBean>> e : loopRewardsMap) {
            if (e.value.isEmpty()) {
                continue;
            }
            int loopStep = e.value.get(0).getLoopStep();
            loopSteps.put(e.key, loopStep);
        }
        return loopSteps;
    }

    /**
     * Groups reward beans by getType, which serves as the reward group id. When removeUnlooped is
     * true, beans with a loop step of 0 or less are dropped, but the group's list is created
     * before that check, so each group gets a list even if it is empty. Example: beans A (count
     * 10, step 0) and B (count 30, step 20) in group 7 give rewardsMap 7 -> [A, B] and
     * loopRewardsMap 7 -> [B].
     */
    private IntMap<ArrayList<SpecialEventRewardBean>> createRewards(
            SpecialEventRewardLoader.SpecialEventRewardBeans allRewardBeans,
            boolean removeUnlooped) {
        IntMap<ArrayList<SpecialEventRewardBean>> map = new IntMap<ArrayList<SpecialEventRewardBean>>();
        for (SpecialEventRewardBean b : allRewardBeans.values()) {
            int rewardId = b.getType();
            ArrayList<SpecialEventRewardBean> rewards = map.get(rewardId);
            if (rewards == null) {
                rewards = new ArrayList<SpecialEventRewardBean>();
                map.put(rewardId, rewards);
            }
            if (removeUnlooped && b.getLoopStep() <= 0) {
                continue;
            }
            rewards.add(b);
        }
        for (ArrayList<SpecialEventRewardBean> list : map.values()) {
            // Ascending item count, the order that the reward walks rely on to stop at the first
            // unreached reward.
            Collections.sort(list, (b1,b2)->b1.getItemCnt() - b2.getItemCnt());
        }
        return map;
    }

    /**
     * Indexes by bean id, for isRewardClaimable and clearOutdatedData.
     */
    private IntMap<SpecialEventRewardBean> createRewardBeans(ArrayMap<Integer, SpecialEventRewardBean> specialEventRewardBeans) {
        IntMap<SpecialEventRewardBean> ret = new IntMap<SpecialEventRewardBean>();
        for (SpecialEventRewardBean b : specialEventRewardBeans.values()) {
            ret.put(b.getId(), b);
        }
        return ret;
    }

    /**
     * Daily reset of the shop flag and of the video count of the current active event. When no
     * event is active the id is -1, and SettingDataStorage.resetVideoWatchCount ignores ids of 0
     * or below.
     */
    public void onNewDayBegun() {
        storage.setTodayShopVisited(false);
        int activeEventId = getInstance().getCurrentActiveEventId();
        storage.resetVideoWatchCount(activeEventId);
    }


    public void tryRefreshEvent() {
        // Captured before any stop or start, so a stop records unclaimed rewards only for the
        // event that was active when this refresh began.
        int activeEventId = getCurrentActiveEventId();

        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            // Deprecated, beginner-stop and date checks do nothing while the time is not
            // canonical; beginner start ignores it.
            checkEventStartStop(eventBean, storage.isCurrentTimeCanonical(), activeEventId);
        }

        for (Listener l : listeners) {
            l.onEventRefreshed();
        }
    }

    /**
     * @return in seconds. Return -1 if the event is not started.
     */
    public long getCurrentEventEndTime(int id) {
        // Units follow the type. Deprecated events return the parsed end value plus the loop
        // offset, scaled as the bean stores it. Beginner events return the stored millisecond end
        // divided by 1000. Date and old events return their end day start in seconds. A beginner
        // event whose end is still unset also gives -1.
        long eventEndTime = -1;
        if (isEventStarted(id)) {
            SpecialEventBean specialEventBean = specialEventBeansMap.get(id);
            int type = specialEventBean.getType();

            if (type == EVENT_TYPE_DEPRECATED) {
                eventEndTime = getDeprecatedEventEndTime(id, specialEventBean);
            } else if (type == EVENT_TYPE_BEGINNER) {
                eventEndTime = getBeginnerEventEndTime(id, specialEventBean);
            } else if (type == EVENT_TYPE_OLD || type == EVENT_TYPE_DATE) {
                eventEndTime = getDateEventEndTime(id, specialEventBean);
            }
        }

        return eventEndTime;
    }

    /**
     * Rebuilds the end instant at 00:00:00 UTC from the loop id, which startEvent stores as the
     * start year for date events, and the month.day end string. An end string "3.15" with loop id
     * Y gives MONTH 2, DATE 15 of year Y, returned in seconds.
     */
    private long getDateEventEndTime(int id, SpecialEventBean specialEventBean) {
        int loopId = storage.getEventLoopId(id);
        Calendar calendar = this.calendar;
        calendar.set(Calendar.YEAR, loopId);
        setMonthAndDayBasedOnString(specialEventBean.getEndTime(), calendar);
        setToDayStartTime(calendar);
        long endTime = calendar.getTimeInMillis();
        return endTime / 1000;
    }

    /**
     * The stored end is in milliseconds and stays 0 until checkBeginnerEventStop fixes it, which
     * is reported here as -1.
     */
    private long getBeginnerEventEndTime(int id, SpecialEventBean specialEventBean) {
        long endTime = storage.getEventEndTime(id);
        if (endTime > 0) {
            return endTime / 1000;
        }
        return -1;
    }

    /**
     * Non-looping events end at the parsed end value. Looping ones are pushed later by loopId
     * periods, where a period is end minus start plus loop step. Example: start 1000, end 1600,
     * step 400 and loop id 2 give 1600 + 2 * 1000 = 3600.
     */
    private long getDeprecatedEventEndTime(int id, SpecialEventBean specialEventBean) {
        long endTime;
        if (specialEventBean.getLoopStep() == 0) {
            endTime = Long.parseLong(specialEventBean.getEndTime());
        } else {
            endTime = storage.getEventLoopId(id) * getOldTotalLoopStep(specialEventBean)
                    + Long.parseLong(specialEventBean.getEndTime());
        }
        return endTime;
    }

    /**
     * Drops stored state for event and reward ids that are no longer among the loaded beans. It
     * reads rewardBeans, so it needs setRewardBeans to have run.
     */
    public void clearOutdatedData() {
        IntSet eventIds = new IntSet();
        IntSet rewardIds = new IntSet();
        for (SpecialEventBean eventBean : specialEventBeans.values()) {
            eventIds.add(eventBean.getId());
        }
        for (SpecialEventRewardBean rewardBean : rewardBeans.values()) {
            rewardIds.add(rewardBean.getId());
        }
        storage.clearUnavailableEventIds(eventIds);
        storage.clearUnavailableRewardIds(rewardIds);
    }

    /**
     * Returns true whenever some event collects this item, even if none of those events is
     * unlocked. Each matching event is visited, not just the first, and only unlocked ones get the
     * count.
     */
    public boolean onPropAdded(int itemId, int addCount) {
        boolean used = false;
        for (SpecialEventBean specialEventBean: specialEventBeans.values()) {
            if (specialEventBean.getCollectItemId() == itemId) {
                if (isEventUnlocked(specialEventBean.getId())) {
                    addCollectItem(specialEventBean.getId(), addCount);
                }
                used = true;
            }
        }

        return used;
    }

    public void addEventCollectItem(int eventId, int addCount) {
        if (isEventUnlocked(eventId)) {
            addCollectItem(eventId, addCount);
        }
    }

    /**
     * Every mutation path here ends with SyncQueue.changeOther(), which flags the stored data as
     * changed.
     */
    protected void addCollectItem(int eventId, int addCount) {
        storage.addEventCollectItem(eventId, addCount);
        SyncQueue.changeOther();
    }

    /**
     * Unknown ids are never unlocked. Unlocked means started and not skipped, with the player
     * level at or above the first entry of the unlock levels.
     */
    public boolean isEventUnlocked(int eventId) {
        SpecialEventBean eventBean = specialEventBeansMap.get(eventId);
        if (eventBean == null) {
            return false;
        }
        return isEventStarted(eventId)
                && storage.getPlayerLevel() >= eventBean.getUnlockLevel()[0];
    }

    /**
     * @return 按位存储的状态值
     */
    public int getEventUnlockState(int eventId) {
        // Example: a started event with the player below its unlock level gives 1; an event that
        // is not started, with the level reached, gives 2.
        SpecialEventBean eventBean = specialEventBeansMap.get(eventId);
        if (eventBean == null) {
            return EVENT_STATE_NOT_EXISTED;
        }
        int state = 0;
        if (!isEventStarted(eventId)) {
            state |= EVENT_STATE_NOT_STARTED;
        }
        if (storage.getPlayerLevel() < eventBean.getUnlockLevel()[0]) {
            state |= EVENT_STATE_UNLOCK_LEVEL_NOT_REACHED;
        }
        return state;
    }

    /**
     * The claim is keyed by reward id and loop count. SettingDataStorage throws for loop counts
     * above LOOP_COUNT_MAX.
     */
    public void claimReward(int rewardBeanId, int loopCount, boolean installedFallbackReward) {
        int claimResult = installedFallbackReward ? CLAIM_RESULT_CLAIMED_FALLBACK : CLAIM_RESULT_CLAIMED_NORMAL;
        storage.setRewardClaimedResult(rewardBeanId, loopCount, claimResult);
        SyncQueue.changeOther();
    }

    public boolean isRewardClaimed(int rewardBeanId, int loopCount) {

        int rewardClaimResult = storage.getRewardClaimedResult(rewardBeanId, loopCount);
        return rewardClaimResult != CLAIM_RESULT_NOT_CLAIMED;
    }

    public RewardWithLoopCount getNewestReward(int eventId) {
        return getNewestRewardAtCollectCount(eventId, storage.getEventCollectItem(eventId));
    }

    /**
     * Finds the reward to show for a given item count. Base rewards are walked in ascending need,
     * and claimableReward remembers the last one already reached but still unclaimed. At the first
     * unreached reward it returns that remembered reward if there is one, otherwise the unreached
     * reward as the next goal. If every base reward is reached, the same walk continues through
     * loops 1, 2 and so on. Returns null when the event's reward group has no beans.
     */
    public RewardWithLoopCount getNewestRewardAtCollectCount(int eventId, int itemCount) {
        int realRewardId = getRewardId(eventId);
        ArrayList<SpecialEventRewardBean> rewards = rewardsMap.get(realRewardId);
        if (rewards == null) return null;

        SpecialEventRewardBean claimableReward = null;

        int loopCount = 0;

        for (SpecialEventRewardBean reward : rewards) {
            if (reward.getItemCnt() > itemCount) {
                if (claimableReward != null) return new RewardWithLoopCount(claimableReward, 0);
                else return new RewardWithLoopCount(reward, 0);
            }

            // Base rewards are checked at loop 0, the slot that beans in the loop list also use
            // for their first appearance.
            if (storage.getRewardClaimedResult(reward.getId(), 0) == CLAIM_RESULT_NOT_CLAIMED) {
                claimableReward = reward;
            }
        }

        ArrayList<SpecialEventRewardBean> loopRewards = this.loopRewardsMap.get(realRewardId);
        int loopStep = loopSteps.get(realRewardId, 0);
        // A present loop step is always positive, because only beans with a positive step enter
        // loop lists. The need therefore grows on every pass, and the endless loop always returns.
        if (!loopRewards.isEmpty() && loopStep != 0) {
            int lastCollectCount = 0;
            while (true) {
                loopCount++;
                for (SpecialEventRewardBean reward : loopRewards) {
                    // Example: group [A 10, B 30] with loop list [B] and step 20, count 65,
                    // nothing claimed. A and B are reached at loop 0. Loop 1 needs 30 + 20 = 50,
                    // which is reached, so B at loop 1 becomes claimable. Loop 2 needs 70 > 65, so
                    // the result is B with loop count 1.
                    if (reward.getItemCnt() + loopCount * loopStep > itemCount) {
                        if (claimableReward != null) return new RewardWithLoopCount(claimableReward, lastCollectCount);
                        else return new RewardWithLoopCount(reward, loopCount);
                    }

                    if (storage.getRewardClaimedResult(reward.getId(), loopCount) == CLAIM_RESULT_NOT_CLAIMED) {
                        claimableReward = reward;
                        lastCollectCount = loopCount;
                    }
                }
            }
        } else {
            // loop reward not defined or no loop rewards.
            if (claimableReward != null) return new RewardWithLoopCount(claimableReward, 0);
            else return new RewardWithLoopCount(rewards.get(rewards.size() - 1), 0);
        }
    }

    /**
     * Saves the current count so that the next visit can compare it with
     * getLastTimeCollectedItemCount.
     */
    public void onExitEventScreen(int eventId) {
        storage.setLastTimeCollectedItemCount(eventId, storage.getEventCollectItem(eventId));
    }

    public int getLastTimeCollectedItemCount(int eventId) {
        return storage.getLastTimeCollectedItemCount(eventId);
    }

    /**
     * Requires an event id that is among the loaded beans.
     */
    public int getEventCollectPropId(int eventId) {
        return specialEventBeansMap.get(eventId).getCollectItemId();
    }

    /**
     * Returns the first unlocked event in type order, or -1 when none is unlocked.
     */
    public int getCurrentActiveEventId() {
        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            int eventId = eventBean.getId();
            if (isEventUnlocked(eventId)) {
                return eventId;
            }
        }
        return -1;
    }

    /**
     * First unlocked event, or a started event waiting for the unlock level, or the next date event.
     * @return Return null if no event need be shown.
     */
    public SpecialEventBean getEventListDisplayEventBean() {
        // Display priority: first the active event, then a started event blocked only by level,
        // then the date event with the nearest next start.
        int eventId = getCurrentActiveEventId();
        if (eventId != -1) return specialEventBeansMap.get(eventId);

        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            int eventState = getEventUnlockState(eventBean.getId());
            // Equality with 1 selects events that are started and blocked only by level; events
            // that are not started give 2 or 3 and are passed over.
            if(eventState == EVENT_STATE_UNLOCK_LEVEL_NOT_REACHED) return eventBean;
        }

        long now = storage.getCurrentTime();
        calendar.setTimeInMillis(now);
        int yearNow = calendar.get(Calendar.YEAR);

        long minInterval = Long.MAX_VALUE;
        SpecialEventBean nextBean = null;
        // Considers date events that are not started, plus started ones that were not skipped. For
        // a running event, the returned start is this year's start, which has already passed, so
        // its interval is negative and it wins.
        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            if (eventBean.getType() == EVENT_TYPE_DATE) {
                // not started, or started without being skipped.
                if (!storage.isEventStarted(eventBean.getId())
                        || storage.getEventState(eventBean.getId()) != INTERNAL_STATE_SKIPPED) {
                    long eventStart = getDateEventNextStartTime(now, yearNow, eventBean);
                    long interval = eventStart - now;
                    if (minInterval > interval) {
                        minInterval = interval;
                        nextBean = eventBean;
                    }
                }
            }
        }
        return nextBean == null ? null : nextBean;
    }

    /**
     * for date-type event
     */
    private long getDateEventNextStartTime(long now, int yearNow, SpecialEventBean eventBean) {

        // Builds this year's start, next year's start and this year's end from the month.day
        // strings. If this year's window has already ended, the next start falls in the following
        // year.
        calendar.set(Calendar.YEAR, yearNow + 1);
        setMonthAndDayBasedOnString(eventBean.getStartTime(), calendar);
        setToDayStartTime(calendar);
        long startOfNextYear = calendar.getTimeInMillis();

        // Only the year changes here; the start month, the start day and the zeroed time of day
        // are carried over from the lines above.
        calendar.set(Calendar.YEAR, yearNow);
        long startOfThisYear = calendar.getTimeInMillis();

        // Keeps this year and the zeroed time, and swaps in the end month and day. If that instant
        // is not after now, this year's window is over.
        setMonthAndDayBasedOnString(eventBean.getEndTime(), calendar);
        long endTimeOfThisYear = calendar.getTimeInMillis();
        boolean inNextYear = endTimeOfThisYear <= now;
        return inNextYear ? startOfNextYear : startOfThisYear;
    }

    /**
     * Check start/stop of an event.
     * @param activeEventId on-event id, -1 if no on-event.
     */
    private void checkEventStartStop(SpecialEventBean eventBean, boolean canonicalTime, int activeEventId) {
        // The current time is in milliseconds, matching the Calendar values and the stored
        // beginner end times it is compared with.
        long now = storage.getCurrentTime();
        if (storage.isEventStarted(eventBean.getId())) {
            checkEventStop(eventBean, now, canonicalTime, activeEventId);
        }
        // Storage is read again, so an event that the stop check just ended is considered for a
        // new start in the same pass.
        if (!storage.isEventStarted(eventBean.getId())) {
            checkEventStart(eventBean, now, canonicalTime);
        }
    }

    /**
     * Old and date types share the date-based stop, which rebuilds the end from the loop id and
     * the end string.
     */
    private void checkEventStop(SpecialEventBean eventBean, long now, boolean canonicalTime, int activeEventId) {
        int type = eventBean.getType();
        if (type == EVENT_TYPE_DEPRECATED) {
            checkOldEventStop(eventBean, now, canonicalTime, activeEventId);
        } else if (type == EVENT_TYPE_BEGINNER) {
            checkBeginnerEventStop(eventBean, now, canonicalTime, activeEventId);
        } else if (type == EVENT_TYPE_OLD || type == EVENT_TYPE_DATE) {
            checkDateEventStop(eventBean, now, canonicalTime, activeEventId);
        }
    }

    /**
     * Uses a loop id only for looping events, so a non-looping event ends at its parsed end value.
     * That value is in seconds and is multiplied by 1000 to compare with the millisecond time.
     */
    private void checkOldEventStop(SpecialEventBean eventBean, long now, boolean canonicalTime, int activeEventId) {
        if (!canonicalTime) {
            return;
        }
        int loopId = 0;
        int eventId = eventBean.getId();
        long firstTotalLoopStep = getOldTotalLoopStep(eventBean);
        if (eventBean.getLoopStep() != 0) {
            loopId = storage.getEventLoopId(eventId);
        }
        long totalLoopStep = loopId * firstTotalLoopStep;
        if ((Long.parseLong(eventBean.getEndTime()) + totalLoopStep) * 1000 <= now) {
            stopEvent(eventBean, activeEventId == eventId);
        }
    }

    /**
     * A beginner event has no fixed end until its last base reward is reached; after that it runs
     * until the fixed end time passes.
     */
    private void checkBeginnerEventStop(SpecialEventBean eventBean, long now, boolean canonicalTime, int activeEventId) {
        if (!canonicalTime) {
            return;
        }
        long eventEndTime = storage.getEventEndTime(eventBean.getId());
        if (eventEndTime > 0) {
            if (now >= eventEndTime) {
                stopEvent(eventBean, activeEventId == eventBean.getId());
            }
        } else {
            // Not set the event end date. Set the endtime when the item count of the last reward is collected.
            int realRewardId = getRewardId(eventBean.getId());
            // The last bean of the sorted list has the largest need. Once the collected count
            // reaches it, the end is set to the start of the next UTC day, and a later refresh
            // stops the event when now reaches that time.
            ArrayList<SpecialEventRewardBean> beans = rewardsMap.get(realRewardId);
            SpecialEventRewardBean lastReward = beans.get(beans.size() - 1);
            if (lastReward.getItemCnt() <= getCollectedItemsCount(eventBean.getId())) {
                storage.setEventEndTime(eventBean.getId(), getBeginnerEventEndTime(now));
                SyncQueue.changeOther();
            }
        }
    }

    /**
     * Returns the millisecond time of the UTC midnight that follows startDate; any moment during a
     * day maps to the start of the next day.
     */
    private long getBeginnerEventEndTime(long startDate) {
        Calendar calendar = this.calendar;
        calendar.setTimeInMillis(startDate);
        setToDayStartTime(calendar);
        calendar.add(Calendar.DATE, 1);

        return calendar.getTimeInMillis();
    }

    /**
     * The loop id stored at start holds the start year, so the end is rebuilt in that year even if
     * the refresh happens later.
     */
    private void checkDateEventStop(SpecialEventBean eventBean, long now, boolean canonicalTime, int activeEventId) {
        if (!canonicalTime) {
            return;
        }
        int eventId = eventBean.getId();
        String endTimeStr = eventBean.getEndTime();
        int loopId = storage.getEventLoopId(eventId);
        Calendar calendar = this.calendar;
        calendar.set(Calendar.YEAR, loopId);
        setMonthAndDayBasedOnString(endTimeStr, calendar);
        setToDayStartTime(calendar);
        long endTime = calendar.getTimeInMillis();
        if (endTime <= now) {
            stopEvent(eventBean, activeEventId == eventId);
        }
    }

    /**
     * Moves the Calendar to 00:00:00 of the day it currently holds, in UTC.
     */
    private void setToDayStartTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Splits "month.day" on the dot. The first part minus one becomes MONTH, because Calendar
     * months count from 0, and the second part becomes DATE, so "12.3" gives MONTH 11, DATE 3.
     */
    private void setMonthAndDayBasedOnString(String endTime2, Calendar calendar1) {
        String[] split = endTime2.split("\\.");
        calendar1.set(Calendar.MONTH, Integer.parseInt(split[0]) - 1);
        calendar1.set(Calendar.DATE, Integer.parseInt(split[1]));
    }

    /**
     * Reached only for events that storage does not flag as started.
     */
    private void checkEventStart(SpecialEventBean specialEventBean, long now, boolean canonicalTime) {
        int type = specialEventBean.getType();
        if (type == EVENT_TYPE_DEPRECATED) {
            checkOldEventStart(specialEventBean, now, canonicalTime);
        } else if (type == EVENT_TYPE_BEGINNER) {
            checkBeginnerEventStart(specialEventBean, now, canonicalTime);
        } else if (type == EVENT_TYPE_DATE) {
            checkDateEventStart(specialEventBean, now, canonicalTime);
        }
    }

    private void checkOldEventStart(SpecialEventBean specialEventBean, long now, boolean canonicalTime) {
    }

    /**
     * Conditions are checked in order: level below the limit, never started before, and no
     * deprecated-type event running. startEvent sets the once-started flag, so each beginner event
     * runs at most once. Its end time is reset to 0, so the stop check waits for the last reward
     * before fixing an end, and its loop id is 0.
     */
    private void checkBeginnerEventStart(SpecialEventBean specialEventBean, long now, boolean canonicalTime) {

        if (storage.getPlayerLevel() >= BEGINNER_LEVEL_UPPER_LIMIT) {
            return;
        }
        if (storage.isEventOnceStarted(specialEventBean.getId())) {
            return;
        }
        if (anyDeprecatedTypeEventStarted()) {
            // will be opened again when the old event is stopped.
            return;
        }
        storage.setEventEndTime(specialEventBean.getId(), 0);
        startEvent(specialEventBean, 0, INTERNAL_STATE_NONE, calculateRewardTypeIndexBasedOnLevel(specialEventBean));
    }

    /**
     * Builds this year's start and end day boundaries and starts the event when now lies in the
     * window from start (included) to end (excluded). The year is stored as the loop id, so later
     * stop and end-time checks rebuild the same window.
     */
    private void checkDateEventStart(SpecialEventBean specialEventBean, long now, boolean canonicalTime) {
        if (!canonicalTime) {
            return;
        }
        calendar.setTimeInMillis(now);
        int yearNow = calendar.get(Calendar.YEAR);
        String startTimeStr = specialEventBean.getStartTime();
        calendar.set(Calendar.YEAR, yearNow);
        setMonthAndDayBasedOnString(startTimeStr, calendar);
        setToDayStartTime(calendar);
        long startTime = calendar.getTimeInMillis();
        String endTimeStr = specialEventBean.getEndTime();
        calendar.set(Calendar.YEAR, yearNow);
        setMonthAndDayBasedOnString(endTimeStr, calendar);
        setToDayStartTime(calendar);
        long endTime = calendar.getTimeInMillis();
        if (startTime <= now && endTime > now) {
            // The event is still marked started, so it is not restarted within this window, but as
            // skipped it stays locked and keeps its old claim records.
            int internalState = anyDeprecatedTypeEventStarted() ? INTERNAL_STATE_SKIPPED : INTERNAL_STATE_NONE;
            startEvent(specialEventBean, yearNow, internalState, calculateRewardTypeIndexBasedOnLevel(specialEventBean));
        }
    }

    /**
     * @return the index of the highest unlock level the player has reached.
     */
    private int calculateRewardTypeIndexBasedOnLevel(SpecialEventBean specialEventBean) {
        // Returns the last index whose unlock level the player has reached; 0 is returned even
        // when none is reached. Example: levels [5, 15, 30] give 1 at level 20 and 0 at level 3.
        int index = 0;
        int[] unlockLevels = specialEventBean.getUnlockLevel();
        for (int i = 0; i < unlockLevels.length; i++) {
            if (storage.getPlayerLevel() >= unlockLevels[i]) {
                index = i;
            }
        }
        return index;
    }

    private boolean anyBeginnerTypeEventStarted() {
        return anyTypeEventStarted(EVENT_TYPE_BEGINNER);
    }

    private boolean anyDeprecatedTypeEventStarted() {
        return anyTypeEventStarted(EVENT_TYPE_DEPRECATED);
    }

    /**
     * Reads the raw storage flag instead of isEventStarted, so skipped events also count as
     * started here.
     */
    private boolean anyTypeEventStarted(int eventType) {
        for (int i = 0; i < orderedSpecialEventBeans.size; i++) {
            SpecialEventBean bean = orderedSpecialEventBeans.get(i);
            if (bean.getType() == eventType && storage.isEventStarted(bean.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports at most one event: the first, in map order, whose lowest unlock level equals the new
     * level and that is started and not skipped. startEvent reports only players who already had
     * the level when the event started, so this covers players who reach it later.
     */
    public void onPlayerLevelChanged(int newLevel) {
        for (SpecialEventBean eventBean : specialEventBeans.values()) {
            if(eventBean.getUnlockLevel()[0] == newLevel && isEventStarted(eventBean.getId())) {
                // 满足升级解锁活动条件 && 活动已开启
                ddnaManager.onSpecialEventStarted(eventBean.getId());
                break;
            }
        }

    }

    /**
     * Started in storage and not skipped; used for unlock, state and end-time checks.
     */
    private boolean isEventStarted(int eventId) {
        return storage.isEventStarted(eventId) && storage.getEventState(eventId) != INTERNAL_STATE_SKIPPED;
    }

    /**
     * Starting resets the collected count, the video count, the last-visit count and the dialog
     * flag. It records the loop id, the internal state and the once-started flag, and fixes the
     * reward group for this run.
     */
    private void startEvent(SpecialEventBean specialEventBean, int yearOfStart, int internalState, int eventRewardType) {
        int eventId = specialEventBean.getId();

        storage.setEventStarted(eventId, true);
        storage.setEventLoopId(eventId, yearOfStart);
        // the collected items count is now set to be always 0 when a new event starts.
        storage.setEventCollectItem(eventId, 0);// last count is not saved here, will be saved when exit event screen.
        storage.resetVideoWatchCount(eventId);
        storage.setLastTimeCollectedItemCount(eventId, 0);
        storage.setEventState(eventId, internalState);
        storage.setEventOnceStarted(eventId);

        // Claim records of every reward group this event can use are wiped only for non-skipped
        // starts, so claims from an earlier run do not carry over.
        if (internalState != INTERNAL_STATE_SKIPPED) {
            clearEventRewardState(specialEventBean);
        }
        storage.setDialogShown(eventId, false);
        storage.setEventRewardTypeIndex(eventId, eventRewardType);
        // Stores the actual group id alongside its index; getRewardId prefers the group id while
        // rewardsMap still knows it.
        int realRewardType = specialEventBean.getRewardType()[eventRewardType];
        storage.setEventRewardType(eventId, realRewardType);

        if (storage.getPlayerLevel() >= specialEventBean.getUnlockLevel()[0]) {
            ddnaManager.onSpecialEventStarted(eventId);
        }
        SyncQueue.changeOther();
    }

    /**
     * Removes the claim records of every reward in every group the event can use, at all loop
     * counts, through the masked key removal in storage.
     */
    private void clearEventRewardState(SpecialEventBean specialEventBean) {
        for (int rewardId : specialEventBean.getRewardType()) {
            ArrayList<SpecialEventRewardBean> rewards = rewardsMap.get(rewardId);
            if (rewards == null) {
                continue;
            }
            for (SpecialEventRewardBean reward : rewards) {
                storage.clearRewardGroupResults(reward.getId());
            }
        }
    }

    /**
     * Length of one loop period for deprecated events: the event's own span plus the gap given by
     * its loop step.
     */
    private long getOldTotalLoopStep(SpecialEventBean specialEventBean) {
        return Long.parseLong(specialEventBean.getEndTime()) - Long.parseLong(specialEventBean.getStartTime()) + specialEventBean.getLoopStep();
    }

    /**
     * @param activeEvent whether the event is the on-going event. If true, its unclaimed rewards are recorded.
     */
    private void stopEvent(SpecialEventBean specialEventBean, boolean activeEvent) {
        // Unclaimed rewards are recorded first, because isRewardClaimable needs the event to be
        // unlocked and the count to be intact, and the steps below clear both.
        if (activeEvent) {
            recordUnclaimedRewards(specialEventBean);
        }
        storage.setEventStarted(specialEventBean.getId(), false);
        storage.setEventCollectItem(specialEventBean.getId(), 0);
        storage.resetVideoWatchCount(specialEventBean.getId());
        storage.setLastTimeCollectedItemCount(specialEventBean.getId(), 0);
        // The loop id is reset to 0, so an end time read for this event afterwards no longer uses
        // its start year.
        storage.setEventLoopId(specialEventBean.getId(), 0);
        SyncQueue.changeOther();

        for (Listener l : listeners) {
            l.onEventStopped(specialEventBean.getId());
        }
    }

    /**
     * Must be run before related states are removed in event-stop.
     */
    private void recordUnclaimedRewards(SpecialEventBean specialEventBean) {
        // Replaces the stored list of the last event's unclaimed rewards with rewards that were
        // reached but not claimed, across base and loop rewards. It also records the items
        // collected beyond the last base reward when the group has no loop rewards.
        int realRewardId = getRewardId(specialEventBean.getId());
        storage.clearLastEventUnclaimedReward();

        int extraCollectedItemCount = 0;
        List<SpecialEventRewardBean> beans = rewardsMap.get(realRewardId);
        for (SpecialEventRewardBean bean : beans) {
            if (isRewardClaimable(specialEventBean.getId(), bean.getId(), 0)) {
                addUnclaimedReward(bean);
            }
        }

        ArrayList<SpecialEventRewardBean> loopBeans = loopRewardsMap.get(realRewardId);
        int totalCollectCount = getCollectedItemsCount(specialEventBean.getId());
        // Loop counting starts at 1 and stops at the first bean whose need, itemCnt + loopStep *
        // loopCount, exceeds the total. Beans reached but unclaimed along the way are added.
        if (!loopBeans.isEmpty()) {
            // Example: loop bean B with need 30 and step 20, total 65. At loop 1, B needs 50 and
            // is added if unclaimed. At loop 2 it needs 70, which exceeds 65, so the search stops.
            // Each bean is checked for claimability before the stop test, and the check rejects
            // unreached needs.
            int loopCount = 1;
            FIND:
            while (true) {
                for (SpecialEventRewardBean bean : loopBeans) {
                    if (isRewardClaimable(specialEventBean.getId(), bean.getId(), loopCount)) {
                        addUnclaimedReward(bean);
                    }
                    if (bean.getItemCnt() + bean.getLoopStep() * loopCount > totalCollectCount) {
                        break FIND;
                    }
                }
                loopCount++;
            }
        } else if (beans.size() > 0) {
            // no loop bean
            extraCollectedItemCount = Math.max(0, totalCollectCount - beans.get(beans.size() - 1).getItemCnt());
        }
        // Stays 0 when loop beans exist. Example without loops: a last base need of 100 and a
        // total of 130 give 30.
        storage.setLastEventExtraCollectedItemCount(extraCollectedItemCount);
    }

    /**
     * Uses the fallback item and count whenever a fallback id is set. Counts of the same item add
     * up, so two rewards of 5 and 3 of one item are stored as 8.
     */
    private void addUnclaimedReward(SpecialEventRewardBean bean) {
        int rewardItemId;
        int rewardItemCount;
        if (bean.getFallbackRewardId() > 0) {
            rewardItemId = bean.getFallbackRewardId();
            rewardItemCount = bean.getFallbackRewardCnt();
        } else {
            rewardItemId = bean.getRewardItemId();
            rewardItemCount = bean.getRewardCnt();
        }
        storage.addLastEventUnclaimedReward(rewardItemId, rewardItemCount);
    }

    /**
     * Lazily creates the instance from SettingDataStorage, the loaded event beans and the
     * DDNAManager instance. Reward maps still need setRewardBeans.
     */
    public static SpecialEventManager getInstance() {
        if (instance == null) {
            instance = new SpecialEventManager(new SettingDataStorage(), Assets.instance.specialEventBeans,
                    DDNAManager.getInstance());
        }
        return instance;
    }

    public int getCollectedItemsCount(int eventId) {
        return storage.getEventCollectItem(eventId);
    }

    public List<SpecialEventRewardBean> getRewardBeans(int eventId) {
        return rewardsMap.get(getRewardId(eventId));
    }

    public List<SpecialEventRewardBean> getLoopRewardBeans(int eventId) {
        return loopRewardsMap.get(getRewardId(eventId));
    }

    public int getCurrentCollectPropId() {
        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            int eventId = eventBean.getId();
            if (isEventUnlocked(eventId)) {
                return eventBean.getCollectItemId();
            }
        }
        return -1;
    }

    /**
     * Returns the stored actual group id when rewardsMap has it; a missing id reads as -1.
     * Otherwise it falls back to the stored index into the event's reward types, clamped into
     * range, so index 3 with two types gives the type at index 1.
     */
    private int getRewardId(int eventId) {
        SpecialEventBean eventBean = specialEventBeansMap.get(eventId);
        int eventRewardType = storage.getEventRewardType(eventId);
        if (rewardsMap.get(eventRewardType) != null) return eventRewardType;

        int rewardIndex = storage.getEventRewardTypeIndex(eventId);
        int[] rewardType = eventBean.getRewardType();
        // compatible with old data that reward indexes are not stored.
        rewardIndex = MathUtils.clamp(rewardIndex, 0, rewardType.length - 1);

        return rewardType[rewardIndex];
    }

    /**
     * Returns the item count needed by the reward before rewardId, which sets the start of a
     * progress bar. At loop 0 this is the previous base bean, or 0 for the first. At a positive
     * loop it is the previous loop bean at the same loop, and for the first loop bean it is the
     * last loop bean at loop minus one. Example: loop list [B 30, C 45], step 20, loop 2, B gives
     * 45 + 20 = 65. Returns 0 when rewardId is not found.
     */
    public int getPreviousRewardCollectItemNeeded(int eventId, int loopCount, int rewardId) {
        int realRewardId = getRewardId(eventId);
        if (loopCount <= 0) {
            List<SpecialEventRewardBean> rewards = rewardsMap.get(realRewardId);
            SpecialEventRewardBean prevBean = null;
            for (SpecialEventRewardBean bean : rewards) {
                if (bean.getId() == rewardId) {
                    return prevBean != null ? prevBean.getItemCnt() : 0;
                }
                prevBean = bean;
            }
        } else {
            int loopStep = loopSteps.get(realRewardId, 0);
            ArrayList<SpecialEventRewardBean> loopRewards = loopRewardsMap.get(realRewardId);

            SpecialEventRewardBean prevBean = null;
            for (SpecialEventRewardBean bean : loopRewards) {
                if (bean.getId() == rewardId) {
                    int baseNeededCount;
                    int prevLoopCount;
                    if (prevBean == null) {
                        // the previous reward is the last one of the previous loop
                        baseNeededCount = loopRewards.get(loopRewards.size() - 1).getItemCnt();
                        prevLoopCount = loopCount - 1;
                    } else {
                        baseNeededCount = prevBean.getItemCnt();
                        prevLoopCount = loopCount;
                    }
                    int neededCount = baseNeededCount + loopStep * prevLoopCount;
                    return neededCount;
                }
                prevBean = bean;
            }
        }
        return 0;
    }

    public int getEventIdFromPropId(int propId) {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            if (bean.getCollectItemId() == propId) {
                return bean.getId();
            }
        }
        return -1;
    }

    /**
     * A claimed reward answers by how it was claimed. An unclaimed one is a fallback when its
     * normal item cannot currently be obtained.
     */
    public boolean isFallbackReward(SpecialEventRewardBean displayRewardBean, int loopCount) {
        int itemId = displayRewardBean.getRewardItemId();
        int rewardClaimResult = storage.getRewardClaimedResult(displayRewardBean.getId(), loopCount);
        if (rewardClaimResult != CLAIM_RESULT_NOT_CLAIMED) {
            return rewardClaimResult == CLAIM_RESULT_CLAIMED_FALLBACK;
        }

        return !storage.isItemObtainable(itemId);
    }

    public void onShopVisited() {
        storage.setTodayShopVisited(true);
    }

    public boolean isShopVisitedToday() {
        return storage.isTodayShopVisited();
    }

    /**
     * Claimable means not yet claimed at this loop, event unlocked, and a collected count of at
     * least item count plus loop step times loop.
     */
    public boolean isRewardClaimable(int eventId, int rewardId, int loopCount) {
        if (isRewardClaimed(rewardId, loopCount)) {
            return false;
        }
        SpecialEventRewardBean bean = rewardBeans.get(rewardId);
        if (!isEventUnlocked(eventId)) {
            return false;
        }
        int collectItemsCount = getCollectedItemsCount(eventId);
        if (collectItemsCount >= bean.getItemCnt() + bean.getLoopStep() * loopCount) {
            return true;
        }
        return false;
    }

    /**
     * An event with loop rewards can always be continued, so it never counts as fully claimed;
     * otherwise every base reward must be claimed at loop 0.
     */
    public boolean isEventAllClaimed(int eventId) {
        if (!isEventUnlocked(eventId)) return false;

        int rewardId = getRewardId(eventId);
        ArrayList<SpecialEventRewardBean> loopRewardBeans = loopRewardsMap.get(rewardId);
        if (!loopRewardBeans.isEmpty()) return false;

        List<SpecialEventRewardBean> rewardBeans = rewardsMap.get(rewardId);

        for (SpecialEventRewardBean rewardBean : rewardBeans) {
            if (!isRewardClaimed(rewardBean.getId(), 0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Example: count 30, step 20, loop 2 gives 70.
     */
    public int getRewardNeededItems(SpecialEventRewardBean displayRewardBean, int loop) {
        return displayRewardBean.getItemCnt() + loop * displayRewardBean.getLoopStep();
    }

    /**
     * loopSteps is derived from loopRewardsMap, so it must be built after it; all four maps are
     * replaced together.
     */
    public void setRewardBeans(SpecialEventRewardLoader.SpecialEventRewardBeans specialEventRewardBeans) {
        this.rewardBeans = createRewardBeans(specialEventRewardBeans);
        this.rewardsMap = createRewards(specialEventRewardBeans, false);
        this.loopRewardsMap = createRewards(specialEventRewardBeans, true);
        this.loopSteps = createLoopSteps(loopRewardsMap);
    }

    public void onDialogShown(int eventId) {
        storage.setDialogShown(eventId, true);
    }

    public boolean isDialogShown(int eventId) {
        return storage.isDialogShown(eventId);
    }

    /**
     * Credits only the first unlocked event in type order: 50 items for the event-screen ad, 10
     * for any other video.
     */
    public void onVideoWatched(PendingAction videoId) {

        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            int eventId = eventBean.getId();
            if (!isEventUnlocked(eventId)) continue;

            if (videoId == PendingAction.eventAd) {
                addCollectItem(eventId, WATCH_AD_OBTAIN_COUNT_BY_EVENT_SCREEN);
                ddnaManager.onItemGet(eventBean.getCollectItemId(), WATCH_AD_OBTAIN_COUNT_BY_EVENT_SCREEN, DDNAManager.GAIN_ITEM_REASON_SPECIAL_EVENT_WATCH_AD);
            } else {
                addCollectItem(eventId, WATCH_AD_OBTAIN_COUNT);
                ddnaManager.onItemGet(eventBean.getCollectItemId(), WATCH_AD_OBTAIN_COUNT, DDNAManager.GAIN_ITEM_REASON_SPECIAL_EVENT_WATCH_AD);
            }
            break;
        }
    }

    /**
     * @param rmbCount the price of the purchased item.
     */
    public void onItemPurchased(float rmbCount) {
        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            int eventId = eventBean.getId();
            if (isEventUnlocked(eventId)) {
                // Math.round of the float price times 100, clamped at 0, so negative prices add
                // nothing.
                int addCount = Math.max(0, Math.round(rmbCount * IAP_OBTAIN_COUNT_RATIO));
                addCollectItem(eventId, addCount);
                ddnaManager.onItemGet(eventBean.getCollectItemId(), addCount, DDNAManager.GAIN_ITEM_REASON_SPECIAL_EVENT_PURCHASE);
                break;
            }
        }
    }

    /**
     * 仅针对日期型活动
     */
    public long getEventNextStartTime(SpecialEventBean eventBean) {
        // Returns the next start in milliseconds for date events; any other type gives -1.
        if(eventBean.getType() == EVENT_TYPE_DATE) {
            long nowDate = storage.getCurrentTime();
            Calendar calendar = this.calendar;
            calendar.setTimeInMillis(nowDate);
            int yearNow = calendar.get(Calendar.YEAR);
            return getDateEventNextStartTime(nowDate, yearNow, eventBean);
        }

        return -1;
    }

    /**
     * Return the time reached date event, otherwise null.
     */
    public SpecialEventBean getTimeReachedDateEventBean() {
        // Uses the raw storage flag, so a skipped date event is returned too.
        for (SpecialEventBean eventBean : orderedSpecialEventBeans) {
            if (eventBean.getType() == EVENT_TYPE_DATE && storage.isEventStarted(eventBean.getId())) {
                return eventBean;
            }
        }
        return null;
    }

    public int getLastEventExtraCollectedItemCount() {
        return storage.getLastEventExtraCollectedItemCount();
    }

    public IntIntMap getLastEventUnclaimedRewards() {
        // a copy, so the stored map is not changed by callers.
        return new IntIntMap(storage.getLastEventUnclaimedRewards());
    }

    /**
     * Clears what recordUnclaimedRewards left, once the player has taken those rewards.
     */
    public void onLastEventRewardClaimed() {
        storage.setLastEventExtraCollectedItemCount(0);
        storage.clearLastEventUnclaimedReward();
    }

    /**
     * True for skipped events as well, unlike isEventUnlocked.
     */
    public boolean isEventTimeReached(int id) {
        return storage.isEventStarted(id);
    }

    public int getVideoCount(int eventId) {
        return storage.getVideoWatchedCount(eventId);
    }

    public void successWatchVideo(int eventId) {
        storage.successWatchedEvent(eventId);
    }

    /**
     * In seconds. When the event is not started, the -1 end makes the result negative.
     */
    public long getEventLeftTime(int eventId) {
        long endTime = getCurrentEventEndTime(eventId);
        return endTime - storage.getCurrentTime()/1000;
    }

    /**
     * Counts rewards that isRewardClaimable accepts, for each loop from 0 through loopCount
     * inclusive. Loop 0 uses the base list and later loops use the loop list.
     */
    public int getAvailableClaimCount(int loopCount, int eventId) {
        int count = 0;
        for (int i = 0; i <= loopCount; i++) {
            List<SpecialEventRewardBean> rewards = i == 0 ?
                    getRewardBeans(eventId) :
                    getLoopRewardBeans(eventId);

            for (SpecialEventRewardBean reward : rewards) {
                if(!(isRewardClaimed(reward.getId(), i)
                        || !isRewardClaimable(eventId, reward.getId(), i))){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Persistence contract for event state. Times are in milliseconds, counts default to 0 when
     * unset, and the stored reward type defaults to -1 in SettingDataStorage.
     */
    interface Storage {

        void setEventStarted(int eventId, boolean started);

        long getCurrentTime();

        /**
         * When false, the time is not treated as reliable, and date and stop checks skip their
         * work.
         */
        boolean isCurrentTimeCanonical();

        void setEventLoopId(int eventId, int loopId);

        int getEventLoopId(int eventId);

        /** provide default value 0. */
        void setEventCollectItem(int index, int count);

        void addEventCollectItem(int eventId, int addCount);

        /** provide default value 0 */
        int getEventCollectItem(int index);

        boolean isEventStarted(int eventId);

        int getPlayerLevel();

        int getRewardClaimedResult(int rewardBeanId, int loopCount);

        void setRewardClaimedResult(int rewardBeanId, int loopCount, int value);

        /** provide default value 0 */
        int getLastTimeCollectedItemCount(int eventId);

        void setLastTimeCollectedItemCount(int eventId, int count);

        void clearUnavailableEventIds(IntSet availableEventIds);

        void clearUnavailableRewardIds(IntSet ids);

        void clearRewardGroupResults(int rewardId);

        boolean isItemObtainable(int rewardItemId);

        void setTodayShopVisited(boolean visited);

        boolean isTodayShopVisited();

        boolean isEventOnceStarted(int id);

        void setEventOnceStarted(int id);

        void setEventEndTime(int id, long endTime);

        long getEventEndTime(int id);

        int getVideoWatchedCount(int eventId);

        void successWatchedEvent(int eventId);

        void resetVideoWatchCount(int eventId);

        void setLastEventExtraCollectedItemCount(int collectedCount);

        int getLastEventExtraCollectedItemCount();

        void addLastEventUnclaimedReward(int rewardId, int itemCnt);

        void clearLastEventUnclaimedReward();

        IntIntMap getLastEventUnclaimedRewards();

        void setEventState(int eventId, int state);

        int getEventState(int eventId);

        void setDialogShown(int eventId, boolean shown);

        boolean isDialogShown(int eventId);

        void setEventRewardTypeIndex(int eventId, int rewardTypeIndex);

        int getEventRewardTypeIndex(int eventId);

        void setEventRewardType(int eventId, int rewardType);

        int getEventRewardType(int eventId);

    }

    public interface Listener {

        void onEventStopped(int eventId);

        void onEventRefreshed();
    }

    /**
     * Stores everything in the Data object returned by Configuration.settingData. The clock and
     * online state come from WebTime, and item availability comes from ItemObtainer.
     */
    public static class SettingDataStorage implements Storage {

        @Override
        public boolean isEventStarted(int eventId) {
            return getSpecialEventData().startedEvent.contains(eventId);
        }

        protected Data getSpecialEventData() {
            return Configuration.settingData.getSpecialEventData();
        }

        @Override
        public void setEventStarted(int eventId, boolean started) {
            IntSet startedEvent = getSpecialEventData().startedEvent;
            if (started) {
                startedEvent.add(eventId);
            } else {
                startedEvent.remove(eventId);
            }
        }

        @Override
        public long getCurrentTime() {
            return WebTime.getNowTime();
        }

        @Override
        public boolean isCurrentTimeCanonical() {
            return WebTime.isOnline();
        }

        @Override
        public void setEventCollectItem(int index, int count) {
            getSpecialEventData().collectItemCount.put(index, count);
        }

        @Override
        public void addEventCollectItem(int eventId, int addCount) {
            // Adds to the stored count, starting from 0 when the event has no entry yet.
            getSpecialEventData().collectItemCount.getAndIncrement(eventId, 0, addCount);
        }

        @Override
        public int getEventCollectItem(int index) {
            return getSpecialEventData().collectItemCount.get(index, 0);
        }

        @Override
        public int getPlayerLevel() {
            return Configuration.settingData.getPlayerLevel();
        }

        /** first 16bits for reward-bean-id, and the left bits for loop count. */
        static final int REWARD_ID_BIT_LENGTH = 16;
        /**
         * The low 16 bits hold the reward bean id (mask 65535), and loop counts up to 32767 go in
         * the bits above.
         */
        static final int REWARD_ID_MASK = (1 << REWARD_ID_BIT_LENGTH) - 1;
        static final int LOOP_COUNT_BIT_LENGTH = 15;
        static final int LOOP_COUNT_MAX = (1 << LOOP_COUNT_BIT_LENGTH) - 1;

        @Override
        public int getRewardClaimedResult(int rewardBeanId, int loopCount) {
            if (loopCount > LOOP_COUNT_MAX) {
                throw new IllegalArgumentException("loopCount must < 0xFFFF, loopCount=" + loopCount);
            }
            // Example: reward 5 at loop 2 uses key 5 | (2 << 16) = 131077.
            return getSpecialEventData().claimedRewards.get(rewardBeanId | (loopCount << REWARD_ID_BIT_LENGTH), 0);
        }

        @Override
        public void setRewardClaimedResult(int rewardBeanId, int loopCount, int value) {
            if (loopCount > LOOP_COUNT_MAX) {
                throw new IllegalArgumentException("loopCount must < 0xFFFF, loopCount=" + loopCount);
            }
            int key = rewardBeanId | (loopCount << REWARD_ID_BIT_LENGTH);
            // Not-claimed is stored by removing the key, so the map holds only actual claims.
            if (value == CLAIM_RESULT_NOT_CLAIMED) {
                getSpecialEventData().claimedRewards.remove(key, CLAIM_RESULT_NOT_CLAIMED);
            } else {
                getSpecialEventData().claimedRewards.put(key, value);
            }
        }

        @Override
        public int getLastTimeCollectedItemCount(int eventId) {
            return getSpecialEventData().lastTimeCollectedItems.get(eventId, 0);
        }

        @Override
        public void setLastTimeCollectedItemCount(int eventId, int count) {
            getSpecialEventData().lastTimeCollectedItems.put(eventId, count);
        }

        @Override
        public boolean isItemObtainable(int rewardItemId) {
            return !ItemObtainer.isNotObtainable(rewardItemId, Configuration.settingData);
        }

        @Override
        public boolean isTodayShopVisited() {
            return getSpecialEventData().todayShopVisited;
        }

        public void setTodayShopVisited(boolean todayShopVisited) {
            getSpecialEventData().todayShopVisited = todayShopVisited;
        }

        /**
         * A mask of -1 keeps every bit, so whole keys are matched against the wanted event ids.
         */
        @Override
        public void clearUnavailableEventIds(IntSet ids) {
            removeUnwantedValueFromSet(getSpecialEventData().startedEvent, ids);
            filterKeys(getSpecialEventData().collectItemCount, ids, -1);
            filterKeys(getSpecialEventData().lastTimeCollectedItems, ids, -1);
            removeUnwantedValueFromSet(getSpecialEventData().dialogShownEvents, ids);
            filterKeys(getSpecialEventData().eventLoopId, ids, -1);
            filterKeys(getSpecialEventData().eventState, ids, -1);
            removeUnwantedValueFromSet(getSpecialEventData().onceStartedEvent, ids);
            filterKeys(getSpecialEventData().eventEndTime, ids, -1);
        }

        public static void removeUnwantedValueFromSet(IntSet set, IntSet wantedIds) {
            IntSet.IntSetIterator iterator = set.iterator();
            while (iterator.hasNext) {
                int next = iterator.next();
                if (!wantedIds.contains(next)) {
                    iterator.remove();
                }
            }
        }

        /**
         * Removes every key whose masked bits equal target. With REWARD_ID_MASK and target 5, both
         * 5 and 131077 go, which clears that reward at every loop.
         */
        public static void removeUnwantedKey(IntIntMap map, int target, int mask) {
            IntIntMap.Keys keysItr = map.keys();
            while (keysItr.hasNext) {
                int key = keysItr.next();
                if ((key & mask) == target) {
                    keysItr.remove();
                }
            }
        }

        /**
         * Keeps only keys whose masked value is among wantedIds; the removal goes through the key
         * iterator while iterating.
         */
        public static void filterKeys(IntIntMap map, IntSet wantedIds, int mask) {
            IntIntMap.Keys keysItr = map.keys();
            while (keysItr.hasNext) {
                int key = keysItr.next() & mask;
                if (!wantedIds.contains(key)) {
                    keysItr.remove();
                }
            }
        }

        public static void filterKeys(IntLongMap map, IntSet wantedIds, int mask) {
            IntLongMap.Keys keysItr = map.keys();
            while (keysItr.hasNext) {
                int key = keysItr.next() & mask;
                if (!wantedIds.contains(key)) {
                    keysItr.remove();
                }
            }
        }



        @Override
        public void clearUnavailableRewardIds(IntSet ids) {
            // Masks out the loop bits, so a reward id that is still loaded keeps its claims at
            // every loop.
            filterKeys(getSpecialEventData().claimedRewards, ids, REWARD_ID_MASK);
        }

        public void clearRewardGroupResults(int rewardId) {
            removeUnwantedKey(getSpecialEventData().claimedRewards, rewardId, REWARD_ID_MASK);
        }

        @Override
        public void setEventOnceStarted(int id) {
            getSpecialEventData().onceStartedEvent.add(id);
        }

        @Override
        public boolean isEventOnceStarted(int id) {
            return getSpecialEventData().onceStartedEvent.contains(id);
        }

        @Override
        public void setEventEndTime(int id, long endTime) {
            getSpecialEventData().eventEndTime.put(id, endTime);
        }

        @Override
        public long getEventEndTime(int id) {
            return getSpecialEventData().eventEndTime.get(id, 0);
        }

        @Override
        public int getVideoWatchedCount(int eventId) {
            return getSpecialEventData().videoCount.get(eventId, 0);
        }

        @Override
        public void successWatchedEvent(int eventId) {
            int videoCount = getSpecialEventData().videoCount.get(eventId, 0);
            getSpecialEventData().videoCount.put(eventId, videoCount + 1);
        }

        @Override
        public void resetVideoWatchCount(int eventId) {
            // Ids of 0 or below are ignored, which covers the -1 given when no event is active.
            if (eventId <= 0) {
                return;
            }
            getSpecialEventData().videoCount.put(eventId, 0);
            SyncQueue.changeOther();
        }

        public void setLastEventExtraCollectedItemCount(int collectedCount){
            getSpecialEventData().lastEventExtraCollectedItemCount = collectedCount;
        }

        public int getLastEventExtraCollectedItemCount(){
            return getSpecialEventData().lastEventExtraCollectedItemCount;
        }

        @Override
        public void addLastEventUnclaimedReward(int rewardId, int itemCnt) {
            getSpecialEventData().lastEventUnclaimedRewards.getAndIncrement(rewardId, 0, itemCnt);
        }

        @Override
        public void clearLastEventUnclaimedReward() {
            getSpecialEventData().lastEventUnclaimedRewards.clear();
        }

        @Override
        public IntIntMap getLastEventUnclaimedRewards() {
            return getSpecialEventData().lastEventUnclaimedRewards;
        }

        @Override
        public void setEventState(int eventId, int state) {
            getSpecialEventData().eventState.put(eventId, state);
        }

        @Override
        public int getEventState(int eventId) {
            return getSpecialEventData().eventState.get(eventId, 0);
        }



        @Override
        public void setDialogShown(int eventId, boolean shown) {
            if (shown) {
                getSpecialEventData().dialogShownEvents.add(eventId);
            } else {
                getSpecialEventData().dialogShownEvents.remove(eventId);
            }
        }

        @Override
        public boolean isDialogShown(int eventId) {
            return getSpecialEventData().dialogShownEvents.contains(eventId);
        }

        @Override
        public int getEventLoopId(int eventId) {
            return getSpecialEventData().eventLoopId.get(eventId, 0);
        }

        @Override
        public void setEventLoopId(int eventId, int loopId) {
            getSpecialEventData().eventLoopId.put(eventId, loopId);
        }

        @Override
        public void setEventRewardTypeIndex(int eventId, int rewardTypeIndex) {
            getSpecialEventData().eventRewardType.put(eventId, rewardTypeIndex);
        }

        @Override
        public int getEventRewardTypeIndex(int eventId) {
            return getSpecialEventData().eventRewardType.get(eventId, 0);
        }

        @Override
        public void setEventRewardType(int eventId, int rewardType) {
            getSpecialEventData().realEventRewardType.put(eventId, rewardType);
        }

        @Override
        public int getEventRewardType(int eventId) {
            return getSpecialEventData().realEventRewardType.get(eventId, -1);
        }

        /**
         * Serialized event state, keyed by event id unless noted otherwise.
         */
        public static class Data {

            /** 记录领取当天在这轮活动里所获得并继承之前道具之后又多出来的道具数量 */
            public int lastEventExtraCollectedItemCount = 0;
            /**
             * 当所有活动都结束了之后，回到主界面时，显示奖励列表用。
             *
             * @see IntIntMap
             */
            public IntIntMap lastEventUnclaimedRewards = new IntIntMap();

            /**
             * Raw started flags, including skipped date events.
             */
            public IntSet startedEvent = new IntSet();
            public IntIntMap collectItemCount = new IntIntMap();

            /** video watched each event, reset when event start. */
            public IntIntMap videoCount = new IntIntMap();
            /**
             * @see #collectItemCount
             */
            public IntIntMap lastTimeCollectedItems = new IntIntMap();
            /**
             * 存的是 奖励组id 和 领取位置 的组合
             */
            public IntIntMap claimedRewards = new IntIntMap();
            /**
             * 一个event轮流使用不同的奖励组（主要用于旧活动）。每个活动都不同，不随开始次数而改变。因为每次开始活动倍率有可能不一样。
             */
            public IntIntMap eventRewardType = new IntIntMap();
            /** 某个event当前正在用的真正的奖励组id。每次开始都会变。旧活动会持续改变，其他活动不会变。 */
            public IntIntMap realEventRewardType = new IntIntMap();
            /**
             * For date events, the year the event started; 0 for beginner events and after a stop.
             */
            public IntIntMap eventLoopId = new IntIntMap();
            public boolean todayShopVisited = false;
            /**
             * Whether the dialog of an event has been shown.
             */
            public IntSet dialogShownEvents = new IntSet();
            /**
             * Holds INTERNAL_STATE_NONE or INTERNAL_STATE_SKIPPED per event.
             */
            public IntIntMap eventState = new IntIntMap();
            /**
             * Only used by Beginner-Type events now.
             */
            public IntSet onceStartedEvent = new IntSet();
            /**
             * Only used by Beginner-Type events now.
             */
            public IntLongMap eventEndTime = new IntLongMap();

        }

    }

    /**
     * A reward paired with the loop it belongs to; loop 0 means the base list.
     */
    public static class RewardWithLoopCount {

        public final SpecialEventRewardBean rewardBean;
        public final int loopCount;

        RewardWithLoopCount(SpecialEventRewardBean rewardBean, int loopCount) {
            this.rewardBean = rewardBean;
            this.loopCount = loopCount;
        }

    }


}
