/*
 * Drives the skin screen for one plane. start lists the plane's skins and picks the one in use.
 * After that, every tap changes settingData or the chosen index and then calls refresh, which
 * rebuilds the top info, the panel and the bottom pane from settingData and the loaded beans and
 * pushes them to the view. The presenter keeps only the list of skin ids and the shown index; it
 * reads ownership, levels, props and the skin in use back from settingData each time. Unlock and
 * upgrade spend props, report to ddnaManager, then refresh and ask the view to update the whole
 * screen.
 */
package com.brivolix.mvps.planeskin;

import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.assets.SettingData;
import com.brivolix.loader.beans.SkinBean;
import com.brivolix.loader.beans.SkinUpgradeBean;
import com.brivolix.loader.beans.SpaceshipUnlockBean;
import com.brivolix.managers.DDNAManager;

/**
 * The skins of one plane, by the rules of the first skin dialog: a skin not owned is unlocked by
 * spending its item, an owned one is chosen by tapping it, and its level is raised by spending the
 * skin pieces and the coins of the next level. Skin keys are 1000 + plane * 10 + skin, level keys
 * skin key * 100 + level.
 */
class PlaneSkinPresenter implements PlaneSkinContracts.Presenter {
    /**
     * start probes skin ids 1 to 9. With keys built as 1000 + plane * 10 + skin, a tenth skin
     * would share its key with skin 0 of the next plane.
     */
    private static final int MAX_SKINS = 9;

    private final PlaneSkinContracts.View view;
    private final SettingData settingData;
    private final DDNAManager ddnaManager;
    /**
     * The same holder objects are filled and passed to the view on every refresh, so no new ones
     * are made per call.
     */
    private final PlaneSkinContracts.BaseInfo baseInfo = new PlaneSkinContracts.BaseInfo();
    private final PlaneSkinContracts.PanelState panelState = new PlaneSkinContracts.PanelState();
    /**
     * Lists in ascending order the skin ids that have a SkinBean; index is a position in this
     * list.
     */
    private final IntArray skinIds = new IntArray();
    /**
     * Holds one entry per skinIds entry, rebuilt by start and refilled by refresh.
     */
    private PlaneSkinContracts.BottomPaneState[] paneStates;
    private int planeId;
    private int index;

    PlaneSkinPresenter(PlaneSkinContracts.View view, SettingData settingData, DDNAManager ddnaManager) {
        this.view = view;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
        panelState.unlockPanelState = new PlaneSkinContracts.UnlockPanelState();
        panelState.upgradePanelState = new PlaneSkinContracts.UpgradePanelState();
    }

    void setupDependency() {
        view.setPresenter(this);
    }

    private static int skinKey(int planeId, int skinId) {
        // For example, plane 3 with skin 2 gives 1000 + 30 + 2 = 1032.
        return 1000 + planeId * 10 + skinId;
    }

    private static SkinUpgradeBean levelBean(int planeId, int skinId, int level) {
        // Plane 3, skin 2, level 4 gives 1032 * 100 + 4 = 103204. The result is null when no bean
        // has that key.
        return Assets.instance.skinUpgradeBeans.get(skinKey(planeId, skinId) * 100 + level);
    }

    @Override
    public void start(int planeId) {
        this.planeId = planeId;
        skinIds.clear();
        for (int skinId = 1; skinId <= MAX_SKINS; skinId++) {
            if (Assets.instance.skinBeans.get(skinKey(planeId, skinId)) != null) {
                skinIds.add(skinId);
            }
        }
        // refresh reads skinIds.get(index), so the plane needs at least one skin bean.
        paneStates = new PlaneSkinContracts.BottomPaneState[skinIds.size];
        for (int i = 0; i < paneStates.length; i++) {
            paneStates[i] = new PlaneSkinContracts.BottomPaneState();
        }
        // When the skin in use is not among the listed ids, indexOf gives -1 and Math.max falls
        // back to the first skin.
        index = Math.max(0, skinIds.indexOf(settingData.getCurPlaneSkin(planeId)));
        view.setBottomPaneCount(skinIds.size);
        refresh();
    }

