/*
 * Builds and drives the upgrade section of the home screen: a two-tab panel that switches between
 * a plane upgrade sub-view and a drone upgrade sub-view, plus a skin sub-view that temporarily
 * takes the plane view's place. The constructor sets up the backgrounds, layout, both sub-views
 * and tabs before selecting the first page. Page switching needs both sub-views and the tab
 * buttons to exist. The class serves as the adapter for all three sub-views, turning their
 * requests into dialogs, purchases and screen changes, and passes some requests on to its own
 * Adapter. Per-frame act and update calls fan out to whichever sub-views exist.
 */
package com.brivolix.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntSet;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.BuyItemsDialog;
import com.brivolix.dialogs.ConfirmDialog;
import com.brivolix.dialogs.EvolveSkillDialog;
import com.brivolix.dialogs.ItemObtainSourceInfoDialog;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.dialogs.TryPlaneDialog;
import com.brivolix.dialogs.TryPlaneDialogV2;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.popups.PopupManager;
import com.brivolix.mvps.droneupgrade.DroneUpgradeFactory;
import com.brivolix.mvps.droneupgrade.DroneUpgradeView;
import com.brivolix.mvps.planeskin.PlaneSkinFactory;
import com.brivolix.mvps.planeskin.PlaneSkinView;
import com.brivolix.mvps.planeupgrade.PlaneUpgradeFactory;
import com.brivolix.mvps.planeupgrade.PlaneUpgradeView;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.ui.RollRegion;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.listeners.LClickListener;
import com.brivolix.widgets.TabButton;

public class UpgradeView implements PlaneUpgradeView.Adapter, DroneUpgradeView.Adapter, PlaneSkinView.Adapter {

    private final Group group;
    private final Group container;
    private final BaseScreen screen;
    private final GuideManager guideManager;

    /**
     * Starts at -1 so that the first setCurrentPage call, whatever its page, is not skipped by the
     * early return for an unchanged page.
     */
    private int currentPage;
    /**
     * Without an InitParam these are page 0 (plane) and the last used plane id; initNum is used
     * only if it falls within 1..PLANE_NUM or 1..DRONE_NUM for its page.
     */
    private final int initPage;
    private final int initNum;

    /**
     * skinGroup being non-null marks the skin view as open; skinGroup and skinView are created
     * together and cleared together in removeSkinView.
     */
    private Group planeUpgradeGroup, droneUpgradeGroup, skinGroup;
    private TabButton[] bottomButtons;

    private PlaneSkinView skinView;
    private PlaneUpgradeView planeUpgradeView;
    private DroneUpgradeView droneUpgradeView;
    private Group planeRedDot, droneRedDot;

    /**
     * The page constants also index bottomButtons, which setupTabs builds with the plane tab first
     * and the drone tab second.
     */
    public static final int PAGE_DRONE=1;
    public static final int PAGE_PLANE=0;


    private final Adapter adapter;

    /**
     * Requests this view cannot handle itself, delegated to its owner.
     */
    public interface Adapter {
        void startPurchase(int shopItemId);

        void showPopupDlg(IntArray inIds, PopupSaleDialog.Listener limitPopupListener);
        void startFullScreenClickReceiver(LClickListener listener);
        void stopFullScreenClickReceiver();
        void setUpgradeTopResourcesDisplay(IntSet prpsIds);
    }

