/*
 * Shows and sells one pop-up sale. The constructor takes saleId, showType and listener from the
 * statics, resets showType to 1 and listener to null, and fills the prices, discount and item
 * slots from the sale bean. Buy starts the purchase through a PurchaseFlowHelper, which the dialog
 * feeds with purchase success, failure and pending-action callbacks. When the pending action for
 * this sale's id arrives, the pop-up manager is told of the purchase, and on a later frame the
 * dialog closes and the item-obtained dialog shows the sale's items. Each frame the remaining-time
 * label is recomputed from the manager.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.CocosUtil;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.PurchaseFlowHelper;
import com.brivolix.utils.listeners.SoundButtonListener;

import java.util.Locale;

/**
 * A pop-up sale: the sale bean of the pop-up's id, its price and the time it has left. Buy pays
 * through the store; when the items arrive the pop-up ends and they are shown. The statics are
 * read once when it opens; the listener runs when it closes.
 */
public class PopupSaleDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {
    public interface Listener {
        void onClose();
    }

    /**
     * Looked up in holidaySaleBeans at construction and, unlike showType and listener, not reset
     * afterwards.
     */
    public static int saleId;
    /** Where it was opened from: 1 a trigger, 2 the home page button, 3 the market. */
    public static int showType = 1;
    public static Listener listener;

    private final SaleBean mSaleBean;
    private final int mShowType;
    private final Listener mListener;
    /**
     * The helper is given this dialog as its adapter.
     */
    private final PurchaseFlowHelper mPurchaseFlowHelper = new PurchaseFlowHelper(this);
    private final Label mRemainingTime;

    public PopupSaleDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "popupSaleDialog";
        mSaleBean = Assets.instance.holidaySaleBeans.get(saleId);
        mShowType = showType;
        mListener = listener;
        // Resetting makes the next opening default to a trigger with no listener unless the caller
        // sets them again.
        showType = 1;
        listener = null;

        ((Label) group.findActor("original_price")).setText(mSaleBean.getOriginalPrice());
        ((Label) group.findActor("sale_price")).setText(mSaleBean.getPrice());
        ((Label) group.findActor("percent")).setText(mSaleBean.getDiscountText());
        mRemainingTime = group.findActor("remaining_time");
        int[] ids = mSaleBean.getItemId();
        // Slots item1, item2 and so on are visited until a name isn't found, and slots past the
        // bean's item count are hidden; e.g. with 2 items and 3 slots, item1 and item2 are filled
        // and item3 is hidden.
        for (int i = 1; group.findActor("item" + i) != null; i++) {
            Group slot = group.findActor("item" + i);
            slot.setVisible(i <= ids.length);
            if (i <= ids.length) {
                ItemRegionUtils.setItemImage((Image) slot.findActor("icon"), ids[i - 1], true);
                ((Label) slot.findActor("count")).setText("x" + mSaleBean.getItemNum()[i - 1]);
            }
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                Gdx.app.log("PopupSaleDialog", "buy " + mSaleBean.getId() + " from " + mShowType);
                mPurchaseFlowHelper.startPurchase(mSaleBean.getId());
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The manager's value is divided by 1000 and clamped at 0, so an expired sale reads
        // 00:00:00; e.g. 3725000 gives 3725 seconds, shown as 01:02:05.
        long seconds = Math.max(0, PopupManager.getInstance().getLeftTime(mSaleBean.getId()) / 1000);
        mRemainingTime.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        mPurchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void onPurchaseFailed(String reason) {
        super.onPurchaseFailed(reason);
        mPurchaseFlowHelper.onPurchaseFailed(reason);
    }

    @Override
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
        super.handleRechargePendingAction(productId, grantedItems);
        // The helper hears of every pending action, including other products', before the id
        // check.
        mPurchaseFlowHelper.onPendingActionHandled();
        // Only this sale's product closes the dialog; deliveries for other products leave it open.
        if (productId != mSaleBean.getId()) {
            return;
        }
        PopupManager.getInstance().onPurchased(productId);
        // postRunnable defers closing and showing the items to a later frame on the render thread.
        Gdx.app.postRunnable(() -> {
            close();
            ItemObtainedDialog.itemIds = mSaleBean.getItemId();
            ItemObtainedDialog.itemCounts = mSaleBean.getItemNum();
            screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
        });
    }

    @Override
    public void close() {
        // first is read before super.close, so the listener runs only on the first close.
        boolean first = !isClosed();
        super.close();
        if (first && mListener != null) {
            mListener.onClose();
        }
    }

    @Override
    public BaseDialog showDialog(String ui, Class<? extends BaseDialog> clazz) {
        return screen.showDialog(ui, clazz);
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        screen.getStage().addAction(Actions.delay(delay, Actions.run(runnable)));
    }
}
