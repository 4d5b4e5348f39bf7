/*
 * Declares the special event page's presenter and view, and the reward state codes that pass
 * between them. Through setRewardsInfo and setFallbackRewards the presenter sends, for each reward
 * id, an IntArray of these codes and a BooleanArray of fallback flags. Each array has one entry
 * per loop index starting at 0, and normal rewards carry only loop 0.
 */
package com.brivolix.mvps.specialevent;

import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.PendingAction;
import com.brivolix.dialogs.LastSpecialEventUnclaimedDialog;
import com.brivolix.dialogs.PropConvertDialog;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.mvps.BaseContracts;

import java.util.List;

public interface SpecialEventContracts {
    /** Reward states, per reward id and loop: claimed, claimable, locked. */
    int REWARD_CLAIMED = 0;
    int REWARD_CLAIMABLE = 1;
    int REWARD_LOCKED = 2;

    interface Presenter extends BaseContracts.BasePresenter {
        void start(int eventId);

        void act();

        void onScreenStarted();

        void onScreenUpdated();

        void onScreenExited();

        void onClaimClicked(int rewardId, int loopCount);

        void onItemSourceButtonClicked();

        void onShopClicked();

        void onVideoButtonClicked();

        void onVideoAdWatched(PendingAction pendingAction);

        void onVideoAdSkipped(PendingAction pendingAction);
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        /**
         * The presenter counts a video as started only when this returns true.
         */
        boolean showVideoAds(PendingAction action);

        /**
         * The presenter passes true while fewer than its daily target of videos have been watched.
         */
        void setVideoButtonState(boolean review);

        void setVideoRedDotVisible(boolean visible);

        /**
         * timeLeft is in seconds until the next daily reset.
         */
        void setVideoProgressLabel(int current, int target, long timeLeft);

        void setShopRedDotVisible(boolean visible);

        void setCollectItemId(int id);

        void setCollectItemCount(int count);

        void setRewardItems(List<SpecialEventRewardBean> normalTypes, List<SpecialEventRewardBean> loopTypes);

        void setFallbackRewards(IntMap<BooleanArray> fallbacks);

        void showItemObtainSourceDialog(int itemId);

        void setPlaneIcon(int index);

        void setShopButtonVisibility(boolean visible);

        void showLastEventConvertDialog(int itemId, int itemCount, PropConvertDialog.Listener propConvertListener);

        void showLastEventUnclaimedRewardDialog(LastSpecialEventUnclaimedDialog.Listener listener);

        void showItemObtainedDialog(int[] itemIds, int[] itemCounts);

        void showEventFinishedDialog();

        void setRewardsInfo(IntMap<IntArray> states);

        /**
         * Collected event item counts at the start and the end of the flight.
         */
        void showPlaneFlyAnimation(int beginCount, int endCount);

        void gotoShop(int shopId);

        void updateScreen();

        /**
         * rewardId and loopCount identify the claimed slot, matching the keys and indexes sent in
         * setRewardsInfo.
         */
        void showItemFlyAnimation(int itemId, int itemCount, int rewardId, int loopCount);
    }
}
