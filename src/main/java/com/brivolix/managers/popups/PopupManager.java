package com.brivolix.managers.popups;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.assets.Configuration;
import com.brivolix.config.popup.PopupConfig;
import com.brivolix.config.popup.PopupItem;
import com.brivolix.network.SyncQueue;
import com.brivolix.utils.IntLongMap;

import java.util.Calendar;

/**
 * Pop-up sales. Each configured pop-up has a trigger (a place or event, with a value such as an
 * item id or a stage id). When its trigger fires it starts: it is shown at once and then stays
 * on the home page until its duration ends. A pop-up starts at most once a day, never while it
 * runs, and never again once bought.
 */
public class PopupManager {
    public static final int TRIGGER_HOME_SCREEN = 1;
    public static final int TRIGGER_MARKET = 2;
    public static final int TRIGGER_UPGRADE = 3;
    public static final int TRIGGER_INSUFFICIENT = 4;
    public static final int TRIGGER_PLANE_UPGRADED = 5;
    public static final int TRIGGER_LEVEL_WIN = 6;
    public static final int TRIGGER_LEVEL_LOSE = 7;
    public static final int TRIGGER_HOME_PAGE = 8;
    public static final int TRIGGER_TRY_PLANE = 9;

    private static PopupManager instance;
    private PopupConfig config;
    private int oldPlayerABTest;
    private int newPlayerABTest;
    private boolean homeScreenStarted;

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void setConfig(PopupConfig config) {
        this.config = config;
    }

    public void setOldPlayerABTest(int group) {
        oldPlayerABTest = group;
    }

    public void setNewPlayerABTest(int group) {
        newPlayerABTest = group;
    }

    private static SettingDataStorage.Data data() {
        return Configuration.settingData.getPopupData();
    }

    public PopupItem getItemById(int id) {
        for (PopupItem item : config.getPopupItems()) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    /** Milliseconds until the pop-up ends; negative when it is not running. */
    public long getLeftTime(int id) {
        PopupItem item = getItemById(id);
        long start = data().popupStartTime.get(id, 0);
        if (item == null || start == 0 || data().popupPurchased.contains(id)) return -1;
        return start + item.getDuration() * 1000L - System.currentTimeMillis();
    }

    /** Running pop-ups, in config order. */
    public IntArray getCurrentAvailablePopups() {
        IntArray result = new IntArray();
        for (PopupItem item : config.getPopupItems()) {
            if (getLeftTime(item.getId()) > 0) result.add(item.getId());
        }
        return result;
    }

    private boolean isForThisPlayer(PopupItem item) {
        boolean newPlayer = Configuration.settingData.getInstallVersionCode() == Configuration.VERSION_CODE;
        return item.getAbGroup() == 0 || item.getAbGroup() == (newPlayer ? newPlayerABTest : oldPlayerABTest);
    }

    private static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** Starts the pop-ups of a trigger and returns their ids. */
    private IntArray trigger(int trigger, int value, boolean atLeast) {
        IntArray started = new IntArray();
        if (config == null) return started;
        SettingDataStorage.Data data = data();
        long now = System.currentTimeMillis();
        for (PopupItem item : config.getPopupItems()) {
            int id = item.getId();
            if (item.getTrigger() != trigger || !isForThisPlayer(item)) continue;
            int want = item.getTriggerValue();
            if (want != 0 && (atLeast ? value < want : value != want)) continue;
            long start = data.popupStartTime.get(id, 0);
            if (data.popupPurchased.contains(id) || data.todayPurchased.contains(id)
                    || getLeftTime(id) > 0 || (start != 0 && sameDay(start, now))) continue;
            data.popupStartTime.put(id, now);
            data.startedPopup.add(id);
            started.add(id);
        }
        if (started.size > 0) {
            SyncQueue.changeOther();
            Configuration.saveData();
        }
        return started;
    }

    public void onHomeScreenStarted() {
        homeScreenStarted = true;
    }

    /** The pop-ups to show in the home screen's entry chain, once per home screen start. */
    public IntArray onHomeScreenShowDialog() {
        if (!homeScreenStarted) return new IntArray();
        homeScreenStarted = false;
        return trigger(TRIGGER_HOME_SCREEN, 0, false);
    }

    public IntArray onHomePageSettled() {
        return trigger(TRIGGER_HOME_PAGE, 0, false);
    }

    public IntArray onEnterMarket() {
        return trigger(TRIGGER_MARKET, 0, false);
    }

    public IntArray onEnterUpgrade() {
        return trigger(TRIGGER_UPGRADE, 0, false);
    }

    public IntArray onInsufficientResources(int itemId) {
        return trigger(TRIGGER_INSUFFICIENT, itemId, false);
    }

    /** times: upgrades of this plane since the last pop-up. */
    public IntArray onPlaneUpgradedTimesChanged(int planeId, int times) {
        return trigger(TRIGGER_PLANE_UPGRADED, times, true);
    }

    public IntArray onLevelFinishedWithoutDialog(int stageId, boolean victory, boolean firstPass) {
        return trigger(victory ? TRIGGER_LEVEL_WIN : TRIGGER_LEVEL_LOSE, stageId, false);
    }

    /** As above, plus the pop-ups offering the plane tried in the level (tryPlaneId > 0). */
    public IntArray onLevelFinished(int stageId, boolean victory, boolean firstPass, int tryPlaneId) {
        IntArray result = onLevelFinishedWithoutDialog(stageId, victory, firstPass);
        if (tryPlaneId > 0) {
            result.addAll(trigger(TRIGGER_TRY_PLANE, tryPlaneId, false));
        }
        return result;
    }

    /** A pop-up was bought: it ends now and does not start again. */
    public void onPurchased(int id) {
        data().popupPurchased.add(id);
        data().todayPurchased.add(id);
        SyncQueue.changeOther();
        Configuration.saveData();
    }

    public void onNewDayBegun() {
        data().todayPurchased.clear();
    }

    public static class SettingDataStorage {
        public static class Data {
            public IntLongMap popupStartTime = new IntLongMap();
            public IntSet popupPurchased = new IntSet();
            public IntSet todayPurchased = new IntSet();
            /** Every pop-up that has ever started. */
            public IntSet startedPopup = new IntSet();
        }
    }
}
