/*
 * Builds the plane upgrade view and wires a presenter to it. The presenter gets settingData, the
 * user event tracker from the launcher listener, and the singletons of the plane upgrade, evolve,
 * try plane, A/B test, timed item, popup and VIP managers.
 */
package com.brivolix.mvps.planeupgrade;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.PlaneUpgradeManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.managers.TryPlaneManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;

public class PlaneUpgradeFactory {
    public PlaneUpgradeView createView(Group group, PlaneUpgradeView.Adapter adapter, boolean alternativeLayout) {
        // alternativeLayout goes only to the view; the presenter is built the same way in both
        // layouts.
        PlaneUpgradeView view = new PlaneUpgradeView(group, adapter, SoundManager.getInstance(), alternativeLayout);
        PlaneUpgradePresenter presenter = new PlaneUpgradePresenter(view, Configuration.settingData,
                DDNAManager.getInstance(), GalaxyAttackGame.launcherListener.getUserEventTracker(),
                PlaneUpgradeManager.getInstance(), PlaneEvolveManager.getInstance(), TryPlaneManager.getInstance(),
                ABTestManager.getInstance(), TimedItemManager.getInstance(), PopupManager.getInstance(),
                VIPManager.getInstance());
        // Every listener of the view calls the presenter, so it is linked before any input.
        presenter.setupDependency();
        // Only the view is returned; after setupDependency, the presenter is reached through it.
        return view;
    }
}
