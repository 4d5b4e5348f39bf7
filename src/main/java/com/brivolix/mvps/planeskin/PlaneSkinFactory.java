package com.brivolix.mvps.planeskin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.SoundManager;

public class PlaneSkinFactory {
    public PlaneSkinView createView(Group group, PlaneSkinView.Adapter adapter) {
        PlaneSkinView view = new PlaneSkinView(group, adapter, SoundManager.getInstance());
        PlaneSkinPresenter presenter = new PlaneSkinPresenter(view, Configuration.settingData, DDNAManager.getInstance());
        // Every listener of the view calls the presenter, so it is linked before any input.
        presenter.setupDependency();
        return view;
    }
}
