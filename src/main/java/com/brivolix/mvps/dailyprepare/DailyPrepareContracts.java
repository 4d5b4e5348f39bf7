/*
 * Declares the prepare page for daily levels. The presenter is started with a daily level type and
 * handles boost, plane, level, lock and start clicks. It answers with boost states, the plane, the
 * level list, start-button energy and dialogs. gotoGame passes the assembled prepare info to the
 * view to launch the battle.
 */
package com.brivolix.mvps.dailyprepare;

import com.brivolix.GameInfo;
import com.brivolix.dialogs.BuyBoostsDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.mvps.BaseContracts;

import java.util.List;

public interface DailyPrepareContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        /** type is the daily level type, whose levels the prepare page lists. */
        void start(int type);

        void onBoostClicked(int boostIndex);

        void onChangePlaneClicked();

        void onLevelChanged(int levelIndex);

        void onLockedLevelClicked(int levelIndex);

        void onScreenUpdated();

        void onStartClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBoostItems(int[] items);

        /**
         * Arrays read per boost slot, like the items passed to setBoostItems.
         */
        void setBoostState(int[] count, boolean[] enable, boolean[] selected, boolean[] hasPlane);

        void setPageDifficulty(int difficulty);

        void setRewardType(int rewardType, int level);

        void setTitle(String s);

        void setPlane(int planeId, int level);

        /**
         * Takes the cost, whether start is allowed, and the player's current energy.
         */
        void setStartButton(int energyRequired, boolean enable, int energy);

        void setStartButtonShowGetNow(boolean show);

        void showBuyBoostsDialog(int boostIndex, BuyBoostsDialog.Listener listener);

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        void showPlaneChooseDialog(int planeId, int[] planes, PreparePlaneDialog.PlaneListener listener, boolean[] hasPlanes, long[] leftSeconds);

        void showBuyEnergyDialog();

        void showUnlockDialog(String unlockInfo);

        void setLevelInfo(List<LevelData> data, boolean extraPage);

        /**
         * scroll tells whether the picker should move to bring the level into view.
         */
        void setSelectedLevel(int level, boolean scroll);

        void setBoostHint(String hint);

        void setNoPlaneHint(boolean visible, int[] unlockedPlanes);

        void showBuyPlaneBoostsDialog(int planeId, int count);

        void setBoostTimedState(boolean[] free, long[] reset);
    }

    /** One level of the picker: its name, its icon (0 bronze, 1 silver, 2 gold) and its lock. */
    class LevelData {
        /**
         * All fields are final, so a change to the list means sending new LevelData through
         * setLevelInfo.
         */
        public final String name;
        public final int iconType;
        public final boolean locked;

        public LevelData(String name, int iconType, boolean locked) {
            this.name = name;
            this.iconType = iconType;
            this.locked = locked;
        }
    }
}
