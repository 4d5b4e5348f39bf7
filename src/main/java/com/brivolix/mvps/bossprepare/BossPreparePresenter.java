/*
 * Drives the boss preparation screen for one boss. start loads the boss's three level ids from
 * saved settings and pushes the title, all-clear reward, diamond and skin progress, stars and
 * claim button visibility to the view. act refreshes each difficulty button from lock state,
 * cooldown, energy and ad readiness. Clicking an unlocked, cooled level spends energy when enabled
 * and enters the game, while clicking a cooling level or the claim button launches a rewarded
 * video. A state value and pendingAdReward remember what a launched ad pays for until
 * onVideoAdWatched applies it.
 */
package com.brivolix.mvps.bossprepare;

import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.LevelBossBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.missionhints.MissionHintManager;

import java.util.Locale;

import static com.brivolix.mvps.bossprepare.BossPrepareContracts.*;

public class BossPreparePresenter implements BossPrepareContracts.Presenter {

    /**
     * Unstarted until start, started while idle, and waiting-ad between a successful ad launch and
     * its watched or skipped callback; ads launch only from started, so a second ad cannot be
     * queued while one is pending.
     */
    private static final int STATE_UNSTARTED = 0;
    private static final int STATE_STARTED = 1;

    private static final int STATE_WAITING_AD = 2;

    private static final int AD_REWARD_UNLOCK_NORMAL = 0;
    private static final int AD_REWARD_UNLOCK_HARD = 1;
    private static final int AD_REWARD_UNLOCK_CRAZY = 2;
    private static final int AD_REWARD_CLAIM_ALL_CLEAR = 3;

    private final BossPrepareContracts.View view;

    private final RewardVideoManager rewardVideoManager;
    private final EnergyManager energyManager;
    private final DDNAManager ddnaManager;
    private final ABTestManager abTestManager;
    private final MissionHintManager missionHintManager;

    private int state;

    private int bossId;

    /**
     * Parallel per-difficulty arrays indexed by NORMAL, HARD and CRAZY, filled by start, which
     * must run before act or any click handler reads them.
     */
    private int[] levelIds;
    private boolean[] isLevelUnlocked;
    private int starCount;

    private int[] energyCosts;

    /**
     * Set only after an ad actually launches and read once in onVideoAdWatched; it keeps its old
     * value while no ad is pending.
     */
    private int pendingAdReward;

    private int allClearRewardId;
    private int allClearRewardNum;
    private boolean allClearRewardClaimed;

    BossPreparePresenter(BossPrepareContracts.View view, RewardVideoManager rewardVideoManager, DDNAManager manager, EnergyManager energyManager,
                         ABTestManager abTestManager, MissionHintManager missionHintManager) {
        this.view = view;
        this.rewardVideoManager = rewardVideoManager;
        this.energyManager = energyManager;
        this.ddnaManager = manager;
        this.abTestManager = abTestManager;
        this.missionHintManager = missionHintManager;

        state = STATE_UNSTARTED;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int bossId) {
        this.bossId = bossId;

        state = STATE_STARTED;

        // Level ids must be loaded first, because every later step, including the bean lookup
        // below, indexes levelIds.
        retrieveLevelIds();

        // The title and all-clear reward come from the NORMAL level's bean, so that bean stands
        // for the whole boss.
        int firstLevelId = levelIds[0];
        LevelBossBean bossBean = Assets.instance.levelBossBeans.get(firstLevelId);

        allClearRewardId = bossBean.getAllClearRewardId();
        allClearRewardNum = bossBean.getAllClearRewardNum();
        allClearRewardClaimed = Configuration.settingData.isBossAllClearRewardClaimed(bossId);

        String title = getTitleString(bossBean);
        view.setTitle(title);

        updateAllClearReward();

        setupDiamondCounts();
        setupSkinPiecesCounts();

        retrieveUnlockState();
        retrieveEnergyCosts();
        view.setStars(starCount);

        updateClaimButtonVisibility();

        view.setNormalRedDotVisible(!Configuration.settingData.isLevelPlayed(levelIds[0]));
    }

    private void setupSkinPiecesCounts() {
        setupSkinPiecesCount(NORMAL);
        setupSkinPiecesCount(HARD);
        setupSkinPiecesCount(CRAZY);
    }

    private void setupSkinPiecesCount(int index) {
        int levelId = levelIds[index];
        LevelBossBean bean = Assets.instance.levelBossBeans.get(levelId);
        int skinGemId = bean.getSkinItemId();

        // A skin item id of 0 means the level drops no skin, so the view gets zeros instead of
        // counts.
        if (skinGemId == 0) {
            view.setSkinPiecesInfo(index, false, 0, 0, 0);
        } else {
            int skinPieceCount = Configuration.settingData.getBossSkinPiecesDrop(levelId);

            int skinLimit = bean.getSkinLimit();
            view.setSkinPiecesInfo(index, true, skinGemId, skinPieceCount, skinLimit);
        }
    }

