/*
 * Runs the screen shown after a level ends, for normal, boss and daily levels. start decides
 * whether this is a first pass before recording the result, then builds and grants the rewards,
 * fills the view, claims mission hints, sets up the reward-video button, logs the exit event and
 * queues the follow-up dialogs. The button callbacks that follow are gated by a three-value state
 * and go through a one-time unlimited-energy dialog check before they navigate. A special spin
 * dialog may come before the navigation; that choice is computed at most once per presenter and
 * then cached. Asset lookups and ad-offer decisions go through the nested Storage and
 * FinishRewardVideoHelper interfaces, and rewards are kept in an insertion-ordered int map.
 */
package com.brivolix.mvps.finish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.dailyads.DailyAdsConfig;
import com.brivolix.config.dailyads.DailyAdsItem;
import com.brivolix.config.vip.VIPLevelItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.SpaceshipUnlockLoader;
import com.brivolix.loader.beans.LevelBean;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.loader.beans.MissionBean;
import com.brivolix.loader.beans.RewardBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.BattleSpinManager;
import com.brivolix.managers.ChestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyAdsRewardManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.GainEnergyManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.RateManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.managers.ShowSaleManager;
import com.brivolix.managers.SpecialEventManager;
import com.brivolix.managers.SupplyDepotManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.missionhints.HintItem;
import com.brivolix.missionhints.MissionHintManager;
import com.brivolix.network.SyncQueue;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.utils.GAManager;
import com.brivolix.utils.ItemObtainer;
import com.brivolix.utils.WebTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// test code: testMethod in the bottom
public class FinishPresenter implements FinishContracts.Presenter {
    /**
     * convertRandomRewards passes this as the limit argument to ItemObtainer.getRandomItemSpread
     * when it expands a random item id.
     */
    public static final int MAX_RANDOM_ITEM_COUNT = 5;

    /**
     * Values for the state field. It stays INITED until start returns, becomes STARTED after that,
     * and is WATCH_AD while a reward video is open; the video, next, restart and upgrade handlers
     * act only in STATE_STARTED.
     */
    private static final int STATE_INITED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WATCH_AD = 2;

    /**
     * Game-time thresholds for a defeated daily run. One progress bonus is counted for each
     * threshold reached; for example, a gameTime of 110 reaches 75 and 105, which gives 2.
     */
    private static final float[] PROGRESS_TIME_STOP = {75, 105, 135};
    private final DailyLevelManager dailyLevelManager;
    private final VIPManager vipManager;
    private final FinishContracts.View view;
    private final MissionHintManager missionHintManager;
    private final RateManager rateManager;
    private final DDNAManager ddnaManager;
    private final ShowSaleManager showSaleManager;
    private final FinishRewardVideoHelper finishRewardVideoHelper;
    private final RewardVideoManager rewardVideoManager;
    private final EnergyManager energyManager;
    private final GainEnergyManager gainEnergyManager;
    private final BattleSpinManager battleSpinManager;
    private final SupplyDepotManager supplyDepotManager;
    private final Storage storage;
    private final ABTestManager abTestManager;
    private final SettingData settingData;
    private final SpecialEventManager specialEventManager;
    private final PopupManager popupManager;

    /**
     * One of the three STATE_ values; it is set only by start and the video ad callbacks.
     */
    private int state;
    /**
     * Computed once in start from the stored pass status, before recordResult marks the stage
     * passed, so it still means the stage had not been passed before this run.
     */
    private boolean firstPass;
    /**
     * Reward entries of this run, built by obtainRewards and then replaced by the converted copy.
     * Key 1 holds the coin amount that the video helper and the VIP step read.
     */
    private ArrayIntIntMap rewards;
    private FinishContracts.FinishInfo finishInfo;
    /**
     * Coin amount offered by the video button and granted in onVideoAdWatched, taken from the
     * helper result in initVideoAndWinUpgrade.
     */
    private int rewardVideoCoin;
    private boolean rewardVideoVIPMultiplied;
    /**
     * Stays null until initVideoAndWinUpgrade runs in start; every reader after that compares it
     * against VideoState.none.
     */
    private FinishRewardVideoHelper.VideoState rewardVideoState;
    /**
     * Set when a begVideo offer is watched. setDontWatchVideoNum checks it so a watched offer is
     * not counted as skipped at dispose.
     */
    private boolean begVideoWatched;
    /**
     * Lets checkUnlimitedEnergyDialog show its dialog at most once per presenter.
     */
    private boolean unlimitedEnergyDialogShown;
    /**
     * Set by showSpinDialog; both spin checks then return false, so only one spin dialog can open
     * per presenter.
     */
    private boolean spinDialogShown;
    /**
     * Active event id captured in start. A negative value makes getCollectItemResult return null.
     */
    private int eventId;
    /**
     * Cache for calculateShouldShowSpecialSpin. Null means not yet computed, which keeps its
     * random draws to one set per presenter.
     */
    private Boolean shouldShowSpinDialog;
    /**
     * Decides whether dispose may raise the skipped-video counter. Restarts and the chest dialog
     * callback clear it; back, next and upgrade set it again.
     */
    private boolean canSetDontWatchNum;

    /**
     * Package-private; all collaborators are injected. setupDependency must also be called so the
     * view can call back into this presenter.
     */
    FinishPresenter(FinishContracts.View view, MissionHintManager missionHintManager,
                    DDNAManager ddnaManager,
                    RateManager rateManager, ShowSaleManager showSaleManager,
                    FinishRewardVideoHelper finishRewardVideoHelper, SettingData settingData,
                    RewardVideoManager rewardVideoManager,
                    EnergyManager energyManager, GainEnergyManager gainEnergyManager,
                    BattleSpinManager battleSpinManager,
                    Storage storage,
                    ABTestManager abTestManager,
                    DailyLevelManager dailyLevelManager,
                    SupplyDepotManager supplyDepotManager,
                    SpecialEventManager specialEventManager,
                    PopupManager popupManager,
                    VIPManager vipManager) {
        this.dailyLevelManager = dailyLevelManager;
        this.vipManager = vipManager;
        this.missionHintManager = missionHintManager;
        this.abTestManager = abTestManager;
        this.view = view;
        this.rateManager = rateManager;
        this.ddnaManager = ddnaManager;
        this.showSaleManager = showSaleManager;
        this.settingData = settingData;
        this.finishRewardVideoHelper = finishRewardVideoHelper;
        this.rewardVideoManager = rewardVideoManager;
        this.energyManager = energyManager;
        this.gainEnergyManager = gainEnergyManager;
        this.battleSpinManager = battleSpinManager;
        this.supplyDepotManager = supplyDepotManager;
        this.specialEventManager = specialEventManager;
        this.storage = storage;
        this.popupManager = popupManager;

        // Start-up flag values; shouldShowSpinDialog starts at null so the first spin query
        // computes it.
        begVideoWatched = false;
        unlimitedEnergyDialogShown = false;
        spinDialogShown = false;
        state = STATE_INITED;
        shouldShowSpinDialog = null;
        canSetDontWatchNum = true;
    }

