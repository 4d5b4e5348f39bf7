/*
 * Two paths add energy. The crystal button spends prop 2 through subProp. The video button asks
 * for an ad, and the ad flow returns through handleVideoPendingAction with PendingAction.energy.
 * Each grant reports the purchase to GainEnergyManager, saves the data and closes the dialog.
 * update() rereads both managers, so the labels show the current cost and gains, and the video
 * button is hidden whenever isAdPurchaseAvailable is false.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * Energy for crystals (the price rises with today's purchases) or for a video (a few times a
 * day). Short of crystals, the crystal shop opens for the shortfall.
 */
public class BuyEnergyDialog extends BaseDialog {
    private final EnergyManager energyManager = EnergyManager.getInstance();
    private final GainEnergyManager gainEnergyManager = GainEnergyManager.getInstance();

    public BuyEnergyDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "buyEnergyDialog";
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_diamond", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                buyWithDiamond();
            }
        });
        CocosUtil.findActor(group, "btn_video", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // No energy is given here. A false result means no ad could be shown, so only the
                // toast appears, and the grant waits for handleVideoPendingAction.
                if (!GalaxyAttackGame.showVideoAds(PendingAction.energy)) {
                    GalaxyAttackGame.showVideoAdNotReadyToast();
                }
            }
        });
    }

    private void buyWithDiamond() {
        // The cost is read once, so the value spent and the value used for the shortfall below are
        // the same.
        int cost = gainEnergyManager.getDiamondPurchaseDiamondCost();
        // The energy is granted only on a true result. On false, nothing here is changed and the
        // shop opens instead.
        if (Configuration.settingData.subProp(2, cost)) {
            energyManager.increaseEnergy(gainEnergyManager.getDiamondPurchaseEnergyGain());
            // The purchase is reported after the energy is added, then saved with it in one
            // saveData call.
            gainEnergyManager.onUserPurchaseDiamond();
            Configuration.saveData();
            // The screen behind is refreshed before this dialog closes.
            screen.update();
            close();
        } else {
            // BuyItemsDialog takes its order from these statics, so all three must be set before
            // showDialog.
            BuyItemsDialog.type = 4;
            BuyItemsDialog.propsId = 2;
            // For example, a cost of 30 with 12 held gives propsCount 18.
            BuyItemsDialog.propsCount = cost - Configuration.settingData.getProp(2);
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);
        // The isClosed check stops an ad result that arrives after the dialog closed from granting
        // energy. Other pending actions get only the base handling.
        if (pendingAction == PendingAction.energy && !isClosed()) {
            energyManager.increaseEnergy(gainEnergyManager.getAdPurchaseAdGain());
            gainEnergyManager.onUserPurchaseAd();
            Configuration.saveData();
            // Closed in a later act, outside the screen's loop over its dialogs.
            group.addAction(Actions.run(this::close));
        }
    }

    @Override
    public void update() {
        super.update();
        ((Label) group.findActor("energy")).setText(energyManager.getCurrentEnergy() + "/" + energyManager.getMaxRegainEnergy());
        ((Label) group.findActor("diamond_cost")).setText("" + gainEnergyManager.getDiamondPurchaseDiamondCost());
        ((Label) group.findActor("diamond_gain")).setText("+" + gainEnergyManager.getDiamondPurchaseEnergyGain());
        ((Label) group.findActor("video_gain")).setText("+" + gainEnergyManager.getAdPurchaseAdGain());
        // Rechecked on every update, so the button disappears once the manager reports that no ad
        // purchase is left.
        group.findActor("btn_video").setVisible(gainEnergyManager.isAdPurchaseAvailable());
    }
}
