/*
 * Drives the plane upgrade screen for one selected plane: lookup maps and state holders are built
 * once at construction, and each plane change or screen refresh rewrites those same objects in
 * place and pushes them to the view. A plane is shown in exactly one mode: unlock when it is not
 * owned, evolve when it is owned with an evolve level above zero, and upgrade otherwise. Click
 * handlers check the stage requirement, spend props through settingData, record analytics, then
 * ask the view to update the screen and play an animation. Until start runs, currentPlaneId is 0.
 */
package com.brivolix.mvps.planeupgrade;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.TimeUtils;
import com.brivolix.UserEventTracker;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.assets.SettingData;
import com.brivolix.config.evolve.EvolveItem;
import com.brivolix.constants.Constant;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.loader.beans.SpaceshipUpgradeBean;
import com.brivolix.managers.ABTestManager;
import com.brivolix.managers.DDNAManager;
import com.brivolix.managers.PlaneEvolveManager;
import com.brivolix.managers.PlaneUpgradeManager;
import com.brivolix.managers.TimedItemManager;
import com.brivolix.managers.TryPlaneManager;
import com.brivolix.managers.VIPManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.utils.CommonItemUtils;
import com.brivolix.utils.Pair;
import com.brivolix.widgets.upgrade.StateButtonsGroup;

/**
 * Presenter half of the plane upgrade contract. The view is given this object through
 * setupDependency, and later calls start, the click handlers, act, onScreenUpdated and onExited.
 */
public class PlaneUpgradePresenter implements PlaneUpgradeContracts.Presenter {

    private final PlaneUpgradeContracts.View view;
    private final UserEventTracker userEventTracker;
    private final TryPlaneManager tryPlaneManager;
    private final TimedItemManager timedItemManager;
    private final PopupManager popupManager;
    private final VIPManager vipManager;
    /**
     * Cache of stage id to stage name, filled lazily by getStageName.
     */
    private final IntMap<String> stageNames;
    /**
     * One-based plane id in the range 1..Constant.PLANE_NUM once start has run; it is 0 before
     * that.
     */
    private int currentPlaneId;
    /**
     * Flipped by onSliderButtonClick and passed to the view only through updateTopPlanesState.
     */
    private boolean isSliderOpen = true; // 允许玩家展开/隐藏下侧飞机切换工具

    // 组件
    private final PlaneUpgradeContracts.BaseInfo baseInfo;
    private final PlaneUpgradeContracts.PanelState panelState;
    /**
     * One entry per plane, indexed by planeId - 1; the same objects are reused on every refresh.
     */
    private final PlaneUpgradeContracts.BottomPaneState[] bottomPaneStates;
    /**
     * Counts upgrades and evolve steps per plane id during one visit to the screen, and is reset
     * for a plane when a popup sequence is triggered.
     */
    private IntIntMap planeUpgradeCounts;//退出界面时需要清空

    /**
     * Read once in the constructor, so a change in the AB test during the screen's lifetime has no
     * effect.
     */
    private final boolean useSlideTest;
    //数据模型
    private final SettingData settingData;
    private final PlaneUpgradeManager planeUpgradeManager;
    private final IntMap<SpaceshipUnlockBean> unlockBeans;
    private final IntMap<SpaceshipUpgradeBean> upgradeBeans;
    /**
     * 每个飞机等级上限的最大显示值
     */
    private IntIntMap levelLimitMax;
    /**
     * 每个飞机威力的最大显示值
     */
    private IntIntMap powerMax;

    private final DDNAManager ddnaManager;
    private final PlaneEvolveManager planeEvolveManager;
    private ABTestManager abTestManager;

    /**
     * Plane id to its pieces prop id; reads use 1 as the default when a plane has no entry.
     */
    private final IntIntMap piecesPropIds;
    /**
     * Reused set of prop ids shown in the top resource bar; it is rebuilt on every
     * updatePanelState.
     */
    private final IntSet neededProps;


    PlaneUpgradePresenter(PlaneUpgradeContracts.View view,
                          SettingData settingData,
                          DDNAManager ddnaManager,
                          UserEventTracker userEventTracker,
                          PlaneUpgradeManager planeUpgradeManager,
                          PlaneEvolveManager planeEvolveManager,
                          TryPlaneManager tryPlaneManager,
                          ABTestManager abTestManager,
                          TimedItemManager timedItemManager,
                          PopupManager popupManager,
                          VIPManager vipManager) {
        this.view = view;
        this.timedItemManager = timedItemManager;
        this.popupManager = popupManager;
        this.vipManager = vipManager;
        stageNames = new IntMap<>();
        this.settingData = settingData;
        // The unlock and upgrade maps must exist before createLevelLimitMax runs below, because
        // that method reads both.
        unlockBeans = createUnlockBeans();
        upgradeBeans = createUpgradeBeans();
        this.ddnaManager = ddnaManager;
        this.planeEvolveManager = planeEvolveManager;

        this.tryPlaneManager = tryPlaneManager;
        this.abTestManager = abTestManager;

        neededProps = new IntSet();
        piecesPropIds = createPiecesPropIds();

        planeUpgradeCounts = new IntIntMap();
        createLevelLimitMax();
        baseInfo = new PlaneUpgradeContracts.BaseInfo();
        panelState = createPanelState();
        bottomPaneStates = createBottomPaneStates();
        this.userEventTracker = userEventTracker;
        this.planeUpgradeManager = planeUpgradeManager;

        // Decides whether updateTopPlanesState does anything and whether start shows the slide
        // button.
        useSlideTest = abTestManager.useSliderButton();
    }

