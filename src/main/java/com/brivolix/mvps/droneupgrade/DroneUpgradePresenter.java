/*
 * Drives the drone upgrade screen: it reads drone unlock data, ownership, props and evolve
 * progress, turns them into state objects, and pushes them to the view. The constructor allocates
 * every state object once; each update method then overwrites those objects in place and hands the
 * same instances back to the view. start picks the centre drone, and changeCurrentDrone or
 * onScreenUpdated then refresh the bottom strip, header, panel, arrows and top neighbours in that
 * order. Purchases, evolve steps and video rewards change player data, then call
 * view.updateScreen, which is expected to come back through onScreenUpdated to redraw.
 */
package com.brivolix.mvps.droneupgrade;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.droneevolve.DroneEvolveItem;
import com.brivolix.config.droneevolve.DroneSkillItem;
import com.brivolix.config.shop.ShopConfig;
import com.brivolix.config.shop.ShopItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.DroneUnlockBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.DroneEvolveManager;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.RewardVideoManager;
import com.brivolix.managers.RewardsManager;
import com.brivolix.utils.CommonItemUtils;
import com.brivolix.utils.Pair;

public class DroneUpgradePresenter implements DroneUpgradeContracts.Presenter {
    /**
     * Upper bound on how many skill icons the evolve progress bar shows, whatever the drone's own
     * maximum evolve level is.
     */
    final int MAX_EVOLVE_LEVEL = 6;
    private final DroneUpgradeContracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    private final ABTestManager abTestManager;
    private final DroneEvolveManager droneEvolveManager;
    /**
     * baseInfo and panelState are created once and mutated on every update, so the view keeps
     * holding the same objects between refreshes.
     */
    private final DroneUpgradeContracts.BaseInfo baseInfo;
    private final DroneUpgradeContracts.PanelState panelState;
    private final ShopConfig shopConfig;
    /**
     * Holds exactly Constant.DRONE_NUM entries, created by initBottomPanelStates; after each
     * refresh they are sorted in display order, so a position in this array is what sortId counts.
     */
    private final Array<DroneUpgradeContracts.BottomPaneState> bottomPaneStates;
    private final IntMap<DroneUnlockBean> unlockBeans;
    /**
     * Reused scratch set of prop ids shown in the top resource bar; it is cleared and refilled on
     * every panel update.
     */
    private final IntSet neededProps;
    /**
     * Drone id mapped to the first item id of its unlock cost, which the evolve panel shows as
     * that drone's pieces item.
     */
    private final IntIntMap piecesPropIds;

    private int currentDroneId;
    private int sortId;        // 1-based index into bottomPaneStates
    /**
     * Taken once from the A/B test manager; when false, the top neighbour drones are never
     * updated.
     */
    private boolean useSlideTest;
    private boolean isSliderOpen = true;
    /**
     * Read once at construction from Configuration.poor; it decides which comparator
     * sortBottomPanelStates uses.
     */
    private final boolean ignoreDroneBg;    // poor devices: sort without bgType

    public DroneUpgradePresenter(DroneUpgradeView view, SettingData settingData, ShopConfig shopConfig, DDNAManager ddnaManager, ABTestManager abTestManager, DroneEvolveManager droneEvolveManager) {
        this.view = view;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
        this.abTestManager = abTestManager;
        this.droneEvolveManager = droneEvolveManager;

        // Each sub-panel and its button state is allocated here because the update methods only
        // assign fields and never create these objects.
        baseInfo = new DroneUpgradeContracts.BaseInfo();
        panelState = new DroneUpgradeContracts.PanelState();
        this.shopConfig = shopConfig;
        panelState.unlockPanelState = new DroneUpgradeContracts.UnlockPanelState();
        panelState.upgradePanelState = new DroneUpgradeContracts.UpgradePanelState();
        panelState.evolveDronePanelState = new DroneUpgradeContracts.EvolveDronePanelState();
        panelState.upgradePanelState.buttonState = new DroneUpgradeContracts.ButtonState();
        panelState.unlockPanelState.buttonState = new DroneUpgradeContracts.ButtonState();
        panelState.evolveDronePanelState.buttonState = new DroneUpgradeContracts.ButtonState();

        bottomPaneStates = new Array<>();

        unlockBeans = createUnlockBeans();
        neededProps = new IntSet();
        piecesPropIds = createPiecesPropIds();

        useSlideTest = abTestManager.useSliderButton();

        ignoreDroneBg = Configuration.poor;

        // Must run here so that bottomPaneStates has DRONE_NUM entries before start indexes into
        // it; the entries stay blank until updateBottomPaneState fills them.
        initBottomPanelStates();
    }

