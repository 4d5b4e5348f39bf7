/*
 * Builds the drone upgrade view and its presenter, passing the presenter the shared settings, the
 * shop config and the manager singletons.
 */
package com.brivolix.mvps.droneupgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.SoundManager;

public class DroneUpgradeFactory {
    public DroneUpgradeView createView(Group group, DroneUpgradeView.Adapter adapter) {
        DroneUpgradeView view = new DroneUpgradeView(group, adapter, SoundManager.getInstance());
        DroneUpgradePresenter presenter = new DroneUpgradePresenter(view, Configuration.settingData,
                Assets.instance.gameConfig.getShopConfig(), DDNAManager.getInstance(), ABTestManager.getInstance(),
                DroneEvolveManager.getInstance());
        // Every listener of the view calls the presenter, so it is linked before any input.
        presenter.setupDependency();
        // Only the view is returned; the presenter is reached through the link that
        // setupDependency made.
        return view;
    }
}
