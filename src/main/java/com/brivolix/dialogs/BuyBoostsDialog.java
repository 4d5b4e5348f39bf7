package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.constants.Constant;
import com.brivolix.screen.BaseScreen;

/**
 * Buys one boost for coins: the boost purchase of BuyItemsDialog (layout buyItemsDialog), set up
 * from the boost id and listener given before opening.
 */
public class BuyBoostsDialog extends BuyItemsDialog {
    public interface Listener extends BuyItemsDialog.Listener {
    }

    public static int boostId;
    public static Listener listener;

    public BuyBoostsDialog(Group group, BaseScreen screen) {
        super(setupBoostPurchase(group), screen);
    }

    /** Runs before BuyItemsDialog reads its launch parameters. */
    private static Group setupBoostPurchase(Group group) {
        BuyItemsDialog.type = TYPE_BUY_BOOSTS;
        BuyItemsDialog.propsId = boostId;
        BuyItemsDialog.boostPrice = Constant.PREPARE_PROPS_PRICE_COIN[boostId];
        BuyItemsDialog.listener = listener;
        listener = null;
        return group;
    }
}