    public UpgradeView(Group group, BaseScreen screen, Adapter adapter, InitParam param) {
        this.group = group;
        this.screen = screen;
        guideManager = GuideManager.getInstance();
        container = findContainer(group);
        currentPage = -1;
        this.adapter = adapter;
        if (param == null) {
            initPage = 0;
            initNum = Configuration.settingData.getLastUsedPlaneId();
        } else {
            initPage = param.page;
            initNum = param.index;
        }
        initBg();
        initUniverseBg();
        layout();
        createPlaneUpgradeView();
        createDroneUpgradeView();
        setupTabs();
        // Must follow createPlaneUpgradeView, createDroneUpgradeView and setupTabs, because
        // setCurrentPage calls into both sub-views and loops over bottomButtons.
        setCurrentPage(initPage);
        setupRedDots();
        // The skin view opens at start only on the plane page with a positive skin id; e.g.
        // InitParam(0, 3, 12) starts the plane view on plane 3, then opens skins for index 3 and
        // selects skin 12.
        if (param!=null && param.skinId>0 && initPage==PAGE_PLANE) {
            showSkinView(param.index);
            skinView.selectSkinId(param.skinId);
        }
    }
    private void setupRedDots() {
        planeRedDot = (Group) group.findActor("plane_red_dot");
        droneRedDot = (Group) group.findActor("drone_red_dot");
        RedDotHelper.setupRedDotAnimation(planeRedDot);
        RedDotHelper.setupRedDotAnimation(droneRedDot);
        updateRedDot();
    }
    /**
     * Shifts the top bar up by the screen height beyond BASE_HEIGHT so it stays at the top edge on
     * taller screens.
     */
    private void layout() {
        group.findActor("top").setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    }
    private void setupTabs() {
        bottomButtons = new TabButton[]{
            new TabButton((Group) group.findActor("btn_plane"), true),
            new TabButton((Group) group.findActor("btn_drone"), true),
        };
        bottomButtons[PAGE_PLANE].addClickRunnable(() -> setCurrentPage(PAGE_PLANE));
        bottomButtons[PAGE_DRONE].addClickRunnable(() -> {
            setCurrentPage(PAGE_DRONE);
            guideManager.onSwitchedToDroneUpgrade();
        });
    }
    /**
     * Leaving the plane page closes any open skin view. Only the active tab is disabled; e.g.
     * pageIndex 1 enables button 0 and disables button 1.
     */
    private void setCurrentPage(int pageIndex) {
        if (this.currentPage == pageIndex) return;
        this.currentPage = pageIndex;
        if (pageIndex != PAGE_PLANE) {
            if (skinGroup!=null) removeSkinView();
        }
        switch (pageIndex) {
            case PAGE_PLANE:
                planeUpgradeView.activate();
                droneUpgradeView.deactivate();
                break;
            case PAGE_DRONE: {
                planeUpgradeView.deactivate();
                droneUpgradeView.activate();
            }break;
        }
        planeUpgradeGroup.setVisible(pageIndex == PAGE_PLANE);
        droneUpgradeGroup.setVisible(pageIndex == PAGE_DRONE);
        for (int i = 0; i<bottomButtons.length; i++) {
            bottomButtons[i].setEnabled(i!=pageIndex);
        }
    }

    /**
     * Expects both skinGroup and skinView to be set; callers check skinGroup first, except
     * returnToPlaneViewFromSkin, which is reached from the open skin view.
     */
    private void removeSkinView() {
        skinGroup.remove();
        skinGroup = null;
        skinView.dispose();
        skinView = null;
    }

    /**
     * Moves the container up by half the extra screen height, centering it vertically.
     * Touchable.childrenOnly stops the container itself from taking touches while its children
     * still receive them.
     */
    private Group findContainer(Group group) {
        Group container = (Group) group.findActor("container");
        container.setY((Configuration.adjustScreenHeight- Constant.BASE_HEIGHT)/2f);
        container.setTouchable(Touchable.childrenOnly);
        return container;
    }

    /**
     * Fills the screen width, and makes the height no less than BASE_HEIGHT.
     */
    private void initBg() {
        group.findActor("bg").setSize(
                Configuration.adjustScreenWidth,
                Math.max(Configuration.adjustScreenHeight, Constant.BASE_HEIGHT));
    }


