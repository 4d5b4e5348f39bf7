/*
 * Builds and runs a four-tab market screen whose chest, supply shop, shop and package pages are
 * created from factories and stacked inside groups of a parsed scene, with only the selected page
 * visible. Each page view calls back through the adapter interfaces this class implements, and
 * those calls become dialogs, item fly animations, red dot updates or purchase requests on the
 * owning screen. The screen forwards per-frame ticks, screen updates, video ad results and
 * recharge pending actions here, and this class fans them out to the page views. The constructor
 * must create every page before the tab bar, because selecting the first page touches all four
 * groups.
 */
package com.brivolix.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.CardBagDetailDialog;
import com.brivolix.dialogs.CardBagOpenDialog;
import com.brivolix.dialogs.ChestClaimedDialog;
import com.brivolix.dialogs.ChestDetailDialog;
import com.brivolix.dialogs.ItemObtainedDialog;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.giftpack.PackageFactory;
import com.brivolix.mvps.giftpack.PackageView;
import com.brivolix.mvps.newchest.NewChestFactory;
import com.brivolix.mvps.newchest.NewChestView;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.mvps.shop.ShopFactory;
import com.brivolix.mvps.shop.ShopView;
import com.brivolix.mvps.supplyshop.SupplyShopFactory;
import com.brivolix.mvps.supplyshop.SupplyShopView;
import com.brivolix.screen.BaseScreen;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.widgets.TabButton;
import com.brivolix.utils.CocosUtil;

/**
 * Acts as the adapter for all four page views at once, so dialog requests from any page go through
 * the same screen.
 */
public class MarketView implements PackageView.Adapter, SupplyShopView.Adapter, NewChestView.Adapter, ShopView.Adapter {
    /**
     * Page ids accepted by the constructor and by switchToPage; any other value is replaced or
     * ignored.
     */
    public static final int PAGE_CHEST = 0;
    public static final int PAGE_SUPPLY_SHOP = 1;
    public static final int PAGE_SHOP = 2;
    public static final int PAGE_PACKAGE = 3;

    /**
     * Receives purchase requests raised by any page through startPurchaseFlow.
     */
    public interface Adapter {
        void startPurchase(int purchaseId);
    }

    private final Adapter adapter;
    private final int initPage;

    /**
     * Start-up options: the page to open and an extra value that is passed to the package view
     * only when that page is package.
     */
    public static class InitParam {
        public final int page;
        public final int extra;

        public InitParam(int page) {
            this.page = page;
            this.extra = 0;
        }

        public InitParam(int page, int extra) {
            this.page = page;
            this.extra = extra;
        }
    }

    /**
     * Parent for the shop and supply shop groups; the chest and package groups go into
     * centerContainerGroup instead.
     */
    private Group containerGroup;
    private Group supplyShopGroup;
    private Group shopGroup;
    private Group packageGroup;
    private Group chestGroup;

    private final Group group;
    private Group chestRedDot;
    private final BaseScreen screen;
    private Group moneyRedDot;
    private TabButton bottomBarRewards;
    private TabButton bottomBarChest;
    private TabButton bottomBarSupplyShop;
    private TabButton bottomBarPackage;

    /**
     * Page now shown, or -1 before the first selection so that the first setCurrentPage call is
     * not skipped as a repeat.
     */
    private int currentPage;
    private PackageView packageView;
    private SupplyShopView supplyShopView;
    private ShopView shopView;
    private Group centerContainerGroup;
    private NewChestView chestView;

