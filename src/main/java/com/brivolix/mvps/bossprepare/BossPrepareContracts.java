/*
 * Declares the contract between the boss preparation screen and its presenter. Both sides share
 * three difficulty indices. The view interface lists the calls the presenter makes to draw
 * buttons, rewards, toasts and dialogs, and the presenter interface lists the clicks, ad results
 * and frame updates the view forwards back.
 */
package com.brivolix.mvps.bossprepare;

import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.mvps.BaseContracts;

public class BossPrepareContracts {

    /**
     * Difficulty indices, used as the index argument throughout both interfaces and as positions
     * in per-difficulty arrays; valid values run from 0 to TOTAL_DIFFICULTY - 1.
     */
    public static final int NORMAL = 0;
    public static final int HARD = 1;
    public static final int CRAZY = 2;

    public static final int TOTAL_DIFFICULTY = 3;

    interface View extends BaseContracts.BaseView<Presenter> {

        void setTitle(String langKey);

        void setAllClearReward(boolean displayed, int diamond, int num);

        /**
         * cdRemain is whole seconds of cooldown left; the presenter passes 0 when the level is
         * locked or already cooled down.
         */
        void setButtonState(int index, boolean isAdShowing, boolean isEnabled, int cdRemain, boolean isEnergyEnabled, int energyCost);

        void setClaimRewardBtnVisibility(boolean b);

        void setDiamondsCount(int index, int limit, int curCount);

        void setSkinPiecesInfo(int index, boolean hasSkin, int skinGemId, int pieceNumber, int totalLimit);

        void setClaimRewardBtnEnabled(boolean b);

        void setStars(int star);

        void update();

        void setNormalRedDotVisible(boolean isRedDotVisible);

        void gotoGame(GameInfo.BattlePrepareInfo prepareInfo);

        boolean showVideoAd(PendingAction pendingAction);

        void addItemGetAnimationPendingCount(int itemID, int num);

        void showAllClearRewardObtainedAnimation(int diamond, int num);

        void showVideoAdNotReadyToast();

        void showPassPreviousModeFirst();

        void showBuyEnergyDialog();
    }

    interface Presenter extends BaseContracts.BasePresenter {
        void onBossButtonClicked(int index);

        void start(int bossId);

        void onClaimButtonClicked();

        void onVideoAdWatched();

        void onVideoAdSkipped();

        void act(float deltaTime);
    }

}
