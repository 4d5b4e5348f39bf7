package com.brivolix.mvps.supplyshop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.managers.SupplyShopManager;

public class SupplyShopFactory {
    public SupplyShopView create(Group group, SupplyShopView.Adapter adapter) {
        int slotCount = Assets.instance.supplyShopSlotBeans.size;
        SupplyShopView view = new SupplyShopView(group, adapter, slotCount);
        SupplyShopPresenter presenter = new SupplyShopPresenter(view, SupplyShopManager.getInstance(),
                Assets.instance.supplyShopSlotBeans.values(), slotCount);
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
