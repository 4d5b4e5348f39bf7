package com.brivolix.mvps.levelnormal;

import com.brivolix.GameInfo;
import com.brivolix.mvps.BaseContracts;
import com.brivolix.ui.LevelPlane;

public interface LevelNormalContracts {
    interface Presenter extends BaseContracts.BasePresenter {
        /**
         * focusedLevelId below zero focuses the newest unlocked level. With showAni, the star
         * aniStarId of aniLevelId is played; with showDialog, the focused level's prepare dialog
         * opens shortly after.
         */
        void start(int focusedLevelId, boolean showAni, int aniLevelId, int aniStarId, boolean showDialog);

        void act(float delta);

        boolean isBusy();

        /** The guide hides the newest-unlocked mark while it leads elsewhere. */
        void setShouldShowNewestUnlockedAnimation(boolean show);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void createPlane(LevelPlane.Adapter adapter, int levelCount, int bossCount);

        void focusOnLevel(int levelIndex);

        void playStarAnimation(int levelIndex, int starId);

        void showPrepareDialog(GameInfo.BattlePrepareInfo battleInfo);

        void showStageLockedDialog();

        void showBossPrepareDialog(int bossId);
    }
}
