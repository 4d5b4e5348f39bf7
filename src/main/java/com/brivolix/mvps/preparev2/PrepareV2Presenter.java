/*
 * Runs the prepare screen for a normal level. start stores the BattlePrepareInfo, and every choice
 * is written straight into it. After each change, refresh redraws the title, the difficulty
 * buttons, the rewards, the plane, the boosts and the start button from that info and settingData.
 * onStartClicked checks the unlock first and then, when the A/B test enables energy, spends the
 * level's energy cost. Only after both checks does it pass the same info on to the game once the
 * assets are downloaded.
 */
package com.brivolix.mvps.preparev2;

import com.brivolix.GameInfo;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.missionhints.MissionHintManager;

/**
 * Prepares a normal level, by the rules of the first prepare dialog: difficulty, six boosts
 * (chosen when owned, bought when not), the plane (plane 1, owned planes and planes with a trial
 * prop), then start, which needs the level unlocked and, when energy is on, its energy.
 */
class PrepareV2Presenter implements PrepareV2Contracts.Presenter {
    /**
     * Sizes every boost array sent to the view.
     */
    private static final int BOOST_COUNT = 6;
    /**
     * Choosing the boost in slot 3 also calls onBombPropChosen on the view.
     */
    private static final int BOMB_INDEX = 3;
    /**
     * The count of this prop is passed as the current star count to the star dialog.
     */
    private static final int STAR_PROP_ID = 24;

    private final PrepareV2Contracts.View view;
    private final SettingData settingData;
    private final EnergyManager energyManager;
    private final ABTestManager abTestManager;
    private final MissionHintManager missionHintManager;
    /**
     * Set by start; the other calls read it, so start must come first.
     */
    private GameInfo.BattlePrepareInfo info;