    /**
     * Builds the plane id to pieces prop id map from the unlock beans; if two beans share a plane
     * id, the later one in iteration order wins.
     */
    private IntIntMap createPiecesPropIds() {
        IntIntMap map = new IntIntMap();
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            map.put(bean.getSpaceship_id(), bean.getPiecesPropId());
        }
        return map;
    }

    /**
     * For each plane id 1..PLANE_NUM, looks up the upgrade bean at the plane's highest type 1
     * (level limit) step and highest type 2 (power) step, and stores their display values as the
     * bar maxima. Every plane id in that range must have an unlock bean and both upgrade beans, or
     * the lookups return null and the getShow call throws.
     */
    private void createLevelLimitMax() {
        levelLimitMax = new IntIntMap();
        powerMax = new IntIntMap();
        for (int planeId = 1; planeId <= Constant.PLANE_NUM; planeId++) {
            SpaceshipUnlockBean bean = unlockBeans.get(planeId);
            int upgradeId = Configuration.changeToUpgradeId(planeId, 1, bean.getType1max());
            SpaceshipUpgradeBean upgradeBean = upgradeBeans.get(upgradeId);
            levelLimitMax.put(planeId, upgradeBean.getShow());

            int powerUpgradeId = Configuration.changeToUpgradeId(planeId, 2, bean.getType2max());
            SpaceshipUpgradeBean powerUpgradeBean = upgradeBeans.get(powerUpgradeId);
            powerMax.put(planeId, powerUpgradeBean.getShow());
        }
    }

    /**
     * Indexes the upgrade beans by their own id, the key that Configuration.changeToUpgradeId
     * produces.
     */
    private IntMap<SpaceshipUpgradeBean> createUpgradeBeans() {
        IntMap<SpaceshipUpgradeBean> map = new IntMap<>();
        for (SpaceshipUpgradeBean bean : Assets.instance.spaceshipUpgradeBeans.values()) {
            map.put(bean.getId(), bean);
        }
        return map;
    }

    /**
     * Creates one empty state holder per plane; updateBottomPaneState fills them.
     */
    private PlaneUpgradeContracts.BottomPaneState[] createBottomPaneStates() {
        int count = Constant.PLANE_NUM;
        PlaneUpgradeContracts.BottomPaneState[] bottomPaneStates = new PlaneUpgradeContracts.BottomPaneState[count];
        for (int i = 0; i < count; i++) {
            bottomPaneStates[i] = new PlaneUpgradeContracts.BottomPaneState();
        }
        return bottomPaneStates;
    }

    /**
     * Allocates the three sub-panel states and their button states once, so the update methods can
     * write into them without null checks.
     */
    private PlaneUpgradeContracts.PanelState createPanelState() {
        PlaneUpgradeContracts.PanelState panelState = new PlaneUpgradeContracts.PanelState();
        panelState.unlockPanelState = new PlaneUpgradeContracts.UnlockPanelState();
        panelState.upgradePanelState = new PlaneUpgradeContracts.UpgradePanelState();
        panelState.evolvePanelState = new PlaneUpgradeContracts.EvolvePanelState();

        panelState.unlockPanelState.itemUnlockBtnState = new StateButtonsGroup.ButtonState();
        panelState.upgradePanelState.upgradeButtonState = new StateButtonsGroup.ButtonState();
        panelState.evolvePanelState.evolveButtonState = new StateButtonsGroup.ButtonState();
        return panelState;
    }


    /**
     * Indexes the unlock beans by spaceship id; every later lookup of
     * unlockBeans.get(currentPlaneId) depends on each plane id having an entry here.
     */
    private IntMap<SpaceshipUnlockBean> createUnlockBeans() {
        IntMap<SpaceshipUnlockBean> map = new IntMap<>();
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            map.put(bean.getSpaceship_id(), bean);
        }
        return map;
    }


    /**
     * Must be called once after construction so the view can route user input back to this
     * presenter.
     */
    void setupDependency() {
        this.view.setPresenter(this);
    }

    @Override
    public void onBottomPlaneClicked(int index) {
        // Bottom pane indices are zero-based and plane ids are one-based, so index 0 selects plane
        // 1.
        int planeId = index + 1;
        changeCurrentPlane(planeId);
    }

    /**
     * Rebuilds every part of the screen for the new plane. updateBottomPaneState must run before
     * updateTopPlanesState because the top plane slots reuse the bottom pane state objects that it
     * has just refreshed.
     */
    private void changeCurrentPlane(int planeId) {
        currentPlaneId = planeId;
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
        updateTopPlanesState();
    }

    /**
     * Checks skin slots 2 through 10. A slot counts only if a skin bean exists at key planeId * 10
     * + 1000 + slot and the player owns that skin; for example, plane 3, slot 2 looks up key 1032.
     * Slot 1 is never checked.
     */
    private boolean hasSkin(int planeId) {
        for (int i = 2; i <= 10; i++) {
            if (Assets.instance.skinBeans.get(planeId * 10 + 1000 + i) != null) {
                if (settingData.checkPlaneSkinOwner(planeId, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateArrowState() {
        int planeId = currentPlaneId;

        // Arrows are disabled at both ends of the range: plane 1 has no left arrow and plane
        // PLANE_NUM has no right arrow.
        boolean leftEnabled = planeId > 1;
        boolean rightEnabled = planeId < Constant.PLANE_NUM;

        view.setCurrentArrowState(leftEnabled, rightEnabled);
    }

    private void updateTopPlanesState() {

        if (!useSlideTest) {
            return;
        }

        int planeId = currentPlaneId;

        boolean hasLast = planeId > 1;
        boolean hasNext = planeId < Constant.PLANE_NUM;

        // Because entries are stored at planeId - 1, the previous plane is at planeId - 2 and the
        // next is at planeId. For plane 1, last is null and next is the entry at index 1, which is
        // plane 2.
        PlaneUpgradeContracts.BottomPaneState last = hasLast ? bottomPaneStates[planeId - 2] : null;
        PlaneUpgradeContracts.BottomPaneState next = hasNext ? bottomPaneStates[planeId] : null;


        view.setBottomChooseState(isSliderOpen);
        view.setTopPlanesState(last, next);
    }

    private void updateBottomPaneState() {

        // Writes every plane's entry, not just the selected one, so the selection flag, red dot
        // and darkening of the other planes stay current after a purchase or upgrade.
        for (int i = 0; i < Constant.PLANE_NUM; i++) {
            PlaneUpgradeContracts.BottomPaneState state = bottomPaneStates[i];
            state.selected = currentPlaneId == i + 1;
            state.planeId = i + 1;
            state.skinId = settingData.getCurPlaneSkin(state.planeId);
            state.showRedDot = settingData.planeUpgradable(state.planeId);
            state.darken = !settingData.checkPlaneOwned(state.planeId);
        }

        view.setPlanePaneState(bottomPaneStates);
    }

    private void updatePanelState() {

        // The flags below are mutually exclusive. isUnlock means the plane is not owned, and
        // isEvolve requires ownership, so the if chain picks exactly one sub-panel to refresh.
        boolean owned = settingData.checkPlaneOwned(currentPlaneId);
        int planeEvolveLevel = planeEvolveManager.getPlaneEvolveLevel(currentPlaneId);

        panelState.isUnlock = !owned;
        panelState.isEvolve = owned && (planeEvolveLevel > 0);
        panelState.skinVisible = owned && hasSkin(currentPlaneId);


        if (!owned) {
            updateUnlockPanelState();
        } else if (panelState.isEvolve) {
            updateEvolvePanelState();
        } else {
            updateUpgradePanelState();
        }

        // Only the sub-panel that matches the flags is refreshed; the other two keep whatever they
        // held for an earlier plane.
        view.setPanelState(panelState);

        // Cleared first so that ids from the previous plane or mode do not stay in the top bar;
        // the branches then add the button costs plus, for evolve and upgrade, the pieces prop.
        neededProps.clear();

        if (panelState.isUnlock) {
            neededProps.addAll(panelState.unlockPanelState.itemUnlockBtnState.itemIds);
        } else if (panelState.isEvolve) {
            neededProps.addAll(panelState.evolvePanelState.evolveButtonState.itemIds);
            neededProps.addAll(panelState.evolvePanelState.piecesId);
        } else {
            neededProps.addAll(panelState.upgradePanelState.upgradeButtonState.itemIds);
            neededProps.add(panelState.upgradePanelState.piecesId);
        }
        view.setTopResourcesDisplay(neededProps);
    }


    //解锁
    private void updateUnlockPanelState() {

        // Example: if the first spend is 80, the player has 30 of the first item and 50 of the
        // common item, the light turns on, because 30 + 50 >= 80. A second item, when present,
        // must also be fully owned on its own.
        PlaneUpgradeContracts.UnlockPanelState unlockPanelState = this.panelState.unlockPanelState;
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);

        unlockPanelState.usdPrice = bean.getCash();

        // The common item id that can be combined with the plane's first specific item to cover
        // the first spend; the same id 93 is passed to CommonItemUtils in the unlock handlers
        // below.
        final int CASH = 93;
        unlockPanelState.commonItemId = CASH;
        unlockPanelState.commonItemCount = settingData.getProp(unlockPanelState.commonItemId);

        int[] item_ids = bean.getItem_id();
        int[] spends = bean.getSpend();

        //物品1+物品2合起来凑
        unlockPanelState.specificItemId = item_ids[0];
        unlockPanelState.specificItemCount = settingData.getProp(item_ids[0]);

        unlockPanelState.totalItemNeeded = spends[0];

        //任务检查
        StateButtonsGroup.ButtonState buttonState = unlockPanelState.itemUnlockBtnState;
        // The button stays disabled until the bean's stage is passed, and requiredStage gives the
        // name shown for that requirement.
        buttonState.requiredStage = getStageName(bean.getStage());
        buttonState.enabled = settingData.checkPass(bean.getStage());

        // The button shows the second item and spend when the bean lists two, otherwise it falls
        // back to the first; both arrays must hold at least one entry.
        buttonState.itemIds = new int[]{item_ids.length > 1 ? item_ids[1] : item_ids[0]};
        buttonState.counts = new int[]{spends.length > 1 ? spends[1] : spends[0]};

        boolean lightEffect = unlockPanelState.specificItemCount + unlockPanelState.commonItemCount >= spends[0];
        if (item_ids.length > 1) {
            lightEffect = lightEffect && settingData.checkProp(item_ids[1], spends[1]);
        }
        buttonState.lightEffect = lightEffect;
    }

    //进化
    private void updateEvolvePanelState() {
        delEvolvePanelState(this.panelState.evolvePanelState);
    }

    /**
     * Copies the icon and background names of the plane's evolve items into fresh arrays, with
     * planeAllEvolveItemLength taken as the number of items read.
     */
    private void updateSkillListState(int planeEvolveLevel, int planeAllEvolveItemLength) {

        PlaneUpgradeContracts.EvolvePanelState evolvePanelState = this.panelState.evolvePanelState;
        evolvePanelState.iconNames = new String[planeAllEvolveItemLength];
        evolvePanelState.iconBgNames = new String[planeAllEvolveItemLength];

        EvolveItem[] evolveItems = planeEvolveManager.getPlaneAllEvolveItem(currentPlaneId);
        for (int k = 0; k < planeAllEvolveItemLength; k++) {
            evolvePanelState.iconNames[k] = evolveItems[k].getSkillIcon();
            evolvePanelState.iconBgNames[k] = evolveItems[k].getSkillBackground();
        }

    }

    /**
     * Fills the evolve button: when the sub level is maxed, it is enabled with no cost and no
     * light; otherwise it is disabled and shows the next sub level's single prop cost, lit when
     * the player owns enough of it.
     */
    private void updateEvolveButtonState(StateButtonsGroup.ButtonState buttonState) {
        //Node:加强状态，达到最大值了
        if (planeEvolveManager.isSubLevelMaxed(currentPlaneId)) {
            buttonState.enabled = true;
            buttonState.itemIds = new int[]{};
            buttonState.counts = new int[]{};
            buttonState.lightEffect = false;
            buttonState.requiredStage = "";
            return;
        }

        buttonState.enabled = false;
        buttonState.requiredStage = "";
        //升级按钮需要

        int nextSubLevelPropId = planeEvolveManager.getNextSubLevelRequiredPropId(currentPlaneId);
        int nextSubLevelPropCount = planeEvolveManager.getNextSubLevelRequiredPropCount(currentPlaneId);
        boolean lightEffect = settingData.checkProp(nextSubLevelPropId, nextSubLevelPropCount);

        buttonState.itemIds = new int[]{nextSubLevelPropId};
        buttonState.counts = new int[]{nextSubLevelPropCount};
        buttonState.lightEffect = lightEffect;
    }

    /**
     * levelLimit and power are the raw steps saved for the plane; each is turned into an upgrade
     * bean id of type 1 or type 2 to read its display value. Missing maxima fall back to 14 for
     * level and 20 for power.
     */
    private void updateUpgradePanelState() {

        //当前等级
        PlaneUpgradeContracts.UpgradePanelState upgradePanelState = this.panelState.upgradePanelState;
        int levelLimit = settingData.getPlaneLevelMax(currentPlaneId);
        int power = settingData.getPlaneBulletLevel(currentPlaneId);

        //当前等级
        upgradePanelState.levelLimit = upgradeBeans.get(Configuration.changeToUpgradeId(currentPlaneId, 1, levelLimit)).getShow();
        //最大等级
        upgradePanelState.maxLevelLimit = levelLimitMax.get(currentPlaneId, 14);
        //当前威力
        upgradePanelState.power = upgradeBeans.get(Configuration.changeToUpgradeId(currentPlaneId, 2, power)).getShow();
        //威力最大值
        upgradePanelState.maxPower = powerMax.get(currentPlaneId, 20);

        // May return null; that case is handled below as every upgrade being done.
        SpaceshipUpgradeBean upgradeBean = planeUpgradeManager.getNextUpgradeBean(currentPlaneId, levelLimit, power);

        StateButtonsGroup.ButtonState buttonState = upgradePanelState.upgradeButtonState;
        upgradePanelState.piecesId = piecesPropIds.get(currentPlaneId, 1);
        upgradePanelState.showEvolveLight = this.planeEvolveManager.planeEvolvable(this.currentPlaneId);
        updateUpgradeButtonState(upgradeBean, buttonState);

        // Tells the view whether the next step raises the level limit (type 1) rather than the
        // power; it is false when no next step exists.
        if (upgradeBean == null) {
            upgradePanelState.nextUpgradeLevelLimit = false;
        } else {
            upgradePanelState.nextUpgradeLevelLimit = upgradeBean.getType() == 1;
        }
    }

    /**
     * With no next bean, the button is left enabled with empty cost arrays and
     * ownerCountWhenSingleProp is set to -1.
     */
    private void updateUpgradeButtonState(SpaceshipUpgradeBean upgradeBean, StateButtonsGroup.ButtonState buttonState) {
        //兼容都满了的状况
        if (upgradeBean == null) {
            buttonState.itemIds = new int[0];
            buttonState.counts = new int[0];

            buttonState.lightEffect = false;
            buttonState.enabled = true;
            buttonState.requiredStage = "";
            buttonState.ownerCountWhenSingleProp = -1;

            return;
        }

        int[] itemIds = upgradeBean.getItem_id();
        // Costs pass through the VIP manager, and that same converted count is both checked here
        // and spent in onUpgradeButtonClicked, so the light and the real charge agree.
        int[] counts = vipManager.convertPlaneUpgradeNeededPropsCount(itemIds, upgradeBean.getSpend());

        boolean lightEffect = settingData.checkProps(itemIds, counts);
        String unlockStage = getStageName(upgradeBean.getUnlockStage());
        boolean enabled = settingData.checkPass(upgradeBean.getUnlockStage());

        buttonState.itemIds = itemIds;
        buttonState.counts = counts;

        buttonState.lightEffect = lightEffect;
        buttonState.requiredStage = unlockStage;
        buttonState.enabled = enabled;

        // Only when the first cost item is a plane pieces item does the button get the owned count
        // of that item; in every other case it gets -1. itemIds must be non-empty here.
        if (Constant.isPlanePiecesItem(itemIds[0])) {
            buttonState.ownerCountWhenSingleProp = settingData.getProp(itemIds[0]);
        } else {
            buttonState.ownerCountWhenSingleProp = -1;
        }

    }

    /**
     * Also sets baseInfo.owned, which act reads later, so act shows correct try state only after
     * this has run for the current plane.
     */
    private void updateBaseInfo() {

        SpaceshipUnlockBean planeBean = unlockBeans.get(currentPlaneId);

        baseInfo.planeId = currentPlaneId;
        baseInfo.skinId = settingData.getCurPlaneSkin(currentPlaneId);
        baseInfo.owned = settingData.checkPlaneOwned(currentPlaneId);
        baseInfo.name = planeBean.getName();
        // Combat power is only computed for owned planes; -1 marks a plane that is not owned.
        baseInfo.cp = baseInfo.owned ? settingData.getPlaneCp(currentPlaneId, baseInfo.skinId) : -1;
        baseInfo.starCount = planeBean.getGrade();
        baseInfo.evolveLevel = planeEvolveManager.getPlaneEvolveLevel(currentPlaneId);
        baseInfo.evolveAniName = getEvoAni();

        view.setBaseInfo(baseInfo);
    }

    /**
     * Returns null when the plane has no current evolve item; otherwise it prefers the upgrade
     * animation name and falls back to the plane animation name when that is null.
     */
    private String getEvoAni() {
        EvolveItem currentEvolveItem = planeEvolveManager.getCurrentEvolveItem(currentPlaneId);
        String aniName = null;
        if (currentEvolveItem != null) {
            //首先检测是否有飞船升级皮肤动画，有则取飞船升级皮肤动画
            if (currentEvolveItem.getUpgradePlaneAnimationName() != null) {
                aniName = currentEvolveItem.getUpgradePlaneAnimationName();
            } else {
                //否则取飞船动画
                aniName = currentEvolveItem.getPlaneAnimationName();
            }
        }
        return aniName;
    }

    @Override
    public void onArrowClicked(boolean isLeftArrow) {

        // Moves by one plane and does nothing at either end of the range, which matches the arrow
        // state set in updateArrowState.
        if (isLeftArrow) {
            if (currentPlaneId > 1) {
                changeCurrentPlane(currentPlaneId - 1);
            }
        }
        if (!isLeftArrow) {
            if (currentPlaneId < Constant.PLANE_NUM) {
                changeCurrentPlane(currentPlaneId + 1);
            }
        }
    }

    @Override
    public void onUnlockPanelItemUnlockButtonClicked() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);

        if (!settingData.checkPass(bean.getStage())) {
            showTipDialog(bean.getStage());
            return;
        }

        Pair<int[], int[]> neededResource = getUnlockNeededResources(bean);
        int[] itemIds = neededResource.a;
        int[] counts = neededResource.b;

        boolean canUnlock = settingData.checkProps(itemIds, counts);

        if (canUnlock) {
            view.showConfirmDialog(this::onUnlockConfirm);
        } else {
            Pair<int[], int[]> needsPair = CommonItemUtils.getNotEnoughHintItems(
                    bean.getItem_id(), bean.getSpend(),
                    93,
                    settingData);
            view.showBuyItemsDialog(needsPair.a, needsPair.b);
        }
    }

    /**
     * Works out which items and counts would actually be taken for the unlock, letting item id 93
     * cover part of the bean's spend.
     */
    private Pair<int[], int[]> getUnlockNeededResources(SpaceshipUnlockBean bean) {
        return CommonItemUtils.getConsumedItem(bean.getItem_id(), bean.getSpend(),
                93,
                settingData);
    }

    private void onEvolveSuccess() {
        String aniName = getEvoAni();
        view.showUpgradeAnimation(2, aniName);
    }

    /**
     * Runs when the confirm dialog is accepted, so it checks the stage again and relies on
     * subProps succeeding instead of trusting the earlier check; if subProps fails, a buy dialog
     * is shown instead.
     */
    private void onUnlockConfirm() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);

        if (!settingData.checkPass(bean.getStage())) {
            return;
        }

        Pair<int[], int[]> pair = getUnlockNeededResources(bean);
        int[] ids = pair.a;
        int[] counts = pair.b;

        boolean success = settingData.subProps(ids, counts);
        if (success) {
            settingData.obtainPlane(currentPlaneId);
            ddnaManager.onPurchasePlane(ids, counts, currentPlaneId);
            //解锁成功使用该飞机
            settingData.setLastUsedPlaneId(currentPlaneId);
            view.updateScreen();
            view.showPlaneUnlockedAnimation(currentPlaneId);
        } else {
            Pair<int[], int[]> neededItems =
                    CommonItemUtils.getNotEnoughHintItems(bean.getItem_id(), bean.getSpend(),
                            93,
                            settingData);
            view.showBuyItemsDialog(neededItems.a, neededItems.b);
        }
    }

    @Override
    public void onUnlockPanelPurchaseButtonClicked() {
        SpaceshipUnlockBean bean = unlockBeans.get(currentPlaneId);
        int skuId = bean.getSkuId();
        view.startPurchaseFlow(skuId);
    }

    @Override
    public void onUpgradeButtonClicked() {
        // The view is notified of the click before any checks, so it also hears about clicks that
        // end early.
        view.onShipUpgradeClicked();

        int levelLimit = settingData.getPlaneLevelMax(currentPlaneId);
        int power = settingData.getPlaneBulletLevel(currentPlaneId);

        SpaceshipUpgradeBean upgradeBean = planeUpgradeManager.getNextUpgradeBean(currentPlaneId, levelLimit, power);
        // A null bean means nothing remains to upgrade; the button is enabled in that state, so
        // clicks arrive here and stop.
        if (upgradeBean == null) {
            return;
        }

        if (!settingData.checkPass(upgradeBean.getUnlockStage())) {
            showTipDialog(upgradeBean.getUnlockStage());
            return;
        }

        int[] ids = upgradeBean.getItem_id();
        int[] counts = vipManager.convertPlaneUpgradeNeededPropsCount(ids, upgradeBean.getSpend());

        boolean success = Configuration.settingData.subProps(ids, counts);
        if (success) {
            userEventTracker.logUserAction("UpgradePlaneBullet", Integer.toString(currentPlaneId)); // 等级提升
            // Type 1 raises the level limit and type 2 raises the bullet level; the new values are
            // read back afterwards so analytics records the levels after the upgrade.
            if (upgradeBean.getType() == 1) {
                settingData.upgradePlaneLevelMax(currentPlaneId);
            } else if (upgradeBean.getType() == 2) {
                settingData.upgradePlaneBulletLevel(currentPlaneId);
            }
            int levelMax = settingData.getPlaneLevelMax(currentPlaneId);
            int bulletMax = settingData.getPlaneBulletLevel(currentPlaneId);
            ddnaManager.onUpgradePlane(ids, counts, currentPlaneId, levelMax, bulletMax);
            view.updateScreen();
            view.showUpgradeAnimation(upgradeBean.getType(), null);
            increasePlaneUpgradeCount(currentPlaneId);
        } else {
            view.showBuyItemsDialog(ids, counts);
        }
    }

    /**
     * getAndIncrement returns the count before the increment, so adding 1 gives the new total; the
     * first upgrade of plane 3 gives times = 1. When the popup manager returns any popups, this
     * plane's counter is reset to 0 and the popups are shown in sequence.
     */
    private void increasePlaneUpgradeCount(int planeId) {
        int times = planeUpgradeCounts.getAndIncrement(planeId, 0, 1);
        times = times + 1;
        IntArray shouldPopup = popupManager.onPlaneUpgradedTimesChanged(planeId, times);
        Gdx.app.log("PlaneUpgradePresenter", "increase Plane Upgrade Count " + planeId + " " + times + " " + shouldPopup);
        if (shouldPopup.size > 0) {
            planeUpgradeCounts.put(planeId, 0);
            view.showPopupSequenceDialog(shouldPopup, null);
        }
    }

    @Override
    public void onToEvolveDialogButtonClicked() {
        // Guards against a click before start has chosen a plane, while the id is still 0.
        if (currentPlaneId > 0) {
            view.showEvolveSkillDialog(currentPlaneId, this::onEvolveSuccess);
        }
    }

    //共用以下两个方法
    private void showTipDialog(int stage) {
        String stageName = getStageName(stage);
        StringBuilder builder = new StringBuilder();
        builder.append("PLEASE PASS STAGE ");
        builder.append(stageName);
        builder.append("\n FIRST.");
        view.showTipDialog(builder.toString());
    }

    /**
     * Loads the name from the level beans on the first request and caches it; the level bean for
     * the stage must exist.
     */
    private String getStageName(int stage) {
        String stageName = stageNames.get(stage);
        if (stageName == null) {
            stageName = Assets.instance.levelBeans.get(stage).getName();
            stageNames.put(stage, stageName);
        }
        return stageName;
    }

    @Override
    public void onSkinButtonClicked() {
        view.showSkinView(currentPlaneId);
    }

    @Override
    public void onTryButtonClicked() {
        // In the combined try variant, the V2 dialog always opens; otherwise the try dialog opens
        // only when no try time is left, so a click during an active trial does nothing.
        if (abTestManager.combineTryPropWithTryLogic()) {
            view.showTryDialogV2(currentPlaneId, true);
            return;
        }

        long leftTime = tryPlaneManager.getPlaneTryLeftTime(currentPlaneId);
        if (leftTime <= 0) {
            view.showTryDialog(currentPlaneId, settingData.getCurPlaneSkin(currentPlaneId), 1);
        }
    }

    @Override
    public void onSliderButtonClick() {
        // Only the arrows and the top plane slots depend on the slider, so the rest of the screen
        // is not rebuilt.
        isSliderOpen = !isSliderOpen;
        updateArrowState();
        updateTopPlanesState();
    }

    @Override
    public void start(int planeId) {
        //专管控UI
        view.setSlideButtonState(useSlideTest);

        changeCurrentPlane(planeId);
    }

    /**
     * Same refresh as changeCurrentPlane, but for the plane already selected, after purchases or
     * upgrades change the saved data.
     */
    @Override
    public void onScreenUpdated() {
        updateBaseInfo();
        updatePanelState();
        updateBottomPaneState();
        updateArrowState();
        updateTopPlanesState();
    }

    @Override
    public void handleRechargePendingAction(int skuId) {
        // Acts only when the purchased SKU is the unlock SKU of the plane on screen; purchases for
        // other planes are ignored here.
        if (unlockBeans.get(currentPlaneId).getSkuId() == skuId) {
            settingData.setLastUsedPlaneId(currentPlaneId);
            view.updateScreen();
            view.showPlaneUnlockedAnimation(currentPlaneId);
        }
    }

    @Override
    public int getCurrentPlaneId() {
        return this.currentPlaneId;
    }

    @Override
    public void act() {
        // Owned planes hide the try controls. Otherwise the combined variant shows the try button
        // and fills the extra group, while the default variant shows either the button or the
        // remaining trial time and hides the extra group.
        if (baseInfo.owned) {
            //已拥有飞机，不显示试用
            view.setTryState(false, false, 0);
        } else if (abTestManager.combineTryPropWithTryLogic()) {
            view.setTryState(true, false, 0);

            updateTryPlaneExtraState();
        } else {
            long leftTime = tryPlaneManager.getPlaneTryLeftTime(currentPlaneId);
            view.setTryState(leftTime <= 0, leftTime > 0, leftTime);

            view.setTryGroupExtra(false, false, 0, 0);
        }
    }

    @Override
    public void onExited() {
        // Clears the counts so the popup count starts again on the next visit to this screen.
        planeUpgradeCounts.clear();
    }

    private void updateTryPlaneExtraState() {
        if (baseInfo.owned) {
            return;
        }
        // Plane 1 gets no extra try information.
        if (currentPlaneId == 1) {
            return;
        }
        int item = Constant.preparePlaneDialogPropArray[currentPlaneId];
        int count = settingData.getProp(item);

        int itemId = Constant.PREPARE_PLANE_TIMED_PROP_ID[currentPlaneId];
        boolean hasTimedItem = timedItemManager.hasItem(itemId);
        // Without the timed item, expiredAt is 0, so remain is negative and is clamped to 0. With
        // an item that expires 90,500 ms from now, seconds is 90, because integer division drops
        // the rest.
        long expiredAt = hasTimedItem ? timedItemManager.expireAt(itemId) : 0;
        long remain = expiredAt - TimeUtils.millis();
        remain = Math.max(remain, 0);
        long seconds = remain / 1000;

        view.setTryGroupExtra(true, hasTimedItem, seconds, count);
    }

    /**
     * Fills the evolve panel for the current plane: evolve level and sub level with their maxima,
     * the max flag, the power totals, the pieces id, the skill icons and the button.
     */
    private void delEvolvePanelState(PlaneUpgradeContracts.EvolvePanelState evolvePanelState) {
        int currentLevel = planeEvolveManager.getPlaneEvolveLevel(currentPlaneId);
        int currentSubLevel = planeEvolveManager.getPlaneSubLevel(currentPlaneId);
        EvolveItem currentEvolveItem = planeEvolveManager.getEvolveItem(currentPlaneId, currentLevel);
        EvolveItem[] all = planeEvolveManager.getPlaneAllEvolveItem(currentPlaneId);
        int maxEvolveLevel = all.length;
        // Sub levels run from 0 to the modifier count - 1; four modifiers give a maximum sub level
        // of 3.
        int maxSubLevel = currentEvolveItem.getSubLevelPowerModifiers().length - 1;

        // Maxed only when both the evolve level has reached the item count and the sub level has
        // reached its maximum.
        boolean isEvolveMax = maxEvolveLevel <= currentLevel && maxSubLevel <= currentSubLevel;

        //升级阶段的威力最大值作为进化威力的基数
        int initialPower = powerMax.get(currentPlaneId, 20);
        int currentEvolvePowerCount = planeEvolveManager.getCurrentTotalLevel(currentPlaneId);

        // Evolve power is shown on top of the upgrade phase's power maximum; with powerMax 20 and
        // a total evolve level of 5, the panel shows 25.
        evolvePanelState.currentTotalPowerCount = currentEvolvePowerCount + initialPower;
        evolvePanelState.maxTotalPowerCount = planeEvolveManager.getCurrentMaxLevel(currentPlaneId) + initialPower;

        evolvePanelState.currentEvolveLevel = currentLevel;
        evolvePanelState.maxEvolveLevel = maxEvolveLevel;
        evolvePanelState.currentSubLevel = currentSubLevel;
        evolvePanelState.maxSubLevel = maxSubLevel;

        evolvePanelState.reachMaxEvolve = isEvolveMax;

        evolvePanelState.piecesId = piecesPropIds.get(currentPlaneId, 1);
        evolvePanelState.showEvolveBtnLight = planeEvolveManager.planeEvolvable(currentPlaneId);

        updateSkillListState(currentLevel, maxEvolveLevel);
        updateEvolveButtonState(evolvePanelState.evolveButtonState);
    }

    @Override
    public void onEvolveBuyButtonClicked() {
        // The required prop and count are read before increaseSubLevel, so analytics and the buy
        // dialog describe the step being attempted rather than the one after it.
        int needItem = planeEvolveManager.getNextSubLevelRequiredPropId(currentPlaneId);
        int needCount = planeEvolveManager.getNextSubLevelRequiredPropCount(currentPlaneId);

        int result = planeEvolveManager.increaseSubLevel(currentPlaneId);

        // Result 0 runs the success path (analytics, refresh, animation and the upgrade counter),
        // 1 opens the buy dialog for the missing prop, 2 opens the evolve skill dialog; any other
        // value does nothing.
        switch (result) {
            case 0:
                int currentLevel = planeEvolveManager.getPlaneEvolveLevel(currentPlaneId);
                int currentSubLevel = planeEvolveManager.getPlaneSubLevel(currentPlaneId);
                ddnaManager.onEvolvePlane(new int[]{needItem}, new int[]{needCount}, currentPlaneId, currentLevel, currentSubLevel);
                view.updateScreen();
                String aniName = getEvoAni();
                view.showUpgradeAnimation(2, aniName);
                increasePlaneUpgradeCount(currentPlaneId);
                break;
            case 1:
                view.showBuyItemsDialog(needItem, needCount);
                break;
            case 2:
                view.showEvolveSkillDialog(currentPlaneId, this::onEvolveSuccess);
                break;
        }
    }

    @Override
    public void onSkillIconClicked(int index) {
        EvolveItem[] evolveItems = planeEvolveManager.getPlaneAllEvolveItem(currentPlaneId);
        int totalCount = evolveItems.length;
        int currentEvolveLevel = planeEvolveManager.getPlaneEvolveLevel(currentPlaneId);

        // Index is zero-based and evolve levels are one-based. Skills the plane has already
        // reached are sent as -1; with evolve level 2, indices 0 and 1 send -1 and index 2 sends
        // 3.
        int level = index + 1;
        if (level <= totalCount) {
            EvolveItem item = planeEvolveManager.getEvolveItem(currentPlaneId, level);
            // 已解锁的技能传-1
            level = index < currentEvolveLevel ? -1 : level;
            view.updateDescriptionDlgState(true, index, item.getSkillDescription(), level);
        }
    }

}
