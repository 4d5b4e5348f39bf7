/*
 * Models one purchasable shop entry: it reads the entry's spend type, builds its widgets through
 * the subclass's init(), and keeps a purchase cooldown derived from the last recorded buy time and
 * the entry's reset cycle. act() polls that cooldown and, every frame, decides whether the buy
 * button is disabled. A click is routed by spend type to an in-app purchase, a crystal payment
 * behind a confirm dialog, or a video ad. A completed trade then grants the items, plays their fly
 * animation and restarts the cooldown. Subclasses render the cooldown through setCd() and the
 * button state through setPurchaseDisabled().
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShopAdManager;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.WebTime;
import com.brivolix.utils.zlibgdx.ZGame;

abstract class BaseItem {
    /**
     * The cooldown is re-polled at most once per 0.1 s of accumulated frame time, not on every
     * frame.
     */
    private static final float CD_UPDATE_INTERVAL = 0.1f;

    protected final Group group;
    protected final ShopBean shopBean;
    protected final ShopDialog shopDialog;
    protected final ScrollPane pane;
    protected final ItemType itemType;

    /**
     * Last result of updateCD(); act() re-polls only while this is true, so an expired cooldown is
     * refreshed again only by a trade.
     */
    private boolean isCoolingDown;
    private float cdUpdateTime;

    public BaseItem(Group group, ShopBean shopBean, ShopDialog shopDialog) {
        this.group = group;
        this.shopBean = shopBean;
        this.shopDialog = shopDialog;
        pane = shopDialog.pane;
        // Indexes the declaration order of ItemType, so spend type 0 is none, 1 dollar, 2 crystal
        // and 3 ads; any other value throws ArrayIndexOutOfBoundsException.
        itemType = ItemType.values()[shopBean.getSpend_type()];
        // init() runs before updateCD() so the widgets that setCd() touches exist; subclass field
        // initializers have not run yet at this point.
        init();
        updateCD();
    }

    /**
     * Static helper for showing a price. adsButton and realMoneyButton may be null, but the image,
     * label and button used by a branch must not be. For none, nothing is changed.
     */
    static protected void setupPriceButton(Image moneyItemImage, Label moneyItemCountLabel, Actor button,
                                           Actor realMoneyButton, Actor adsButton, float priceAmount, ItemType itemType) {
        switch (itemType) {
            case crystal:
                if (adsButton != null) adsButton.setVisible(false);
                if (realMoneyButton != null) realMoneyButton.setVisible(true);
                // The icon comes from item bean 2, the same prop id that purchaseByCrystal() pays
                // with.
                String item_icon = Assets.instance.itemBeans.get(2).getIcon_address(false);
                moneyItemImage.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion(item_icon)));
                // The price is cast to int, so a fractional crystal price is truncated.
                BaseScreen.formatString(moneyItemCountLabel, 2, (int)priceAmount);
                ZGame.instance.alignCenter(moneyItemImage, moneyItemCountLabel);
                // Image and label are centred as a pair, then both are nudged 3 px left.
                moneyItemImage.moveBy(-3,0);
                moneyItemCountLabel.moveBy(-3,0);
                break;
            case dollar:
                if (adsButton != null) adsButton.setVisible(false);
                if (realMoneyButton != null) realMoneyButton.setVisible(true);
                moneyItemImage.setVisible(false);
                moneyItemCountLabel.setAlignment(Align.center);
                BaseScreen.formatString(moneyItemCountLabel,0,"$ " + ZGame.instance.formatString(priceAmount));
                // Centres the label on the button's own width, because the icon is hidden in this
                // case.
                moneyItemCountLabel.setX(button.getWidth() / 2f, Align.center);
                break;
            case ads:
                if (adsButton != null) adsButton.setVisible(true);
                if (realMoneyButton != null) {
                    Gdx.app.log("ShopDialog", "XX");
                    realMoneyButton.setVisible(false);
                }
                break;
        }
    }

    abstract protected void init();

    public void act(float delta) {
        cdUpdateTime += delta;
        if(cdUpdateTime >= CD_UPDATE_INTERVAL){
            cdUpdateTime = 0;
            if(isCoolingDown){
                updateCD();
            }
        }
        // Recomputed every frame: an ads entry is also disabled while no reward video is loaded,
        // even when it is not cooling down.
        boolean shouldDisableButton = isCoolingDown || (itemType == ItemType.ads && !RewardVideoManager.getInstance().isVideoAdReady());
        setPurchaseDisabled(shouldDisableButton);
    }

    private void updateCD(){
        final long nowTime = WebTime.getNowTime();
        final long totalCd = getTotalCd(itemType, nowTime);
        final long lastPurchaseTime = Configuration.settingData.getShopItemLastBuyTime(shopBean.getId());
        // Example: a last buy at 1,000,000 ms with a 3,723,000 ms cycle gives a next available
        // time of 4,723,000 ms.
        final long nextAvailableTime = lastPurchaseTime + totalCd;

        final boolean cooling = nextAvailableTime > nowTime;
        // When not cooling, the remaining time passed to setCd() is zero or negative.
        setCd(cooling, nextAvailableTime - nowTime, totalCd);
        isCoolingDown = cooling;
    }


    /**
     * Returns the cooldown length in ms, measured from the last buy time.
     */
    private long getTotalCd(ItemType itemType, long nowTime) {
        long totalCd;
        if(itemType == ItemType.ads) {
            if (RewardVideoManager.getInstance().canShowRewardAd(3)){
                totalCd = arrayToLong(shopBean.getReset_cycle());
            } else{
                // stretch the cooldown until the next reward ad becomes available (at least one second)
                long nextRewardAdAvailableTime = RewardVideoManager.getInstance().getNextRewardAdAvailableTime(3);
                nextRewardAdAvailableTime = Math.max(nextRewardAdAvailableTime - System.currentTimeMillis(), 1000);
                // Chosen so that last buy + totalCd lands at now + wait. Example: with now N, last
                // buy L and the next ad 5,000 ms away, totalCd = N + 5,000 − L, so the entry opens
                // 5 s from now. An ad time already passed gives the 1,000 ms floor instead.
                totalCd = nowTime + nextRewardAdAvailableTime - Configuration.settingData.getShopItemLastBuyTime(shopBean.getId());
            }
        } else {
            totalCd = arrayToLong(shopBean.getReset_cycle());
        }
        return totalCd;
    }

    /**
     * For ads entries the success flag is ignored. Otherwise item_id and item_num are read as
     * parallel arrays, and item_num must be at least as long.
     */
    public void tradeSuccess(boolean success){
        if(itemType == ItemType.ads){
            tradeSuccessAds();
            return;
        }
        // On false, only the count reservation and fly animation are played: no props are added,
        // and no buy time or purchase is recorded.
        if(!success){
            for(int i=0; i<shopBean.getItem_id().length; i++){
                final int id = shopBean.getItem_id()[i];
                final int num = shopBean.getItem_num()[i];
                shopDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(id, num);
                shopDialog.itemFly(id, num, 360, 640, null);
            }
        } else {
            final int shopId = shopBean.getId();
            for(int i=0; i<shopBean.getItem_id().length; i++){
                final int itemId = shopBean.getItem_id()[i];
                final int num = shopBean.getItem_num()[i];
                obtainProp(itemId, num);
            }
            if(shopBean.isAd_free()) {
                Configuration.settingData.setAdFree(true);
            }
            // Storing the buy time is what restarts the cooldown that updateCD() below reads back.
            Configuration.settingData.setShopItemLastBuyTime(WebTime.getNowTime(), shopId);
            Configuration.settingData.setShopItemPurchased(shopId);
        }
        updateCD();
    }

    private void tradeSuccessAds(){
        // The granted amount comes from ShopAdManager, not from the entry's item lists, and is
        // always credited as item 1.
        final int reward = ShopAdManager.getInstance().onAdWatched();
        shopDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(1, reward);
        shopDialog.itemFly(1, reward, 360, 640, null);
        updateCD();
    }

    private void obtainProp(int itemId, int itemNum) {
        // The range is inclusive: 10005 unlocks plane 5, itemNum is ignored and no analytics event
        // is sent.
        if(itemId >= 10000 && itemId <= 20000){  // ids in this range are planes
            Configuration.settingData.obtainPlane(itemId - 10000);
        }
        else {
            Configuration.settingData.addProp(itemId, itemNum);

            int consumeReason = 0;
            switch (itemType) {
                case crystal: consumeReason = 12; break;
                case dollar: consumeReason = 13; break;
                case ads: consumeReason = 11; break;
            }
            // An entry of type none keeps reason 0 and sends no analytics event.
            if (consumeReason != 0) {
                DDNAManager.getInstance().onItemGet(itemId, itemNum, consumeReason);
            }
        }
        // Both branches reserve the display count and play the fly animation from (360, 640).
        shopDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemNum);
        shopDialog.itemFly(itemId, itemNum, 360, 640, null);
    }

    /**
     * 把{时, 分, 秒}数组转换为毫秒数
     */
    private long arrayToLong(int[] time){
        // Example: {1, 2, 3} → ((1·60 + 2)·60 + 3)·1000 = 3,723,000 ms.
        return ((time[0] * 60 + time[1]) * 60 + time[2]) * 1000;
    }

    /**
     * 把毫秒数转换为{时, 分, 秒}数组
     */
    protected int[] longToArray(long time){
        time /= 1000;
        int b = (int) (time % 60);
        time /= 60;
        int a = (int) (time % 60);
        int c = (int) (time / 60);
        return new int[]{c, a, b};
    }

    protected abstract void setCd(boolean cooling, long modifyExtractTime, long totalCD);

    protected abstract void setPurchaseDisabled(boolean shouldDisableButton);

    protected final void onBuyClicked(){
        // Ignores the tap while the scroll pane is being dragged, so scrolling the list does not
        // buy anything.
        if (pane.isPanning()) return;
        switch (itemType){
            case dollar: purchaseByDollar(); break;
            case crystal: purchaseByCrystal(); break;
            case ads: purchaseByAds(); break;
        }
    }

    private void purchaseByDollar(){
        GalaxyAttackGame.buy(shopBean.getId());
        shopDialog.screen.update();
    }

    private void purchaseByAds() {
        // Only shop entry 201 starts a video; any other ads entry just refreshes the screen.
        if(shopBean.getId() == 201) {
            if(GalaxyAttackGame.launcherListener.isVideoAdReady())
            {
                GalaxyAttackGame.showVideoAds(PendingAction.shop201);
            }
            else
            {
                GalaxyAttackGame.showVideoAdNotReadyToast();
            }
        }
        shopDialog.screen.update();
    }


    private void purchaseByCrystal(){
        // The price is truncated to int and paid in prop 2.
        final int needDiamond = (int) shopBean.getPrice();
        final BaseItem itemDrop = this;
        if (Configuration.settingData.checkProp(2, needDiamond)) {
            final ConfirmDialog confirmDialog = (ConfirmDialog) shopDialog.screen.showDialog(
                    "cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
            confirmDialog.setYesRunable(() -> {
                // subProp's result gates the grant: if it returns false, nothing is granted, but
                // the screen is still refreshed.
                if (Configuration.settingData.subProp(2, needDiamond)) {
                    // The last argument is true only when the entry's first item id is 1.
                    DDNAManager.getInstance().onPurchaseShopItem(2, needDiamond, itemDrop.shopBean.getId(), itemDrop.shopBean.getItem_id()[0] == 1);
                    itemDrop.tradeSuccess(true);
                }
                itemDrop.shopDialog.screen.update();
            });
        } else {
            // Passes the shortfall through static fields set before the dialog is shown. Example:
            // price 50 with 30 held gives propsCount 20.
            BuyItemsDialog.propsCount = needDiamond - Configuration.settingData.getProp(2);
            BuyItemsDialog.propsId = 2;
            BuyItemsDialog.type = 4;
            shopDialog.screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    /**
     * Order matters: the constructor maps spend_type to a constant by its ordinal.
     */
    enum ItemType { none, dollar, crystal, ads }
}
