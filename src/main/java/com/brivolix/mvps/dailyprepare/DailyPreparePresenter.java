/*
 * Drives the preparation screen for one type of daily level: it builds the sorted level list,
 * tracks the chosen level, starting plane and two boosts in a shared BattlePrepareInfo, and pushes
 * each change to the view. start must run before any other callback, because it creates
 * battlePrepareInfo, the timed-item arrays and availablePlaneIds, which every handler reads.
 * Level, boost and plane changes each rewrite battlePrepareInfo and then refresh the matching view
 * state. onStartClicked checks, in order, that the plane is usable, that enough entrance tickets
 * are held, that the level is unlocked and that energy can be spent. Only then does it consume
 * resources and open the game.
 */
package com.brivolix.mvps.dailyprepare;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.BoostsShopBean;
import com.brivolix.loader.beans.LevelDailyBean;
import com.brivolix.loader.beans.ShipBonusBean;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DailyLevelManager;
import com.brivolix.managers.EnergyManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.missionhints.MissionHintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DailyPreparePresenter implements DailyPrepareContracts.Presenter{
    /**
     * Boost prop ids; the index into this array is the boost index used everywhere, with 0 mapped
     * to levelUp and 1 to levelMax in setBoostStateByIndex.
     */
    private static final int[] BOOST_PROP_IDS = { 6, 7 };

    /**
     * Timed props that make the boost at the same index usable without spending items.
     */
    private static final int[] BOOST_TIMED_PROP_IDS = { 50004, 50005 };

    private final DailyLevelManager dailyLevelManager;
    private final DDNAManager ddnaManager;
    /**
     * Shop entries keyed by their first item id, so onBoostClicked can look up a boost's
     * description by prop id.
     */
    private final IntMap<BoostsShopBean> boostShopBeans;

    private final SettingData settingData;
    private final EnergyManager energyManager;
    private GameInfo.BattlePrepareInfo battlePrepareInfo;
    private boolean[] boostFreeState;
    private boolean[] boostTimedState;
    /**
     * Expiry times are filled only where the matching timed state is true; other slots stay 0.
     */
    private long[] boostTimedPropExpireTime;

    /**
     * Indexed by plane id from 1 to PLANE_NUM; slot 0 is never filled.
     */
    private long[] planeTimedPropExpireTime;

    private final TimedItemManager timedItemManager;
    private boolean[] planeTimedPropState;

    private final DailyPrepareContracts.View view;
    private final MissionHintManager missionHintManager;

    private int type;

    private ArrayList<LevelDailyBean> beans;
    private IntMap<LevelDailyBean> beanMap;
    private int maxUnlockedLevel;
    private final VIPManager vipManager;
    private int[] availablePlaneIds;
    private int entranceItemCost;

    DailyPreparePresenter(DailyPrepareContracts.View view,
                          DailyLevelManager dailyLevelManager,
                          EnergyManager energyManager,
                          MissionHintManager missionHintManager,
                          TimedItemManager timedItemManager,
                          SettingData settingData,
                          DDNAManager ddnaManager,
                          VIPManager vipManager) {
        this.dailyLevelManager = dailyLevelManager;
        this.ddnaManager = ddnaManager;
        this.settingData = settingData;
        this.energyManager = energyManager;
        this.timedItemManager = timedItemManager;
        this.missionHintManager = missionHintManager;
        this.view = view;
        this.vipManager = vipManager;
        this.boostShopBeans = createBoostShopBeans();
    }

    /**
     * When two shop entries share a first item id, the later one in iteration order replaces the
     * earlier.
     */
    private IntMap<BoostsShopBean> createBoostShopBeans() {
        IntMap<BoostsShopBean> boostShopBeans = new IntMap<>();
        for (BoostsShopBean bean : Assets.instance.boostsShopBeans.values()) {
            boostShopBeans.put(bean.getItemId1(), bean);
        }
        return boostShopBeans;
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int type) {
        this.type = type;
        maxUnlockedLevel = dailyLevelManager.getMaxUnlockedLevel(type);

        beans = createBeans();
        beanMap = createBeanMap();
        entranceItemCost = dailyLevelManager.getLevelTypeCost(type);

        // Timed states must be fetched before setupLevels, because plane selection and
        // updatePlaneState read planeTimedPropState through checkPlaneIdUsable.
        fetchBoostTimedState();
        fetchPlaneTimedItemState();

        setupLevels();

        // Needs the battlePrepareInfo and availablePlaneIds created by setupLevels, so it cannot
        // run earlier.
        useCurrentUnlimitedBoosts();

        // Allocated before setupBoosts because updateBoostState reads boostFreeState.
        boostFreeState = new boolean[BOOST_PROP_IDS.length];
        updateBoostFreeState();

        setupBoosts();

        updatePlaneState();

        view.setTitle(getTitle());
        view.setBoostHint("");
    }

    private void updateBoostFreeState() {
        for (int boostIndex = 0; boostIndex < BOOST_PROP_IDS.length; boostIndex++) {
            boostFreeState[boostIndex] = vipManager.isBoostFree(BOOST_PROP_IDS[boostIndex]);
        }
    }

    /**
     * Output index i matches prepareDialogPropArray[i + 1]; entry 0 of that array is skipped. A
     * slot is true only when its prop is one of the boosts and that boost is VIP-free or timed;
     * every other slot stays false.
     */
    private boolean[] getPrepareInfoPropsFreeState() {
        boolean[] prepareInfoPropsFreeState = new boolean[Constant.prepareDialogPropArray.length - 1];
        for (int propIndex = 0; propIndex < prepareInfoPropsFreeState.length; propIndex++) {
            for (int boostIndex = 0; boostIndex < BOOST_PROP_IDS.length; boostIndex++) {
                if (BOOST_PROP_IDS[boostIndex] == Constant.prepareDialogPropArray[propIndex + 1]) {
                    prepareInfoPropsFreeState[propIndex] = boostFreeState[boostIndex] || boostTimedState[boostIndex];
                }
            }
        }
        return prepareInfoPropsFreeState;
    }

    /**
     * Selects every boost that has an active timed prop. It then makes the lowest offered plane id
     * with an active timed prop the starting plane, because availablePlaneIds is already sorted.
     */
    private void useCurrentUnlimitedBoosts() {
        for (int boostIndex = 0; boostIndex < boostTimedState.length; boostIndex++) {
            if (boostTimedState[boostIndex]) {
                setBoostStateByIndex(boostIndex, true);
            }
        }
        for (int planeId : availablePlaneIds) {
            if (planeTimedPropState[planeId]) {
                battlePrepareInfo.beginPlaneId = planeId;
                return;
            }
        }
    }

    private void fetchBoostTimedState() {
        boostTimedState = new boolean[BOOST_TIMED_PROP_IDS.length];
        boostTimedPropExpireTime = new long[BOOST_TIMED_PROP_IDS.length];
        for (int index = 0; index < BOOST_TIMED_PROP_IDS.length; index++) {
            int propId = BOOST_TIMED_PROP_IDS[index];
            boostTimedState[index] = timedItemManager.hasItem(propId);
            if (boostTimedState[index]) {
                boostTimedPropExpireTime[index] = timedItemManager.expireAt(propId);
            }
        }
        view.setBoostTimedState(boostTimedState, boostTimedPropExpireTime);
    }

    private void fetchPlaneTimedItemState() {
        // Sized PLANE_NUM + 1 so plane ids can index the arrays directly.
        planeTimedPropState = new boolean[Constant.PLANE_NUM + 1];
        planeTimedPropExpireTime = new long[Constant.PLANE_NUM + 1];
        for (int i = 1; i <= Constant.PLANE_NUM; i++) {
            int propId = Constant.PREPARE_PLANE_TIMED_PROP_ID[i];
            planeTimedPropState[i] = timedItemManager.hasItem(propId);
            if (planeTimedPropState[i]) {
                planeTimedPropExpireTime[i] = timedItemManager.expireAt(propId);
            }
        }
    }

    protected String getTitle() {
        // Strips trailing digits from the first level's name, so "Nebula12" becomes "Nebula".
        // beans is sorted by id, so this is the lowest-id level.
        return beans.get(0).getName().replaceAll("\\d+$", "");
    }

    private IntMap<LevelDailyBean> createBeanMap() {
        IntMap<LevelDailyBean> beanMap = new IntMap<>();
        for (LevelDailyBean bean : beans) {
            beanMap.put(bean.getId(), bean);
        }
        return beanMap;
    }

    private void setupBoosts() {
        view.setBoostItems(BOOST_PROP_IDS);
        updateBoostState();
    }

    private ArrayList<LevelDailyBean> createBeans() {
        Array<LevelDailyBean> sourceBeans = dailyLevelManager.getLevelBeans(type);
        ArrayList<LevelDailyBean> beans = new ArrayList<>(sourceBeans.size);
        for (LevelDailyBean bean : sourceBeans) {
            beans.add(bean);
        }
        // Sorted by ascending id, so list indexes match the page order shown in the view.
        Collections.sort(beans, (o1, o2) -> o1.getId() - o2.getId());
        return beans;
    }

    /**
     * Lists every unlocked level plus only the first locked one, then selects the last unlocked
     * level. Example: level numbers 1 to 4 with maxUnlockedLevel 2 give three entries, the third
     * marked locked, initial index 1 and simplifyLastPage false. If the first level is locked, the
     * index stays 0.
     */
    private void setupLevels() {
        List<DailyPrepareContracts.LevelData> datas = new ArrayList<>();
        int initialLevelIndex = 0;
        // stays true only when every level is unlocked
        boolean simplifyLastPage = true;
        for (int i = 0, size = beans.size(); i < size; i++) {
            LevelDailyBean bean = beans.get(i);
            if (settingData.LevelIdToLevel(bean.getId()) > maxUnlockedLevel) {
                simplifyLastPage = false;
                datas.add(new DailyPrepareContracts.LevelData(bean.getName(),
                        getLevelDifficultyType(bean), true));
                break;
            }
            datas.add(new DailyPrepareContracts.LevelData(bean.getName(),
                    getLevelDifficultyType(bean), false));
            initialLevelIndex = i;
        }
        // battlePrepareInfo is created here, so everything that writes to it must run after
        // setupLevels.
        battlePrepareInfo = new GameInfo.BattlePrepareInfo(beans.get(initialLevelIndex).getId());
        view.setLevelInfo(datas, simplifyLastPage);
        view.setSelectedLevel(initialLevelIndex, true);
        onLevelChangedInternal(initialLevelIndex);
    }

    /**
     * Maps difficulty 2 to 1 and 3 to 2; any other value, including 1, maps to 0.
     */
    private int getLevelDifficultyType(LevelDailyBean bean) {
        switch (bean.getDifficulty()) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public void onLevelChanged(int levelIndex) {
        view.setSelectedLevel(levelIndex, false);
        onLevelChangedInternal(levelIndex);
    }

    private void updateAvailablePlaneIds(LevelDailyBean bean) {
        Array<ShipBonusBean> shipBonusBeans = dailyLevelManager.getShipBonus(bean.getId());
        // Sorted below, so the ids no longer follow the order of shipBonusBeans.
        availablePlaneIds = new int[shipBonusBeans.size]; // have different order as shipBonusBeans
        for (int index = 0; index < shipBonusBeans.size; index++) {
            availablePlaneIds[index] = shipBonusBeans.get(index).getPlaneId();
        }
        // With no offered planes, beginPlaneId is left as it was. Otherwise the current plane is
        // kept if it is usable and offered; failing that, the lowest usable offered plane is
        // chosen; failing that, the lowest offered plane. Example: offered {3, 1} becomes {1, 3},
        // and a usable current plane 3 is kept.
        if (availablePlaneIds.length > 0) {
            Arrays.sort(availablePlaneIds);
            int expectedPlaneId = battlePrepareInfo.beginPlaneId;
            // keep the current plane if it is usable and offered by this level
            if (checkPlaneIdUsable(expectedPlaneId)) {
                for (int planeId : availablePlaneIds) {
                    if (planeId == expectedPlaneId) {
                        return;
                    }
                }
            }
            for (int planeId : availablePlaneIds) {
                if (checkPlaneIdUsable(planeId)) {
                    battlePrepareInfo.beginPlaneId = planeId;
                    return;
                }
            }
            battlePrepareInfo.beginPlaneId = availablePlaneIds[0];
        }
    }

    /**
     * Shared by the initial setup and user level changes. The start button is disabled for levels
     * above maxUnlockedLevel, but the level still becomes the prepare id.
     */
    private void onLevelChangedInternal(int levelIndex) {
        LevelDailyBean bean = beans.get(levelIndex);
        int difficultyType = getLevelDifficultyType(bean);
        view.setPageDifficulty(difficultyType);
        boolean enabled = maxUnlockedLevel >= settingData.LevelIdToLevel(bean.getId());
        battlePrepareInfo.setPrepareId(bean.getId());
        view.setStartButton(difficultyType, enabled, bean.getEnergyCost());
        view.setRewardType(type, levelIndex);

        updateAvailablePlaneIds(bean);
        updatePlaneState();
    }

    @Override
    public void onBoostClicked(int boostIndex) {
        int propId = BOOST_PROP_IDS[boostIndex];

        BoostsShopBean bean = boostShopBeans.get(propId);
        if (bean != null) {
            view.setBoostHint(bean.getDescription());
        }

        // A boost toggles freely when items are held, a timed prop is active or it is VIP-free;
        // otherwise the buy dialog opens with tryApplyBoost as its callback.
        if (settingData.getProp(propId) > 0 || boostTimedState[boostIndex] || boostFreeState[boostIndex]) {
            setBoostStateByIndex(boostIndex, !getBoostStateByIndex(boostIndex));
            updateBoostState();
        } else {
            // buy boosts
            view.showBuyBoostsDialog(propId, this::tryApplyBoost);
        }
    }

    /**
     * Runs after the buy dialog and selects the boost only if the prop count is now positive. A
     * prop id outside BOOST_PROP_IDS gives index -1, which setBoostStateByIndex rejects with
     * AssertionError.
     */
    private void tryApplyBoost(int propId) {
        if (settingData.getProp(propId) <= 0) {
            return;
        }

        setBoostStateByIndex(getBoostIndexByPropId(propId), true);
        updateBoostState();
    }

    private int getBoostIndexByPropId(int propId) {
        for (int index = 0; index < BOOST_PROP_IDS.length; index++) {
            if (BOOST_PROP_IDS[index] == propId) {
                return index;
            }
        }
        return -1;
    }

    /**
     * When the current plane is not usable, the view shows the no-plane hint with the offered ids
     * and switches the start button to its get-now form.
     */
    private void updatePlaneState() {
        int planeId = battlePrepareInfo.beginPlaneId;
        int activeSkinId = Configuration.settingData.getCurPlaneSkin(planeId);
        view.setPlane(planeId, activeSkinId);

        boolean planeHasUsed = checkPlaneIdUsable(battlePrepareInfo.beginPlaneId);
        view.setNoPlaneHint(!planeHasUsed, availablePlaneIds);
        view.setStartButtonShowGetNow(!planeHasUsed);
    }

    /**
     * Builds the per-boost arrays for the view. Timed or free boosts stay enabled and show the raw
     * item count. Boosts with no items are deselected and disabled. For owned boosts, the shown
     * count excludes the one selection will use: 3 held and selected shows 2.
     */
    private void updateBoostState() {
        int[] count = new int[BOOST_PROP_IDS.length];
        boolean[] state = new boolean[BOOST_PROP_IDS.length];
        boolean[] disabled = new boolean[BOOST_PROP_IDS.length];

        for (int i = 0; i < BOOST_PROP_IDS.length; i++) {
            int propId = BOOST_PROP_IDS[i];
            int itemCount = settingData.getProp(propId);

            if (boostTimedState[i] || boostFreeState[i]) {
                disabled[i] = false;
                state[i] = getBoostStateByIndex(i);
                count[i] = itemCount;
            } else if (itemCount <= 0) {
                disabled[i] = true;
                setBoostStateByIndex(i, false);
                state[i] = false;
                count[i] = 0;
            } else {
                disabled[i] = false;
                state[i] = getBoostStateByIndex(i);
                if (state[i]) {
                    itemCount -= 1;
                }
                count[i] = itemCount;
            }
        }

        view.setBoostState(count, state, disabled, boostFreeState);
    }

    /**
     * Boost index 0 maps to levelUp and 1 to levelMax; any other index throws AssertionError.
     */
    private void setBoostStateByIndex(int boostIndex, boolean state) {
        switch (boostIndex) {
            case 0:
                battlePrepareInfo.levelUp = state;
                break;
            case 1:
                battlePrepareInfo.levelMax = state;
                break;
            default:
                throw new AssertionError();
        }
    }

    private boolean getBoostStateByIndex(int boostIndex) {
        switch (boostIndex) {
            case 0:
                return battlePrepareInfo.levelUp;
            case 1:
                return battlePrepareInfo.levelMax;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Re-reads VIP free state before redrawing boosts, since it may have changed while another
     * screen was open.
     */
    @Override
    public void onScreenUpdated() {
        updateBoostFreeState();
        updateBoostState();
        updatePlaneState();
    }

    /**
     * A plane is usable when its timed prop is active, when it is owned, or when the prepare prop
     * listed for it in preparePlaneDialogPropArray passes checkProp with amount 1.
     */
    private boolean checkPlaneIdUsable(int planeId) {
        if (planeTimedPropState[planeId]) {
            return true;
        }
        if (!settingData.checkPlaneOwned(planeId)
                && !settingData.checkProp(Constant.preparePlaneDialogPropArray[planeId], 1)) {
            return false;
        }
        return true;
    }

    @Override
    public void onStartClicked() {
        int levelId = settingData.LevelIdToLevel(battlePrepareInfo.prepareId);
        LevelDailyBean bean = beanMap.get(battlePrepareInfo.prepareId);
        int entranceItemId = bean.getTicketId();

        // An unusable plane opens the chooser with no preselection (-1) instead of starting.
        if (!checkPlaneIdUsable(battlePrepareInfo.beginPlaneId)) {
            view.showPlaneChooseDialog(-1, availablePlaneIds, this::onPlaneChanged, getTimedState(availablePlaneIds), getExpireTime(availablePlaneIds));
            return;
        }

        // When tickets are required but not held, the method returns without any feedback to the
        // view.
        if (entranceItemCost > 0 && !settingData.checkProp(entranceItemId, entranceItemCost)) {
            return;
        }

        if (levelId <= maxUnlockedLevel) {
            int cost = bean.getEnergyCost();
            // Tickets are taken only after energy is spent successfully, so a failed energy check
            // leaves tickets untouched and shows the buy-energy dialog.
            if (energyManager.decreaseEnergy(cost)) {
                if (entranceItemCost > 0) {
                    settingData.subProp(entranceItemId, entranceItemCost);
                    ddnaManager.onUserUseDailyEntranceTicket(entranceItemId, entranceItemCost, type, bean.getId());
                }
                missionHintManager.onGameStarted();

                Configuration.settingData.addTodayGameObtain(32, cost);

                // Resource and free-use facts are written into battlePrepareInfo just before it is
                // handed to the game.
                battlePrepareInfo.dailyTicketCost = entranceItemCost;
                battlePrepareInfo.freeStartPlane = planeTimedPropState[battlePrepareInfo.beginPlaneId];
                battlePrepareInfo.boostFreeStates = getPrepareInfoPropsFreeState();
                view.gotoGame(battlePrepareInfo);
            } else {
                view.showBuyEnergyDialog();
            }
        } else {
            view.showUnlockDialog(getUnlockMessage());
        }
    }

    private String getUnlockMessage() {
        return "Please pass previous\n level first";
    }

    @Override
    public void onChangePlaneClicked() {
        boolean currentAvailable = checkPlaneIdUsable(battlePrepareInfo.beginPlaneId);
        // Preselects the current plane only when it is usable; otherwise passes -1.
        view.showPlaneChooseDialog(currentAvailable ? battlePrepareInfo.beginPlaneId : -1,
                                   availablePlaneIds, this::onPlaneChanged, getTimedState(availablePlaneIds), getExpireTime(availablePlaneIds));
    }

    /**
     * Returns expiry times aligned with planeIds; a plane without an active timed prop reports 0.
     */
    private long[] getExpireTime(int[] planeIds) {
        long[] expireTimeArray = new long[planeIds.length];
        for (int index = 0; index < planeIds.length; index++) {
            int planeId = planeIds[index];
            expireTimeArray[index] = planeTimedPropExpireTime[planeId];
        }
        return expireTimeArray;
    }

    private boolean[] getTimedState(int[] planeIds) {
        boolean[] timedStates = new boolean[planeIds.length];
        for (int index = 0; index < planeIds.length; index++) {
            int planeId = planeIds[index];
            timedStates[index] = planeTimedPropState[planeId];
        }
        return timedStates;
    }


    @Override
    public void onLockedLevelClicked(int levelIndex) {
        view.showUnlockDialog(getUnlockMessage());
    }

    /**
     * A negative id, meaning no choice, falls back to the lowest offered plane. If the chosen
     * plane is still unusable, the buy dialog for its prepare prop opens at that prop's price.
     */
    private void onPlaneChanged(int planeId) {
        if (planeId < 0) {
            battlePrepareInfo.beginPlaneId = availablePlaneIds[0];
        } else {
            battlePrepareInfo.beginPlaneId = planeId;
        }
        updatePlaneState();
        if (!checkPlaneIdUsable(battlePrepareInfo.beginPlaneId)) {
            int itemId = Constant.preparePlaneDialogPropArray[battlePrepareInfo.beginPlaneId];
            view.showBuyPlaneBoostsDialog(itemId, Constant.getPreparePropsPrice(itemId));
        }
    }
}
