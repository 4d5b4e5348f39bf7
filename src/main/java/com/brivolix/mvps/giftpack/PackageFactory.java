package com.brivolix.mvps.giftpack;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.popups.PopupManager;

public class PackageFactory {
    public PackageView create(Group group, PackageView.Adapter adapter) {
        PackageView view = new PackageView(group, adapter);
        PackagePresenter presenter = new PackagePresenter(view, Assets.instance.shopBeans, Assets.instance.saleBeans,
                Configuration.settingData, PopupManager.getInstance());
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
