/*
 * The constructor copies the static type into mChestType and sets the open button's visibility
 * from showOpenButton. It then draws the chest icon and the drop slots from the ChestTipBean for
 * that type. update() rereads the held count and lets the button be touched only while the count
 * is above zero. A successful open passes the results and the type to ChestClaimedDialog through
 * its statics and shows that dialog.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.ChestTipBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * What a chest (type set before opening) can drop, in the slots item1, item2, ..., and how many
 * the player holds. Open, when offered, opens one and shows what came out.
 */
public class ChestDetailDialog extends BaseDialog {
    /**
     * Read only in the constructor, so it must be set before showDialog, and changing it later
     * does not affect an open dialog.
     */
    public static int chestType;
    /**
     * Only sets visibility. Whether the button can be pressed still depends on the count in
     * update().
     */
    public static boolean showOpenButton;

    private final int mChestType;
    private final ChestManager chestManager = ChestManager.getInstance();
    private final Group btnOpen;

    public ChestDetailDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "chestDetailDialog";
        mChestType = chestType;
        btnOpen = group.findActor("btn_open");
        btnOpen.setVisible(showOpenButton);

        ItemRegionUtils.setItemImage((Image) group.findActor("chest_icon"), chestManager.getChestPropId(mChestType), true);
        ChestTipBean tip = Assets.instance.chestTipBeans.get(mChestType);
        IntArray items = new IntArray();
        // The three lines are joined in order into one list. For example, lines {5,6}, {0} and {7}
        // give items 5, 6 and 7.
        for (int[] line : new int[][]{tip.getFirstLineItems(), tip.getSecondLineItems(), tip.getThirdLineItems()}) {
            // a single 0 marks an empty line
            if (!(line.length == 1 && line[0] == 0)) {
                items.addAll(line);
            }
        }
        // The loop stops at the first missing slot name, so the number of slots comes from the
        // layout. With 3 items and slots item1 to item5, item4 and item5 are hidden. Items beyond
        // the last slot are not shown.
        for (int i = 1; group.findActor("item" + i) != null; i++) {
            Group slot = group.findActor("item" + i);
            slot.setVisible(i <= items.size);
            if (i <= items.size) {
                ItemRegionUtils.setItemImage((Image) slot.findActor("icon"), items.get(i - 1), true);
            }
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_open", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // A null result leaves the dialog open and records nothing.
                ChestManager.Result[] results = chestManager.openChest(mChestType);
                if (results == null) {
                    return;
                }
                // Recorded only after openChest has returned results.
                Configuration.settingData.addTodayGameObtain(26);
                // This dialog is closed before ChestClaimedDialog's statics are set and it is
                // shown.
                close();
                ChestClaimedDialog.results = results;
                ChestClaimedDialog.type = mChestType;
                screen.showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
                screen.update();
            }
        });
    }

    @Override
    public void update() {
        super.update();
        int count = chestManager.getChestCount(mChestType);
        ((Label) group.findActor("count")).setText("x" + count);
        // With a count of 0 the button may still be visible but ignores touches.
        btnOpen.setTouchable(count > 0 ? Touchable.enabled : Touchable.disabled);
    }
}
