/*
 * Builds the achievement page: the view, and a presenter that reads the saved settings and reports
 * item gains to DDNAManager. The two are linked before the view, the caller's only handle, is
 * returned.
 */
package com.brivolix.mvps.achievementscreenv2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;

public class AchievementScreenV2Factory {
    public AchievementScreenV2View createView(Group group, AchievementScreenV2View.Adapter adapter) {
        AchievementScreenV2View view = new AchievementScreenV2View(group, adapter);
        AchievementScreenV2Presenter presenter = new AchievementScreenV2Presenter(view, Configuration.settingData, DDNAManager.getInstance());
        // The screen fills the rows through onScreenUpdated, which needs the presenter linked.
        presenter.setupDependency();
        return view;
    }
}
