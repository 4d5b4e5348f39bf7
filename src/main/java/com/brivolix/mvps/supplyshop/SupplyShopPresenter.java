/*
 * Maps view slot indexes to slot bean ids once, then reads each slot's current offer from
 * SupplyShopManager on every update. The manager does the buying and refreshing. A true result
 * redraws every slot and the screen, and a false one opens a buy dialog for the item that was
 * short.
 */
package com.brivolix.mvps.supplyshop;

import com.brivolix.loader.beans.SupplyShopEntryBean;
import com.brivolix.loader.beans.SupplyShopSlotBean;
import com.brivolix.managers.SupplyShopManager;
import com.brivolix.utils.WebTime;

/**
 * The day's supply offers of SupplyShopManager, one per slot bean (view slot i is the i-th bean):
 * an offer is bought once, paying its price item; a shortfall opens the buy dialog.
 */
class SupplyShopPresenter implements SupplyShopContracts.Presenter {
    private static final int DIAMOND = 2;

    private final SupplyShopContracts.View view;
    private final SupplyShopManager manager;
    /**
     * Slot bean ids in the iteration order of the given beans, so index i is view slot i.
     */
    private final int[] slotIds;

    SupplyShopPresenter(SupplyShopContracts.View view, SupplyShopManager manager, Iterable<SupplyShopSlotBean> slots, int slotCount) {
        this.view = view;
        this.manager = manager;
        // slots must yield at most slotCount beans; if there are fewer, the trailing ids stay 0.
        slotIds = new int[slotCount];
        int i = 0;
        for (SupplyShopSlotBean slot : slots) {
            slotIds[i++] = slot.getId();
        }
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        onScreenUpdated();
    }

    @Override
    public void onScreenUpdated() {
        for (int i = 0; i < slotIds.length; i++) {
            SupplyShopEntryBean entry = manager.getEntry(slotIds[i]);
            if (entry == null) {
                // With no entry, all zeros are sent, which the view shows as a closed slot.
                view.setSlot(i, 0, 0, 0, 0, false);
            } else {
                view.setSlot(i, entry.getItemId(), entry.getItemNum(), entry.getPriceItemId(), entry.getPrice(), manager.isBought(slotIds[i]));
            }
        }
        // Every full redraw also refreshes the countdown and the refresh price.
        act();
    }

    @Override
    public void act() {
        view.setRefresh(SupplyShopManager.REFRESH_DIAMONDS, WebTime.getTimeUntilNextDailyReward() / 1000);
    }

    @Override
    public void onBuyClicked(int slot) {
        SupplyShopEntryBean entry = manager.getEntry(slotIds[slot]);
        // Clicks on closed or sold slots end here.
        if (entry == null || manager.isBought(slotIds[slot])) {
            return;
        }
        // When buy returns false, it is treated as a shortfall and the dialog asks for the price
        // item and amount.
        if (manager.buy(slotIds[slot])) {
            view.showItemBroughtDialog(entry.getItemId(), entry.getItemNum());
            onScreenUpdated();
            view.updateScreen();
        } else {
            view.showBuyItemDialog(entry.getPriceItemId(), entry.getPrice());
        }
    }

    @Override
    public void onRefreshClicked() {
        if (manager.refreshByDiamond()) {
            onScreenUpdated();
            view.updateScreen();
        } else {
            // A failed refresh asks for REFRESH_DIAMONDS diamonds.
            view.showBuyItemDialog(DIAMOND, SupplyShopManager.REFRESH_DIAMONDS);
        }
    }
}
