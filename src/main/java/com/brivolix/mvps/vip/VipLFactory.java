package com.brivolix.mvps.vip;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.VIPManager;

public class VipLFactory {
    public VipLView create(Group group, VipLView.Adapter adapter) {
        VipLView view = new VipLView(group, adapter);
        VipLPresenter presenter = new VipLPresenter(view, VIPManager.getInstance(), Configuration.settingData);
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
