package com.brivolix.mvps.preparev2;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.missionhints.MissionHintManager;

public class PrepareV2Factory {
    public PrepareV2View create(Group group, PrepareV2View.Adapter adapter) {
        PrepareV2View view = new PrepareV2View(group, adapter, Configuration.poor);
        PrepareV2Presenter presenter = new PrepareV2Presenter(view, Configuration.settingData,
                EnergyManager.getInstance(), ABTestManager.getInstance(), MissionHintManager.getInstance());
        // The view calls the presenter on every click, so it is linked before any input.
        presenter.setupDependency();
        return view;
    }
}
