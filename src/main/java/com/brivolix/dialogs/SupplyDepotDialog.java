/*
 * Sells the coins stored in the supply depot. The constructor fixes the purchase id, marks new
 * coins as visited and takes the progress bar's full width. update redraws the coin count, price,
 * bar and full tip from the manager. Buy starts a purchase through PurchaseFlowHelper only when
 * coins are stored, and the dialog relays purchase callbacks to the helper. When this purchase's
 * pending action arrives, the dialog closes and opens the depot open dialog with the coins the
 * purchase manager last granted.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.managers.PurchaseManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.PurchaseFlowHelper;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The supply depot: the coins saved from battle damage, up to its limit, bought at once for its
 * price. When the payment's coins arrive they fly to the coin bar and the dialog closes.
 */
public class SupplyDepotDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {
    private final SupplyDepotManager manager = SupplyDepotManager.getInstance();
    private final PurchaseFlowHelper purchaseFlowHelper = new PurchaseFlowHelper(this);
    private final int purchaseId;
    private final Group bar;
    private final float barWidth;

    public SupplyDepotDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "supplyDepotDialog";
        purchaseId = manager.getPurchaseId();
        manager.markNewCoinVisited();
        bar = group.findActor("progress_bar");
        // The bar's width at construction is taken as the full width; update scales from it.
        barWidth = bar.findActor("bar").getWidth();
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // With no coins stored the button does nothing.
                if (manager.getCoin() > 0) {
                    purchaseFlowHelper.startPurchase(purchaseId);
                }
            }
        });
    }

    @Override
    public void update() {
        super.update();
        long coin = manager.getCoin();
        long limit = manager.getLimit();
        ((Label) group.findActor("coin")).setText(coin + "/" + limit);
        ((Label) group.findActor("price")).setText(manager.getPrice());
        // Width scales by coin over limit, e.g. full width 400, coin 150 and limit 600 give 100; a
        // limit of 0 gives width 0 instead of dividing by zero.
        bar.findActor("bar").setWidth(limit > 0 ? barWidth * coin / limit : 0);
        group.findActor("full_tip").setVisible(manager.isFull());
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        purchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String reason) {
        super.onPurchaseFailed(reason);
        purchaseFlowHelper.onPurchaseFailed(reason);
    }

    @Override
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
        super.handleRechargePendingAction(productId, grantedItems);
        // The helper hears of every pending action, including other products', before the id
        // check.
        purchaseFlowHelper.onPendingActionHandled();
        if (productId != purchaseId) {
            return;
        }
        // The coins were given by the purchase; the open dialog flies them.
        Gdx.app.postRunnable(() -> {
            close();
            // COIN_COUNT is set before the open dialog is shown.
            SupplyDepotOpenDialog.COIN_COUNT = PurchaseManager.getInstance().getLastSupplyDepotCoinGet();
            screen.showDialog("cocos/dialogs/supplyDepotOpenDialog.json", SupplyDepotOpenDialog.class);
        });
    }

    @Override
    public BaseDialog showDialog(String ui, Class<? extends BaseDialog> clazz) {
        return screen.showDialog(ui, clazz);
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        // The runnable runs as a stage action after delay seconds of stage time.
        screen.getStage().addAction(Actions.delay(delay, Actions.run(runnable)));
    }
}