    private String getTitleString(LevelBossBean bean) {
        // For example, boss 7 with name Golem gives "7 Golem"; Locale.US keeps the number in ASCII
        // digits.
        return String.format(Locale.US, "%d %s", bossId, bean.getName());
    }

    private void retrieveLevelIds() {
        levelIds = new int[TOTAL_DIFFICULTY];

        // difficulties passed to difToLevelId start at 1
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            // Boss 5 thus asks for difficulties 1, 2 and 3 and stores the results at indices 0, 1
            // and 2.
            levelIds[i] = Configuration.settingData.difToLevelId(bossId, i + 1, GameInfo.LevelType.boss);
        }
    }

    private void updateClaimButtonVisibility() {
        // Three stars means all three difficulties are passed, since retrieveUnlockState adds one
        // star per passed level.
        boolean canClaim = (starCount >= 3) && (!allClearRewardClaimed);
        view.setClaimRewardBtnVisibility(canClaim);
    }

    private void updateClaimButtonEnableState() {
        // Disabled before start, while an ad is pending, and whenever no ad is loaded; visibility
        // is handled separately.
        boolean enabled = (state == STATE_STARTED) && (rewardVideoManager.isVideoAdReady());
        view.setClaimRewardBtnEnabled(enabled);
    }

    /**
     * Locked gives a disabled button, cooled down gives an enabled playable button, and still
     * cooling shows the remaining seconds with the ad flag set, enabled only when a skip ad can be
     * shown.
     */
    private void updateLevelButtonState(int difficulty) {
        boolean isLevelUnlocked = this.isLevelUnlocked[difficulty];
        boolean isEnergyEnabled = isEnergyEnabled();
        int energy = energyCosts[difficulty];
        if (!isLevelUnlocked) {
            view.setButtonState(difficulty, false, false, 0, isEnergyEnabled, energy);
            return;
        }

        long remainingCD = getLevelRemainingCd(difficulty);

        if (remainingCD < 0) {
            view.setButtonState(difficulty, false, true, 0, isEnergyEnabled, energy);
            return;
        }

        boolean isSkipCDAdReady = canShowBossAd();
        // Milliseconds are truncated to seconds, so 90,500 ms left shows 90.
        view.setButtonState(difficulty, true, isSkipCDAdReady, (int) (remainingCD / 1000), isEnergyEnabled, energy);
    }

    private long getLevelRemainingCd(int difficulty) {
        int levelId = levelIds[difficulty];
        long lastPassTime = Configuration.settingData.checkBossLastPassTime(levelId);
        long passedTime = System.currentTimeMillis() - lastPassTime;
        // The cooldown lasts Constant.bossLevelCD minutes from the last pass: with 30 minutes and
        // 10 elapsed this returns 1,200,000 ms, and it turns negative once the cooldown is over.
        long remainingCD = Constant.bossLevelCD * 60L * 1000L - passedTime;
        return remainingCD;
    }

    private boolean isEnergyEnabled() {
        return abTestManager.isEnergyEnabled();
    }

    private void retrieveUnlockState() {
        isLevelUnlocked = new boolean[TOTAL_DIFFICULTY];

        // Reset before counting so a repeated call does not add to old stars; any passed level
        // adds one star whatever its difficulty.
        starCount = 0;
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            int levelId = levelIds[i];
            isLevelUnlocked[i] = Configuration.settingData.checkUnlock(levelId);
            if (Configuration.settingData.checkPass(levelId)) {
                starCount++;
            }
        }
    }

    private void retrieveEnergyCosts() {
        energyCosts = new int[TOTAL_DIFFICULTY];
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            int levelId = levelIds[i];
            LevelBossBean bean = Assets.instance.levelBossBeans.get(levelId);
            energyCosts[i] = bean.getEnergyCost();
        }
    }

    private void setupDiamondCounts() {
        setupDiamondCount(NORMAL);
        setupDiamondCount(HARD);
        setupDiamondCount(CRAZY);
    }

    private void setupDiamondCount(int index) {
        int levelId = levelIds[index];
        int diamondDrop = Configuration.settingData.getBossDiamondDrop(levelId);
        int diamondLimit = Assets.instance.levelBossBeans.get(levelId).getCrystal_limit();
        view.setDiamondsCount(index, diamondLimit, diamondDrop);
    }

    private void updateAllClearReward() {
        boolean displayed = !allClearRewardClaimed;
        view.setAllClearReward(displayed, allClearRewardId, allClearRewardNum);
    }

    @Override
    public void act(float deltaTime) {
        // Re-evaluated on each call because cooldowns tick with the clock and ad readiness can
        // change without any event reaching this presenter.
        for (int i = 0; i < TOTAL_DIFFICULTY; i++) {
            updateLevelButtonState(i);
        }
        updateClaimButtonEnableState();
    }

    @Override
    public void onBossButtonClicked(int index) {
        // A locked level never starts a game or an ad; the player is told to pass the previous
        // mode first.
        if (!isLevelUnlocked[index]) {
            view.showPassPreviousModeFirst();
            return;
        }

        //cool down finished
        if (getLevelRemainingCd(index) <= 0) {
            if (!tryConsumeEnergy(index)) {
                return;
            }

            int levelId = levelIds[index];
            view.gotoGame(new GameInfo.BattlePrepareInfo(levelId));
            return;
        }

        //still cooling down
        showSkipCdAd(index);
    }

    /**
     * Returns true when the game may start: always when energy is disabled, otherwise only if the
     * level's cost could be deducted; the mission hint hears of a started game only on success.
     */
    private boolean tryConsumeEnergy(int index) {
        if (!isEnergyEnabled()) {
            missionHintManager.onGameStarted();
            return true;
        }

        if (energyManager.decreaseEnergy(energyCosts[index])) {
            missionHintManager.onGameStarted();
            Configuration.settingData.addTodayGameObtain(32, energyCosts[index]);
            return true;
        } else {
            view.showBuyEnergyDialog();
            return false;
        }
    }

    protected void showSkipCdAd(int index) {
        // Does nothing when no ad is loaded, rewardVideoManager refuses the reward ad, or an ad is
        // already pending.
        if (!canShowBossAd()) return;

        if (!showVideoAd(PendingAction.cleanUpBossCD)) return;

        // The reward is recorded only after the ad launched; an index outside 0 to 2 leaves
        // pendingAdReward unchanged.
        switch (index) {
            case 0:
                pendingAdReward = AD_REWARD_UNLOCK_NORMAL;
                break;
            case 1:
                pendingAdReward = AD_REWARD_UNLOCK_HARD;
                break;
            case 2:
                pendingAdReward = AD_REWARD_UNLOCK_CRAZY;
                break;
        }
    }

    private boolean showVideoAd(PendingAction pendingAction) {
        // Launching from any state but started is treated as a programming error, so both callers
        // check the state first.
        if (state != STATE_STARTED) {
            throw new AssertionError();
        }

        boolean success = view.showVideoAd(pendingAction);
        if (success) {
            state = STATE_WAITING_AD;
        }
        return success;
    }

    protected boolean canShowBossAd() {
        return rewardVideoManager.isVideoAdReady() && rewardVideoManager.canShowRewardAd(4) && (state == STATE_STARTED);
    }

    @Override
    public void onClaimButtonClicked() {
        // Requires all three stars, and a pending ad also blocks the claim.
        if (starCount < 3) {
            return;
        }

        if (state != STATE_STARTED) return;

        if (rewardVideoManager.isVideoAdReady()) {
            if (showVideoAd(PendingAction.bossAllClearReward)) {
                pendingAdReward = AD_REWARD_CLAIM_ALL_CLEAR;
            }
        } else {
            view.showVideoAdNotReadyToast();
        }
    }

    @Override
    public void onVideoAdSkipped() {
        // Skipping grants nothing and leaves pendingAdReward as it was; it is set again after the
        // next launch, before it can be read.
        if (state == STATE_WAITING_AD) {
            state = STATE_STARTED;
        }
    }

    private void onSkipCDAdWatched(int index) {
        rewardVideoManager.onRewardAdShown(4);

        int levelId = levelIds[index];
        // Resets this level's stored last pass time, which is what getLevelRemainingCd measures
        // the cooldown from.
        Configuration.settingData.resetBossLastPassTime(levelId);
    }

    @Override
    public void onVideoAdWatched() {
        // A watched callback with no ad pending is ignored, so a duplicate callback cannot grant
        // the reward twice.
        if (state != STATE_WAITING_AD) return;

        state = STATE_STARTED;

        switch (pendingAdReward) {
            case AD_REWARD_UNLOCK_NORMAL:
                onSkipCDAdWatched(NORMAL);
                break;

            case AD_REWARD_UNLOCK_HARD:
                onSkipCDAdWatched(HARD);
                break;

            case AD_REWARD_UNLOCK_CRAZY:
                onSkipCDAdWatched(CRAZY);
                break;

            case AD_REWARD_CLAIM_ALL_CLEAR:
                onAllClearRewardClaimed();
                break;
        }
    }

    private void onAllClearRewardClaimed() {
        // Marks the reward claimed both in memory and in saved settings, then adds the items and
        // reports the gain to ddnaManager.
        allClearRewardClaimed = true;

        Configuration.settingData.setBossAllClearRewardClaimed(bossId, true);

        int itemId = allClearRewardId;
        int num = allClearRewardNum;
        Configuration.settingData.addProp(itemId, num);
        ddnaManager.onItemGet(itemId, num, DDNAManager.GAIN_ITEM_REASON_BOSS_ALL_CLEAR_REWARD);

        view.addItemGetAnimationPendingCount(itemId, num);
        view.showAllClearRewardObtainedAnimation(allClearRewardId, allClearRewardNum);

        // Refreshes the view, then re-evaluates the claim button and reward panel, both of which
        // now hide because the claimed flag is set.
        view.update();

        updateClaimButtonVisibility();
        updateAllClearReward();
    }
}
