package com.brivolix.managers;

import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;

/**
 * Coins for watching a video in the buy-coins dialog. The first reward of each day needs no
 * video; the daily count and limit are those of the reward video ad kind 8.
 */
public class CoinAdManager {
    public static final int AD_TYPE = 8;
    private static CoinAdManager instance;
    private final RewardVideoManager rewardVideoManager;

    private CoinAdManager(RewardVideoManager rewardVideoManager) {
        this.rewardVideoManager = rewardVideoManager;
    }

    public static CoinAdManager getInstance() {
        if (instance == null) {
            instance = new CoinAdManager(RewardVideoManager.getInstance());
        }
        return instance;
    }

    public PendingAction getPendingAction() {
        return PendingAction.coinAd;
    }

    public boolean canWatch() {
        return rewardVideoManager.canShowRewardAd(AD_TYPE);
    }

    public boolean isFree() {
        return rewardVideoManager.getRewardAdTodayShowedTimes(AD_TYPE) == 0;
    }

    public boolean shouldShowRedDot() {
        return isFree() && canWatch();
    }

    /** Coins per reward, growing with the player level. */
    public int getRewardCount() {
        return 500 + 50 * Configuration.settingData.getPlayerLevel();
    }

    /** Grants the coins and counts the watch. */
    public void onAdWatched() {
        int count = getRewardCount();
        rewardVideoManager.onRewardAdShown(AD_TYPE);
        Configuration.settingData.addProp(1, count);
        DDNAManager.getInstance().onItemGet(1, count, 1);
    }
}
