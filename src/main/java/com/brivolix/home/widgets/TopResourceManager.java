/*
 * Builds the home top bar from a scene group and keeps it in step with game state. The constructor
 * looks up the energy group, the items group and one slot per child of items, and wires each
 * slot's tap to the obtain-source dialog for the item at that index. setUpgradeScreenResources and
 * setCurrentPage both change state and then call update. update picks the energy or item group by
 * page and rewrites the energy text and the item counts from shownItems, the list the other
 * methods share.
 */
package com.brivolix.home.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.assets.Configuration;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.ItemObtainSourceInfoDialog;
import com.brivolix.managers.EnergyManager;
import com.brivolix.screen.HomeScreen;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * The home screen's top bar besides coins and diamonds: the energy count ("energy_font" in
 * "energy") on most pages, and on the upgrade page the items the shown upgrade needs ("items"
 * with "item_1".. each holding "icon" and "count"). A tap on such an item tells where to get it.
 */
public class TopResourceManager {
    /**
     * Item ids that setUpgradeScreenResources skips.
     */
    private static final int COIN = 1, DIAMOND = 2;

    public interface Adapter {
        BaseDialog showDialog(String ui, Class<? extends BaseDialog> clazz);
    }

    private final Adapter adapter;
    private final Group energy;
    private final Label energyFont;
    private final Group itemsGroup;
    private final Group[] itemSlots;
    private final IntArray shownItems = new IntArray();
    private int currentPage;

    public TopResourceManager(Group group, Adapter adapter) {
        this.adapter = adapter;
        energy = group.findActor("energy");
        energyFont = energy.findActor("energy_font");
        itemsGroup = group.findActor("items");
        itemsGroup.setTouchable(Touchable.childrenOnly);
        // One slot per child of items, so the children must be named item_1 up to item_N for
        // findActor to find every slot.
        itemSlots = new Group[itemsGroup.getChildren().size];
        for (int i = 0; i < itemSlots.length; i++) {
            // A copy of i, because the listener needs a value that stays fixed.
            final int slot = i;
            itemSlots[i] = itemsGroup.findActor("item_" + (i + 1));
            itemSlots[i].setTouchable(Touchable.enabled);
            itemSlots[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onItemClicked(slot);
                }
            });
        }
        // Starts with no items, which hides every slot, and runs update once so the bar shows its
        // first state.
        setUpgradeScreenResources(null);
    }

    private void onItemClicked(int slot) {
        // Keeps get in range for a slot beyond the shown items.
        if (slot >= shownItems.size) return;
        // The id is handed over through this static field, set before the dialog is shown.
        ItemObtainSourceInfoDialog.propId = shownItems.get(slot);
        adapter.showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        update();
    }

    /**
     * The items of the upgrade page, in id order; coins and diamonds are left out, as the bar
     * always shows them. Items beyond the slots are not shown.
     */
    public void setUpgradeScreenResources(IntSet items) {
        shownItems.clear();
        if (items != null) {
            IntSet.IntSetIterator iterator = items.iterator();
            while (iterator.hasNext) {
                int id = iterator.next();
                if (id != COIN && id != DIAMOND) shownItems.add(id);
            }
        }
        // IntSet gives no fixed order, and sorting before the cut keeps the lowest ids: with ids
        // {7, 3, 5, 9} and three slots, the bar shows 3, 5 and 7, and 9 is dropped.
        shownItems.sort();
        shownItems.truncate(Math.min(shownItems.size, itemSlots.length));
        for (int i = 0; i < itemSlots.length; i++) {
            itemSlots[i].setVisible(i < shownItems.size);
            if (i < shownItems.size) ItemRegionUtils.setItemImage((Image) itemSlots[i].findActor("icon"), shownItems.get(i), false);
        }
        update();
    }

    public void update() {
        // On the upgrade page the items take the place of energy.
        boolean upgradePage = currentPage == HomeScreen.PAGE_UPGRADE;
        itemsGroup.setVisible(upgradePage);
        energy.setVisible(!upgradePage);
        EnergyManager energyManager = EnergyManager.getInstance();
        energyFont.setText(energyManager.getCurrentEnergy() + "/" + energyManager.getMaxRegainEnergy());
        // Counts are read from Configuration.settingData on each call, so update must run again
        // after they change; only filled slots are rewritten.
        for (int i = 0; i < shownItems.size; i++) {
            Actor count = itemSlots[i].findActor("count");
            ((Label) count).setText(ZGame.instance.formatString(Configuration.settingData.getProp(shownItems.get(i))));
        }
    }
}
