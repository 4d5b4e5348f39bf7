package com.brivolix.mvps.missionscreenv2;

import com.badlogic.gdx.utils.Array;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.mvps.BaseContracts;

public interface MissionScreenV2Contracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void act(float delta);

        void onClaimedButtonClicked(int index);

        void onGoButtonClicked(int index);

        void onScreenUpdated();

        void onTopButtonClicked(int groupId);

        void start();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void updateScreen();

        void onTopFlyAnimPlay(int missionIndex, int itemId, int flyCount);

        void showRewardDialog(int index, int[] items, int[] nums);

        void playTopItemClaimedAnim(int missionIndex, int animIndex);

        void jumpTo(int missionIndex);

        void setTopProgressBar(int step);

        void setProgressLabel(int step);

        void setupTopItem(TopItem[] topItems, boolean isInEvent);

        void setMissionItems(Array<MissionItem> items);

        void setResetCountDown(long second);

        void activate();

        void delayUpdate(float time);

        void setMissionClaimedNum(int num);
    }

    /** Row and chest states: claimable, in progress, claimed. */
    int STATE_CLAIMABLE = 0;
    int STATE_IN_PROGRESS = 1;
    int STATE_CLAIMED = 2;

    /** One daily mission row; the view consumes rewards, so each row gets its own copy. */
    class MissionItem {
        public MissionBean bean;
        public int state;
        public int currentNum;
        public int completeNum;
        public Array<RewardBean> rewards;
    }

    /** One mission point chest: opens once target missions are claimed (state 1), then 2. */
    class TopItem {
        public int rewardGroupId;
        public int target;
        public int state;
    }
}
