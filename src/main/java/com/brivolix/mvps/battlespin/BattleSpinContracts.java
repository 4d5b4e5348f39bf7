/*
 * Declares the battle spin's presenter and view. The view relays start, ad results, wheel stop and
 * finish checks to the presenter. The presenter drives the wheel, the button state, the item fly
 * animations and the weekly points display back through the view.
 */
package com.brivolix.mvps.battlespin;

import com.brivolix.mvps.BaseContracts;

public interface BattleSpinContracts {
    interface Presenter extends BaseContracts.BasePresenter {
        void start(int invokeType, int invokeLevel, boolean invokeLevelFirstPlay);

        void onSpinClicked();

        void onAdFinished();

        void onAdSkipped();

        void onSpinFinished();

        boolean canFinish();

        void onFinished();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setItems(int[] itemIds, int[] itemCounts);

        /** Points of this week's round, of pointsPerRound; round reward item and count. */
        void setSpinPoints(int points, int pointsPerRound, int roundRewardItemId, int roundRewardCount, long weekRemainMillis);

        void setSpinButtonEnabled(boolean enabled);

        /**
         * Returns whether an ad was shown; the presenter waits for an ad result only when this is
         * true.
         */
        boolean showVideoAd();

        void startSpin(int index);

        void showItemGet(int index, int itemId, int itemCount);

        void showRoundReward(int itemId, int itemCount);

        void updateScreen();
    }
}
