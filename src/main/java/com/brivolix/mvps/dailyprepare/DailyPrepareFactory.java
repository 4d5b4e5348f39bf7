/*
 * Builds the daily prepare page. The view gets the screen group, the adapter and the
 * Configuration.poor flag. The presenter gets the singleton managers for daily levels, energy,
 * mission hints, timed items and VIP, plus the saved settings. Only the view is returned, and the
 * presenter is reached through it once linked.
 */
package com.brivolix.mvps.dailyprepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.missionhints.MissionHintManager;

public class DailyPrepareFactory {
    public DailyPrepareView create(Group group, DailyPrepareView.Adapter adapter) {
        DailyPrepareView view = new DailyPrepareView(group, adapter, Configuration.poor);
        DailyPreparePresenter presenter = new DailyPreparePresenter(view, DailyLevelManager.getInstance(),
                EnergyManager.getInstance(), MissionHintManager.getInstance(), TimedItemManager.getInstance(),
                Configuration.settingData, DDNAManager.getInstance(), VIPManager.getInstance());
        // The view calls the presenter on every click, so it is linked before any input.
        presenter.setupDependency();
        return view;
    }
}
