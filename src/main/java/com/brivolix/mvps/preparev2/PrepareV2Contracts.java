/*
 * Declares the presenter and the view of the level prepare screen. The presenter takes difficulty,
 * boost, plane and start taps. The view takes the title, buttons, rewards and boost arrays, and it
 * opens the dialogs whose listeners report back what was bought or chosen.
 */
package com.brivolix.mvps.preparev2;

import com.brivolix.GameInfo;
import com.brivolix.dialogs.BuyBoostsDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.mvps.BaseContracts;

public interface PrepareV2Contracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void start(GameInfo.BattlePrepareInfo prepareInfo);

        void onScreenUpdated();

        int getCurrentLevel();

        /**
         * Returns a boost slot, or -1 when there is none.
         */
        int getBestPropIndex();

        void onDifficultyButtonClicked(int level);

        void onBoostClicked(int index);

        void onChangePlaneClicked();

        void onStartClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBoostHint(String hint);

        void setDifficultyButton(int level, boolean locked, boolean checked);

        void setPageDifficulty(int difficulty);

        void setRewardItems(int[] itemIds, int[] itemCounts, boolean[] claimed);

        void setTitle(String title);

        void setPlane(int plane, int level);

        void setBoostItems(int[] ids);

        void setBoostTimedState(boolean[] counting, long[] leftTimeMillis);

        /**
         * All five arrays are indexed by boost slot and have the same length.
         */
        void setBoostState(int[] counts, boolean[] hasCount, boolean[] selected, boolean[] locked, boolean[] timeLimited);

        void setStartButton(int difficulty, boolean canStart, boolean noEnergy, int starCount, int energyCount);

        void showBuyBoostsDialog(int index, BuyBoostsDialog.Listener listener);

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        /**
         * owned, availableState and leftTimeState are parallel arrays indexed alike.
         */
        void showPlaneChooseDialog(int current, int[] owned, PreparePlaneDialog.PlaneListener listener, boolean[] availableState, long[] leftTimeState);

        void showBuyEnergyDialog();

        void showUnlockDialog(String unlockDesc);

        void showStarRequiredDialog(int requiredStars, int currentStars);

        void onBombPropChosen();

        /**
         * The runnable holds the next step and runs once the assets are ready.
         */
        void ensureAssetsDownloaded(Runnable runnable);
    }
}
