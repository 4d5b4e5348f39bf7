package com.brivolix.mvps.vip;

import com.badlogic.gdx.utils.Array;
import com.brivolix.mvps.BaseContracts;

public interface VipLContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void start();

        void act();

        void onScreenUpdated();

        /** left: the left arrow, towards lower VIP levels. */
        void onBtnArrowClicked(boolean left);

        void onBtnClaimClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setTopInfo(BaseVipInfo info);

        void setArrowState(boolean arrowLeft, boolean arrowRight, boolean dotLeft, boolean dotRight);

        void setSelectInfo(Array<BenefitVipInfo> benefitInfos, int selVipLevel);

        void setVipBoxInfos(int[] rewards, int[] rewardAmount, String priceStr, boolean showBuy, boolean isOpen, int selVipLevel);

        /** state 1: claimable, 2: claimed today, other: nothing to claim. */
        void setRewardInfos(int[] items, int[] amounts, int state, boolean needDisable);

        void showVipSaleDialog(int selVipLevel);

        void showVipObtainPathDialog();

        void updateScreen();

        /** Seconds to the next daily reward. */
        void setCountDown(long countDown);

        void showItemFlyAnimation(int[] props, int[] amount);
    }

    /** The player's VIP level and points towards the next. */
    class BaseVipInfo {
        public int level;
        public int curPoint;
        public int nextPoint;
    }

    /** One benefit line: icon region, the up arrow, its text with a {n} mark, the value, "new". */
    class BenefitVipInfo {
        public String iconName;
        public boolean showArrow;
        public String mark;
        public String changeValue;
        public boolean showNewFlag;
    }
}
