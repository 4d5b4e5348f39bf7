/*
 * Binds the supply shop layout to the presenter. Each slot group is found by name, and its buy
 * button reports the slot index; the refresh button reports its clicks. The presenter arrives
 * after construction through setPresenter, and the listeners read it only when clicked, so it must
 * be set before any click. Screen callbacks (start, act, onExited and the video ones) are
 * forwarded to the presenter, while dialogs and screen updates go to the Adapter.
 */
package com.brivolix.mvps.supplyshop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.PendingAction;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.TimeStringUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The market's supply shop page: the day's offers in the groups slot_1, slot_2, ... of its
 * layout, each bought once for its price, and a button that draws new offers for diamonds.
 */
public class SupplyShopView implements SupplyShopContracts.View {
    private final Adapter adapter;
    /**
     * One group per slot: index i holds the layout group slot_(i+1).
     */
    private final Group[] slots;
    private final Label refreshPrice;
    private final Label countdown;
    private SupplyShopContracts.Presenter presenter;

    SupplyShopView(Group group, Adapter adapter, int slotCount) {
        this.adapter = adapter;
        slots = new Group[slotCount];
        for (int i = 0; i < slotCount; i++) {
            // Copied on each pass so every listener reports its own index.
            final int slot = i;
            slots[i] = group.findActor("slot_" + (i + 1));
            CocosUtil.findActor(slots[i], "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBuyClicked(slot);
                }
            });
        }
        CocosUtil.findActor(group, "btn_refresh", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onRefreshClicked();
            }
        });
        refreshPrice = group.findActor("refresh_price");
        countdown = group.findActor("countdown");
    }

    @Override
    public void setPresenter(SupplyShopContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSlot(int slot, int itemId, int itemNum, int priceItemId, int price, boolean sold) {
        Group group = slots[slot];
        // An item id of 0 marks a closed slot.
        boolean open = itemId != 0;
        // Exactly one of these markers shows: a closed slot shows locked, an open unsold slot
        // shows the buy button, and an open sold slot shows sold. The icon follows open.
        group.findActor("locked").setVisible(!open);
        group.findActor("btn_buy").setVisible(open && !sold);
        group.findActor("sold").setVisible(open && sold);
        group.findActor("icon").setVisible(open);
        // Images and labels are written only for an open slot; for a closed one they are not
        // changed.
        if (open) {
            ItemRegionUtils.setItemImage((Image) group.findActor("icon"), itemId, true);
            ItemRegionUtils.setItemImage((Image) group.findActor("price_icon"), priceItemId, false);
            ((Label) group.findActor("count")).setText("x" + itemNum);
            ((Label) group.findActor("price")).setText(Integer.toString(price));
        }
    }

    @Override
    public void setRefresh(int diamonds, long secondsToNextDay) {
        refreshPrice.setText(Integer.toString(diamonds));
        countdown.setText(TimeStringUtils.getTimeString(secondsToNextDay, false));
    }

    @Override
    public void showBuyItemDialog(int itemId, int count) {
        adapter.showBuyItemDialog(itemId, count);
    }

    @Override
    public void showItemBroughtDialog(int itemId, int itemNum) {
        // The item count goes in the adapter's second argument, and regularSpins is always 0.
        adapter.showSupplyItemBroughtDialog(itemId, itemNum, 0);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    public void start() {
        presenter.start();
    }

    public void act(float delta) {
        // delta is not passed on; the presenter only refreshes the countdown.
        presenter.act();
    }

    /** Leaving the page: the offers are read again, as a new day may have begun meanwhile. */
    public void onExited() {
        presenter.onScreenUpdated();
    }

    /** A video changes nothing here but the counts shown. */
    public void onVideoAdFinished(PendingAction pendingAction) {
        presenter.onScreenUpdated();
    }

    public void onVideoAdSkipped(PendingAction pendingAction) {
        // A skipped video redraws the slots the same way a finished one does.
        presenter.onScreenUpdated();
    }

    /**
     * Screen-level services that the view forwards dialogs and updates to.
     */
    public interface Adapter {
        void showBuyItemDialog(int itemId, int count);

        void showSupplyItemBroughtDialog(int itemId, int goldCoin, int regularSpins);

        void updateScreen();
    }
}
