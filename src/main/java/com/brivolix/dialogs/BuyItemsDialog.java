/*
 * Shows a one-item purchase dialog for boosts, coins, crystals, drone paper, chips, pieces or a
 * real-money drone-pieces pack. The mode comes from static fields that callers set before asking
 * the screen to open the dialog. The constructor copies those statics into final fields, so each
 * instance keeps its own mode even when it reopens the class with new statics. show builds the
 * title, icon, hint and button visuals, and initButtons routes the buy tap by mode to an in-game
 * spend, a video ad, a shop or market redirect, or PurchaseFlowHelper. Results come back through
 * screen callbacks: handleVideoPendingAction for coin ads, and the purchase and recharge hooks for
 * the paid pack.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.config.shop.ShopItem;
import com.brivolix.managers.CoinAdManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.SpinChestScreen;
import com.brivolix.uiManager.VIPPointUIManager;
import com.brivolix.utils.CenterLayouter;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.PurchaseFlowHelper;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.ZGame;
import com.brivolix.utils.CocosUtil;

public class BuyItemsDialog extends BaseDialog implements PurchaseFlowHelper.Adapter {
    /**
     * Optional callback for the next dialog built; the constructor moves it into mListener and
     * clears this field, so it reaches one dialog only.
     */
    public static Listener listener;

    private static final float SHORT_DIALOG_HEIGHT_SHIFT = 74f;

    private static final String[] MOVE_UP_ACTOR_NAMES = new String[]{
            "prop_bg",
            "prop_icon",
            "prop_num",
            "btn_buy"
    };

    /**
     * Copies of the static parameters as they stood when this dialog was built; the statics may be
     * overwritten for a follow-up dialog while this one is still closing.
     */
    private final int mBoostPrice;
    private final int mPropsId;
    private final int mType;
    private final int mShopItemId;
    private final int mPropsCount;
    private final Listener mListener;

    private final PurchaseFlowHelper mPurchaseFlowHelper;
    private final Vector2 iconPos = new Vector2();
    private final VIPPointUIManager vipPointUIManager;
    private final Image adLoad;
    private final Image adReady;

    /**
     * SPEND_PROPS_TYPE and TYPE_BUY_BOOSTS share the value 1, so the constructor gives a boost
     * dialog a count of one whatever propsCount holds.
     */
    public static final int SPEND_PROPS_TYPE = 1;
    public static final int TYPE_BUY_BOOSTS = 1;
    public static final int TYPE_BUY_COIN = 2;
    public static final int TYPE_BUY_COIN_AD = 3;
    public static final int TYPE_BUY_DIAMOND = 4;
    public static final int TYPE_BUY_DRONE_PAPER = 5;
    public static final int TYPE_BUY_CHIP = 6;
    public static final int TYPE_BUY_PLANE_PIECES = 7;
    public static final int TYPE_BUY_DRONE_PIECES = 8;
    public static final int TYPE_PURCHASE_DRONE_PIECES = 9;
    public static final int VIDEO_AD_SHOP_ID = 201;

    public interface Listener {
        void onBoostPurchased(int propsId);
    }

    /**
     * Parameters read by the next constructor; type, propsId, propsCount and boostPrice are not
     * reset after use, so a caller that leaves them untouched inherits the previous dialog's
     * values.
     */
    public static int boostPrice = 500;
    public static int propsId = 1;
    public static int propsCount = 1;
    public static int shopItemId = -1;
    public static int type = SPEND_PROPS_TYPE;
    /** Where a chip purchase started (the upgrade screen's mode and plane or drone). */
    public static SpinChestScreen.ReturnScreen chipReturnScreen;

    public BuyItemsDialog(Group group, BaseScreen screen) {
        super(group, screen);

        TAG = "buyItemsDialog";

        mBoostPrice = boostPrice;
        mPropsId = propsId;
        mType = type;
        mShopItemId = shopItemId;
        mListener = listener;
        // Clearing here keeps a listener from carrying over into a later dialog that was opened
        // without one.
        listener = null;

        // The static shop item id is kept only for the real-money pack, whose recharge callback
        // matches against it; every other mode resets it to -1 for the next dialog.
        if (mType != TYPE_PURCHASE_DRONE_PIECES) {
            shopItemId = -1;
        }

        if (mType == SPEND_PROPS_TYPE) {
            mPropsCount = 1;
        } else {
            mPropsCount = propsCount;
        }

        mPurchaseFlowHelper = new PurchaseFlowHelper(this);

        adLoad = group.findActor("ad_load");
        adReady = group.findActor("ads_icon");
        // Spins the loading icon forever (a repeat count of -1); act decides whether it is
        // visible.
        adLoad.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));

        vipPointUIManager = new VIPPointUIManager((Group) group.findActor("vip"));
    }

    @Override
    public void show(Group group) {
        super.show(group);

        // Visuals are rebuilt on each show, after super.show, from the final fields captured at
        // construction.
        init();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Polled every frame, so the ad icon switches from the spinner to the ready icon as soon
        // as a rewarded video becomes ready.
        boolean videoAdReady = RewardVideoManager.getInstance().isVideoAdReady();
        adLoad.setVisible(!videoAdReady);
        adReady.setVisible(videoAdReady);
    }

    private void init() {
        initTitle();
        initIcon();
        initHint();
        initBtnVisual();
    }

    @Override
    protected void initButtons() {
        initCloseButton();

        // In coin-for-crystal mode with too few crystals, the buy button is made untouchable and
        // gets no listener, and initBtnVisual greys it to match; the close button is wired first,
        // so closing still works.
        if (mType == TYPE_BUY_COIN) {
            int diamondCount = getDiamondCount();
            if (!Configuration.settingData.checkProp(2, diamondCount)) {
                group.findActor("btn_buy").setTouchable(Touchable.disabled);
                return;
            }
        }
        // One listener dispatches on mType; SPEND_PROPS_TYPE lands in the TYPE_BUY_BOOSTS case
        // because both are 1.
        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                switch (mType) {
                    case TYPE_BUY_BOOSTS:
                        handleBuyBoosts();
                        break;
                    case TYPE_BUY_COIN:
                        handleBuyCoinByDiamond();
                        break;
                    case TYPE_BUY_COIN_AD:
                        handleBuyCoinByAd();
                        break;
                    case TYPE_BUY_DIAMOND:
                        handleBuyDiamond();
                        break;
                    case TYPE_BUY_DRONE_PAPER:
                        handleBuyDronePaper();
                        break;
                    case TYPE_BUY_PLANE_PIECES:
                    case TYPE_BUY_DRONE_PIECES:
                        handleBuyPieces();
                        break;
                    case TYPE_BUY_CHIP:
                        handleBuyChip();
                        break;
                    case TYPE_PURCHASE_DRONE_PIECES:
                        handlePurchaseDronePieces();
                        break;
                }
            }
        });
    }

    private void handlePurchaseDronePieces() {
        // Hands the real-money purchase to PurchaseFlowHelper; the outcome comes back through
        // onPurchaseSuccess, onPurchaseFailed and handleRechargePendingAction.
        mPurchaseFlowHelper.startPurchase(mShopItemId);
    }

    private void handleBuyPieces() {
        // On the home screen the market page is switched in place and the dialog closes; elsewhere
        // the target page is stored in HomeScreen.initParam and the current screen ends into
        // HomeScreen.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(0);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(0);
            screen.end(HomeScreen.class);
        }
    }

    private void handleBuyChip() {
        // Same routing as handleBuyPieces, to market page 0.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(0);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(0);
            screen.end(HomeScreen.class);
        }
    }

    private void handleBuyDronePaper() {
        // The shop is opened on section 3, either by moving an already-open ShopDialog or by
        // setting ShopDialog.initType before showing a new one; close is called before the top
        // dialog is looked up.
        close();

        BaseDialog topDialog = screen.getTopDialog();
        if (topDialog instanceof ShopDialog) {
            ((ShopDialog) topDialog).moveToPosition(3);
        } else {
            ShopDialog.initType = 3;
            screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
        }
    }

    private void initCloseButton() {
        Actor group = CocosUtil.findActor(this.group, "btn_close", Touchable.enabled);
        // A layout without a close button is tolerated.
        if (group != null) {
            group.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    handleClose();
                }
            });
        }
    }

    private void handleClose() {
        close();

        boolean adAvailable = isAdAvailable();
        Gdx.app.log("BuyItemsDialog", "ad available " + adAvailable);

        // Closing a coin-for-crystal dialog offers coins for a video instead when CoinAdManager
        // allows another watch: the statics are rewritten to ad mode with the ad's reward count
        // and a new dialog opens.
        if (mType == TYPE_BUY_COIN && adAvailable) {
            type = TYPE_BUY_COIN_AD;
            propsId = 1;
            propsCount = CoinAdManager.getInstance().getRewardCount();
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    private void handleBuyDiamond() {
        close();

        BaseDialog topDialog = screen.getTopDialog();
        if (topDialog instanceof ShopDialog) {
            ((ShopDialog) topDialog).moveToPosition(1);
        } else {
            ShopDialog.initType = 1;
            screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
        }
    }

    private void handleBuyCoinByAd() {
        // Nothing happens when no watch is left. A free watch is granted at once through
        // onAdWatched; otherwise the video plays with CoinAdManager's pending action and the
        // reward arrives later in handleVideoPendingAction.
        if (isAdAvailable()) {
            if (CoinAdManager.getInstance().isFree()) {
                CoinAdManager.getInstance().onAdWatched();
                screen.update();
                close();
            } else {
                if (GalaxyAttackGame.launcherListener.isVideoAdReady()) {
                    GalaxyAttackGame.showVideoAds(CoinAdManager.getInstance().getPendingAction());
                } else {
                    GalaxyAttackGame.showVideoAdNotReadyToast();
                }
            }
        }
    }

    private boolean isAdAvailable() {
        return CoinAdManager.getInstance().canWatch();
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);

        // The branch runs only for CoinAdManager's own pending action, compared by identity, and
        // only in ad mode; close is posted to the next frame rather than run inside the callback.
        if (pendingAction == CoinAdManager.getInstance().getPendingAction() && mType == TYPE_BUY_COIN_AD) {
            CoinAdManager.getInstance().onAdWatched();
            Gdx.app.postRunnable(this::close);
        }
    }

    private void handleBuyCoinByDiamond() {
        int diamondCount = getDiamondCount();
        // The boolean from subProp on prop 2 with the crystal price decides the branch: when it is
        // true, mPropsCount of prop 1 is added and logged; when it is false, a crystal dialog
        // opens for the shortfall.
        if (Configuration.settingData.subProp(2, diamondCount)) {
            DDNAManager.getInstance().onPurchaseCoinInBuyCoinDialog(2, diamondCount);
            Configuration.settingData.addProp(1, mPropsCount);
            DDNAManager.getInstance().onItemGet(1, mPropsCount, DDNAManager.GAIN_ITEM_REASON_BUY_COIN_DIALOG);
            screen.update();
            close();
        } else {
            showCoinOrDiamondNeedDialog(TYPE_BUY_DIAMOND, 2, diamondCount);
        }
    }

    private void handleBuyBoosts() {
        // Spends mBoostPrice of prop 1 for one unit of mPropsId; the listener is called after
        // addProp and close, so it runs with the new count already stored.
        if (Configuration.settingData.subProp(1, mBoostPrice)) {
            DDNAManager.getInstance().onPurchaseBoosts(1, mBoostPrice, mPropsId);
            Configuration.settingData.addProp(mPropsId, 1);
            DDNAManager.getInstance().onItemGet(mPropsId, 1, DDNAManager.GAIN_ITEM_REASON_PREPARE_BUY_BOOST);
            screen.update();
            close();

            if (mListener != null) {
                mListener.onBoostPurchased(mPropsId);
            }
        } else {
            // When coins are short, PopupManager may return popup ids to show first; if any exist,
            // SequenceOpenDialogUtil gets them with a callback that opens the coin dialog,
            // otherwise the coin dialog opens directly.
            IntArray insufficientCoin = PopupManager.getInstance().onInsufficientResources(1);
            Gdx.app.log("PopupManager", "Insufficient " + insufficientCoin);
            if (insufficientCoin.size > 0) {
                new SequenceOpenDialogUtil(insufficientCoin, screen, () -> {
                    showCoinOrDiamondNeedDialog(TYPE_BUY_COIN, 1, mBoostPrice);
                }).showPopupDialog();
            } else {
                showCoinOrDiamondNeedDialog(TYPE_BUY_COIN, 1, mBoostPrice);
            }
        }
    }

    private void showCoinOrDiamondNeedDialog(int type, int propsId, int fullPropsCount) {
        int currentCount = Configuration.settingData.getProp(propsId);
        // Opens another BuyItemsDialog for only the missing amount: for example, a 500-coin boost
        // with 320 coins held gives a needCount of 180, and nothing opens when enough is already
        // held. The parameters shadow the static type and propsId, hence the class-qualified
        // assignments, while propsCount is the static field.
        int needCount = fullPropsCount - currentCount;
        if (needCount > 0) {
            BuyItemsDialog.type = type;
            BuyItemsDialog.propsId = propsId;
            propsCount = needCount;
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    private void initBtnVisual() {
        Group group = (Group) this.group.findActor("btn_buy");
        Actor bg = group.findActor("bg");
        Actor bgPurple = group.findActor("bg_purple");
        Actor bgGreen = group.findActor("bg_green");

        // Exactly one button background shows: purple for coin-for-crystal, green for the
        // real-money pack, plain for every other mode.
        bg.setVisible(mType != TYPE_BUY_COIN && mType != TYPE_PURCHASE_DRONE_PIECES);
        bgPurple.setVisible(mType == TYPE_BUY_COIN);
        bgGreen.setVisible(mType == TYPE_PURCHASE_DRONE_PIECES);

        switch (mType) {
            case TYPE_BUY_BOOSTS:
                this.group.findActor("buy_coin_icon").setVisible(true);
                Label coinFont = (Label) this.group.findActor("buy_coin_font");
                coinFont.setVisible(true);
                coinFont.setText(Integer.toString(mBoostPrice));
                break;
            case TYPE_BUY_COIN:
                Actor diamondIcon = this.group.findActor("buy_diamond_icon");
                diamondIcon.setVisible(true);
                Label diamondFont = (Label) this.group.findActor("buy_diamond_font");
                diamondFont.setVisible(true);
                int diamondCount = getDiamondCount();
                diamondFont.setText(Integer.toString(diamondCount));

                // Greys the button and price at half brightness when crystals fall short and
                // restores white otherwise, so a later update can change it either way.
                if (!Configuration.settingData.checkProp(2, diamondCount)) {
                    group = (Group) this.group.findActor("btn_buy");
                    group.findActor("bg").setColor(0.5f, 0.5f, 0.5f, 1);
                    diamondFont.setColor(0.5f, 0.5f, 0.5f, 1);
                    diamondIcon.setColor(0.5f, 0.5f, 0.5f, 1);
                } else {
                    group = (Group) this.group.findActor("btn_buy");
                    group.findActor("bg").setColor(Color.WHITE);
                    diamondFont.setColor(Color.WHITE);
                    diamondIcon.setColor(Color.WHITE);
                }
                break;
            case TYPE_BUY_COIN_AD:
                // The free and paid ad labels are mutually exclusive and follow
                // CoinAdManager.isFree at the time this runs.
                if (CoinAdManager.getInstance().isFree()) {
                    this.group.findActor("buy_ads_free").setVisible(true);
                    this.group.findActor("buy_ads").setVisible(false);
                } else {
                    this.group.findActor("buy_ads_free").setVisible(false);
                    this.group.findActor("buy_ads").setVisible(true);
                }
                break;
            case TYPE_BUY_DIAMOND:
            case TYPE_BUY_DRONE_PAPER:
            case TYPE_BUY_CHIP:
            case TYPE_BUY_PLANE_PIECES:
            case TYPE_BUY_DRONE_PIECES:
                Label buyNowFont = (Label) this.group.findActor("buy_now");
                buyNowFont.setText("BUY NOW");
                this.group.findActor("buy_now").setVisible(true);
                break;
            case TYPE_PURCHASE_DRONE_PIECES:
                // The label shows the shop item's price after a dollar sign, and the same price
                // feeds the VIP points display.
                ShopItem dronePiecesShopItem = Assets.instance.gameConfig.getShopConfig().getDronePiecesShopItem();
                Label price = (Label) this.group.findActor("buy_now");
                price.setText("$" + dronePiecesShopItem.getPrice());
                this.group.findActor("buy_now").setVisible(true);
                vipPointUIManager.setGroupInfo(dronePiecesShopItem.getPrice());
                this.group.findActor("vip").setVisible(true);
                break;
            default:
        }
    }

    /**
     * Each ratio is coins per crystal for amounts below the matching step; the one extra ratio
     * covers amounts at or above the last step.
     */
    private static final int[] DIAMOND_COUNT_STEP = {1000, 5000, 10000, 12000, 15000, 50000, 100000, 150000, 200000};
    private static final int[] DIAMOND_COUNT_RATIO = {500, 550, 600, 650, 750, 800, 850, 900, 1000, 1050};

    // Crystal price for the coin amount, using a tiered coins-per-crystal ratio.
    private int getDiamondCount() {
        int ratio;

        int[] ratios = DIAMOND_COUNT_RATIO;
        // Integer division truncates and the result is never below 1. Example: 3000 coins is first
        // below 5000, so ratio 550 gives 3000/550 = 5; 200 coins gives 200/500 = 0, raised to 1.
        for (int i = 0; i < DIAMOND_COUNT_STEP.length; ++i) {
            if (mPropsCount < DIAMOND_COUNT_STEP[i]) {
                ratio = ratios[i];
                return Math.max(1, mPropsCount / ratio);
            }
        }

        // Reached only for 200000 coins or more: for example, 250000 coins at 1050 gives 238.
        ratio = ratios[ratios.length - 1];
        return Math.max(1, mPropsCount / ratio);
    }

    private void initHint() {
        Label label = (Label) group.findActor("hint_text");
        // The hint label is hidden only in boost mode.
        label.setVisible(mType != TYPE_BUY_BOOSTS);
        switch (mType) {
            case TYPE_BUY_COIN_AD:
            case TYPE_BUY_COIN:
                label.setText("You don't have enough coins");
                break;
            case TYPE_BUY_DIAMOND:
                label.setText("Get more crystal in shop");
                break;
            case TYPE_BUY_DRONE_PAPER:
                label.setText("Do you want to buy this drone?");
                break;
            case TYPE_BUY_DRONE_PIECES:
            case TYPE_BUY_PLANE_PIECES:
                label.setText("You don't have enough pieces");
                break;
            case TYPE_BUY_CHIP:
                label.setText("You don't have enough chips");
                break;
            case TYPE_PURCHASE_DRONE_PIECES:
                label.setText("Used for any drone's evolve.");
            default:
                break;
        }
    }

    private void initIcon() {
        CenterLayouter centerLayouter = new CenterLayouter(group.findActor("item"), (Label) group.findActor("prop_num"));
        Image propsIcon = (Image) group.findActor("prop_icon");
        Actor coinIcon = group.findActor("prop_icon_coin");
        Actor bg = group.findActor("prop_bg");
        Actor bgRed = group.findActor("prop_bg_red");

        bg.setVisible(type != TYPE_PURCHASE_DRONE_PIECES);
        bgRed.setVisible(type == TYPE_PURCHASE_DRONE_PIECES);

        // Prop id 1 uses the separate coin icon; any other id loads its image into prop_icon
        // through ItemRegionUtils.
        if (mPropsId == 1) {
            coinIcon.setVisible(true);
            propsIcon.setVisible(false);
        } else {
            ItemRegionUtils.setItemImage(propsIcon, mPropsId, true);
            propsIcon.setVisible(true);
            coinIcon.setVisible(false);
        }

        // The count is formatted by ZGame and prefixed with a multiplication sign.
        centerLayouter.setLabelText("×" + ZGame.instance.formatString(mPropsCount));
    }

    private void initTitle() {
        Label titleFontAdd = (Label) group.findActor("title_font_add");
        switch (mType) {
            case TYPE_BUY_BOOSTS:
                titleFontAdd.setText("GET BOOSTS NOW");
                break;
            case TYPE_BUY_COIN:
            case TYPE_BUY_COIN_AD:
                titleFontAdd.setText("GET COINS NOW");
                break;
            case TYPE_BUY_DIAMOND:
                titleFontAdd.setText("GET CRYSTALS NOW");
                break;
            case TYPE_BUY_DRONE_PAPER:
                titleFontAdd.setText("GET DRONE NOW");
                break;
            case TYPE_BUY_CHIP:
                titleFontAdd.setText("GET CHIP NOW");
                break;
            case TYPE_BUY_PLANE_PIECES:
            case TYPE_BUY_DRONE_PIECES:
                titleFontAdd.setText("GET PIECES NOW");
                break;
            case TYPE_PURCHASE_DRONE_PIECES:
                titleFontAdd.setText("GET MORE");
                break;
        }
    }

    @Override
    public void update() {
        super.update();

        // Re-run so the button's affordability colouring follows resource changes after a screen
        // update.
        initBtnVisual();
    }

    @Override
    public BaseDialog showDialog(String ui, Class<? extends BaseDialog> clazz) {
        // PurchaseFlowHelper.Adapter hooks: dialogs open on the owning screen, and delayed work
        // runs as an action on the screen's scene.
        return screen.showDialog(ui, clazz);
    }

    @Override
    public void postDelayed(Runnable runnable, float delay) {
        ZGame.instance.runDelayByAction(runnable, delay, screen.getScene());
    }

    @Override
    public void onPurchaseFailed(String message) {
        // Base handling runs first, then the result is forwarded to the purchase helper.
        super.onPurchaseFailed(message);
        mPurchaseFlowHelper.onPurchaseFailed(message);
    }

    @Override
    public void onPurchaseSuccess() {
        super.onPurchaseSuccess();
        mPurchaseFlowHelper.onPurchaseSucceed();
    }

    @Override
    public void handleRechargePendingAction(int itemId, IntIntMap itemsToGrant) {
        super.handleRechargePendingAction(itemId, itemsToGrant);

        // The helper is told about every recharge, but items fly only when the recharge is for
        // this dialog's shop item.
        mPurchaseFlowHelper.onPendingActionHandled();

        // mShopItemId is -1 in every mode except the real-money pack, so in other modes this
        // matches only an itemId of -1.
        if (itemId == mShopItemId) {
            screen.setRechargePendingActionHandled();

            screen.update();
            ShopItem dronePiecesShopItem = Assets.instance.gameConfig.getShopConfig().getDronePiecesShopItem();
            if (dronePiecesShopItem != null) {
                // The pack's reward group is resolved into parallel id and count arrays; each
                // item's count is reserved on the top resource display before its fly animation
                // starts from iconPos in the prop icon's parent.
                int rewardGroupId = dronePiecesShopItem.getRewardGroupId();
                RewardsManager.ItemPair itemPair = RewardsManager.generateItemPairFromResult(
                        RewardsManager.getInstance().getReward(rewardGroupId, true));
                final int[] itemIds = itemPair.itemIds;
                final int[] itemCounts = itemPair.itemCounts;

                for (int index = 0; index < itemIds.length; index++) {
                    int key = itemIds[index];
                    int value = itemCounts[index];

                    screen.getTopResourceDisplayManager().reserveItemCountForUpdater(key, value);
                    screen.itemFly(key, value, iconPos.x, iconPos.y, group.findActor("prop_icon").getParent());
                }
            }
        }
    }
}
