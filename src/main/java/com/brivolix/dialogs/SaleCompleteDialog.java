/*
 * Shows the items granted by a finished sale and hands them to the resource display. On each show,
 * init fills numbered item slots from the sale's item list and reserves each count with a top
 * resource display manager. act then runs two one-shot timers: the fly animations after one
 * second, and closing after two seconds. When findItemFlyDialog returns a dialog, that dialog's
 * manager and itemFly are used instead of the screen's, for both the reservation and the
 * animation.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.zlibgdx.ZGame;

public class SaleCompleteDialog extends BaseDialog {

    private static final float SHOW_FLAY_ANIMATION = 1;
    private static final float WAIT_DURATION = 2;

    public static int saleId;

    private boolean mFlyAnimationShown = false;
    private float mWaitTime;
    private boolean mClosed = false;
    /**
     * Resolved once at construction, so the static saleId must be set before this dialog is
     * created.
     */
    private final SaleBean mSaleBean = Assets.instance.saleBeans.get(saleId);

    private BaseDialog mItemFlyDialog;

    public SaleCompleteDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);

        init();

        // Resets the clock so both timers in act count from this show.
        mWaitTime = 0;
    }

    protected void init() {
        int[] itemIds = mSaleBean.getItemId();
        int[] itemNumbers = mSaleBean.getItemNum();

        mItemFlyDialog = findItemFlyDialog();

        // The id and count arrays are read in parallel, and slot names are 1-based, so index 0
        // fills "item1".
        for (int itemIndex = 0; itemIndex < itemIds.length; itemIndex++) {
            int itemId = itemIds[itemIndex];
            int numbers = itemNumbers[itemIndex];
            String iconAddress = Assets.instance.itemBeans.get(itemId).getIcon_address(true);
            Group itemGroup = (Group) group.findActor("item" + (itemIndex + 1));
            Image itemIcon = itemGroup.findActor("item_icon");
            ZGame.instance.changeDrawable(itemIcon, Assets.instance.ui.findRegion(iconAddress));
            Label itemCountFont = itemGroup.findActor("item_count");
            itemCountFont.setText(numbers + "");

            itemGroup.findActor("item_count_unlock").setVisible(false);
            itemGroup.findActor("item_count_unlock_bg").setVisible(false);

            // The reservation goes to the same target that later plays the fly animation.
            if (mItemFlyDialog == null) {
                screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, numbers);
            } else {
                mItemFlyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, numbers);
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        mWaitTime += delta;

        // With frames of about 0.016 s, this fires on roughly the 63rd frame; the flag keeps each
        // step from repeating.
        if (mWaitTime > SHOW_FLAY_ANIMATION && !mFlyAnimationShown) {
            mFlyAnimationShown = true;
            showItemFlyAnimations();
        }

        if (mWaitTime > WAIT_DURATION && !mClosed) {
            mClosed = true;

            final SaleCompleteDialog dialog = this;
            // Closing is deferred to a posted runnable rather than done inside this act pass; if a
            // SaleDialog is then on top, it is closed too.
            Gdx.app.postRunnable(() -> {
                dialog.close();
                if (dialog.screen.getTopDialog() instanceof SaleDialog) {
                    dialog.screen.getTopDialog().close();
                }
            });
        }
    }

    private void showItemFlyAnimations() {
        int[] itemIds = mSaleBean.getItemId();
        int[] itemNumbers = mSaleBean.getItemNum();

        for (int itemIndex = 0; itemIndex < itemIds.length; itemIndex++) {
            int itemId = itemIds[itemIndex];
            int numbers = itemNumbers[itemIndex];
            Group itemGroup = (Group) group.findActor("item" + (itemIndex + 1));

            // Centre of the slot in its parent's coordinates, passed along with that parent.
            float ox = itemGroup.getX(Align.center);
            float oy = itemGroup.getY(Align.center);

            if (mItemFlyDialog != null) {
                mItemFlyDialog.itemFly(itemId, numbers, ox, oy, itemGroup.getParent());
            } else {
                screen.itemFly(itemId, numbers, ox, oy, itemGroup.getParent());
            }
        }
    }

    @Override
    public void onBack() {
    }
}