    PrepareV2Presenter(PrepareV2Contracts.View view, SettingData settingData, EnergyManager energyManager,
                       ABTestManager abTestManager, MissionHintManager missionHintManager) {
        this.view = view;
        this.settingData = settingData;
        this.energyManager = energyManager;
        this.abTestManager = abTestManager;
        this.missionHintManager = missionHintManager;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(GameInfo.BattlePrepareInfo prepareInfo) {
        info = prepareInfo;
        int[] ids = new int[BOOST_COUNT];
        for (int i = 0; i < BOOST_COUNT; i++) {
            ids[i] = boostPropId(i);
        }
        view.setBoostItems(ids);
        // No boost is sent as timed, so all flags are false and all times are zero.
        view.setBoostTimedState(new boolean[BOOST_COUNT], new long[BOOST_COUNT]);
        view.setBoostHint("");
        refresh();
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public int getCurrentLevel() {
        // difficult is one-based and the button level is zero-based, so difficulty 2 is level 1.
        return info.difficult - 1;
    }

    /** The first boost the player owns and has not chosen, or -1. */
    @Override
    public int getBestPropIndex() {
        for (int i = 0; i < BOOST_COUNT; i++) {
            if (!isSelected(i) && settingData.getProp(boostPropId(i)) > 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDifficultyButtonClicked(int level) {
        // Button 0 sets difficulty 1.
        info.setDifficulty(level + 1);
        refresh();
    }

    @Override
    public void onBoostClicked(int index) {
        int propId = boostPropId(index);
        // A held boost toggles; a boost that is not held opens the buy dialog only if its coin
        // price is not -1.
        if (settingData.getProp(propId) > 0) {
            setSelected(index, !isSelected(index));
            if (index == BOMB_INDEX && isSelected(index)) {
                view.onBombPropChosen();
            }
            refresh();
        } else if (Constant.PREPARE_PROPS_PRICE_COIN[propId] != -1) {
            // The bought id is not used; a purchase always selects this slot.
            view.showBuyBoostsDialog(propId, boughtId -> {
                setSelected(index, true);
                refresh();
            });
        }
    }

    @Override
    public void onChangePlaneClicked() {
        // Plane ids run from 1 to PLANE_NUM, and each left time is sent as zero.
        int[] ids = new int[Constant.PLANE_NUM];
        boolean[] usable = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
            usable[i] = isPlaneUsable(ids[i]);
        }
        view.showPlaneChooseDialog(info.beginPlaneId, ids, this::onPlaneChosen, usable, new long[ids.length]);
    }

    private void onPlaneChosen(int planeId) {
        if (isPlaneUsable(planeId)) {
            info.beginPlaneId = planeId;
            refresh();
            return;
        }
        // An unusable plane is taken once its trial prop is bought.
        int propId = Constant.preparePlaneDialogPropArray[planeId];
        // A plane whose trial prop is priced -1 cannot be bought here, and the choice is dropped.
        if (Constant.PREPARE_PROPS_PRICE_COIN[propId] != -1) {
            view.showBuyBoostsDialog(propId, boughtId -> {
                info.beginPlaneId = planeId;
                refresh();
            });
        }
    }

    private boolean isPlaneUsable(int planeId) {
        // Plane 1 is always usable.
        return planeId == 1 || settingData.checkPlaneOwned(planeId)
                || settingData.getProp(Constant.preparePlaneDialogPropArray[planeId]) > 0;
    }

    @Override
    public void onStartClicked() {
        if (!settingData.checkUnlock(info.prepareId)) {
            // A locked level with too few stars shows the required count from getPre_id2; with
            // enough stars, the unlock message names the difficulty still to pass.
            if (!settingData.isStarEnough(info.levelBean)) {
                view.showStarRequiredDialog(info.levelBean.getPre_id2(), settingData.getProp(STAR_PROP_ID));
            } else {
                view.showUnlockDialog(getUnlockMessage());
            }
            return;
        }
        int cost = info.levelBean.getEnergyCost();
        // The unlock check comes first, so energy is never spent on a locked level. When energy is
        // off, nothing is deducted.
        if (abTestManager.isEnergyEnabled() && !energyManager.decreaseEnergy(cost)) {
            view.showBuyEnergyDialog();
            return;
        }
        missionHintManager.onGameStarted();
        settingData.addTodayGameObtain(32, cost);
        // The game opens only after the view reports the assets are downloaded.
        view.ensureAssetsDownloaded(() -> view.gotoGame(info));
    }

    private String getUnlockMessage() {
        // The prerequisite's difficulty picks the text: 1 gives normal, 2 gives hard, any other
        // value gives crazy.
        switch (settingData.LevelIdToDifficulty(info.levelBean.getPre_id())) {
            case 1: return "Please pass normal\nmode first";
            case 2: return "Please pass hard\nmode first";
            default: return "Please pass crazy\nmode first";
        }
    }

    private void refresh() {
        view.setTitle("STAGE " + info.levelBean.getName());
        int level = settingData.LevelIdToLevel(info.prepareId);
        // Each of the three buttons is locked by whether the same stage's level id at that
        // difficulty is unlocked.
        for (int i = 0; i < 3; i++) {
            boolean locked = !settingData.checkUnlock(settingData.difToLevelId(level, i + 1, GameInfo.LevelType.normal));
            view.setDifficultyButton(i, locked, i == info.difficult - 1);
        }
        view.setPageDifficulty(info.difficult);
        boolean passed = settingData.checkPass(info.prepareId);
        // A passed level shows one reward from getCoin_num_commom; an unpassed level shows two,
        // from getCoin_num_first and getCrystle_num. None is marked claimed.
        if (passed) {
            view.setRewardItems(new int[]{1}, new int[]{info.levelBean.getCoin_num_commom()}, new boolean[]{false});
        } else {
            view.setRewardItems(new int[]{1, 2}, new int[]{info.levelBean.getCoin_num_first(), info.levelBean.getCrystle_num()}, new boolean[2]);
        }
        view.setPlane(info.beginPlaneId, settingData.getPlaneLevelMax(info.beginPlaneId));

        int[] counts = new int[BOOST_COUNT];
        boolean[] hasCount = new boolean[BOOST_COUNT];
        boolean[] selected = new boolean[BOOST_COUNT];
        for (int i = 0; i < BOOST_COUNT; i++) {
            selected[i] = isSelected(i);
            // A chosen boost shows one less; it is spent when the battle starts.
            counts[i] = settingData.getProp(boostPropId(i)) - (selected[i] ? 1 : 0);
            // Holding 1 of a chosen boost shows a count of 0, yet hasCount stays true so the slot
            // still reads as available.
            hasCount[i] = counts[i] > 0 || selected[i];
        }
        view.setBoostState(counts, hasCount, selected, new boolean[BOOST_COUNT], new boolean[BOOST_COUNT]);

        boolean unlocked = settingData.checkUnlock(info.prepareId);
        int cost = info.levelBean.getEnergyCost();
        // This only marks the button; energy is spent in onStartClicked.
        boolean noEnergy = abTestManager.isEnergyEnabled() && energyManager.getCurrentEnergy() < cost;
        // The star requirement is 0 when the level is unlocked or the stars suffice; otherwise it
        // is getPre_id2.
        int stars = unlocked || settingData.isStarEnough(info.levelBean) ? 0 : info.levelBean.getPre_id2();
        view.setStartButton(info.difficult, unlocked, noEnergy, stars, cost);
    }

    /** Boost slots 0..5 are the prepare props levelUp, levelMax, heart, bomb, shield, slowMotion. */
    private static int boostPropId(int index) {
        // Entries are offset by one, so slot 0 reads entry 1 of prepareDialogPropArray.
        return Constant.prepareDialogPropArray[index + 1];
    }

    private boolean isSelected(int index) {
        // The default case answers for slot 5 and for any index outside 0 to 4.
        switch (index) {
            case 0: return info.levelUp;
            case 1: return info.levelMax;
            case 2: return info.heart;
            case 3: return info.bomb;
            case 4: return info.shield;
            default: return info.slowMotion;
        }
    }

    private void setSelected(int index, boolean selected) {
        // This mirrors isSelected case by case, so a slot reads and writes the same field.
        switch (index) {
            case 0: info.levelUp = selected; break;
            case 1: info.levelMax = selected; break;
            case 2: info.heart = selected; break;
            case 3: info.bomb = selected; break;
            case 4: info.shield = selected; break;
            default: info.slowMotion = selected; break;
        }
    }
}
