/*
 * Shows a fixed coin reward, then uses a timed action sequence to fly the coins toward the
 * resource display and close itself. The reward count is read from a mutable static when the
 * dialog is constructed.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.brivolix.screen.BaseScreen;

@Deprecated
public class SupplyDepotOpenDialog extends BaseDialog {

    public static int COIN_COUNT = 10;

    private static final float ITEM_FLY_DELAY = 1.0f;
    private static final float CLOSE_DELAY = 1.0f;

    private final int mCoinCount;

    public SupplyDepotOpenDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // The static is copied once here, so changing COIN_COUNT later does not affect a dialog
        // that already exists.
        mCoinCount = COIN_COUNT;
    }

    @Override
    public void show(Group layer) {
        super.show(layer);
        ((Label) group.findActor("item_num")).setText(mCoinCount + "");

        // Waits one second, flies the coins, waits another second, then closes the dialog.
        group.addAction(Actions.sequence(
                Actions.delay(ITEM_FLY_DELAY),
                Actions.run(() -> flyCoins()),
                Actions.delay(CLOSE_DELAY),
                Actions.run(() -> close())
        ));
    }

    private void flyCoins() {
        // The icon's center is taken in its parent's coordinate space, and that parent is passed
        // along with it.
        Actor coinIcon = group.findActor("item_coin");
        // item id 1 is the coin
        screen.itemFly(1, mCoinCount, coinIcon.getX(Align.center), coinIcon.getY(Align.center), coinIcon.getParent());
    }

}
