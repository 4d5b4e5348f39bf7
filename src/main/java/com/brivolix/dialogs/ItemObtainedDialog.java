/*
 * The constructor moves the three statics into finals, nulls them, and fills the layout slots.
 * mItemIds and mItemCounts are read as parallel arrays, so the counts must be at least as long as
 * the ids. close() reserves each count and starts its fly from the centre of its slot. It uses the
 * dialog from findItemFlyDialog when there is one and otherwise the screen. It then closes,
 * refreshes the screen and runs the listener.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Shows items the player has already been given, in the slots item1, item2, ... When it closes
 * the items fly to the coin bar and the close listener runs. The statics are read once.
 */
public class ItemObtainedDialog extends BaseDialog {
    public static int[] itemIds;
    public static int[] itemCounts;
    public static Runnable onCloseListener;

    private final int[] mItemIds;
    private final int[] mItemCounts;
    private final Runnable mOnClose;

    public ItemObtainedDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "itemObtainedDialog";
        mItemIds = itemIds;
        mItemCounts = itemCounts;
        mOnClose = onCloseListener;
        itemIds = null;
        itemCounts = null;
        onCloseListener = null;

        // Slots past the item count stay hidden.
        for (int i = 1; group.findActor("item" + i) != null; i++) {
            Group slot = group.findActor("item" + i);
            // For example, 2 items with four slots show item1 and item2 and hide item3 and item4.
            slot.setVisible(i <= mItemIds.length);
            if (i <= mItemIds.length) {
                ItemRegionUtils.setItemImage((Image) slot.findActor("icon"), mItemIds[i - 1], true);
                ((Label) slot.findActor("count")).setText("x" + NumberFormatUtils.formatKMBNumber(mItemCounts[i - 1]));
            }
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_ok", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
    }

    @Override
    public void close() {
        // Without this guard, a second close would reserve and fly the items again and run the
        // listener twice.
        if (isClosed()) {
            return;
        }
        BaseDialog flyDialog = findItemFlyDialog();
        for (int i = 0; i < mItemIds.length; i++) {
            Actor slot = group.findActor("item" + (i + 1));
            if (slot == null) {
                // Items beyond the layout's last slot have no position, so they are neither
                // reserved nor flown.
                break;
            }
            float x = slot.getX(Align.center);
            float y = slot.getY(Align.center);
            if (flyDialog != null) {
                // The count is reserved on the same owner before its itemFly starts, on both
                // branches.
                flyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(mItemIds[i], mItemCounts[i]);
                flyDialog.itemFly(mItemIds[i], mItemCounts[i], x, y, slot.getParent());
            } else {
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(mItemIds[i], mItemCounts[i]);
                screen.itemFly(mItemIds[i], mItemCounts[i], x, y, slot.getParent());
            }
        }
        super.close();
        screen.update();
        // The listener runs last, after the close and the screen refresh.
        if (mOnClose != null) {
            mOnClose.run();
        }
    }
}