    private int skinId() {
        return skinIds.get(index);
    }

    private void refresh() {
        // Rebuilds every piece of view state for the shown skin; it runs after each change of
        // index or of settingData.
        int skinId = skinId();
        SkinBean skin = Assets.instance.skinBeans.get(skinKey(planeId, skinId));
        boolean owned = settingData.checkPlaneSkinOwner(planeId, skinId);
        baseInfo.planeId = planeId;
        baseInfo.skinId = skinId;
        baseInfo.owned = owned;
        baseInfo.name = planeName();
        baseInfo.skinName = skin.getName();
        view.setBaseInfo(baseInfo);

        panelState.isUnlock = !owned;
        if (owned) {
            fillUpgradeState(skinId);
        } else {
            PlaneSkinContracts.UnlockPanelState unlock = panelState.unlockPanelState;
            unlock.itemId = skin.getItem_id();
            unlock.itemNeeded = skin.getSpend();
            unlock.itemWeHave = settingData.getProp(unlock.itemId);
            // The light shows only when the held item count covers the unlock spend.
            unlock.showLightEffect = unlock.itemWeHave >= unlock.itemNeeded;
        }
        view.setPanelState(panelState);

        for (int i = 0; i < paneStates.length; i++) {
            PlaneSkinContracts.BottomPaneState state = paneStates[i];
            state.planeId = planeId;
            state.skinId = skinIds.get(i);
            state.selected = i == index;
            // Unowned skins are darkened and show no stars.
            state.darken = !settingData.checkPlaneSkinOwner(planeId, state.skinId);
            state.inUse = settingData.getCurPlaneSkin(planeId) == state.skinId;
            state.showStars = !state.darken;
            state.level = settingData.getPlaneSkinLevel(planeId, state.skinId);
        }
        view.setBottomPaneState(paneStates);
        // With three skins and index 2, this enables the left arrow only.
        view.setArrowState(index > 0, index < skinIds.size - 1);
        // The try state is always sent as handheld and enabled with a zero time.
        view.setTryState(true, true, 0);
    }

    private String planeName() {
        // Scans every spaceship unlock bean for this plane's id and returns an empty name when
        // none matches.
        for (SpaceshipUnlockBean bean : Assets.instance.spaceshipUnlockBeans.values()) {
            if (bean.getSpaceship_id() == planeId) {
                return bean.getName();
            }
        }
        return "";
    }

    /** The next level needs pieces (the first cost, on the bar) and the second cost on the button. */
    private void fillUpgradeState(int skinId) {
        PlaneSkinContracts.UpgradePanelState upgrade = panelState.upgradePanelState;
        int level = settingData.getPlaneSkinLevel(planeId, skinId);
        SkinUpgradeBean current = levelBean(planeId, skinId, level);
        SkinUpgradeBean next = levelBean(planeId, skinId, level + 1);
        upgrade.level = level;
        upgrade.cp = settingData.getPlaneCp(planeId, skinId);
        // A skin with no bean for its level or the next gets both noUpgrade and max.
        upgrade.noUpgrade = current == null && next == null;
        upgrade.max = next == null;
        upgrade.powerString = current != null ? current.getShow() : "+0%";
        if (next != null) {
            int[] ids = next.getItemId();
            int[] spend = next.getSpend();
            upgrade.skinPieceItemId = ids[0];
            upgrade.skinPiecesNeeded = spend[0];
            // When the cost arrays have one entry, pieces and button cost read the same entry.
            // With ids {p, c} and spend {5, 200}, the bar needs 5 of p and the button needs 200 of
            // c.
            upgrade.itemId = ids.length > 1 ? ids[1] : ids[0];
            upgrade.itemCount = spend.length > 1 ? spend[1] : spend[0];
            // The light checks every entry of the cost arrays, not only the button cost.
            upgrade.lightEffect = settingData.checkProps(ids, spend);
        }
        upgrade.skinPiecesWeHave = settingData.getProp(upgrade.skinPieceItemId);
    }

