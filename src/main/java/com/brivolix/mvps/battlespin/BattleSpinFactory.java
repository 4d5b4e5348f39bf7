package com.brivolix.mvps.battlespin;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.BattleSpinManager;

public class BattleSpinFactory {
    /** The ad spin's table (spin bean 2) fills the wheel. */
    private static final int AD_SPIN_BEAN = 2;

    public BattleSpinView createView(Group group, BattleSpinView.Callback callback, int wheelType) {
        BattleSpinView view = new BattleSpinView(group, callback, wheelType);
        BattleSpinPresenter presenter = new BattleSpinPresenter(view, BattleSpinManager.getInstance(),
                Configuration.settingData, Assets.instance.spinBeans.get(AD_SPIN_BEAN));
        // The view calls the presenter on start and every click, so it is linked first.
        presenter.setupDependency();
        return view;
    }
}
