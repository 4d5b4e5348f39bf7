/*
 * Defines the contract for the daily ad reward panel. The presenter handles clicks, ad outcomes
 * and per-frame ticks, while the view renders each reward item, addressed by its id, and launches
 * video ads.
 */
package com.brivolix.mvps.dailyads;

import com.brivolix.PendingAction;
import com.brivolix.mvps.BaseContracts;

public class DailyAdsRewardContracts {
  interface Presenter extends BaseContracts.BasePresenter {
    void start();

    void onButtonClicked(int id);

    void onAdWatched(PendingAction action);

    void onAdSkipped(PendingAction action);

    void act(float delta);
  }

  interface View extends BaseContracts.BaseView<Presenter> {
    void setCountLabel(int id, int count);
    void setRemaining(int id, int remaining, int total);
    void setProgress(int id, boolean visible, int progress, int total);
    void setButtonState(int id, boolean enabled);
    /**
     * The same action object is handed back to the presenter through onAdWatched or onAdSkipped.
     */
    void showVideoAd(PendingAction action);
    void showItemObtainAnimation(int id, int itemId, int count);
    void setCD(int id, boolean show, long cdTimeMs);
    void updateScreen();
  }
}
