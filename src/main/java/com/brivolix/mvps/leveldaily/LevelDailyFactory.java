/*
 * Builds the daily level view and its presenter on the shared DailyLevelManager and settings, and
 * returns only the view.
 */
package com.brivolix.mvps.leveldaily;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DailyLevelManager;

public class LevelDailyFactory {
    public LevelDailyView create(Group group, LevelDailyView.Adapter adapter) {
        LevelDailyView view = new LevelDailyView(group, adapter);
        LevelDailyPresenter presenter = new LevelDailyPresenter(view, DailyLevelManager.getInstance(), Configuration.settingData);
        // Links the presenter into the view before start() and any click.
        presenter.setupDependency();
        return view;
    }
}
