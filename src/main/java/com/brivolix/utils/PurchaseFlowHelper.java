package com.brivolix.utils;

import com.badlogic.gdx.Gdx;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.dialogs.BaseDialog;
import com.brivolix.dialogs.TipDialog;

/**
 * Follows a real-money purchase that its owner (a screen or a dialog) starts. Results reach every
 * screen and dialog, so a helper reacts only to the purchase it started: a failure is told with
 * a tip, and a payment whose items do not arrive soon is told that they are on their way. The
 * items themselves are granted by the owner's handleRechargePendingAction.
 */
public class PurchaseFlowHelper {
    public interface Adapter {
        BaseDialog showDialog(String ui, Class<? extends BaseDialog> clazz);

        void postDelayed(Runnable runnable, float delay);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_PAYING = 1;
    private static final int STATE_WAITING_ITEMS = 2;
    /** The tip is shown after the store's own screen has gone. */
    private static final float FAILED_TIP_DELAY = 0.3f;
    private static final float WAIT_ITEMS_TIME = 5f;

    private final Adapter adapter;
    private int state = STATE_IDLE;

    public PurchaseFlowHelper(Adapter adapter) {
        this.adapter = adapter;
    }

    public void startPurchase(int productId) {
        state = STATE_PAYING;
        GalaxyAttackGame.buy(productId);
    }

    public void onPurchaseSucceed() {
        if (state != STATE_PAYING) {
            return;
        }
        state = STATE_WAITING_ITEMS;
        adapter.postDelayed(() -> {
            if (state == STATE_WAITING_ITEMS) {
                state = STATE_IDLE;
                showTip("Payment received.\nYour items will arrive soon.");
            }
        }, WAIT_ITEMS_TIME);
    }

    public void onPurchaseFailed(String reason) {
        if (state != STATE_PAYING) {
            return;
        }
        state = STATE_IDLE;
        Gdx.app.log("PurchaseFlowHelper", "purchase failed " + reason);
        adapter.postDelayed(() -> showTip("Purchase failed.\nPlease try again later."), FAILED_TIP_DELAY);
    }

    public void onPendingActionHandled() {
        state = STATE_IDLE;
    }

    private void showTip(String message) {
        TipDialog.message = message;
        adapter.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }
}
