/*
 * Builds the gift pack page from two sources: the shop's package beans and the pop-up sales the
 * PopupManager offers now. refresh rebuilds both lists and remembers the offered pop-up ids. act
 * then writes each pop-up's count-down, and onScreenUpdated rebuilds only when the offered ids
 * change. Payments come back through handleRechargePendingAction, which shows the granted items
 * and rebuilds the page.
 */
package com.brivolix.mvps.giftpack;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.SaleLoader;
import com.brivolix.loader.ShopLoader;
import com.brivolix.loader.beans.SaleBean;
import com.brivolix.loader.beans.ShopBean;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.utils.TimeStringUtils;

import java.util.Locale;

/**
 * The market's packs: the shop's package entries (type 4) not yet bought when one-time, and, on
 * top, the running pop-up sales with their count-downs. Both are paid in the store; the game
 * grants the items, and this shows them.
 */
class PackagePresenter implements PackageContracts.Presenter {
    private static final int PACKAGE_TYPE = 4;
    private static final int STYLE_COUNT = 3;

    private final PackageContracts.View view;
    private final ShopLoader.ShopBeans shopBeans;
    private final SaleLoader.SaleBeans saleBeans;
    private final SettingData settingData;
    private final PopupManager popupManager;
    /**
     * Starts empty, so act before the first refresh sets no count-down. refresh replaces it with
     * the manager's current ids.
     */
    private IntArray popups = new IntArray();

    PackagePresenter(PackageContracts.View view, ShopLoader.ShopBeans shopBeans, SaleLoader.SaleBeans saleBeans,
                     SettingData settingData, PopupManager popupManager) {
        this.view = view;
        this.shopBeans = shopBeans;
        this.saleBeans = saleBeans;
        this.settingData = settingData;
        this.popupManager = popupManager;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refresh();
    }

    @Override
    public void onScreenUpdated() {
        // IntArray.equals compares size and elements in order, so a new, removed or reordered
        // pop-up triggers a rebuild.
        if (!popups.equals(popupManager.getCurrentAvailablePopups())) {
            refresh();
        }
    }

    private void refresh() {
        Array<PackageContracts.PackageInfo> normal = new Array<>();
        for (ShopBean bean : shopBeans.values()) {
            // Skips other shop types, and one-time packs that the settings mark as bought;
            // repeatable packs always stay.
            if (bean.getType() != PACKAGE_TYPE || (bean.isOneTime() && settingData.isShopItemPurchased(bean.getId()))) {
                continue;
            }
            PackageContracts.PackageInfo info = new PackageContracts.PackageInfo();
            info.shopId = bean.getId();
            // Locale.US keeps a dot as the decimal mark whatever the device locale, so 4.99
            // becomes "4.99".
            info.price = String.format(Locale.US, "%.2f", bean.getPrice());
            info.itemIds = bean.getItem_id();
            info.itemCounts = bean.getItem_num();
            // Counts only the packs kept so far, so the styles run 1, 2, 3, 1, and so on, over the
            // visible packs.
            info.style = normal.size % STYLE_COUNT + 1;
            normal.add(info);
        }
        Array<PackageContracts.PackageInfo> prefer = new Array<>();
        popups = popupManager.getCurrentAvailablePopups();
        for (int i = 0; i < popups.size; i++) {
            SaleBean sale = saleBeans.get(popups.get(i));
            // Pop-up ids without a sale bean are left out of the list.
            if (sale == null) continue;
            PackageContracts.PackageInfo info = new PackageContracts.PackageInfo();
            info.shopId = sale.getId();
            info.title = popupManager.getItemById(sale.getId()).getAni_name();
            info.offRadio = sale.getDiscountText();
            info.price = sale.getPrice();
            info.itemIds = sale.getItemId();
            info.itemCounts = sale.getItemNum();
            String[] backgrounds = popupManager.getItemById(sale.getId()).getBackgrounds();
            // A pop-up with no backgrounds gets an empty name instead of an index error.
            info.bgName = backgrounds.length > 0 ? backgrounds[0] : "";
            info.aniName = info.title;
            prefer.add(info);
        }
        view.setPackageItems(normal, prefer);
        // Sets the count-downs at once, not only on the next tick.
        act();
    }

    @Override
    public void act() {
        for (int i = 0; i < popups.size; i++) {
            // Milliseconds to whole seconds, clamped at zero so an expired pop-up shows zero;
            // 90500 becomes 90.
            long seconds = Math.max(0, popupManager.getLeftTime(popups.get(i)) / 1000);
            view.setPreferItemCountDown(popups.get(i), TimeStringUtils.getTimeString(seconds, false));
        }
    }

    @Override
    public void onPackageButtonClicked(int shopId) {
        view.startPurchaseFlow(shopId);
    }

    @Override
    public void onPopupBuyButtonClicked(int shopId) {
        view.startPurchaseFlow(shopId);
    }

    @Override
    public void navExtra(int param) {
        view.focusOnItem(param);
    }

    /** A pack of this page was paid: a pop-up sale ends, and the items granted are shown. */
    @Override
    public void handleRechargePendingAction(int productId, IntIntMap grantedItems) {
        ShopBean bean = shopBeans.get(productId);
        boolean isPackage = bean != null && bean.getType() == PACKAGE_TYPE;
        // Only a package-type shop bean or a currently offered pop-up id belongs to this page; any
        // other product returns untouched.
        if (!isPackage && !popups.contains(productId)) {
            return;
        }
        // Only pop-up sales are reported as purchased; an id that is also a package bean takes the
        // package path.
        if (!isPackage) {
            popupManager.onPurchased(productId);
        }
        view.setRechargePendingActionHandled();
        // One result per granted item, in the map's iteration order.
        ChestManager.Result[] results = new ChestManager.Result[grantedItems.size];
        int i = 0;
        for (IntIntMap.Entry entry : grantedItems) {
            ChestManager.Result result = new ChestManager.Result();
            result.itemId = entry.key;
            result.itemCount = entry.value;
            results[i++] = result;
        }
        view.showClaimDialog(results, 0);
        // Rebuilds after the purchase so the page rereads purchase and pop-up state.
        refresh();
        view.updateScreen();
    }
}
