package com.brivolix.mvps.shop;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.ShopAdManager;

public class ShopFactory {
    public ShopView createView(Group group, ShopView.Adapter adapter) {
        ShopView view = new ShopView(group, adapter);
        ShopPresenter presenter = new ShopPresenter(view, Assets.instance.shopBeans, Configuration.settingData,
                ShopAdManager.getInstance(), RewardVideoManager.getInstance(), DDNAManager.getInstance());
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
