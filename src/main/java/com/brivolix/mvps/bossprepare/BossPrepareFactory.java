/*
 * Builds a boss preparation view and pairs it with a presenter that gets its managers from their
 * shared singleton instances, returning only the view to the caller.
 */
package com.brivolix.mvps.bossprepare;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.missionhints.MissionHintManager;

public class BossPrepareFactory {
    public BossPrepareView createView(Group parent, int bossId, BossPrepareView.Adapter adapter) {
        BossPrepareView view = new BossPrepareView(parent, bossId, adapter);

        BossPreparePresenter presenter = new BossPreparePresenter(view, RewardVideoManager.getInstance(), DDNAManager.getInstance(),
                EnergyManager.getInstance(), ABTestManager.getInstance(), MissionHintManager.getInstance());
        // Hands the presenter to the view; without this call the view has nothing to forward
        // clicks and frame updates to.
        presenter.setupDependency();

        return view;
    }
}