    /**
     * Keyed by drone id, so if two unlock beans shared a drone id, the one iterated last would
     * win.
     */
    private IntIntMap createPiecesPropIds() {
        IntIntMap ids = new IntIntMap();
        for (DroneUnlockBean b : Assets.instance.droneUnlockBeans.values()) {
            ids.put(b.getDrone_id(), b.getItem_id1()[0]);
        }
        return ids;
    }

    private IntMap<DroneUnlockBean> createUnlockBeans() {
        IntMap<DroneUnlockBean> droneUnlockBeans = new IntMap<>();
        for (DroneUnlockBean db : Assets.instance.droneUnlockBeans.values()) {
            droneUnlockBeans.put(db.getDrone_id(), db);
        }
        return droneUnlockBeans;
    }

    /**
     * Must be called after construction so that the view's callbacks reach this presenter.
     */
    void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void start(int drone) {
        view.setSlideButtonState(useSlideTest);

        // The strip is filled and sorted before findSortId runs, because the search matches drone
        // ids against positions in the sorted array.
        updateBottomPaneState();
        int sid = findSortId(drone);
        changeCurrentDrone(sid);
    }

    /**
     * Returns the 1-based position of the drone in the sorted strip; a non-positive id or an id
     * not found falls back to position 1, the first drone in display order.
     */
    private int findSortId(int drone) {
        if (drone <= 0)
            return 1;

        for (int i = 0; i < bottomPaneStates.size; i++) {
            DroneUpgradeContracts.BottomPaneState state = bottomPaneStates.get(i);
            if (state.droneId == drone) {
                return i + 1;
            }
        }
        return 1;
    }

    // become the center drone
    private void changeCurrentDrone(int sid) {
        // The drone id is read from the sorted strip, so sortId is a display position and not a
        // drone id.
        sortId = sid;
        currentDroneId = bottomPaneStates.get(sortId - 1).droneId;
        updateBottomPaneState();

        updateBaseInfo();
        updatePanelState();
        updateArrowState();

        updateTopDronesState();
    }

    /**
     * Shows the drones on either side of the centre one: position sortId - 1 is index sortId - 2
     * and position sortId + 1 is index sortId. At position 1 the left side is null, and at
     * DRONE_NUM the right side is null.
     */
    private void updateTopDronesState() {
        if (!useSlideTest) {
            return;
        }

        boolean show1 = sortId > 1;
        boolean show2 = sortId < Constant.DRONE_NUM;

        DroneUpgradeContracts.BottomPaneState leftState = null;
        DroneUpgradeContracts.BottomPaneState rightState = null;
        if (show1) {
            leftState = bottomPaneStates.get(sortId - 2);
        }
        if (show2) {
            rightState = bottomPaneStates.get(sortId);
        }

        view.setBottomChooseState(isSliderOpen);
        view.setTopDronesState(leftState, rightState);
    }

    /**
     * Ownership may have changed, which moves drones in the sort order, so sortId is searched
     * again from currentDroneId to keep the same drone in the centre.
     */
    @Override
    public void onScreenUpdated() {
        updateBottomPaneState();
        sortId = findSortId(currentDroneId);
        updateBaseInfo();
        updatePanelState();
        updateArrowState();
        updateTopDronesState();
    }

    /**
     * right moves to the previous position in the sorted strip and left to the next one; at either
     * end the click does nothing.
     */
    @Override
    public void onArrowClicked(boolean right) {
        if (right) {
            if (sortId > 1) {
                changeCurrentDrone(sortId - 1);
            }
        }
        if (!right) {
            if (sortId < Constant.DRONE_NUM) {
                changeCurrentDrone(sortId + 1);
            }
        }
    }

