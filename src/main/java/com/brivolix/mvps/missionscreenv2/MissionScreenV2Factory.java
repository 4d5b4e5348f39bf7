/*
 * Builds the daily mission screen: the view wraps the given group and adapter, the presenter gets
 * the view, the shared settings data and the rewards, mission tracking and DDNA manager
 * singletons, and setupDependency links them. Callers keep only the view.
 */
package com.brivolix.mvps.missionscreenv2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.MissionTrackManager;
import com.brivolix.managers.RewardsManager;

public class MissionScreenV2Factory {
    public MissionScreenV2View createView(Group group, MissionScreenV2View.Adapter adapter) {
        MissionScreenV2View view = new MissionScreenV2View(group, adapter);
        MissionScreenV2Presenter presenter = new MissionScreenV2Presenter(view, Configuration.settingData,
                RewardsManager.getInstance(), MissionTrackManager.getInstance(), DDNAManager.getInstance());
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
