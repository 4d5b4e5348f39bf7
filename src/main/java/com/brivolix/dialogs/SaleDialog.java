/*
 * Shows a single sale offer whose type and "opened by the user" flag are handed in through static
 * fields before construction. Each show looks up the current sale bean for that type and fills the
 * title, discount, prices, VIP points and item grid from it. It also reports the display to
 * analytics. The buy button starts a purchase through PurchaseFlowHelper, for which this dialog is
 * the adapter, and the purchase callbacks are forwarded to that helper. A recharge matching the
 * bean's id closes the dialog and opens the item-obtained dialog, while every frame refreshes the
 * countdown label.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.Assets;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SaleManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.PurchaseFlowHelper;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.Locale;

public class SaleDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {

    /**
     * 打开的促销界面是哪种. 用法: 打开前，给静态值赋值
     */
    public static int SALE_TYPE;
    /**
     * 用户是否刻意打开了促销界面. 用法: 打开前，给静态值赋值
     */
    public static boolean userInvoke = false;

    /**
     * Captured from the static when the instance is created, so callers must assign SALE_TYPE
     * before building the dialog, and later changes to the static do not affect an open dialog.
     */
    private final int mSaleType = SALE_TYPE;
    private final boolean mUserInvoke = userInvoke;
    private final SaleManager mSaleManager = SaleManager.getInstance();
    private final PurchaseFlowHelper mPurchaseFlowHelper = new PurchaseFlowHelper(this);
    private Label mRemainingTime;
    private final VIPPointUIManager vipPointUIManager;
    private SaleBean mSaleBean;

    public SaleDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // Clears the static so that the next dialog counts as not user-invoked unless a caller
        // sets the flag again.
        userInvoke = false;

        vipPointUIManager = new VIPPointUIManager((Group) this.group.findActor("vip"));
    }

    @Override
    public void show(Group group) {
        super.show(group);
        init();
        DDNAManager.getInstance().onSaleDialogShown(mSaleType, mUserInvoke);
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    protected void init() {
        // Every label and item below reads from this bean, so it must exist for mSaleType when the
        // dialog is shown.
        mSaleBean = mSaleManager.getCurrentSaleBean(mSaleType);

        group.findActor("no_ad").setVisible(false);

        mRemainingTime = group.findActor("remaining_time");

        ((Label) group.findActor("title_font_add")).setText(ShowSaleManager.TITLE[mSaleType]);
        ((Label) ((Group) group.findActor("off_group")).findActor("percent")).setText(mSaleBean.getDiscountText());

        ((Label) group.findActor("original_price")).setText(mSaleBean.getOriginalPrice());
        ((Label) group.findActor("sale_price")).setText(mSaleBean.getPrice());
        vipPointUIManager.setGroupInfo(mSaleBean.getPrice());

        initItems();
    }

    /**
     * Strips "$" and returns the price times 100 rounded, e.g. "$4.99" gives "499"; text that does
     * not parse, such as "4,99", comes back as "4,99*100".
     */
    private String getVipPointInfo(String price) {
        price = price.replace("$", "");
        try {
            return String.valueOf(Math.round(Float.parseFloat(price) * 100));
        } catch (NumberFormatException e) {
            return price + "*100";
        }
    }

    @Override
    protected void initButtons() {
        super.initButtons();

        group.findActor("btn_buy").addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // The bean id used here is the product id that handleRechargePendingAction later
                // matches against.
                mPurchaseFlowHelper.startPurchase(mSaleBean.getId());
            }
        });
    }

    private void initItems() {
        // The item count picks the layout file, e.g. 4 items load saleItemsGroup4.json; more than
        // 6 items are cut to the first 6. The icon and count arrays are read with the same index,
        // so both must be at least this long.
        int childCount = Math.min(mSaleBean.getItemId().length, 6);
        Group itemGroup = parseScene("cocos/group/saleItemsGroup" + childCount + ".json");
        ((Group) group.findActor("sale_items_container")).addActor(itemGroup);
        for (int i = 0; i < childCount; i++) {
            String iconName = mSaleBean.getIconAddress()[i];
            TextureAtlas.AtlasRegion icon = Assets.instance.ui.findRegion(iconName);
            // A missing region is only logged, and the null region is still passed to
            // changeDrawable.
            if (icon == null) {
                Gdx.app.log("SaleDialog", "Not Found " + iconName);
            }

            // Slots in the layout are named item1 to itemN, which is why the index is shifted by
            // one.
            Group child = itemGroup.findActor("item" + (i + 1));
            ZGame.instance.changeDrawable((Image) child.findActor("icon"), icon);
            ((Label) child.findActor("count")).setText("×" + mSaleBean.getItemNum()[i]);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateTime();
    }

    @Override
    public void onPurchaseFailed(String failedReason) {
        super.onPurchaseFailed(failedReason);
        mPurchaseFlowHelper.onPurchaseFailed(failedReason);
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        mPurchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void handleRechargePendingAction(int productId, IntIntMap mailMap) {
        super.handleRechargePendingAction(productId, mailMap);
        // The helper is told about every handled recharge, before the product id is checked.
        mPurchaseFlowHelper.onPendingActionHandled();

        if (productId != mSaleBean.getId()) {
            return;
        }

        // Closing and opening the next dialog are deferred to the next frame on the render thread.
        // The item arrays are put in ItemObtainedDialog's statics before showDialog, the same
        // hand-off this dialog uses.
        Gdx.app.postRunnable(() -> {
            close();

            ItemObtainedDialog.itemIds = mSaleBean.getItemId();
            ItemObtainedDialog.itemCounts = mSaleBean.getItemNum();
            screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
        });
    }

    private void updateTime() {
        // Negative remaining time is clamped to zero, and hours are not wrapped, e.g. 90061 s
        // shows 25:01:01.
        int secondsLeft = (int) (mSaleManager.getRemainingMillisecond(mSaleType) / 1000);
        if (secondsLeft < 0) {
            secondsLeft = 0;
        }

        // Time.
        int second = secondsLeft % 60;
        int minute = (secondsLeft / 60) % 60;
        int hour = (secondsLeft / 3600);

        // Set time to label.
        mRemainingTime.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second));
    }

    @Override
    public BaseDialog showDialog(String dialogScene, Class<? extends BaseDialog> creator) {
        return screen.showDialog(dialogScene, creator);
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        // Delays run as an action on the screen's scene, so they advance with that stage's
        // updates.
        ZGame.instance.runDelayByAction(runnable, delay, screen.getScene());
    }
}