    public MarketView(Group parentGroup, BaseScreen screen, Adapter adapter, InitParam initParam) {
        this.screen = screen;
        this.group = parentGroup;
        this.adapter = adapter;
        int initPage;
        // A null param or an unknown page id both fall back to the package page.
        if (initParam == null) {
            initPage = PAGE_PACKAGE;
        } else {
            initPage = initParam.page;
        }
        if (initPage != PAGE_CHEST && initPage != PAGE_SHOP && initPage != PAGE_SUPPLY_SHOP && initPage != PAGE_PACKAGE) {
            initPage = PAGE_PACKAGE;
        }
        this.initPage = initPage;
        // Moves the top bar up by the extra screen height and the center block by half of it. For
        // example, with a screen 200 units taller than BASE_HEIGHT, top rises 200 and center rises
        // 100.
        CocosUtil.findActor(group, "top", Touchable.childrenOnly).setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        CocosUtil.findActor(group, "center", Touchable.childrenOnly).setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f);
        containerGroup = (Group) CocosUtil.findActor(group, "container", Touchable.childrenOnly);
        centerContainerGroup = (Group) CocosUtil.findActor(group, "centered_container", Touchable.childrenOnly);
        currentPage = -1;
        adjustBackground();
        setupRedDot();
        // The page groups and views must exist before setupTopBar, because its setCurrentPage call
        // sets visibility on every group and calls supplyShopView.onExited.
        createPackageView();
        createChestView();
        createSupplyGroupView();
        createShopView();
        setupTopBar();
        // navExtra runs after the page has been selected, so the package view is already visible
        // when it handles the extra.
        if (initPage == PAGE_PACKAGE && initParam != null) {
            packageView.navExtra(initParam.extra);
        }
    }

    private void setupTopBar() {
        // The rewards tab opens PAGE_SHOP, and its label reads MONEY or REWARDS depending on the
        // A/B test flag.
        bottomBarRewards = new TabButton(group.findActor("btn_rewards"), true);
        ((Label) ((Group) group.findActor("btn_rewards")).findActor("label"))
                .setText(ABTestManager.getInstance().newMarketLogic() ? "MONEY" : "REWARDS");
        bottomBarChest = new TabButton(group.findActor("btn_chest"), true);
        bottomBarSupplyShop = new TabButton(group.findActor("btn_supplies"), true);
        bottomBarPackage = new TabButton(group.findActor("btn_pack"), true);
        // Each tab both switches the page and reports the click to analytics, except the package
        // tab, which only switches.
        bottomBarRewards.addClickRunnable(() -> {
            setCurrentPage(PAGE_SHOP);
            DDNAManager.getInstance().onUserClickRewards();
        });
        bottomBarChest.addClickRunnable(() -> {
            setCurrentPage(PAGE_CHEST);
            DDNAManager.getInstance().onUserClickChest();
        });
        bottomBarSupplyShop.addClickRunnable(() -> {
            DDNAManager.getInstance().onUserClickSupplyShopTab();
            setCurrentPage(PAGE_SUPPLY_SHOP);
        });
        bottomBarPackage.addClickRunnable(() -> setCurrentPage(PAGE_PACKAGE));
        setCurrentPage(initPage);
    }

    /**
     * Disables the tab of the current page so it cannot be clicked again, shows only the matching
     * group, and notifies the supply shop whenever the selected page is not the supply shop. That
     * includes the first selection at start-up. A repeated request for the current page does
     * nothing.
     */
    private void setCurrentPage(int page) {
        if (currentPage == page) {
            return;
        }
        this.currentPage = page;
        bottomBarRewards.setEnabled(page != PAGE_SHOP);
        bottomBarChest.setEnabled(page != PAGE_CHEST);
        bottomBarSupplyShop.setEnabled(page != PAGE_SUPPLY_SHOP);
        bottomBarPackage.setEnabled(page != PAGE_PACKAGE);
        supplyShopGroup.setVisible(currentPage == PAGE_SUPPLY_SHOP);
        shopGroup.setVisible(currentPage == PAGE_SHOP);
        chestGroup.setVisible(currentPage == PAGE_CHEST);
        packageGroup.setVisible(currentPage == PAGE_PACKAGE);
        if (page != PAGE_SUPPLY_SHOP) {
            supplyShopView.onExited();
        }
    }

    /**
     * Finds both red dot actors in the scene and starts their animation; later counts and
     * visibility come from setChestRedDot and setMoneyRedDot.
     */
    private void setupRedDot() {
        chestRedDot = group.findActor("chest_red_dot");
        RedDotHelper.setupRedDotAnimation(chestRedDot);
        moneyRedDot = group.findActor("money_red_dot");
        RedDotHelper.setupRedDotAnimation(moneyRedDot);
    }

    /**
     * Stretches the background from y 0 to the full adjusted screen height.
     */
    private void adjustBackground() {
        Actor bg = group.findActor("market_bg");
        bg.setHeight(Configuration.adjustScreenHeight);
        bg.setY(0);
    }

    private void createPackageView() {
        packageGroup = new Group();
        // Shifts the group down by half the extra height to undo the upward shift of its centered
        // parent, so the full-screen group still starts at the screen bottom.
        packageGroup.setBounds(0,
                -(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f,
                Configuration.adjustScreenWidth,
                Configuration.adjustScreenHeight);
        packageGroup.setTouchable(Touchable.childrenOnly);
        centerContainerGroup.addActor(packageGroup);
        packageView = new PackageFactory().create(packageGroup, this);
        packageView.start();
    }

    private void createChestView() {
        chestGroup = new Group();
        chestGroup.setTouchable(Touchable.childrenOnly);
        chestGroup.setBounds(0,
                -(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2f,
                Configuration.adjustScreenWidth,
                Configuration.adjustScreenHeight);
        centerContainerGroup.addActor(chestGroup);
        chestView = new NewChestFactory().create(chestGroup, this);
        chestView.start();
    }

    /**
     * Places the shop between fixed bands at the bottom and the top. For example, a screen height
     * of 1280 gives a group from y 116 with height 1280 - 116 - 160 = 1004.
     */
    private void createShopView() {
        shopGroup = new Group();
        shopGroup.setBounds(0,
                116,
                Configuration.adjustScreenWidth,
                Configuration.adjustScreenHeight - 116f - 160f);
        containerGroup.addActor(shopGroup);
        shopGroup.setTouchable(Touchable.childrenOnly);
        shopView = new ShopFactory().createView(shopGroup, this);
        shopView.start();
    }

    /**
     * Unlike the other pages, this group comes from a scene file, not from an empty Group.
     */
    private void createSupplyGroupView() {
        supplyShopGroup = parseScene("cocos/group/spinDialogSupplyShopGroup.json");
        containerGroup.addActor(supplyShopGroup);
        supplyShopView = new SupplyShopFactory().create(supplyShopGroup, this);
        supplyShopView.start();
    }

    @Override
    public Group parseScene(String fileName) {
        return screen.parseScene(fileName);
    }

    /**
     * Passes item id 2 to the common buy path, so the request may first show insufficient-resource
     * popups.
     */
    @Override
    public void showBuyDiamondDialog(int count) {
        showBuyItemDialog(2, count);
    }

    @Override
    public void setRechargePendingActionHandled() {
        screen.setRechargePendingActionHandled();
    }

    /**
     * Dialog inputs are passed through static fields of the dialog class, so each one is assigned
     * before showDialog is called.
     */
    @Override
    public void showClaimDialog(ChestManager.Result[] rewards, int chestType) {
        ChestClaimedDialog.results = rewards;
        ChestClaimedDialog.type = chestType;
        screen.showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
    }

    @Override
    public void showPopupSaleDialog(int saleId) {
        PopupSaleDialog.saleId = saleId;
        // Also clears any listener left over from an earlier popup sale.
        PopupSaleDialog.showType = 3;
        PopupSaleDialog.listener = null;
        screen.showDialog("cocos/dialogs/popupSaleDialog.json", PopupSaleDialog.class);
    }

    @Override
    public void showCardBagDetailDialog(int cardBagType) {
        CardBagDetailDialog.cardBagType = cardBagType;
        screen.showDialog("cocos/dialogs/cardBagDetailDialog.json", CardBagDetailDialog.class);
    }

    @Override
    public void showCardBagOpenDialog(int cardBagType, boolean isopenSingleCard, Array<RewardsManager.Result> results) {
        CardBagOpenDialog.results = results;
        CardBagOpenDialog.cardBagType = cardBagType;
        CardBagOpenDialog.isopenSingleCard = isopenSingleCard;
        screen.showDialog("cocos/dialogs/cardBagOpenSpine.json", CardBagOpenDialog.class);
    }

    /**
     * Reserves the amount on the top resource display before starting the fly animation, the same
     * reservation reserveItemCountForItemFlyAnimation makes.
     */
    @Override
    public void showItemFlyAnimation(int itemId, int count, float originX, float originY, Actor reuseImgIcon) {
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
        screen.itemFly(itemId, count, originX, originY, reuseImgIcon);
    }

    @Override
    public void startPurchaseFlow(int itemId) {
        adapter.startPurchase(itemId);
    }

    @Override
    public void setChestRedDot(int count) {
        RedDotHelper.setRedDotCount(chestRedDot, count);
    }

    @Override
    public void showChestDetailDialog(int chestType, boolean showOpenButton) {
        ChestDetailDialog.showOpenButton = showOpenButton;
        ChestDetailDialog.chestType = chestType;
        screen.showDialog("cocos/dialogs/chestDetailDialog.json", ChestDetailDialog.class);
    }

    /**
     * The red dot count is always set to 1; only its visibility changes.
     */
    @Override
    public void setMoneyRedDot(boolean visible) {
        RedDotHelper.setRedDotCount(moneyRedDot, 1);
        moneyRedDot.setVisible(visible);
    }

    @Override
    public void showPopupDialogs(IntArray positions) {
        new SequenceOpenDialogUtil(positions, screen, null).showPopupDialog();
    }

    @Override
    public void showVideoAd(PendingAction action) {
        GalaxyAttackGame.showVideoAds(action);
    }

    @Override
    public void showRewardDialog(int itemId, int itemCount) {
        showRewardDialog(new int[]{itemId}, new int[]{itemCount}, null);
    }

    /**
     * When onClose is null, the close listener field is left untouched.
     */
    @Override
    public void showRewardDialog(int[] itemIds, int[] itemCounts, Runnable onClose) {
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = itemCounts;
        if (onClose != null) {
            ItemObtainedDialog.onCloseListener = () -> onClose.run();
        }
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    /**
     * Only item ids 1 and 2 lead to a dialog; other ids do nothing.
     */
    @Override
    public void showBuyItemDialog(int itemId, int count) {
        if (itemId == 1 || itemId == 2) {
            tryShowPopupDialogs(itemId, count);
        }
    }

    /**
     * Asks the popup manager which popups to show for the missing item. If there are any, they are
     * shown in sequence and the buy dialog is checked again afterwards; otherwise the buy dialog
     * opens at once.
     */
    private void tryShowPopupDialogs(int itemId, int count) {
        IntArray popupPositions = PopupManager.getInstance().onInsufficientResources(itemId);
        Gdx.app.log("PopupManager", "Insufficient " + popupPositions);
        if (popupPositions.size > 0) {
            new SequenceOpenDialogUtil(popupPositions, screen, () -> checkShowBuyItemDialog(itemId, count)).showPopupDialog();
        } else {
            realShowBuyItemDialog(itemId, count);
        }
    }

    /**
     * Runs after the popup sequence, which may have raised the held amount. The buy dialog opens
     * only if the player still holds less than the requested count.
     */
    private void checkShowBuyItemDialog(int itemId, int count) {
        if (count > Configuration.settingData.getProp(itemId)) {
            realShowBuyItemDialog(itemId, count);
        }
    }

    /**
     * Asks for only the missing amount. For example, a request for 50 while holding 30 sets
     * propsCount to 20.
     */
    private void realShowBuyItemDialog(int itemId, int count) {
        // Item 1 maps to dialog type 2 and every other id reaching here maps to type 4.
        BuyItemsDialog.type = itemId == 1 ? 2 : 4;
        BuyItemsDialog.propsId = itemId;
        BuyItemsDialog.propsCount = count - Configuration.settingData.getProp(itemId);
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    /**
     * Only the item id and the goldCoin amount go to the dialog; regularSpins is not used here.
     */
    @Override
    public void showSupplyItemBroughtDialog(int itemId, int goldCoin, int regularSpins) {
        ItemObtainedDialog.itemIds = new int[]{itemId};
        ItemObtainedDialog.itemCounts = new int[]{goldCoin};
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemId, int count) {
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
    }

    /**
     * Offers the action to the chest, package and shop views in that order and stops once the
     * screen reports it handled. A view can mark it handled through
     * setRechargePendingActionHandled. The supply shop is not asked.
     */
    public void handleRechargePendingAction(int action, IntIntMap paramsMap) {
        if (!screen.isRechargePendingActionHandled()) {
            chestView.handleRechargePendingAction(action, paramsMap);
        }
        if (!screen.isRechargePendingActionHandled()) {
            packageView.handleRechargePendingAction(action, paramsMap);
        }
        if (!screen.isRechargePendingActionHandled()) {
            shopView.handleRechargePendingAction(action, paramsMap);
        }
    }

    /**
     * Refreshes the package, chest and shop views; the supply shop view is not refreshed here.
     */
    public void update() {
        packageView.screenUpdated();
        chestView.screenUpdated();
        shopView.onScreenUpdated();
    }

    public void act(float delta) {
        // Cap the frame step at 1/30 s
        delta = Math.min(delta, 1F / 30);
        // The package and chest views take no delta; only the supply shop and shop views receive
        // the capped value.
        packageView.act();
        chestView.act();
        supplyShopView.act(delta);
        shopView.act(delta);
    }

    /**
     * Every view that handles video results gets the same pending action; the package view is not
     * included.
     */
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        chestView.handleVideoSkippedAction(pendingAction);
        supplyShopView.onVideoAdSkipped(pendingAction);
        shopView.handleVideoSkippedAction(pendingAction);
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        chestView.handleVideoPendingAction(pendingAction);
        supplyShopView.onVideoAdFinished(pendingAction);
        shopView.handleVideoPendingAction(pendingAction);
    }

    /**
     * Unknown page ids are ignored, with no page change and no extra.
     */
    public void switchToPage(int page, int extra) {
        if (page == PAGE_CHEST || page == PAGE_SHOP || page == PAGE_SUPPLY_SHOP || page == PAGE_PACKAGE) {
            setCurrentPage(page);
            setExtra(extra);
        }
    }

    /**
     * Only the package and shop pages use the extra; on the chest or supply shop page it is
     * dropped.
     */
    private void setExtra(int extra) {
        if (currentPage == PAGE_PACKAGE) {
            packageView.navExtra(extra);
        } else if (currentPage == PAGE_SHOP) {
            shopView.navExtra(extra);
        }
    }

    /**
     * Lets the supply shop view run its exit step when the whole market is left, not only on a tab
     * change.
     */
    public void onExited() {
        supplyShopView.onExited();
    }

    /**
     * Releases only the package view.
     */
    public void dispose() {
        if (packageView != null) {
            packageView.dispose();
        }
    }

}
