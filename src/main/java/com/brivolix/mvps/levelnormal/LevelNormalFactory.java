package com.brivolix.mvps.levelnormal;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;

public class LevelNormalFactory {
    public LevelNormalView createView(Group group, LevelNormalView.Adapter adapter) {
        LevelNormalView view = new LevelNormalView(group, adapter);
        LevelNormalPresenter presenter = new LevelNormalPresenter(view, Configuration.settingData);
        // setupDependency hands the presenter to the view; start, act and isBusy need it.
        presenter.setupDependency();
        return view;
    }
}