    /**
     * The order of steps matters here. checkFirstPass runs before recordResult because passLevel
     * makes checkPass true afterwards. obtainRewards must fill rewards before setRewards,
     * getCollectItemResult and initVideoAndWinUpgrade read it. eventId must be set before
     * getCollectItemResult. The state becomes STARTED only at the end.
     */
    @Override
    public void start(FinishContracts.FinishInfo finishInfo) {
        this.finishInfo = finishInfo;
        eventId = specialEventManager.getCurrentActiveEventId();

        // firstPass is false for every defeat, whatever the stored progress.
        firstPass = checkFirstPass(finishInfo);
        recordResult(finishInfo, firstPass);
        obtainRewards(finishInfo, firstPass);

        view.setBaseInfo(finishInfo.difficulty, finishInfo.victory, false);
        int currentLevelIndex = settingData.LevelIdToLevel(finishInfo.stageId);
        boolean nextShowNow = false;
        // The defeat restart button offers "next" only for non-daily stages whose level index is 1
        // or 2.
        if (finishInfo.levelType != GameInfo.LevelType.daily && !finishInfo.victory) {
            nextShowNow |= (currentLevelIndex==1 || currentLevelIndex == 2);
        }
        view.setDefeatRestartBtnShowNext(finishInfo.levelType == GameInfo.LevelType.daily, nextShowNow);
        view.setStarVisibility(finishInfo.victory && finishInfo.levelType != GameInfo.LevelType.daily);
        // Only normal stages get the "STAGE " prefix; boss and daily names are shown as returned
        // by getStageName.
        if (finishInfo.levelType == GameInfo.LevelType.normal)
            view.setLevelName("STAGE " + finishInfo.getStageName());
        else
            view.setLevelName(finishInfo.getStageName());
        // Uses firstPass and rewards, both already set above.
        setRewards();
        view.setTime((int) (finishInfo.gameTime));

        // Also claims the finished hints and starts their item fly animations before updateScreen.
        List<HintItem> missionList = claimMissionHints();
        FinishContracts.CollectResult collectResult = getCollectItemResult(rewards);

        view.updateScreen();
        view.setMissionInfo(missionList, collectResult);
        view.startAnimation();

        // Sets rewardVideoState, which logLevelExitEvent reads on the next line.
        initVideoAndWinUpgrade(finishInfo);
        logLevelExitEvent(finishInfo);
        checkDialogs(finishInfo);

        // Button handlers ignore clicks until this point.
        state = STATE_STARTED;

        // Called last, after every settings write that start makes.
        SyncQueue.changeOther();
    }

    /**
     * Copies the reward arrays so the display-only entry (id 60001, count 10) for first passes of
     * normal and boss stages never enters rewards and is never granted through addProp here.
     */
    private void setRewards() {
        IntArray keys = new IntArray(rewards.keys);
        IntArray values = new IntArray(rewards.values);
        if((finishInfo.levelType == GameInfo.LevelType.normal || finishInfo.levelType == GameInfo.LevelType.boss) && firstPass) {
            keys.add(60001);
            values.add(10);
        }
        view.setRewards(keys, values);
    }
    /**
     * Sends the level-exit analytics event. Because start calls it before any ad callback,
     * adWatched reflects only whether a video offer was set up.
     */
    private void logLevelExitEvent(FinishContracts.FinishInfo finishInfo) {
        int timeInSeconds = (int) (finishInfo.gameTime);
        int planeLevel = finishInfo.planeLevel;
        int planeMaxLevel = finishInfo.planeMaxLevel;
        boolean adWatched = rewardVideoState != FinishRewardVideoHelper.VideoState.none;

        // This local shadows the field. It stays -1 for daily levels; for normal and boss levels
        // it carries the active event id and that event's collected-item count.
        int eventId = -1;
        int eventPropCountInBattle = -1;
        if(finishInfo.levelType == GameInfo.LevelType.normal || finishInfo.levelType == GameInfo.LevelType.boss) {
            int currentActiveEventId = specialEventManager.getCurrentActiveEventId();
            int currentEventCollectedItem = -1;
            if(currentActiveEventId >= 0) {
                currentEventCollectedItem = specialEventManager.getCollectedItemsCount(currentActiveEventId);
            }
            eventId = currentActiveEventId;
            eventPropCountInBattle = currentEventCollectedItem;
        }

        ddnaManager.onLevelExit(finishInfo.stageId, finishInfo.isFirstPlay,
                finishInfo.victory, finishInfo.wave, timeInSeconds, finishInfo.reviveTimes,
                planeLevel, planeMaxLevel, adWatched,
                finishInfo.planeType, finishInfo.planeSkin, eventId, eventPropCountInBattle);
    }

    /**
     * Opens the reward video only when the screen is started and an offer exists.
     */
    @Override
    public void onVideoButtonClicked() {
        if(state != STATE_STARTED) return;
        if(rewardVideoState == FinishRewardVideoHelper.VideoState.none) return;

        // The state moves to WATCH_AD only when the view reports that the ad opened; otherwise it
        // stays STARTED so the button can be pressed again.
        if (view.showVideoAd(PendingAction.finishGold)) {
            state = STATE_WATCH_AD;
            ddnaManager.onFinishDialogAdRewardClicked(finishInfo.stageId, finishInfo.victory, finishInfo.isFirstPlay);
        }
    }

    /**
     * Returns to STARTED without a reward. Callbacks for other pending actions, or any that arrive
     * when no ad is open, are ignored.
     */
    @Override
    public void onVideoAdSkipped(PendingAction pendingAction) {
        if(pendingAction != PendingAction.finishGold) return;
        if(state != STATE_WATCH_AD) return;

        state = STATE_STARTED;
    }

    /**
     * Grants the offered coins once: the state check keeps repeated callbacks from paying twice,
     * and the button is switched off below.
     */
    @Override
    public void onVideoAdWatched(PendingAction pendingAction) {
        if(state != STATE_WATCH_AD) return;
        if(pendingAction != PendingAction.finishGold) return;

        state = STATE_STARTED;
        // Records the shown ad under type 5, the same type that the spin cooldown in
        // calculateShouldShowSpecialSpin reads back.
        rewardVideoManager.onRewardAdShown(5);
        settingData.addProp(1, rewardVideoCoin);
        ddnaManager.onItemGet(1, rewardVideoCoin, DDNAManager.GAIN_ITEM_REASON_FINISH_AD_REWARD);
        settingData.onUserEarnedWatchVideoCoins();
        view.reverseItemFlyAnimation(1, rewardVideoCoin);
        view.showVideoItemFly(1, rewardVideoCoin);

        // A watched begVideo stores the web time and marks the offer as watched, so dispose does
        // not count it as skipped.
        if(rewardVideoState == FinishRewardVideoHelper.VideoState.begVideo) {
            begVideoWatched = true;
            settingData.setLastWatchBegVideoTime(storage.getCurrentWebTime());
        }
        view.updateScreen();
        // Refreshes the victory button with no video offer left; the upgrade guide flag is
        // recomputed the same way as in initVideoAndWinUpgrade.
        boolean showUpgradeGuideOnGamePanel = finishInfo.levelType == GameInfo.LevelType.normal;
        showUpgradeGuideOnGamePanel &= GuideManager.getInstance().showUpgradeGuideOnGamePanel(finishInfo.stageId, finishInfo.victory);

        view.setVictoryButtonState(false, 0, showUpgradeGuideOnGamePanel);
        view.setVideoButtonVipInfo(false, 0, 0);

        settingData.setDontWatchVideoNum(0);//直接清零，因为看了视频

        // Only shows the VIP icon with the coin amount already granted above; no further coins are
        // added here.
        if(rewardVideoVIPMultiplied) {
            VIPLevelItem item = vipManager.getItemAtVipLevel(vipManager.getVIPLevel());
            if(item != null)
                view.showVideoRewardVIPMultiplied(item.getIcon(), rewardVideoCoin);
        }
    }

    /**
     * Unlike the other buttons it has no state check, so it works while an ad is open. Daily
     * levels return to the daily screen, normal levels follow returnType, and any other type goes
     * to the current level screen.
     */
    @Override
    public void onBackClicked() {
        if(finishInfo.levelType == GameInfo.LevelType.daily) {
            checkUnlimitedEnergyDialog(view::gotoDailyLevelScreen);
        } else if(finishInfo.levelType == GameInfo.LevelType.normal) {
            checkUnlimitedEnergyDialog(this::onNormalBack);
        } else {
            checkUnlimitedEnergyDialog(()-> view.gotoLevelScreen(LevelScreenV2.Param.current()));
        }
        // Set right away, even when the navigation runnable waits behind the energy dialog.
        canSetDontWatchNum = true;
    }