    @Override
    public void act() {
        // Nothing in the skin view changes over time.
    }

    @Override
    public void onScreenUpdated() {
        refresh();
    }

    @Override
    public void onArrowClicked(boolean left) {
        // select ignores positions outside the list, so an arrow pressed at an end does nothing.
        select(index + (left ? -1 : 1));
    }

    /** A tap on an owned skin also makes it the plane's skin in use. */
    @Override
    public void onBottomPaneClicked(int id) {
        select(id);
        int skinId = skinId();
        // A tap on an unowned skin only shows it; an owned skin that is already in use changes
        // nothing more.
        if (settingData.checkPlaneSkinOwner(planeId, skinId) && settingData.getCurPlaneSkin(planeId) != skinId) {
            settingData.setCurPlaneSkin(planeId, skinId);
            view.showCurrentSkinChangedAnimation();
            refresh();
        }
    }

    @Override
    public void selectSkinId(int id) {
        int i = skinIds.indexOf(id);
        if (i >= 0) {
            select(i);
        }
    }

    private void select(int newIndex) {
        // Positions outside skinIds leave the index and the view as they were.
        if (newIndex < 0 || newIndex >= skinIds.size) {
            return;
        }
        index = newIndex;
        refresh();
    }

    @Override
    public void onPlaneClicked() {
        view.backToPlaneView();
    }

    @Override
    public void onTryClicked() {
        // The try carries this plane and the skin that is shown, whether or not it is owned.
        GameInfo.BattlePrepareInfo info = new GameInfo.BattlePrepareInfo(0);
        info.beginPlaneId = planeId;
        info.trySkinId = skinId();
        view.gotoGameScreen(info);
    }

    /** Spends the skin's item on confirmation; the skin is then owned and in use. */
    @Override
    public void onUnlockClicked() {
        int skinId = skinId();
        if (settingData.checkPlaneSkinOwner(planeId, skinId)) {
            return;
        }
        SkinBean skin = Assets.instance.skinBeans.get(skinKey(planeId, skinId));
        int itemId = skin.getItem_id();
        int spend = skin.getSpend();
        // When the held item falls short, the buy dialog gets the full spend, not the missing
        // part.
        if (!settingData.checkProp(itemId, spend)) {
            view.showBuyItemsDialog(itemId, spend);
            return;
        }
        view.showConfirmDialog(() -> {
            // The spend is checked again when confirmed; if subProp returns false, nothing is
            // granted.
            if (!settingData.subProp(itemId, spend)) {
                return;
            }
            ddnaManager.onPurchasePlaneSkin(itemId, spend, planeId, skinId);
            ddnaManager.onUserUnlockSkin(planeId, skinId);
            settingData.obtainPlaneSkin(planeId, skinId);
            settingData.setCurPlaneSkin(planeId, skinId);
            // The one-based position of the skin in the list is passed to the view.
            view.showUnlockAnimation(skinIds.indexOf(skinId) + 1);
            refresh();
            view.updateScreen();
        });
    }

    /** Spends the next level's costs and raises the skin level; a shortfall opens the buy dialog. */
    @Override
    public void onUpgradeClicked() {
        int skinId = skinId();
        int level = settingData.getPlaneSkinLevel(planeId, skinId);
        SkinUpgradeBean next = levelBean(planeId, skinId, level + 1);
        // At the top level there is no next bean, and the click does nothing.
        if (next == null) {
            return;
        }
        int[] ids = next.getItemId();
        int[] spend = next.getSpend();
        // If subProps returns false, the level stays as it is and the buy dialog receives the full
        // next-level arrays.
        if (settingData.subProps(ids, spend)) {
            ddnaManager.onUpgradePlaneSkin(ids, spend);
            ddnaManager.onUserUpgradeSkin(planeId, skinId);
            settingData.setPlaneSkinLevel(planeId, skinId, level + 1);
            view.showUpgradeAnimation();
            refresh();
            view.updateScreen();
            return;
        }
        view.showBuyItemsDialog(ids, spend);
    }
}
