package com.brivolix.mvps.specialevent;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SpecialEventManager;

public class SpecialEventFactory {
    public SpecialEventView create(Group group, SpecialEventView.Adapter adapter) {
        SpecialEventView view = new SpecialEventView(group, adapter);
        SpecialEventPresenter presenter = new SpecialEventPresenter(view, SpecialEventManager.getInstance(), Configuration.settingData);
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
