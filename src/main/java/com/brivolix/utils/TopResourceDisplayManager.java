package com.brivolix.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.ui.ItemFlyGroupV2;
import com.brivolix.utils.zlibgdx.ZGame;

/**
 * Shows the coin and diamond counts in the top bar. Items granted with a fly animation are
 * reserved first, so the bar keeps the old count and rises as the flying icons arrive.
 */
public class TopResourceDisplayManager {
    private static final int COIN = 1, DIAMOND = 2;

    private final Label coinLabel, diamondLabel;
    private final IntIntMap counts = new IntIntMap();
    // Per item: reserved for pending animations, and the part of them already arrived.
    private final IntIntMap reserved = new IntIntMap();
    private final IntIntMap arrived = new IntIntMap();
    private boolean dirty;

    private TopResourceDisplayManager(Label coinLabel, Label diamondLabel) {
        this.coinLabel = coinLabel;
        this.diamondLabel = diamondLabel;
    }

    /** Uses the "coin_font" in "coin" and "diamond_font" in "diamond" under root, where present. */
    public static TopResourceDisplayManager create(Group root) {
        return new TopResourceDisplayManager(findLabel(root, "coin"), findLabel(root, "diamond"));
    }

    private static Label findLabel(Group root, String name) {
        Actor display = root.findActor(name);
        return display instanceof Group ? (Label) ((Group) display).findActor(name + "_font") : null;
    }

    public void update(int coin, int diamond) {
        counts.put(COIN, coin);
        counts.put(DIAMOND, diamond);
        refresh();
    }

    public void reserveItemCountForUpdater(int itemId, int count) {
        reserved.getAndIncrement(itemId, 0, count);
        dirty = true;
    }

    public void freeReservedItemCount(int itemId, int count) {
        reserved.getAndIncrement(itemId, 0, -count);
        dirty = true;
    }

    /** Follows one fly animation of the item: the arrived part is shown, and freed at its end. */
    public ItemFlyGroupV2.Updater newUpdater(int itemId) {
        return new ItemFlyGroupV2.Updater() {
            private int total, shown;

            @Override
            public void start(int id, int totalValue) {
                total = totalValue;
            }

            @Override
            public void update(int shownItemValue) {
                arrived.getAndIncrement(itemId, 0, shownItemValue - shown);
                shown = shownItemValue;
                dirty = true;
            }

            @Override
            public void end() {
                arrived.getAndIncrement(itemId, 0, -shown);
                freeReservedItemCount(itemId, total);
                shown = 0;
            }
        };
    }

    public void act(float delta) {
        if (dirty) refresh();
    }

    private void refresh() {
        dirty = false;
        show(coinLabel, COIN);
        show(diamondLabel, DIAMOND);
    }

    private void show(Label label, int itemId) {
        if (label == null) return;
        int value = counts.get(itemId, 0) - reserved.get(itemId, 0) + arrived.get(itemId, 0);
        label.setText(ZGame.instance.formatString(value));
    }
}
