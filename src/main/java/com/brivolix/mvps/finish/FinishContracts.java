/*
 * Declares the contract between the battle finish screen's presenter and view, plus the data it
 * runs on. FinishInfo carries the result of the ended battle into Presenter.start. The presenter
 * then drives the view through setters, animations and dialogs, and through the goto calls that
 * leave the screen. CollectResult holds the special-event collection shown beside the missions,
 * and FinishInfoPropState holds the boosts.
 */
package com.brivolix.mvps.finish;

import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.missionhints.HintItem;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import java.util.List;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.mvps.BaseContracts;

public interface FinishContracts {

    interface Presenter extends BaseContracts.BasePresenter {
        void start(FinishInfo finishInfo);

        void onVideoButtonClicked();

        void onVideoAdSkipped(PendingAction pendingAction);

        void onVideoAdWatched(PendingAction pendingAction);

        void onBackClicked();

        void onNextButtonClicked();

        void onRestartButtonClicked();

        void onUpgradeButtonClicked();

        void onDispose();

        void onEventCollectClicked();
    }

    interface View extends BaseContracts.BaseView<Presenter> {
        void setBaseInfo(int difficulty, boolean victory, boolean shouldShowDefeatHint);

        void setStarVisibility(boolean visible);

        void setLevelName(String levelName);

        void setTime(int time);

        void setMissionInfo(List<HintItem> items, CollectResult result);

        void setRewards(IntArray rewardItems, IntArray rewardCount);

        void startAnimation();

        void reverseItemFlyAnimation(int itemId, int itemCnt);

        void updateScreen();

        void showRateDialog();

        void showPlaneUnlockedDialog(int planeId);

        void showSaleDialog(int saleId);

        void showChestDialog(int chestId, Runnable onFinish);

        void setVictoryButtonState(boolean adVisible, int coinCount, boolean upgradeVisible);

        void setVideoButtonVipInfo(boolean visible, int vipLevel, float modification);

        /**
         * The only View method that returns a value to the presenter; every other view call
         * returns nothing.
         */
        boolean showVideoAd(PendingAction pendingAction);

        void showVideoItemFly(int itemId, int count);

        void gotoLevelScreen(LevelScreenV2.Param param);

        void gotoGameScreen(GameInfo.BattlePrepareInfo prepareInfo);

        void showBuyEnergyDialog();

        void showPrepareDialog(GameInfo.BattlePrepareInfo prepareInfo);

        void gotoUpgradeScreen();

        void showUnlimitedEnergyDialog(Runnable onDialogClose);

        void setLevelScreenParam(LevelScreenV2.Param param);

        void setHomeScreenParam(HomeScreen.InitParam initParam);

        void showSpinDialog(int stageSerial, int missionItemCount, GameInfo.BattlePrepareInfo prepareInfo, int levelId, boolean finished, boolean victory);

        void setDefeatRestartBtnShowNext(boolean showNext, boolean hideUpgrade);

        void gotoEventScreen(int specialEventId, boolean showDialog);

        void gotoHomeScreen(HomeScreen.InitParam param);

        void gotoDailyLevelScreen();

        void showSequencePopupDialogs(IntArray dialogIds, PopupSaleDialog.Listener onAllDialogsHandled);

        void showVideoRewardVIPMultiplied(String vipIconName, int actualRewardCount);

        void showFinishSupplyDepotHintDialog(long depotId, long remainId, long remainCnt);
    }

    /** The event collection of the battle: the count went from "from" to "to" of prop collectPropId. */
    class CollectResult {
        public int collectPropId;
        public int from;
        public int to;
        public boolean full;
        public int canClaimCount;
        public SpecialEventRewardBean rewardBean;
        public boolean isFallbackReward;
        public int neededItems;
        public int prevCount;
    }

    /** The boosts the battle was started with. */
    class FinishInfoPropState {
        public boolean levelUp;
        public boolean levelMax;
        public boolean shield;
        public boolean bomb;
        public boolean heart;
        public boolean slowMotion;
    }

    /**
     * What the battle that ended was and how it went. Without boss drops or an ally the fields
     * keep "none": no skin piece (-1), no ally (allyHpPercent -1).
     */
    class FinishInfo {
        public boolean victory;
        public int stageId;
        public GameInfo.LevelType levelType;
        public int difficulty;
        public LevelBean levelBean;
        public LevelBossBean levelBossBean;
        public LevelDailyBean levelDailyBean;
        public boolean isFirstPlay;
        public float gameTime;
        public int wave;
        public int totalWave;
        public int reviveTimes;
        public int planeType;
        public int planeLevel;
        public int planeMaxLevel;
        public int planeSkin;
        public int tryPlaneId;
        public int trySkinId;
        public int returnType;
        public long startSupplyDepotCoin;
        public FinishInfoPropState finishInfoPropState;
        /**
         * Created with the object, so collected items can be added without a null check.
         */
        public IntIntMap collectedItems = new IntIntMap();
        public int bossDiamondDroppedCount;
        public int bossDroppedSkinPiecesId = -1;
        public float allyHpPercent = -1;
        /** Times the player died and was saved in this battle. */
        public int getSaveDeadTime;

        /**
         * Picks the bean by levelType: boss reads levelBossBean, daily reads levelDailyBean, and
         * any other type reads levelBean, so the bean matching the type must be set. A null
         * levelType throws NullPointerException at the switch.
         */
        public String getStageName() {
            switch (levelType) {
                case boss:
                    return levelBossBean.getName();
                case daily:
                    return levelDailyBean.getName();
                default:
                    return levelBean.getName();
            }
        }

        /**
         * A defeat still counts when the last wave was reached, for example wave 10 of totalWave
         * 10. A totalWave of 0 only counts with a victory.
         */
        public boolean allWaveCleared() {
            return victory || (totalWave > 0 && wave >= totalWave);
        }

        /**
         * Only boss levels use levelBossBean; every other type, daily included, reads levelBean,
         * which must then be non-null.
         */
        public int getFirstPassCoinReward() {
            return levelType == GameInfo.LevelType.boss ? levelBossBean.getCoinBoss_first() : levelBean.getCoin_num_first();
        }

        /**
         * Same branching as the first-pass reward, using the common-pass coin fields.
         */
        public int getNormalPassCoinReward() {
            return levelType == GameInfo.LevelType.boss ? levelBossBean.getCoinBoss_common() : levelBean.getCoin_num_commom();
        }
    }
}