    /**
     * returnType 1 opens the upgrade home screen for the tried plane, 2 also passes the tried
     * skin, and any other value goes to the level screen.
     */
    private void onNormalBack() {
        switch (finishInfo.returnType) {
            case 1:
                view.gotoHomeScreen(HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId));
                break;
            case 2:
                view.gotoHomeScreen(HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId, finishInfo.trySkinId));
                break;
            default:
                view.gotoLevelScreen(LevelScreenV2.Param.current());
        }
    }

    @Override
    public void onNextButtonClicked() {
        if(state != STATE_STARTED) return;

        // Level types other than normal, boss and daily do nothing inside the runnable.
        checkUnlimitedEnergyDialog(() -> {
            if (finishInfo.levelType == GameInfo.LevelType.normal) {
                normalNext();
            } else if (finishInfo.levelType == GameInfo.LevelType.boss) {
                bossNext();
            }
            else if (finishInfo.levelType == GameInfo.LevelType.daily) {
                dailyNext();
            }
        });
    }

    /**
     * Also serves as the restart path for daily levels; a spin dialog may come before the return
     * to the daily level screen.
     */
    private void dailyNext() {
        canSetDontWatchNum = true;

        if (shouldShowSpecialSpin())
            showSpinDialog(5, 9, null);
        else
            view.gotoDailyLevelScreen();
    }

    /**
     * On the first call where the energy manager agrees, the dialog is shown and handed the
     * runnable; in every other case the runnable runs at once. After the dialog has been shown the
     * manager is no longer asked, because of the short-circuit.
     */
    protected void checkUnlimitedEnergyDialog(Runnable runnable) {
        if(!unlimitedEnergyDialogShown && gainEnergyManager.onUserClickFinishDialog()) {
            unlimitedEnergyDialogShown = true;
            view.showUnlimitedEnergyDialog(runnable);
            ddnaManager.onUnlimitedEnergyDialogShown();
        }
        else
            runnable.run();
    }

    /**
     * Minutes since the stored boss pass time, truncated by integer division; for example, 150
     * seconds gives 2, which is compared against Constant.bossLevelCD.
     */
    private boolean isBossLevelCoolingDown(int stageId) {
        long lastPassTime = settingData.checkBossLastPassTime(stageId);
        long minutes = (System.currentTimeMillis() - lastPassTime) / 1000 / 60;
        return minutes < Constant.bossLevelCD;
    }

    /**
     * True only when both the crystal drop total and the skin-piece drop total have reached their
     * limits in the boss bean.
     */
    private boolean allBossLevelRewardEarned(int stageId, LevelBossBean levelBossBean) {
        int crystleLimit = levelBossBean.getCrystal_limit();
        int dropSkinLimit = levelBossBean.getSkinLimit();
        return (settingData.getBossDiamondDrop(stageId) >= crystleLimit) && (settingData.getBossSkinPiecesDrop(stageId) >= dropSkinLimit);
    }

    /**
     * First scans the higher difficulties of the same boss index, up to 3, for an unlocked stage
     * with rewards still unearned. After that it tries difficulty 1 of the next index. For
     * example, index 3 at difficulty 1 checks difficulties 2 and 3, then index 4 at difficulty 1.
     * It returns -1 when nothing qualifies.
     */
    private int getNextBossLevel(int stageId) {
        int levelIndex = settingData.LevelIdToLevel(stageId);
        int currentDifficulty = settingData.LevelIdToDifficulty(stageId);

        // Difficulties that have no boss bean are skipped, not treated as the end.
        for(int i = currentDifficulty + 1; i <= 3; ++ i) {
            int newStageId = settingData.difToLevelId(levelIndex, i, GameInfo.LevelType.boss);
            LevelBossBean levelBossBean = Assets.instance.levelBossBeans.get(newStageId);
            if(levelBossBean != null) {
                if(settingData.checkUnlock(newStageId) && !allBossLevelRewardEarned(newStageId, levelBossBean))
                    return newStageId;
            }
        }

        // The first entry of Constant.BOSS_NUM is used as the last boss index.
        if(levelIndex >= Constant.BOSS_NUM[0]) return -1;

        // The next index is taken only when it is unlocked; its rewards are not checked here.
        int newStageId = settingData.difToLevelId(levelIndex + 1, 1, GameInfo.LevelType.boss);
        LevelBossBean levelBossBean = Assets.instance.levelBossBeans.get(newStageId);
        if(levelBossBean == null) return -1;

        //下一个boss关就开了
        if(settingData.checkUnlock(newStageId))
            return newStageId;
        else
            return -1;
    }
    /**
     * With no next boss the current stage is shown with the flag false; otherwise the found stage
     * is shown with true.
     */
    private void bossNext() {
        int nextBossLevelId = getNextBossLevel(finishInfo.stageId);
        if(nextBossLevelId < 0) {
            view.gotoLevelScreen(new LevelScreenV2.Param(finishInfo.stageId, false));
        } else {
            view.gotoLevelScreen(new LevelScreenV2.Param(nextBossLevelId, true));
        }
        canSetDontWatchNum = true;
    }

    /**
     * Works out the destination first. When a spin dialog is due, the destination is stored in the
     * view and the spin dialog is shown; otherwise it navigates directly. Only one of the two
     * params is non-null, matching returnType.
     */
    private void normalNext() {

        LevelScreenV2.Param levelScreenParam = null;
        HomeScreen.InitParam homeScreenParam = null;
        switch (finishInfo.returnType) {
            case 1:
                homeScreenParam = HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId);
                break;
            case 2:
                homeScreenParam = HomeScreen.InitParam.upgrade(0, finishInfo.tryPlaneId, finishInfo.trySkinId);
                break;
            default:
                levelScreenParam = getLevelScreenParamByNextLevel();
        }
        canSetDontWatchNum = true;
        // Spin type 1 is used for the home-screen returns and 2 for the level screen; both pass 5
        // as the second argument.
        if(shouldShowSpecialSpin()) {
            switch (finishInfo.returnType) {
                case 1:
                case 2:
                    view.setHomeScreenParam(homeScreenParam);
                    showSpinDialog(1, 5, null);
                    break;
                default:
                    view.setLevelScreenParam(levelScreenParam);
                    showSpinDialog(2, 5, null);
            }
        } else {
            switch (finishInfo.returnType) {
                case 1:
                case 2:
                    view.gotoHomeScreen(homeScreenParam);
                    break;
                default:
                    view.gotoLevelScreen(levelScreenParam);
            }
        }
    }

    /**
     * The flag is set before the view call, so any later spin query returns false.
     */
    private void showSpinDialog(int spinType, int spinOther, GameInfo.BattlePrepareInfo battlePrepareInfo) {
        spinDialogShown = true;
        view.showSpinDialog(spinType, spinOther, battlePrepareInfo, finishInfo.stageId, finishInfo.isFirstPlay, firstPass);
    }

    /**
     * Moves on to stageId + 1 only when a level bean exists for it and its index is within
     * Constant.LEVEL_NUM for its difficulty; otherwise it stays on the current stage. For example,
     * if that entry is 30 and the next index would be 31, nextLevelId stays the current id.
     */
    private LevelScreenV2.Param getLevelScreenParamByNextLevel() {
        LevelBean beanOfNextLevel = storage.getLevelBean(finishInfo.stageId + 1);
        int nextLevelId = finishInfo.stageId;
        int nextStageId = finishInfo.stageId + 1;
        int nextLevelDiff = settingData.LevelIdToDifficulty(nextStageId);
        int nextLevelIndex = settingData.LevelIdToLevel(nextStageId);
        // LEVEL_NUM is indexed by difficulty minus one.
        if(Constant.LEVEL_NUM[nextLevelDiff-1] >= nextLevelIndex && beanOfNextLevel != null) {
            nextLevelId = nextStageId;
        }

        // A locked target opens with the flag false and no star animation.
        if (!settingData.checkUnlock(nextLevelId))
            return new LevelScreenV2.Param(nextLevelId, false);

        LevelScreenV2.Param param = new LevelScreenV2.Param(nextLevelId, true);
        // The star animation is given the finished level index and a zero-based difficulty, and
        // only on a first pass with a real next level.
        if (firstPass && beanOfNextLevel != null) {
            param.enableStarAnimation(settingData.LevelIdToLevel(finishInfo.stageId),
                    settingData.LevelIdToDifficulty(finishInfo.stageId) - 1);
        }
        return param;
    }

    /**
     * Daily levels reuse dailyNext, so restarting a daily level leads to the daily screen or a
     * spin dialog.
     */
    @Override
    public void onRestartButtonClicked() {
        if(state != STATE_STARTED) return;

        checkUnlimitedEnergyDialog(()->{
            if(finishInfo.levelType == GameInfo.LevelType.normal) {
                normalRestart();
            }  else if (finishInfo.levelType == GameInfo.LevelType.boss) {
                bossRestart();
            } else if(finishInfo.levelType == GameInfo.LevelType.daily) {
                dailyNext();
            }
        });
    }

    /**
     * The restart is logged before the energy check, so a restart blocked for lack of energy is
     * still logged. Energy is deducted here, and the mission start and daily obtain records happen
     * only when the deduction succeeds.
     */
    private void bossRestart() {
        logDDNARestartEvent();
        canSetDontWatchNum = false;

        GameInfo.BattlePrepareInfo battlePrepareInfo = new GameInfo.BattlePrepareInfo(finishInfo.stageId);
        // A failed decrease opens the buy-energy dialog and does not navigate.
        if (!energyManager.decreaseEnergy(finishInfo.levelBossBean.getEnergyCost())) {
            view.showBuyEnergyDialog();
        } else {
            missionHintManager.onGameStarted();
            settingData.addTodayGameObtain(32, finishInfo.levelBossBean.getEnergyCost());

            if (shouldShowSpecialSpin()) {
                showSpinDialog(4, 8, battlePrepareInfo);
            } else {
                view.gotoGameScreen(battlePrepareInfo);
            }
        }
    }

    /**
     * Unlike bossRestart, no energy is deducted here. The battle info is filled with the previous
     * prop choices and passed to the prepare dialog or the spin dialog.
     */
    private void normalRestart() {
        canSetDontWatchNum = false;

        logDDNARestartEvent();
        GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(finishInfo.stageId);
        // Carries over the six prop flags or values from the finished battle.
        fillPropState(info, finishInfo.finishInfoPropState);

        if(shouldShowSpecialSpin()) {
            showSpinDialog(0, finishInfo.victory ? 2 : 1, info);
        } else {
            view.showPrepareDialog(info);
        }
    }

    /**
     * The parameter named state shadows the presenter's state field.
     */
    private void fillPropState(GameInfo.BattlePrepareInfo info, FinishContracts.FinishInfoPropState state) {
        info.levelUp = state.levelUp;
        info.levelMax = state.levelMax;
        info.shield = state.shield;
        info.bomb = state.bomb;
        info.heart = state.heart;
        info.slowMotion = state.slowMotion;
    }

    /**
     * Runs at dispose. It raises the stored skipped-video count by one only when the flag allows
     * it, a begVideo was offered and it was not watched; for example, 2 becomes 3.
     * onVideoAdWatched sets the count to 0.
     */
    private void setDontWatchVideoNum() {
        Gdx.app.log("FinishPresenter", "setDontWatchVideoNum "+canSetDontWatchNum);
        if(!canSetDontWatchNum) return;
        if(rewardVideoState != FinishRewardVideoHelper.VideoState.begVideo) return;
        if(begVideoWatched) return;

        Gdx.app.log("FinishPresenter", "setDontWatchVideoNum set");
        int n = settingData.getDontWatchVideoNum();
        settingData.setDontWatchVideoNum(n + 1);
    }

    /**
     * gameTime is truncated to whole seconds, the same way as in logLevelExitEvent.
     */
    private void logDDNARestartEvent() {
        final int timeInSeconds = (int) (finishInfo.gameTime);
        ddnaManager.onRestartClicked(finishInfo.stageId, finishInfo.isFirstPlay,
                finishInfo.victory,
                finishInfo.wave, timeInSeconds,
                finishInfo.reviveTimes,
                finishInfo.planeLevel,
                finishInfo.planeMaxLevel,
                finishInfo.planeType,
                finishInfo.planeSkin);
    }

    /**
     * The guide is told about the click first and then asked again, so the branch sees the guide
     * state after the click. While the guide is active the home screen opens with a null param;
     * otherwise the upgrade screen opens.
     */
    @Override
    public void onUpgradeButtonClicked() {
        if(state != STATE_STARTED) return;

        GuideManager.getInstance().onGamePanelUpgradeClicked();
        if(GuideManager.getInstance().showUpgradeGuideOnGamePanel(finishInfo.stageId, finishInfo.victory)) {
            checkUnlimitedEnergyDialog(()-> {
                view.gotoHomeScreen(null);
                canSetDontWatchNum = true;
            });
        } else {
            checkUnlimitedEnergyDialog(()-> {
                view.gotoUpgradeScreen();
                canSetDontWatchNum = true;
            });
        }
    }

    /**
     * The skipped-video count is only updated here, at the end of the screen's life.
     */
    @Override
    public void onDispose() {
        setDontWatchVideoNum();
    }

    /**
     * Has no state check and passes the eventId captured in start, which may be negative.
     */
    @Override
    public void onEventCollectClicked() {
        view.gotoEventScreen(eventId, finishInfo.levelType == GameInfo.LevelType.normal);
    }

    /**
     * The base coin passed to the helper is key 1 of rewards after the VIP multiplier has been
     * applied. The video button is filled only when the helper returns an offer.
     */
    private void initVideoAndWinUpgrade(FinishContracts.FinishInfo finishInfo) {
        FinishRewardVideoHelper.RewardVideoResult videoResult = finishRewardVideoHelper.getVideoAd(finishInfo, rewards.get(1, 0));
        rewardVideoState = videoResult.state;
        rewardVideoCoin = videoResult.coin;
        float vipWatchAdMulti = vipManager.getBenefitStatus(0);
        // Any status of 0 or more counts as VIP-multiplied; the raw status is passed to the view
        // as the multiplier.
        rewardVideoVIPMultiplied = vipWatchAdMulti >= 0;
        int levelIndex = settingData.LevelIdToLevel(finishInfo.stageId);
        int difficulty = settingData.LevelIdToDifficulty(finishInfo.stageId);
        // The upgrade guide button is offered only for normal levels whose guide check passes.
        boolean upgrade = finishInfo.levelType == GameInfo.LevelType.normal;
        upgrade &= GuideManager.getInstance().showUpgradeGuideOnGamePanel(finishInfo.stageId, finishInfo.victory);
        if(rewardVideoState == FinishRewardVideoHelper.VideoState.none) {
            view.setVictoryButtonState(false, 0, upgrade);
            view.setVideoButtonVipInfo(false, 0, 0);
        } else {
            view.setVictoryButtonState(true, rewardVideoCoin, upgrade);
            view.setVideoButtonVipInfo(rewardVideoVIPMultiplied, vipManager.getVIPLevel(), vipWatchAdMulti);
        }
    }

    /**
     * The order of calls is the order in which the view receives show requests: chest, rate, plane
     * unlock, popups and sale, then the supply depot hint.
     */
    private void checkDialogs(FinishContracts.FinishInfo info) {
        // every check runs, even when an earlier one already showed a dialog
        boolean showDialog = checkChestDialog(info);
        showDialog |= checkRateDialog(info);
        showDialog |= checkShowBuyHint(info);
        showDialog |= checkPopupAndSaleDialog(info);
        showDialog |= checkSupplyDepotHintDialog(info);
        // The fallback popup list is requested only when none of the five checks showed anything.
        if(!showDialog) {
            showPopupDialogWithoutOtherDialogs(info);
        }
    }

    /**
     * Both managers are notified of the finish before the guide checks, so they are updated even
     * when the guide blocks every dialog. When both popups and a sale are present, the sale opens
     * through the sequence's completion callback.
     */
    private boolean checkPopupAndSaleDialog(FinishContracts.FinishInfo info) {
        IntArray popupList = popupManager.onLevelFinished(info.stageId, info.victory, firstPass, getPopupTryPlaneId(info));
        int saleId = showSaleManager.onLevelFinished(info.victory, info.stageId);

        // While the upgrade guide is due, or while the home screen is still locked, no popup or
        // sale is shown and false is returned.
        if(GuideManager.getInstance().showUpgradeGuideOnGamePanel(info.stageId, info.victory))
            return false;
        if(!GuideManager.getInstance().unlockHomeScreen()) return false;

        boolean shouldShowPopups = popupList.size > 0;
        boolean shouldShowSale = saleId != -1;
        Gdx.app.log("PopupManager", "Finish "+popupList);
        if(!shouldShowPopups && shouldShowSale)
            view.showSaleDialog(saleId);
        else if(shouldShowPopups && shouldShowSale)
            view.showSequencePopupDialogs(popupList, ()->view.showSaleDialog(saleId));
        else if(shouldShowPopups)
            view.showSequencePopupDialogs(popupList, null);

        return shouldShowPopups || shouldShowSale;
    }

    /**
     * A negative tryPlaneId falls back to the static GameInfo.triedWithBoostPlaneId.
     */
    private int getPopupTryPlaneId(FinishContracts.FinishInfo info) {
        if(info.tryPlaneId < 0)
            return GameInfo.triedWithBoostPlaneId;
        return info.tryPlaneId;
    }

    /**
     * Uses the same guide and home-unlock gating as checkPopupAndSaleDialog.
     */
    private void showPopupDialogWithoutOtherDialogs(FinishContracts.FinishInfo info) {
        if(GuideManager.getInstance().showUpgradeGuideOnGamePanel(info.stageId, info.victory)) return;
        if(!GuideManager.getInstance().unlockHomeScreen()) return;

        // Reads the finishInfo field, which start set to the same object as info; the list is
        // passed on even when it is empty.
        IntArray popupList = popupManager.onLevelFinishedWithoutDialog(finishInfo.stageId, finishInfo.victory, firstPass);
        view.showSequencePopupDialogs(popupList, null);
        Gdx.app.log("PopupManager", "Finish Without Dialog "+popupList);
    }

    /**
     * Shown only when the A/B flag allows it, the run was a victory, and the depot coins grew
     * during the battle; for example, 200 rising to 350 shows the hint with from 200, to 350 and
     * the depot limit.
     */
    private boolean checkSupplyDepotHintDialog(FinishContracts.FinishInfo info) {
        if(!abTestManager.shouldShowFinishSupplyDepotHint()) return false;
        if(!info.victory) return false;
        long from = info.startSupplyDepotCoin;
        long to = supplyDepotManager.getCoin();
        if(to <= from) return false;
        long limit = supplyDepotManager.getLimit();
        view.showFinishSupplyDepotHintDialog(from, to, limit);
        return true;
    }

    /**
     * ChestManager is told about the pass only on victory; only a positive chest reward id opens
     * the dialog.
     */
    private boolean checkChestDialog(FinishContracts.FinishInfo info) {
        if(!info.victory) return false;

        int levelChestRewardId = ChestManager.getInstance().onLevelPassed(info.stageId);

        if(levelChestRewardId <= 0) return false;

        // Once the chest dialog's callback runs, dispose no longer counts a skipped video.
        view.showChestDialog(levelChestRewardId, ()-> canSetDontWatchNum = false);
        return true;
    }

    /**
     * Shows the sale id from the sale manager when it is not -1 and reports whether it did.
     */
    private boolean checkShowSaleDialog(FinishContracts.FinishInfo info) {
        int saleId = showSaleManager.onLevelFinished(info.victory, info.stageId);
        if(saleId != -1) {
            view.showSaleDialog(saleId);
            return true;
        }
        return false;
    }

    /**
     * The plane-unlock dialog is limited to the first victory on a normal stage.
     */
    private boolean checkShowBuyHint(FinishContracts.FinishInfo info) {

        if(!info.victory) return false;
        if(info.levelType != GameInfo.LevelType.normal) return false;
        if(!firstPass) return false;

        int newPlaneType = checkUnlockPlane(info.stageId);
        if(newPlaneType > 0) {
            view.showPlaneUnlockedDialog(newPlaneType);
            return true;
        }
        return false;
    }

    /**
     * Returns the spaceship id of the first unlock bean whose stage matches, in the iteration
     * order of values(), or -1. The caller treats only ids above 0 as an unlock.
     */
    private int checkUnlockPlane(int stageId) {
        SpaceshipUnlockLoader.SpaceshipUnlockBeans spaceshipUnlockBeans = storage.getSpaceshipUnlockBeans();
        for (SpaceshipUnlockBean bean : spaceshipUnlockBeans.values()) {
            if(bean.getStage() == stageId)
                return bean.getSpaceship_id();
        }
        return -1;
    }

    /**
     * Shows the rate dialog on victory when the rate manager agrees, and logs that the popup was
     * shown.
     */
    private boolean checkRateDialog(FinishContracts.FinishInfo info) {
        if(!info.victory) return false;

        if(rateManager.onVictory(info.stageId)) {
            ddnaManager.onPopupShow("rate", 1);
            view.showRateDialog();
            return true;
        }
        return false;
    }

    /**
     * Returns null when no event was active at start. Because obtainRewards has already added the
     * event props, the current count is the "to" value and the "from" value subtracts this run's
     * gain; for example, 12 collected with 4 earned here gives 8 to 12.
     */
    private FinishContracts.CollectResult getCollectItemResult(ArrayIntIntMap rewards) {
        if(eventId < 0) return null;
        int currentCollectPropId = specialEventManager.getEventCollectPropId(eventId);

        FinishContracts.CollectResult collectResult = new FinishContracts.CollectResult();
        SpecialEventManager.RewardWithLoopCount reward = specialEventManager.getNewestReward(eventId);
        int loopCount = reward.loopCount;
        int claimCount = specialEventManager.getAvailableClaimCount(loopCount, eventId);

        collectResult.to = specialEventManager.getCollectedItemsCount(eventId);
        // A prop missing from rewards counts as 0, so from equals to.
        collectResult.from = collectResult.to - rewards.get(currentCollectPropId, 0);
        collectResult.rewardBean = reward.rewardBean;
        collectResult.prevCount = specialEventManager.getPreviousRewardCollectItemNeeded(
                collectResult.rewardBean.getType(), loopCount, collectResult.rewardBean.getId());
        collectResult.full = specialEventManager.isEventAllClaimed(eventId);
        collectResult.isFallbackReward = specialEventManager.isFallbackReward(collectResult.rewardBean, loopCount);
        collectResult.neededItems = specialEventManager.getRewardNeededItems(collectResult.rewardBean, loopCount);
        collectResult.collectPropId = currentCollectPropId;
        collectResult.canClaimCount = claimCount;

        return collectResult;
    }

    /**
     * Fetches the finished hints, claims each one that can be claimed and starts reverse fly
     * animations for its rewards. Every hint is kept in the list, claimed or not.
     */
    private List<HintItem> claimMissionHints() {
        Array<HintItem> hints = missionHintManager.onGameFinished(true);
        if(hints == null) return Collections.emptyList();

        List<HintItem> missionList = new ArrayList<>(hints.size);
        for (HintItem item : hints) {
            missionList.add(item);
            // Only hints whose claim succeeds start fly animations.
            if(missionHintManager.claimItem(item)) {
                for (RewardsManager.Result result : item.getClaimRewards()) {
                    view.reverseItemFlyAnimation(result.itemId, result.count);
                }
            }
        }
        // Sorts by progress in descending order, with progress capped at 1. For example, o1 at
        // 50/100 (0.5) and o2 at 100/100 (1.0) give signum(1.0 - 0.5) = 1, so o2 comes first.
        Collections.sort(missionList, (o1, o2)-> {
            float p1 = (float) Math.min(o2.to, o2.getTarget())/o2.getTarget();
            float p2 = (float) Math.min(o1.to, o1.getTarget())/o1.getTarget();
            return (int) Math.signum(p1-p2);
        });
        return missionList;
    }

    /**
     * Coins are the full first-pass amount, the normal amount when all waves are cleared, 0 when
     * the A/B flag says failed levels get nothing, or else a share based on waves. Crystals, event
     * props, boss skin pieces, one-time extra items and collected items are added next. Random ids
     * are then expanded, the VIP multiplier is applied to the coins, and every entry is granted
     * and logged with the same reason.
     */
    private void obtainRewards(FinishContracts.FinishInfo info, boolean firstPass) {
        rewards = new ArrayIntIntMap();

        // Daily levels use their own reward path and return here.
        if(info.levelType == GameInfo.LevelType.daily) {
            obtainDailyReward(info);
            return;
        }
        int coin = 0;
        if(firstPass)
            coin = info.getFirstPassCoinReward();
        else if(info.allWaveCleared())
            coin = info.getNormalPassCoinReward();
        else if(abTestManager.shouldFailedLevelNoReward()) {
            coin = 0;
        }
        else {
            // Float division keeps the partial share; for example, a normal reward of 200 with 3
            // of 10 waves gives round(60) = 60.
            float ratio = (float)info.wave/info.totalWave;
            coin = MathUtils.round(info.getNormalPassCoinReward() * ratio);
        }

        int crystalNum = 0;
        if(info.levelType == GameInfo.LevelType.normal) {
            if(firstPass)
                crystalNum = info.levelBean.getCrystle_num();
        } else if(info.levelType == GameInfo.LevelType.boss) {
            // Boss crystals are paid only when a drop happened and the run was a first pass or
            // cleared every wave, and the total is stored for allBossLevelRewardEarned.
            if((firstPass || info.allWaveCleared()) && info.bossDiamondDroppedCount > 0) {
                crystalNum = info.bossDiamondDroppedCount;
                settingData.addBossDiamondDrop(info.stageId, crystalNum);
            }
        }
        int reason = getFinishRewardReason(info, firstPass);
        if(coin > 0) {
            rewards.put(1, coin);
        }
        if(crystalNum > 0) {
            rewards.put(2, crystalNum);
        }
        addFirstPassEventRewards(info, firstPass);
        if(info.levelType == GameInfo.LevelType.boss && info.bossDroppedSkinPiecesId != -1) {
            rewards.put(info.bossDroppedSkinPiecesId, 1);
            settingData.addBossSkinPiecesDrop(info.stageId);
        }

        // Each extra item index is granted at most once per stage, through the claimed flag stored
        // in settings, and only on a victory for normal or boss stages.
        if(info.victory && (info.levelType == GameInfo.LevelType.normal || info.levelType == GameInfo.LevelType.boss)) {
            int[] extraItemIds, extraItemCounts;
            if(info.levelType == GameInfo.LevelType.normal) {
                extraItemIds = finishInfo.levelBean.getExtraItemIds();
                extraItemCounts = finishInfo.levelBean.getExtraItemCounts();
            } else {
                extraItemIds = finishInfo.levelBossBean.getExtraItemIds();
                extraItemCounts = finishInfo.levelBossBean.getExtraItemCounts();
            }
            // extraItemCounts is indexed with the same i, so it must be at least as long as
            // extraItemIds.
            for(int i = 0; i < extraItemIds.length; ++ i) {
                if(!settingData.getLevelExtraRewardClaimed(info.stageId, i)) {
                    rewards.getAndIncrement(extraItemIds[i], 0, extraItemCounts[i]);
                    settingData.setLevelExtraRewardClaimed(info.stageId, i);
                }
            }
        }
        // Items collected in battle are added whatever the outcome.
        for (IntIntMap.Entry entry : info.collectedItems) {
            rewards.getAndIncrement(entry.key, 0, entry.value);
        }
        // The conversion runs before the VIP step, so coins produced by random items are also
        // multiplied.
        rewards = convertRandomRewards(rewards);
        calculateVipCoinModification(rewards);
        for(int i = 0, n = rewards.size(); i < n; ++ i) {
            settingData.addProp(rewards.getKeyAt(i), rewards.getValueAt(i));
            ddnaManager.onItemGet(rewards.getKeyAt(i), rewards.getValueAt(i), reason);
        }
    }

    /**
     * Replaces the coin total with round(coin × status / 100) when both are positive; for example,
     * 200 coins with a status of 120 become 240. A status of 0 or below leaves the coins as they
     * are.
     */
    private void calculateVipCoinModification(ArrayIntIntMap rewards) {
        int coin = rewards.get(1, 0);
        float coinMulti = vipManager.getBenefitStatus(4) / 100.0F;
        if(coin > 0 && coinMulti > 0) {
            rewards.put(1, Math.round(coin * coinMulti));
        }
    }

    /**
     * Adds the stage's event amount of the current collect prop, only on a first pass, only when a
     * collect prop is active and only when the amount is positive.
     */
    private void addFirstPassEventRewards(FinishContracts.FinishInfo info, boolean firstPass) {
        if(!firstPass) return;
        int currentCollectPropId = specialEventManager.getCurrentCollectPropId();

        int eventCount = 0;
        if(info.levelType == GameInfo.LevelType.normal) {
            eventCount = info.levelBean.getEventNum();
        } else if(info.levelType == GameInfo.LevelType.boss) {
            eventCount = info.levelBossBean.getEventNum();
        }

        if(currentCollectPropId >= 0 && eventCount > 0)
            rewards.getAndIncrement(currentCollectPropId, 0, eventCount);
    }

    /**
     * For each bonus type i, a victory adds a bonus scaled by ally HP, and any outcome adds a
     * progress bonus when its rate is positive. getBonusNum and getProgressBonus are indexed with
     * the same i as getBonusType. Event props and collected items follow, then the same
     * conversion, VIP and grant steps with the daily reason.
     */
    private void obtainDailyReward(FinishContracts.FinishInfo info) {
        int[] rewardItemTypes = finishInfo.levelDailyBean.getBonusType();
        for(int i = 0; i < rewardItemTypes.length; ++ i) {
            int type = rewardItemTypes[i];
            if(info.victory) {
                int bonusNumRate = finishInfo.levelDailyBean.getBonusNum()[i];
                int count = getBonusCount(info, bonusNumRate);
                if(count > 0)
                    rewards.getAndIncrement(type, 0, count);
            }
            int progressBonusNumRate = finishInfo.levelDailyBean.getProgressBonus()[i];
            // A progress count of 0 still creates an entry with count 0 for that type.
            if(progressBonusNumRate > 0) {
                int count = getProgressBonusCount(info, progressBonusNumRate);
                rewards.getAndIncrement(type, 0, count);
            }
        }
        addDailyEventRewards(finishInfo.levelDailyBean);
        for (IntIntMap.Entry entry : info.collectedItems) {
            rewards.getAndIncrement(entry.key, 0, entry.value);
        }
        rewards = convertRandomRewards(rewards);
        calculateVipCoinModification(rewards);
        for(int i = 0, n = rewards.size(); i < n; ++ i) {
            settingData.addProp(rewards.getKeyAt(i), rewards.getValueAt(i));
            ddnaManager.onItemGet(rewards.getKeyAt(i), rewards.getValueAt(i), DDNAManager.GAIN_ITEM_REASON_DAILY_LEVEL);
        }
    }

    /**
     * Adds the daily bean's event amount whenever a collect prop is active, win or lose, even when
     * that amount is 0.
     */
    private void addDailyEventRewards(LevelDailyBean levelDailyBean) {
        int currentCollectPropId = specialEventManager.getCurrentCollectPropId();

        if(currentCollectPropId < 0) return;
        rewards.getAndIncrement(currentCollectPropId, 0, levelDailyBean.getEventNum());
    }

    /**
     * A victory gives the full count, capped at the three thresholds. A defeat gives the number of
     * thresholds reached, capped at count; for example, gameTime 140 with count 2 gives 2.
     */
    private int getProgressBonusCount(FinishContracts.FinishInfo info, int count) {
        if(info.victory)
            return Math.min(count, PROGRESS_TIME_STOP.length);
        int number = 0;
        for(float stopTime : PROGRESS_TIME_STOP) {
            if(info.gameTime >= stopTime)
                number ++;
        }
        return Math.min(number, count);
    }

    /**
     * A negative allyHpPercent returns base unscaled. Otherwise the scaled value is floored,
     * except that anything between 0 and 1 becomes 1; for example, with base 5, 0.45 gives 2, 0.1
     * gives 1 and 0 gives 0.
     */
    private int getBonusCount(FinishContracts.FinishInfo info, int base) {
        if(info.allyHpPercent < 0) return base;
        float count = info.allyHpPercent * base;
        if(count > 0 && count < 1) count = 1;
        else count = (float) Math.floor(count);
        return (int) count;
    }

    /**
     * Builds a new map in which each random id is replaced by its spread results; ids that appear
     * more than once are summed, and entries keep the order in which they first appear.
     */
    private ArrayIntIntMap convertRandomRewards(ArrayIntIntMap unitedRewardList) {
        ArrayIntIntMap newList = new ArrayIntIntMap();
        for(int i = 0, n = unitedRewardList.size(); i < n; ++ i) {
            int propId = unitedRewardList.getKeyAt(i);
            int propCount = unitedRewardList.getValueAt(i);

            if(ItemObtainer.isRandomItem(propId)) {
                for (ItemObtainer.Result result : ItemObtainer.getRandomItemSpread(propId, propCount, MAX_RANDOM_ITEM_COUNT)) {
                    int newPropId = result.id;
                    int newPropCount = result.count;

                    newList.getAndIncrement(newPropId, 0, newPropCount);
                }
            }
            else
                newList.getAndIncrement(propId, 0, propCount);
        }
        return newList;
    }

    /**
     * Protected so it can be overridden. Normal stages get 6 or 7 and every other type 8 or 9,
     * depending on firstPass; daily rewards never reach it because obtainDailyReward returns
     * first.
     */
    protected int getFinishRewardReason(FinishContracts.FinishInfo info, boolean firstPass) {
        if(info.levelType == GameInfo.LevelType.normal) {
            return firstPass ? 6 : 7;
        } else {
            return firstPass ? 8 : 9;
        }
    }

    /**
     * Must run before recordResult, because both pass records are written there.
     */
    private boolean checkFirstPass(FinishContracts.FinishInfo info) {
        if(info.victory) {
            if(info.levelType == GameInfo.LevelType.daily) {
                return !dailyLevelManager.isLevelPassed(info.stageId);
            }
            return !settingData.checkPass(info.stageId);
        } else {
            return false;
        }
    }

    /**
     * Writes the pass or loss records for this run into settings or the daily manager.
     */
    private void recordResult(FinishContracts.FinishInfo info, boolean firstPass) {
        if(info.victory) {
            recordVictory(info, firstPass);
        } else {
            recordDefeat(info, firstPass);
        }
    }

    /**
     * The death stage is recorded only for normal levels.
     */
    private void recordDefeat(FinishContracts.FinishInfo info, boolean firstPass) {
        if(info.levelType == GameInfo.LevelType.normal) {
            GuideManager.getInstance().addPlayerDeadStageId(info.stageId);
        }

        // The lose counter rises only while the normal stage has never been passed; recordVictory
        // sets it back to 0 on a first pass.
        if(!settingData.checkPass(info.stageId) && info.levelType == GameInfo.LevelType.normal) {
            settingData.addLastLevelLoseNum();
        }
    }

    /**
     * A fast pass means gameTime under 160, and a no-death pass means getSaveDeadTime is 0. On a
     * normal first pass it logs, resets the lose counter and may advance the current level.
     */
    private void recordVictory(FinishContracts.FinishInfo info, boolean firstPass) {
        boolean isFastPass = info.gameTime < 160;
        boolean isNoDeadPass = info.getSaveDeadTime == 0;

        if(info.levelType == GameInfo.LevelType.daily) {
            dailyLevelManager.onDailyLevelPassed(info.stageId);
            settingData.addTodayGameObtain(35);
        } else {
            settingData.passLevel(info.stageId, isFastPass, isNoDeadPass);
        }
        if(firstPass && info.levelType == GameInfo.LevelType.normal) {
            GAManager.log_normal_first_pass(Configuration.settingData.LevelIdToLevel(info.stageId));
            settingData.setLastLevelLoseNum(0);

            int stageIndex = info.stageId % 1000;//每一个世界中的关卡index
            // stageId / 1000 - 1 indexes LEVEL_NUM; for example, 2015 gives index 15 checked
            // against LEVEL_NUM[1], and if 15 is below that and 2016 is unlocked, 2016 becomes the
            // current level.
            int chapterNum = Constant.LEVEL_NUM[info.stageId / 1000 - 1];
            if(stageIndex < chapterNum && settingData.checkUnlock(info.stageId + 1)) {//下一关已解锁
                settingData.setCurrentLevelId(info.stageId + 1);
            }
        }
    }

    /**
     * Chance by player level: 1 up to 25, 0.75 up to 50, 0.55 up to 80, 0.35 up to 120, and 0.25
     * above that.
     */
    private float getSpecialSpinPossibility() {
        int level = settingData.getPlayerLevel();
        if(level <= 25) return 1;
        else if(level <= 50) return .75f;
        else if(level <= 80) return .55f;
        else if(level <= 120) return .35f;
        else return .25f;
    }

    /**
     * The result is cached, so the next, restart and back paths all see the same random outcome.
     */
    private boolean shouldShowSpecialSpin() {

        int levelIndex = settingData.LevelIdToLevel(finishInfo.stageId);
        int difficulty = settingData.LevelIdToDifficulty(finishInfo.stageId);

        // The two clauses together cover both victory and defeat, so difficulty-1 levels 1 and 2
        // of non-daily types never get a spin.
        boolean avoidLose = difficulty == 1
                && finishInfo.levelType != GameInfo.LevelType.daily
                && !finishInfo.victory
                && (levelIndex == 1 || levelIndex == 2);

        avoidLose |= difficulty == 1
                && finishInfo.levelType != GameInfo.LevelType.daily
                && finishInfo.victory
                && (levelIndex == 1 || levelIndex == 2);

        if(avoidLose) return false;
        if(spinDialogShown) return false;
        // A cached false stays false, and a cached true is blocked only by spinDialogShown.
        if(shouldShowSpinDialog != null) return shouldShowSpinDialog;
        shouldShowSpinDialog = calculateShouldShowSpecialSpin();
        return shouldShowSpinDialog;
    }

    /**
     * Runs its checks in order and stops at the first decisive one. Stage 1001 on a first pass
     * always gets the spin; otherwise an ad must be ready and allowed, with no finish video
     * offered. After a skip-based draw, a spin is granted outright if neither ad type was shown
     * today; otherwise a level-based draw and two cooldowns decide.
     */
    private boolean calculateShouldShowSpecialSpin() {
        if(spinDialogShown) {
            Gdx.app.log("FinishDialog", "spin dialog already shown.");
            return false;
        }
        if(firstPass && finishInfo.stageId == 1001) {
            Gdx.app.log("FinishDialog", "first level free spin.");
            return true;
        }

        if(!rewardVideoManager.isVideoAdReady()) {
            Gdx.app.log("FinishDialog", "video ad is not ready");
            return false;
        }
        if(!rewardVideoManager.canShowRewardAd(7)) {
            Gdx.app.log("FinishDialog", "canShowRewardAd False");
            return false;
        }
        if(rewardVideoState != FinishRewardVideoHelper.VideoState.none) {
            Gdx.app.log("FinishDialog", "video state is not none");
            return false;
        }

        // Each battle spin skipped today lowers the chance by 0.3: 0 skips give 1, 2 give 0.4, and
        // 4 give a negative value that no draw can pass.
        float possibilityBySkip = 1 - battleSpinManager.getTodaySkippedBattleSpinTimes() * 0.3f;
        float randBySkip = MathUtils.random();
        Gdx.app.log("FinishDialog", "skipped times based probability challenge: "+randBySkip+"/"+possibilityBySkip);
        if(randBySkip > possibilityBySkip) {
            Gdx.app.log("FinishDialog", "skipped times based probability challenge not passed "+possibilityBySkip);
            return false;
        }

        // When neither of the two ad types has been shown today, the level-based draw and the
        // cooldowns are skipped.
        if(!rewardVideoManager.isRewardVideoShownToday(5) &&
                !rewardVideoManager.isRewardVideoShownToday(7)) {
            Gdx.app.log("FinishDialog", "no level finish or end spin ad shown today, show special spin");
            return true;
        }

        // Uses the same level tiers as getSpecialSpinPossibility.
        float possibility = getSpecialSpinPossibility();
        float rand = MathUtils.random();
        Gdx.app.log("FinishDialog", "probability challenge " + rand+"/"+possibility);

        if(rand > possibility) {
            Gdx.app.log("FinishDialog", "probability challenge not passed "+possibility);
            return false;
        }

        // Uses the device clock, while the beg-video time stored in onVideoAdWatched comes from
        // storage.getCurrentWebTime.
        long now = System.currentTimeMillis();

        long lastLevelFinish = rewardVideoManager.getLastRewardVideoShownTime(5);
        long lastSpinAd = rewardVideoManager.getLastRewardVideoShownTime(7);
        // 300000 ms is 5 minutes and 360000 ms is 6 minutes, measured since the last type-5 and
        // type-7 ad respectively.
        if(now - lastLevelFinish < 300000L) {
            Gdx.app.log("FinishDialog", "level finish ad watched in less 5 minutes");
            return false;
        }
        if(now - lastSpinAd < 360000L) {
            Gdx.app.log("FinishDialog", "special spin ad watched in less 6 minutes");
            return false;
        }
        Gdx.app.log("FinishDialog", "passed all condition, show special spin");
        return true;
    }

    /**
     * Fills the view with fixed sample missions, collect progress and fly animations without
     * calling start. It also adds items straight to Configuration.settingData, so calling it
     * changes the stored inventory.
     */
    protected void testMethod() {

        view.setBaseInfo(1, true, true);
        view.setLevelName("STAGE 1");
        view.setTime(122);


        List<HintItem> missionList = new ArrayList<>();
        MissionBean missionBean = Assets.instance.missionBeans.get(41101);

        missionList.add(HintItem.mission(missionBean, -1, 0, 500, false));
        missionList.add(HintItem.mission(missionBean, -1, 0, 1000, true));
        missionList.add(HintItem.mission(missionBean, -1, 500, 700, false));
        missionList.add(HintItem.mission(missionBean, -1, 500, 600, false));
        missionList.add(HintItem.mission(missionBean, -1, 500, 1000, true));

        missionList.add(HintItem.duty(Assets.instance.gameConfig.getMissionConfig().getMissionPointItems()[3], 0, 5, false, false));

        FinishContracts.CollectResult collectResult = new FinishContracts.CollectResult();
        collectResult.from = 1;
        collectResult.to = 8;
        collectResult.full = false;
        collectResult.rewardBean = Assets.instance.specialEventRewardBeans.get(2002);

        Configuration.settingData.addProp(1, 100);
        Configuration.settingData.addProp(1, 100);
        Configuration.settingData.addProp(20, 1);
        Configuration.settingData.addProp(1, 1000);

        view.reverseItemFlyAnimation(1, 100);
        view.reverseItemFlyAnimation(1, 100);
        view.reverseItemFlyAnimation(20, 1);
        view.reverseItemFlyAnimation(1, 1000);

        view.updateScreen();
        view.setMissionInfo(missionList, collectResult);
        view.startAnimation();
    }

    /**
     * Must be called after construction so the view can forward clicks and ad callbacks to this
     * presenter.
     */
    public void setupDependency() {
        view.setPresenter(this);
    }

    /**
     * Decides whether the finish screen offers a reward video, which kind, and for how many coins.
     */
    interface FinishRewardVideoHelper {
        enum VideoState {
            none, rewardVideo, begVideo
        }

        /**
         * coin is read only when state is not none.
         */
        class RewardVideoResult {
            VideoState state;
            int coin;
        }

        RewardVideoResult getVideoAd(FinishContracts.FinishInfo finishInfo, int baseCoin);
    }

    /**
     * Gives the presenter web time, level beans and spaceship unlock data; AssetStorage backs it
     * with the global assets.
     */
    interface Storage {
        long getCurrentWebTime();
        LevelBean getLevelBean(int stageId);
        SpaceshipUnlockLoader.SpaceshipUnlockBeans getSpaceshipUnlockBeans();
    }

    /**
     * A map built from two parallel arrays, with linear lookup through indexOf. put keeps keys
     * unique, and entries stay in insertion order, which sets the order in which rewards are
     * granted, logged and shown.
     */
    private static class ArrayIntIntMap {
        IntArray keys = new IntArray();
        IntArray values = new IntArray();

        public int findIndex(int key) {
            return keys.indexOf(key);
        }

        /**
         * Appends a new key at the end or overwrites the value in place, so the position of an
         * existing key never changes.
         */
        public void put(int key, int val) {
            int index = findIndex(key);
            if(index == -1) {
                keys.add(key);
                values.add(val);
            }
            else {
                values.set(index, val);
            }
        }

        public int get(int key, int defValue) {
            int index = findIndex(key);
            if(index == -1) return defValue;
            return values.get(index);
        }

        public void clear() {
            keys.clear();
            values.clear();
        }

        public int getKeyAt(int i) {
            return keys.get(i);
        }

        public int getValueAt(int i) {
            return values.get(i);
        }

        /**
         * Returns the value from before the increment; for example, key 1 at 50 with an increment
         * of 30 stores 80 and returns 50, and a missing key with default 0 is inserted with the
         * increment itself.
         */
        public int getAndIncrement(int key, int defaultValue, int incrementValue) {
            int originalValue = get(key, defaultValue);
            put(key, originalValue + incrementValue);
            return originalValue;
        }

        public int size() {
            return keys.size;
        }
    }

    /**
     * Offers a reward video only for normal-level victories, paid with coins taken from the daily
     * coin ad rewards.
     */
    static class RealFinishRewardVideoHelper implements FinishRewardVideoHelper {
        private final SettingData settingData;
        private final RewardVideoManager rewardVideoManager;
        private final DailyAdsRewardManager dailyAdsRewardManager;
        private final int dailyCoinAdId;
        private final DailyAdsItem dailyCoinAdsItem;

        RealFinishRewardVideoHelper(SettingData settingData,
                                    RewardVideoManager rewardVideoManager,
                                    DailyAdsRewardManager dailyAdsRewardManager,
                                    DailyAdsConfig config) {
            this.settingData = settingData;
            this.rewardVideoManager = rewardVideoManager;
            this.dailyAdsRewardManager = dailyAdsRewardManager;
            // The daily coin ads item is looked up once here and reused for every getVideoAd call.
            dailyCoinAdId = config.getCoinAdId();
            dailyCoinAdsItem = dailyAdsRewardManager.getDailyAdsItem(dailyCoinAdId);
        }

        /**
         * Returns none unless the level is a normal victory, an ad is ready, the player level is
         * at least 4, type-5 ads are allowed and the level draw passes. The coin amount is the
         * minimum of the first daily coin reward, or 100 when that list is empty.
         */
        @Override
        public RewardVideoResult getVideoAd(FinishContracts.FinishInfo finishInfo, int baseCoin) {
            RewardVideoResult result = new RewardVideoResult();
            result.state = FinishRewardVideoHelper.VideoState.none;

            if(finishInfo.levelType != GameInfo.LevelType.normal) {
                return result;
            }

            if(!finishInfo.victory) {
                return result;
            }

            if(!rewardVideoManager.isVideoAdReady()) return result;
            int playerLevel = settingData.getPlayerLevel();
            if(playerLevel < 4) return result;
            // Because of the short-circuit, the random draw happens only when the ad type is
            // allowed.
            if(rewardVideoManager.canShowRewardAd(5) && checkPossibilityByLevel()) {
                Array<RewardBean> list = dailyAdsRewardManager.getRewardsList(dailyCoinAdsItem);
                if (list.size > 0) {
                    RewardBean bonusCoin = list.first();
                    result.coin = bonusCoin.getMinNum();
                }
                else
                    result.coin = 100;

                result.state = FinishRewardVideoHelper.VideoState.rewardVideo;
            }
            return result;
        }

        /**
         * The chance in percent is 70 up to level 25, 60 up to 50, 50 up to 80, 40 up to 120 and
         * 30 above that. A draw from 1 to 100 inclusive passes when it is at most p; for example,
         * at level 30, p is 60 and a draw of 61 fails.
         */
        private boolean checkPossibilityByLevel() {
            int level = settingData.getPlayerLevel();
            int p = 30;
            if(level <= 25) p = 70;
            else if(level <= 50) p = 60;
            else if(level <= 80) p = 50;
            else if(level <= 120) p = 40;

            boolean pass = true;
            int r = MathUtils.random(1, 100);
            if(r > p)
                pass = false;
            Gdx.app.log("FinishDialogV2", "possibility by level pass: " + pass+" r: "+r+" p: "+p);
            return pass;
        }
    }

    /**
     * Reads unlock and level beans from the Assets.instance singleton and the current time from
     * WebTime.
     */
    static class AssetStorage implements Storage {

        @Override
        public SpaceshipUnlockLoader.SpaceshipUnlockBeans getSpaceshipUnlockBeans() {
            return Assets.instance.spaceshipUnlockBeans;
        }

        @Override
        public long getCurrentWebTime() {
            return WebTime.getNowTime();
        }

        @Override
        public LevelBean getLevelBean(int stageId) {
            return Assets.instance.levelBeans.get(stageId);
        }
    }
}