    /**
     * Swaps the placeholder actor for a scrolling RollRegion at the same y and the same draw
     * order, since it is added just before the placeholder, then removes the placeholder.
     */
    private void initUniverseBg() {
        Actor universeBg = group.findActor("universe_bg");
        Actor newBg = new RollRegion(Assets.instance.hugeUI2.findRegion("game_r_bg1"), 10, Assets.instance.getHugeUI2Scale());
        newBg.setY(universeBg.getY());
        universeBg.getParent().addActorBefore(universeBg, newBg);
        universeBg.remove();
        // times and xyScale hold one entry per item, and xyPos holds an x,y direction pair per
        // item; the item at i == 2 (menu_bg_item3) is skipped and gets no motion.
        float[] times = {2, 60, 2, 2, 1.1f, 110, 1.1f, 60, 110};
        float[] xyScale = {1, 12, 2.5f, 1, 1, 5, 1, 16, 9};
        float[] xyPos = {-1, 0, -2, 1, 1, 0, -1, 0, -1, 0, 1, 1, -1, 0, -2, 1, 1, 1};
        // Each background item first drifts into place, then loops along its direction forever
        for (int i = 0; i<9; i++) {
            if (i==2) continue;
            // Trace for i = 0 with a width of 720 and an item x of 100: the direction (-1,0) is
            // scaled to length 1520, so distance = (-1520,0). moveX = 360 - 100 - 760 = -500.
            // moveY keeps the step on the same line. Duration = 1520 * (500/1520) / 20 = 25 s, at
            // times[i]*10 units per second.
            float totalDistance = (Configuration.adjustScreenWidth+800) * xyScale[i];
            Vector2 distance = new Vector2(xyPos[i*2], xyPos[i*2+1]);
            distance.setLength(totalDistance);
            float moveXToRight = 360 - group.findActor("menu_bg_item"+(i+1)).getX() + distance.x / 2f;
            float moveYToCenter = distance.y * (moveXToRight / distance.x);
            group.findActor("menu_bg_item"+(i+1)).addAction(Actions.sequence(
                        Actions.moveBy(moveXToRight, moveYToCenter, distance.len() * (moveXToRight / distance.x) / (times[i] * 10)),
                        Actions.forever(Actions.sequence(Actions.moveBy(-distance.x, -distance.y), Actions.moveBy(distance.x, distance.y, distance.len() / (times[i] * 10))))
                    ));
        }
    }
    /**
     * Starts on initNum only when the drone page is the initial page and the number is a valid
     * drone; otherwise it passes -1, whereas the plane view falls back to 1.
     */
    private void createDroneUpgradeView() {
        droneUpgradeGroup = parseScene("cocos/group/newDroneUpgradeGroup.json");
        container.addActor(droneUpgradeGroup);
        droneUpgradeView = new DroneUpgradeFactory().createView(droneUpgradeGroup, this);
        if (initPage == PAGE_DRONE && initNum >= 1 && initNum <= Constant.DRONE_NUM) {
            droneUpgradeView.start(this.initNum);
        } else {
            droneUpgradeView.start(-1);
        }
    }

    protected void createPlaneUpgradeView() {
        planeUpgradeGroup = parseScene("cocos/group/newPlaneUpgradeGroupV2.json");
        container.addActor(planeUpgradeGroup);
        planeUpgradeView = new PlaneUpgradeFactory().createView(planeUpgradeGroup, this, true);
        if (initPage == PAGE_PLANE && initNum >= 1 && initNum <= Constant.PLANE_NUM) {
            planeUpgradeView.start(this.initNum);
        } else {
            planeUpgradeView.start(1);
        }
    }

    /**
     * Restores the plane view that showSkinView hid and deactivated, and also calls
     * onReturnFromSkin, which onBack does not.
     */
    @Override
    public void returnToPlaneViewFromSkin() {
        removeSkinView();
        planeUpgradeView.activate();
        planeUpgradeGroup.setVisible(true);
        planeUpgradeView.onReturnFromSkin();
    }