    // user clicked the droneIndex drone
    @Override
    public void onBottomPaneItemClicked(int droneIndex) {
        changeCurrentDrone(droneIndex + 1);
    }

    @Override
    public int getCurrentDroneId() {
        return currentDroneId;
    }

    /**
     * Two ways to unlock: a negative first item id marks a video drone, which unlocks once its
     * watched ad count reaches spend1[0]. Otherwise the props are subtracted, and only when
     * subProps succeeds is the purchase logged, the drone granted and the screen redrawn; on
     * failure nothing changes.
     */
    private void unlockDrone() {
        if (settingData.checkDroneOwned(currentDroneId)) {
            return;
        }

        DroneUnlockBean b = unlockBeans.get(currentDroneId);
        if (b.getItem_id1()[0] < 0) {
            int adCount = droneEvolveManager.getAdCount(currentDroneId);
            if (adCount >= b.getSpend1()[0]) {
                settingData.obtainDrone(currentDroneId);
                view.updateScreen();

                view.showUnlockAnimation(currentDroneId);
            }
        } else {
            Pair<int[], int[]> allCosts = getUnlockNeededResources(b.getItem_id1(), b.getSpend1());
            boolean succ = settingData.subProps(allCosts.a, allCosts.b);
            if (succ) {
                ddnaManager.onPurchaseDrone(allCosts.a, allCosts.b, currentDroneId);
                settingData.obtainDrone(currentDroneId);
                view.updateScreen();

                view.showUnlockAnimation(currentDroneId);
            }
        }
    }

    /**
     * Only for drones bought with props: owned drones and video drones return early. When the
     * props are enough, the guided buy step unlocks at once with no dialog, and otherwise the
     * player must confirm first. When they are not enough, a dialog lists the missing items.
     */
    @Override
    public void onUnlockButtonClicked() {
        if (settingData.checkDroneOwned(currentDroneId)) {
            return;
        }

        DroneUnlockBean b = unlockBeans.get(currentDroneId);
        if (b.getItem_id1()[0] < 0) {
            return;
        }

        GuideManager.instance.onUserClickBuyDroneButton();

        Pair<int[], int[]> allCosts = getUnlockNeededResources(b.getItem_id1(), b.getSpend1());
        boolean enough = settingData.checkProps(allCosts.a, allCosts.b);
        if (enough) {
            if (GuideManager.getInstance().isBuyDroneState()) {
                unlockDrone();
            } else {
                view.showConfirmDialog(this::unlockDrone);
            }
        } else {
            Pair<int[], int[]> noEnounghs = CommonItemUtils.getNotEnoughHintItems(b.getItem_id1(), b.getSpend1(), 20, settingData);
            view.showBuyItemsDialog(noEnounghs.a, noEnounghs.b);
        }
    }

    /**
     * Item 20 is passed as the common item to CommonItemUtils.getConsumedItem. The same pair is
     * used for checkProps in the click handler and for subProps in unlockDrone, so the check and
     * the charge use the same amounts.
     */
    private Pair<int[], int[]> getUnlockNeededResources(int[] itemIds, int[] itemSpends) {
        return CommonItemUtils.getConsumedItem(itemIds, itemSpends, 20, settingData);
    }

    @Override
    public void onSliderButtonClick() {
        // Only flips the flag and refreshes the arrows and top drones; the bottom strip contents
        // are left as they are.
        isSliderOpen = !isSliderOpen;
        updateArrowState();
        updateTopDronesState();
    }

