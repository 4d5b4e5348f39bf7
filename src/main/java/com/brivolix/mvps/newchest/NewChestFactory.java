/*
 * Builds the chest page: the view wraps the given group and adapter, the presenter gets the chest,
 * packs, daily ads and reward video manager singletons, the loaded shop beans and the shared
 * settings data, and setupDependency links them. Callers keep only the view.
 */
package com.brivolix.mvps.newchest;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.PacksManager;
import com.brivolix.managers.RewardVideoManager;

public class NewChestFactory {
    public NewChestView create(Group group, NewChestView.Adapter adapter) {
        NewChestView view = new NewChestView(group, adapter);
        NewChestPresenter presenter = new NewChestPresenter(view, ChestManager.getInstance(), PacksManager.getInstance(),
                DailyAdsRewardManager.getInstance(), RewardVideoManager.getInstance(), Assets.instance.shopBeans,
                Configuration.settingData);
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
