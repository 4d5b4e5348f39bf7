/*
 * refresh redraws all three daily items from the DailyLevelManager and the player's props, and
 * caches each item's button type and ticket id. onItemClicked reads only those caches, so a click
 * acts on the state of the last refresh. start and onScreenUpdate both refresh, while onPageShown
 * only asks the manager to refresh itself.
 */
package com.brivolix.mvps.leveldaily;

import com.badlogic.gdx.utils.Array;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.WebTime;

/**
 * The daily level list: item i shows daily type i + 1 with the bonuses of its current level.
 * The first play of a type each day is free, later plays need its entrance ticket.
 */
class LevelDailyPresenter implements LevelDailyContracts.Presenter {
    private static final int ITEM_COUNT = 3;
    /**
     * Passed through settingData.LevelIdToLevel as every item's remainingLevelCount.
     */
    private static final int UNLOCK_LEVEL_ID = 1015;

    private final LevelDailyContracts.View view;
    private final DailyLevelManager dailyLevelManager;
    private final SettingData settingData;
    /**
     * Indexed by item position 0 to 2; zero until the first refresh, which equals BTN_FREE.
     */
    private final int[] buttonTypes = new int[ITEM_COUNT];
    private final int[] tickets = new int[ITEM_COUNT];

    LevelDailyPresenter(LevelDailyContracts.View view, DailyLevelManager dailyLevelManager, SettingData settingData) {
        this.view = view;
        this.dailyLevelManager = dailyLevelManager;
        this.settingData = settingData;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public void onPageShown() {
        dailyLevelManager.tryRefresh();
    }

    @Override
    public void onScreenUpdate() {
        refresh();
    }

    private void refresh() {
        // Computed once for all items: the current web time plus the time left until the next
        // refresh.
        long nextOpenTime = WebTime.getNowTime() + dailyLevelManager.getNextRefreshRemainingTime();
        for (int i = 0; i < ITEM_COUNT; i++) {
            int type = i + 1;
            Array<LevelDailyBean> beans = dailyLevelManager.getLevelBeans(type);
            // A type with no beans is hidden with planeType -1, and its cached button type and
            // ticket are left unchanged.
            if (beans.size == 0) {
                view.setItemState(i, -1, null, null, 0, 0, 0);
                continue;
            }
            LevelDailyBean bean = currentBean(type);
            // Strips only trailing digits, so "Storm 12" becomes "Storm " with its space.
            String title = beans.first().getName().replaceAll("\\d+$", "");
            boolean locked = dailyLevelManager.isLevelTypeLocked(type);
            int state = locked ? LevelDailyContracts.STATE_LOCKED : LevelDailyContracts.STATE_AVAILABLE;
            view.setItemState(i, type, title, dailyLevelManager.getShipBonus(bean.getId()), state,
                    settingData.LevelIdToLevel(UNLOCK_LEVEL_ID), nextOpenTime);

            int cost = dailyLevelManager.getLevelTypeCost(type);
            int own = settingData.getProp(bean.getTicketId());
            int buttonType;
            // Locked comes first, so a locked type is disabled even when free. A cost of 0 is free
            // whatever the ticket count. Otherwise, 2 tickets against a cost of 3 gives
            // BTN_TICKET_SHORT.
            if (locked) {
                buttonType = LevelDailyContracts.BTN_DISABLED;
            } else if (cost == 0) {
                buttonType = LevelDailyContracts.BTN_FREE;
            } else {
                buttonType = own >= cost ? LevelDailyContracts.BTN_TICKET : LevelDailyContracts.BTN_TICKET_SHORT;
            }
            buttonTypes[i] = buttonType;
            tickets[i] = bean.getTicketId();
            view.setButtonState(i, bean.getTicketId(), buttonType, own, cost, bean.getEnergyCost());
        }
    }

    /** The highest unlocked level of the type, or its first. */
    private LevelDailyBean currentBean(int type) {
        Array<LevelDailyBean> beans = dailyLevelManager.getLevelBeans(type);
        int max = dailyLevelManager.getMaxUnlockedLevel(type);
        LevelDailyBean result = beans.first();
        for (LevelDailyBean bean : beans) {
            // The level is the id modulo 100; id 2107 gives level 7. The search starts from the
            // first bean, so if no level is at or below max, the first bean is returned.
            int level = bean.getId() % 100;
            if (level <= max && level > result.getId() % 100) {
                result = bean;
            }
        }
        return result;
    }

    @Override
    public void onItemClicked(int itemPosition) {
        switch (buttonTypes[itemPosition]) {
            case LevelDailyContracts.BTN_DISABLED:
                return;
            case LevelDailyContracts.BTN_TICKET_SHORT:
                view.showItemObtainSourceInfoDialog(tickets[itemPosition]);
                return;
            default:
                // Position i opens daily type i + 1, the same mapping that refresh uses.
                view.showDailyPrepareDialog(itemPosition + 1);
        }
    }

    @Override
    public void onInfoBtnClicked(int itemPosition) {
        // Milliseconds to whole seconds before formatting.
        long remaining = dailyLevelManager.getNextRefreshRemainingTime() / 1000;
        view.showBuffPlaneDialog(itemPosition + 1, TimeStringUtils.getTimeString(remaining, true));
    }
}