    @Override
    public Group parseScene(String path) {
        return screen.parseScene(path);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showConfirmDialog(Runnable runnable) {
        // The runnable is set as the dialog's yes action.
        ConfirmDialog confirmDialog = (ConfirmDialog) screen.showDialog("cocos/dialogs/confirmDialog.json", ConfirmDialog.class);
        confirmDialog.setYesRunable(runnable);
    }

    @Override
    public void startPurchaseFlow(int propId) {
        adapter.startPurchase(propId);
    }

    /**
     * Piece items take the piece-source path. Other items use shopItemId -1, so the buy dialog
     * opens only if the player is still short after any popups.
     */
    @Override
    public void showBuyItemsDialog(int propsId, int propsCount) {
        if (Constant.isPieceItem(propsId)) {
            tryShowPopupDialogsWithPieces(propsId, propsCount);
        } else {
            tryShowPopupDialogs(-1,propsId,propsCount);
        }
    }
    /**
     * If sale popups exist, they are shown in sequence, and the count is checked again after the
     * sequence so the source dialog opens only if still short. With no popups, the source dialog
     * opens at once without a count check.
     */
    private void tryShowPopupDialogsWithPieces(final int propsId, final int propsCount){
        IntArray inIds = PopupManager.getInstance().onInsufficientResources(propsId);
        Gdx.app.log("PopupManager", "Insufficient "+inIds);
        if (inIds.size>0) {
            new SequenceOpenDialogUtil(inIds, screen, () -> checkShowPiecesDialog(propsId, propsCount)).showPopupDialog();
        } else {
            showPieces(propsId);
        }
    }

    private void checkShowPiecesDialog(final int propsId, final int propsCount) {
        if (propsCount > Configuration.settingData.getProp(propsId)) {
            showPieces(propsId);
        }
    }

    /**
     * ItemObtainSourceInfoDialog reads the static propId, so it must be set before showDialog.
     */
    private void showPieces(int propsId) {
        ItemObtainSourceInfoDialog.propId = propsId;
        screen.showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    private void tryShowPopupDialogs(final int shopItemId, final int propsId, final int propsCount) {
        IntArray inIds = PopupManager.getInstance().onInsufficientResources(propsId);
        Gdx.app.log("PopupManager", "Insufficient "+inIds);
        new SequenceOpenDialogUtil(inIds, screen, () -> checkShowBuyItemDialog(shopItemId, propsId, propsCount)).showPopupDialog();
    }

    /**
     * A positive shopItemId always opens the dialog; otherwise it opens only on a shortage, e.g.
     * needing 50 while holding 30.
     */
    private void checkShowBuyItemDialog(final int shopItemId, final int propsId, final int propsCount) {
        boolean isPropEnough = propsCount <= Configuration.settingData.getProp(propsId);
        if (shopItemId > 0 || !isPropEnough) {
            realShowBuyItemDialog(shopItemId, propsId, propsCount);
        }
    }

    /**
     * BuyItemsDialog is configured through static fields, all of which must be written before
     * showDialog below.
     */
    private void realShowBuyItemDialog(int shopItemId, int propsId, int propsCount) {
        if (shopItemId>0){
            BuyItemsDialog.type = 9;
            BuyItemsDialog.shopItemId = shopItemId;
            BuyItemsDialog.propsCount = propsCount;
        } else {
            // Only the missing amount needs to be bought
            int realCount = propsCount-Configuration.settingData.getProp(propsId);
            BuyItemsDialog.propsCount = realCount;
            switch (propsId) {
                case 1:
                    BuyItemsDialog.type = 2;
                    break;
                case 2:
                    BuyItemsDialog.type = 4;
                    break;
                case 20:
                    BuyItemsDialog.type = 5;
                    break;
                case 21:
                    BuyItemsDialog.type = 6;
                    break;
            }
        }
        BuyItemsDialog.propsId = propsId;
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    /**
     * The dialog reads these static fields when shown, so they are set before showDialog.
     */
    @Override
    public void showEvolveSkillDialog(int planeId, Runnable runnable, boolean planeEvolve) {
        EvolveSkillDialog.isPlaneEvolve=planeEvolve;
        EvolveSkillDialog.planeId = planeId;
        EvolveSkillDialog.runnable = runnable;
        screen.showDialog("cocos/dialogs/evolveDialog.json", EvolveSkillDialog.class);
    }

    /**
     * battleInfo must be set before end() switches to GameScreen.
     */
    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo battlePrepareInfo) {
        GameScreen.battleInfo = battlePrepareInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void showBuyPiecesDialog(int shopItemId, int propsId, int propsCount) {
        tryShowPopupDialogs(shopItemId, propsId, propsCount);
    }

    @Override
    public void showTipDialog(String message) {
        TipDialog.message = message;
        screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    /**
     * Checks the ids in order and acts only on currencies 1, 2, 20, 21 and piece items. It opens a
     * dialog for the first one that is short, then stops, so at most one dialog opens. E.g. ids
     * {1,20} with counts {100,5}, holding 150 and 2, opens the dialog for id 20 with count 5.
     * propsCounts must be at least as long as propsIds.
     */
    @Override
    public void showBuyItemsDialog(int[] propsIds, int[] propsCounts) {
        for(int i = 0; i < propsIds.length; i++) {
            int propsId = propsIds[i];
            if (propsId == 1 || propsId == 2
                    || propsId == 20 || propsId == 21
                    || Constant.isSkinPiecesItem(propsId)
                    || Constant.isPlanePiecesItem(propsId)
                    || Constant.isDronePiecesItem(propsId)) {
                if (Configuration.settingData.getProp(propsId) < propsCounts[i]) {
                    showBuyItemsDialog(propsId,propsCounts[i]);
                    break;
                }
            }
        }
    }

    @Override
    public void setTopResourcesDisplay(IntSet prpsIds) {
        adapter.setUpgradeTopResourcesDisplay(prpsIds);
    }

    /**
     * Replaces any skin view already open. The plane view is hidden and deactivated until
     * returnToPlaneViewFromSkin or onBack restores it.
     */
    @Override
    public void showSkinView(int planeIndex) {
        if (skinGroup!=null) removeSkinView();
        skinGroup = parseScene("cocos/group/newSkinGroupV2.json");
        skinView = new PlaneSkinFactory().createView(skinGroup, this);
        container.addActor(skinGroup);
        planeUpgradeGroup.setVisible(false);
        planeUpgradeView.deactivate();
        skinView.start(planeIndex);
    }

    @Override
    public void onShipPowerUpgraded() {
        GuideManager.instance.onShipPowerUpgraded();
    }

    @Override
    public void showTryDialog(int planeId, int skinId, int returnType) {
        TryPlaneDialog.planeId = planeId;
        TryPlaneDialog.skinId = skinId;
        TryPlaneDialog.returnType = returnType;
        screen.showDialog("cocos/dialogs/tryPlaneDialog.json", TryPlaneDialog.class);
    }

    @Override
    public void showTryDialogV2(int planeId, boolean upgradeTry) {
        TryPlaneDialogV2.planeId = planeId;
        TryPlaneDialogV2.upgradeTry = upgradeTry;
        screen.showDialog("cocos/dialogs/tryPlaneDialog.json", TryPlaneDialogV2.class);
    }

    @Override
    public void showPopSequenceDialog(IntArray limitedProps, PopupSaleDialog.Listener limitPopupListener) {
        adapter.showPopupDlg(limitedProps, limitPopupListener);
    }

    @Override
    public void startFullScreenClickReceiver(LClickListener listener) {
        adapter.startFullScreenClickReceiver(listener);
    }

    @Override
    public void stopFullScreenClickReceiver() {
        adapter.stopFullScreenClickReceiver();
    }


    /**
     * Lets each existing sub-view refresh after a screen update, then refreshes the tab red-dot
     * counts from the saved upgrade counts.
     */
    public void update() {
        if (planeUpgradeView!=null) {
            planeUpgradeView.onScreenUpdated();
        }
        if (droneUpgradeView!=null) {
            droneUpgradeView.onScreenUpdated();
        }
        if (skinView!=null) {
            skinView.onScreenUpdated();
        }
        updateRedDot();
    }

    private void updateRedDot() {
        RedDotHelper.setRedDotCount(planeRedDot, Configuration.settingData.getPlaneUpgradeCount());
        RedDotHelper.setRedDotCount(droneRedDot, Configuration.settingData.getDroneUpgradeCount());
    }

    /**
     * Clamps the frame time to between 0 and about 1/30 s, so a long frame advances animations by
     * at most one 30 fps step.
     */
    public void act(float delta) {
        delta = MathUtils.clamp(delta, 0, 0.033333335f);
        // Both upgrade views exist from the constructor on, so only the optional skin view is
        // null-checked.
        planeUpgradeView.act(delta);
        droneUpgradeView.act(delta);
        if (skinView!=null) {
            skinView.act(delta);
        }
    }

    /**
     * Disposes each sub-view that exists; the groups are left in the container.
     */
    public void dispose() {
        if (planeUpgradeView!=null) planeUpgradeView.dispose();
        if (droneUpgradeView!=null) droneUpgradeView.dispose();
        if (skinView!=null) skinView.dispose();
    }


    public void handleRechargePendingAction(final int propId) {
        planeUpgradeView.handleRechargePendingAction(propId);
    }

    /**
     * Index 1 is PAGE_DRONE, the drone tab built in setupTabs.
     */
    public Actor gotoSwitchToDroneActor() {
        return bottomButtons[1].getGroup();
    }

    /**
     * Closes an open skin view and shows the plane view again; with no skin view open, nothing
     * happens.
     */
    public void onBack() {
        if (skinGroup!=null) {
            removeSkinView();
            planeUpgradeView.activate();
            planeUpgradeGroup.setVisible(true);
        }
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
        if (droneUpgradeView!=null) droneUpgradeView.handleVideoSkippedAction(pendingAction);
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        if (droneUpgradeView!=null) droneUpgradeView.handleVideoPendingAction(pendingAction);
    }

    public void onUpgradePageExited() {
        planeUpgradeView.onExited();
    }

    /**
     * page is PAGE_PLANE or PAGE_DRONE, and index is the plane or drone number. skinId defaults to
     * -1, which opens no skin view.
     */
    public static class InitParam {
        public final int page;
        public final int index;
        public final int skinId;

        public InitParam(int page, int index) {
            this(page, index, -1);
        }

        public InitParam(int page, int index, int skinId) {
            this.page = page;
            this.index = index;
            this.skinId = skinId;
        }
    }

    /**
     * Returns null if the drone view has not been created.
     */
    public Actor getDroneUnlockButton() {
        return droneUpgradeView!=null ? droneUpgradeView.getBuyButton() : null;
    }

    /**
     * Returns null if the plane view has not been created.
     */
    public Actor getUpradePlaneButton() {
        return planeUpgradeView != null ? planeUpgradeView.getUpButton() : null;
    }
}
