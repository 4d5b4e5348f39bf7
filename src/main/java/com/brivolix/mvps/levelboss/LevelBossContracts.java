/*
 * Contracts for the boss-level screen: the presenter drives the view, which builds its plane from
 * an adapter the presenter supplies.
 */
package com.brivolix.mvps.levelboss;

import com.brivolix.mvps.BaseContracts;
import com.brivolix.ui.LevelBossPlane;

public interface LevelBossContracts {
    interface Presenter extends BaseContracts.BasePresenter {
        /**
         * A negative focusedLevelId makes the presenter choose the level itself.
         */
        void start(int focusedLevelId, boolean needPopBossPrepareDialog);

        void act(float delta);

        boolean isBusy();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void createPlane(Adapter adapter, int level);

        void focusOnLevel(int focusedLevelId);

        void showBossPrepareDialog(int levelId);

        interface Adapter extends LevelBossPlane.Adapter {

        }
    }
}