    /**
     * If enough ads have been watched, this asks for confirmation and unlocks. Otherwise it
     * requests a rewarded video tagged unlockDrone and greys out the video button only if the
     * request was accepted. The reward itself arrives later through handleVideoPendingAction.
     */
    @Override
    public void onVideoButtonClicked() {
        GuideManager.instance.onUserClickBuyDroneButton();

        int requireAdCount = unlockBeans.get(currentDroneId).getSpend1()[0];

        int currentAdCount = droneEvolveManager.getAdCount(currentDroneId);
        if (currentAdCount >= requireAdCount) {
            view.showConfirmDialog(this::unlockDrone);
        } else {
            if (GalaxyAttackGame.showVideoAds(PendingAction.unlockDrone)) {
                view.updateVideoButton(false, false);
            }
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        // Credits one watched video to whichever drone is current when the reward comes back, then
        // redraws so the count and unlock state refresh.
        if (pendingAction == PendingAction.unlockDrone) {
            droneEvolveManager.obtainedVideoWithDrone(currentDroneId);
            view.updateScreen();
        }
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        view.updateScreen();
    }

    @Override
    public void onNormalToEvolveDlgButtonClicked() {
        view.showEvolveSkillDialog(currentDroneId, this::onEvolveSuccess);
    }

    private void onEvolveSuccess() {
        view.showUpgradeAnimation();
    }

    /**
     * The prop id and count are read before increaseSubLevel because afterwards the "next sub
     * level" getters describe the following step, so logging and the buy dialog would show the
     * wrong cost. Code 0 logs the evolve with the new levels, updates the stored drone level,
     * redraws and animates. Code 1 offers to buy the missing prop. Code 2 opens the evolve skill
     * dialog. Any other code is ignored.
     */
    @Override
    public void onEvolveButtonClicked() {
        GuideManager.instance.onUserClickBuyDroneButton();

        int[] neededPropIds = new int[1];
        int[] neededPropCounts = new int[1];
        neededPropIds[0] = droneEvolveManager.getNextSubLevelNeededPropId(currentDroneId);
        neededPropCounts[0] = droneEvolveManager.getNextSubLevelNeededPropCount(currentDroneId);
        int code = droneEvolveManager.increaseSubLevel(currentDroneId);
        switch (code) {
            case 0:
                int currentEvolveLevel = droneEvolveManager.getCurrentEvolveLevel(currentDroneId);
                int currentEvolveSubLevel = droneEvolveManager.getCurrentEvolveSubLevel(currentDroneId);
                ddnaManager.onEvolveDrone(
                        new int[]{neededPropIds[0]},
                        new int[]{neededPropCounts[0]},
                        currentDroneId,
                        currentEvolveLevel,
                        currentEvolveSubLevel
                );
                Configuration.settingData.upgradeDroneLevel(currentDroneId);

                view.updateScreen();
                view.showUpgradeAnimation();
                break;
            case 1:
                view.showBuyItemsDialog(neededPropIds[0], neededPropCounts[0]);
                break;
            case 2:
                view.showEvolveSkillDialog(currentDroneId, this::onEvolveSuccess);
                break;
        }
    }

    @Override
    public void onAddDronePiecesBtnClicked() {
        // The third argument to showBuyPiecesDialog is the minimum amount of the first reward
        // entry in the pieces shop item's reward group.
        ShopItem shopItem = Assets.instance.gameConfig.getShopConfig().getDronePiecesShopItem();
        int rewardGroupId = shopItem.getRewardGroupId();
        int id = RewardsManager.getInstance().getRewardBean(rewardGroupId).first().getMinNum();
        view.showBuyPiecesDialog(shopItem.getId(), 20, id);
    }

    @Override
    public void onTryClicked() {
        // Builds a trial battle setup for the centre drone, whether or not it is owned, and
        // switches to the game screen.
        GameInfo.BattlePrepareInfo prepareInfo = new GameInfo.BattlePrepareInfo(0);
        prepareInfo.initTryDrone(currentDroneId);
        view.gotoGameScreen(prepareInfo);
    }

    /**
     * Icon index i stands for evolve level i + 1, and levels above the drone's maximum are
     * ignored. For levels already reached, the skill level sent is -1. Example: at evolve level 2,
     * icon 1 (level 2) sends -1, while icon 2 sends 3.
     */
    @Override
    public void onSkillIconClicked(int clickedIconId) {
        int maxEvolveLevel = droneEvolveManager.getMaxEvolveLevel(currentDroneId);
        int currentEvolveLevel = droneEvolveManager.getCurrentEvolveLevel(currentDroneId);
        int targetLevel = clickedIconId + 1;
        if (targetLevel > maxEvolveLevel) {
            return;
        }

        boolean nimbus = true;
        DroneSkillItem item = droneEvolveManager.getDroneSkillItem(currentDroneId, targetLevel);
        int skillLevel = targetLevel;
        if (clickedIconId < currentEvolveLevel) {
            skillLevel = -1;
        }
        view.updateDescriptionDlgState(nimbus, clickedIconId, item.getSkillDescription(), skillLevel);
    }

    private void updateArrowState() {
        // Both arrows depend only on the position: at 1 the first flag is false, and at DRONE_NUM
        // the last flag is false.
        boolean firstEnable = sortId > 1;
        boolean lastEnable = sortId < Constant.DRONE_NUM;
        view.setArrowState(firstEnable, lastEnable);
    }

    /**
     * Every entry is given drone id i + 1 by its array index before sorting, so each refresh
     * rebuilds all DRONE_NUM drones from scratch, whatever order the last sort left. The selected
     * flag does not affect sort order.
     */
    private void updateBottomPaneState() {
        for (int i = 0; i < bottomPaneStates.size; i++) {
            DroneUpgradeContracts.BottomPaneState state = bottomPaneStates.get(i);
            state.droneId = i + 1;
            DroneUnlockBean b = unlockBeans.get(state.droneId);
            int level = droneEvolveManager.getCurrentEvolveLevel(state.droneId);
            // Unowned drones show one level above the stored evolve level, the same rule
            // updateBaseInfo uses for the header, so strip and header agree.
            if (!settingData.checkDroneOwned(i + 1)) {
                level += 1;
            }
            state.evolveLevel = level;
            state.droneType = b.getDrone_type();
            state.bgType = b.getBottomPane_type();
            state.selected = state.droneId == currentDroneId;
            state.darken = !settingData.checkDroneOwned(state.droneId);
            state.showRedDot = settingData.droneUpgradable(state.droneId);
        }
        sortBottomPanelStates();
        view.setBottomPaneState(bottomPaneStates);
    }

    private Array<DroneUpgradeContracts.BottomPaneState> initBottomPanelStates() {
        Array<DroneUpgradeContracts.BottomPaneState> bg = bottomPaneStates;
        for (int i = 1; i <= Constant.DRONE_NUM; i++) {
            DroneUpgradeContracts.BottomPaneState state = new DroneUpgradeContracts.BottomPaneState();
            bg.add(state);
        }
        return bg;
    }

    /**
     * Owned drones come first, then the higher bgType, then the higher droneType; ties compare
     * equal. On poor devices the bgType step is skipped.
     */
    private void sortBottomPanelStates() {
        if (ignoreDroneBg) {
            bottomPaneStates.sort((a, b) -> {
                if (a.darken != b.darken) {
                    return a.darken ? 1 : -1;
                }
                if (a.droneType != b.droneType) {
                    return b.droneType - a.droneType;
                }
                return 0;
            });
        } else
            bottomPaneStates.sort((a, b) -> {
                if (a.darken != b.darken) {
                    return a.darken ? 1 : -1;
                }
                if (a.bgType != b.bgType) {
                    return b.bgType - a.bgType;
                }
                if (a.droneType != b.droneType) {
                    return b.droneType - a.droneType;
                }
                return 0;
            });
    }

    /**
     * A negative first cost id marks a video drone: the button gets fixed placeholder ids and zero
     * counts with no glow, and the item totals are left unchanged. Otherwise the button shows cost
     * item [1]. The need in [0] can be paid with the specific item plus item 20 combined. Example:
     * need 50, own 30 specific and 25 of item 20, so 55 ≥ 50, and the button glows if cost [1] is
     * also affordable.
     */
    private void setBasePanelInfo(DroneUpgradeContracts.BasePanelState panelState, int[] droneCosts, int[] needProps) {
        if (droneCosts[0] < 0) {
            panelState.buttonState.itemIds = new int[]{2, 2};
            panelState.buttonState.itemCounts = new int[]{0, 0};
            panelState.buttonState.showLightEffect = false;
        } else {
            panelState.buttonState.itemIds = new int[]{droneCosts[1]};
            panelState.buttonState.itemCounts = new int[]{needProps[1]};

            panelState.commonItemId = 20;
            panelState.commonItemCount = settingData.getProp(20);
            panelState.specificItemId = droneCosts[0];
            panelState.specificItemCount = settingData.getProp(droneCosts[0]);
            panelState.totalItemNeeded = needProps[0];

            panelState.buttonState.showLightEffect =
                    settingData.checkProp(droneCosts[1], needProps[1]) &&
                            (panelState.specificItemCount + panelState.commonItemCount) >= panelState.totalItemNeeded;
        }
    }

    private void updateBaseInfo() {
        DroneUnlockBean b = unlockBeans.get(currentDroneId);
        baseInfo.droneId = currentDroneId;
        baseInfo.name = b.getName();
        baseInfo.owned = settingData.checkDroneOwned(currentDroneId);
        // Combat power is only read for owned drones; -1 marks it as unavailable.
        baseInfo.cp = baseInfo.owned ? settingData.getDroneCp(currentDroneId) : -1;

        int level = droneEvolveManager.getCurrentEvolveLevel(currentDroneId);
        if (!baseInfo.owned) {
            level += 1;
        }
        baseInfo.droneType = b.getDrone_type();
        baseInfo.currentEvolveLevel = level;
        view.setBaseInfo(baseInfo);
    }

    /**
     * isUnlock and isEvolve are always opposites: unowned drones get the unlock panel and owned
     * drones the evolve panel. The view receives the panel before the top resource bar is
     * refilled. The bar shows the unlock button items for an unowned drone, or the pieces item for
     * an owned one.
     */
    private void updatePanelState() {
        boolean unlock = settingData.checkDroneOwned(currentDroneId);
        DroneUnlockBean bean = unlockBeans.get(currentDroneId);
        panelState.isUnlock = !unlock;
        if (!unlock) {    // owned ? show evolve panel : show unlock panel
            updateUnlockPanelState(bean);
        } else {
            updateEvolvePanelState(bean);
        }
        panelState.isEvolve = unlock;

        view.setPanelState(panelState);

        neededProps.clear();
        if (!unlock) {
            neededProps.addAll(panelState.unlockPanelState.buttonState.itemIds);
        } else {
            if (unlock) {
                neededProps.addAll(new int[]{panelState.evolveDronePanelState.piecesId});
            } else
                neededProps.addAll(panelState.upgradePanelState.buttonState.itemIds);
        }
        view.setTopResourcesDisplay(neededProps);
    }

    private void updateUnlockPanelState(DroneUnlockBean b) {
        DroneUpgradeContracts.UnlockPanelState state = panelState.unlockPanelState;
        int[] droneCosts = b.getItem_id1();
        int[] needPropsNums = b.getSpend1();
        setBasePanelInfo(state, droneCosts, needPropsNums);
        setUnlockVideoBtnInfo(state, droneCosts[0], needPropsNums[0]);
    }

    /**
     * Video fields are only written for video drones; for other drones the previous drone's values
     * stay in the object, and readers must check isVideoDrone first.
     */
    private void setUnlockVideoBtnInfo(DroneUpgradeContracts.UnlockPanelState state, int itemId, int needVideoCount) {
        state.isVideoDrone = itemId < 0;
        if (state.isVideoDrone) {
            state.currentVideoCount = droneEvolveManager.getAdCount(currentDroneId);
            state.needVideoCount = needVideoCount;
            state.videoReady = RewardVideoManager.getInstance().isVideoAdReady();
        }
    }

    /**
     * Polled repeatedly while the screen is up, so the video button follows ad availability and
     * the watched count without a full redraw. It runs only while the current drone is an unowned
     * video drone.
     */
    @Override
    public void act() {
        if (panelState.unlockPanelState.isVideoDrone) {
            int current = droneEvolveManager.getAdCount(currentDroneId);
            int need = unlockBeans.get(currentDroneId).getSpend1()[0];
            if (!settingData.checkDroneOwned(currentDroneId)) {
                view.updateVideoButton(current >= need, RewardVideoManager.getInstance().isVideoAdReady());
            }
        }
    }

    private void updateEvolvePanelState(DroneUnlockBean bean) {
        DroneUpgradeContracts.EvolveDronePanelState evolveState = panelState.evolveDronePanelState;

        evolveState.currentEvolveLevel = droneEvolveManager.getCurrentEvolveLevel(currentDroneId);
        DroneEvolveItem item = droneEvolveManager.getCurrentEvolveItem(currentDroneId);
        evolveState.currentSubLevel = droneEvolveManager.getCurrentEvolveSubLevel(currentDroneId);
        // The sub level is a 0-based index into the item's per-sub-level prop list, so a list of 5
        // entries gives a maximum sub level of 4.
        evolveState.maxSubLevel = item.getSubLevelNeededPropIds().length - 1;
        evolveState.currentTotalPowerCount = droneEvolveManager.getCurrentTotalLevel(currentDroneId);
        evolveState.maxTotalPowerCount = droneEvolveManager.getCurrentMaxLevel(currentDroneId);

        evolveState.reachMaxEvolve = droneEvolveManager.isEvolveLevelMaxed(currentDroneId) && droneEvolveManager.isSubLevelMaxed(currentDroneId);
        evolveState.showEvolveBtnLight = droneEvolveManager.droneEvolvable(currentDroneId);

        // Example: a drone with 8 evolve levels still gets only 6 progress icons.
        int progressBarLevel = Math.min(droneEvolveManager.getMaxEvolveLevel(currentDroneId), MAX_EVOLVE_LEVEL);
        // Drones with no unlock bean entry fall back to prop id 1.
        evolveState.piecesId = piecesPropIds.get(currentDroneId, 1);

        updateSkillIconNames(evolveState.currentEvolveLevel, progressBarLevel);
        updateEvolveButtons(evolveState.buttonState);
    }

    /**
     * With sub levels full, the button needs no items and enabled is set, which is the state for
     * the evolve step. Otherwise it shows the next sub level's single cost and glows only when
     * that prop is affordable.
     */
    private void updateEvolveButtons(DroneUpgradeContracts.ButtonState buttonState) {
        if (droneEvolveManager.isSubLevelMaxed(currentDroneId)) {
            buttonState.enabled = true;
            buttonState.itemIds = new int[0];
            buttonState.itemCounts = new int[0];
            buttonState.showLightEffect = false;
        } else {
            buttonState.enabled = false;
            int subNeedProp = droneEvolveManager.getNextSubLevelNeededPropId(currentDroneId);
            int subNeedResCount = droneEvolveManager.getNextSubLevelNeededPropCount(currentDroneId);
            boolean enoughRes = settingData.checkProp(subNeedProp, subNeedResCount);
            buttonState.itemIds = new int[]{subNeedProp};
            buttonState.itemCounts = new int[]{subNeedResCount};
            buttonState.showLightEffect = enoughRes;
        }
    }

    /**
     * Fresh arrays are built on each call; entry i holds the icon and background of skill level i
     * + 1, for maxProgressLevel levels counted from 1. currentEvolveLevel is not read here.
     */
    private void updateSkillIconNames(int currentEvolveLevel, int maxProgressLevel) {
        DroneUpgradeContracts.EvolveDronePanelState state = panelState.evolveDronePanelState;
        String[] progressIconNames = new String[maxProgressLevel];
        String[] progressBgs = new String[maxProgressLevel];
        for (int level = 0; level < maxProgressLevel; level++) {
            DroneSkillItem skillItem = droneEvolveManager.getDroneSkillItem(currentDroneId, level + 1);
            String iconName = skillItem.getIconName();
            String iconBg = skillItem.getIconBg();
            progressIconNames[level] = iconName;
            progressBgs[level] = iconBg;
        }
        state.iconNames = progressIconNames;
        state.iconBgNames = progressBgs;
    }

}
