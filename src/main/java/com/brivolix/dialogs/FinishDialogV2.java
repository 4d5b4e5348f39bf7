/*
 * The factory builds the view with this dialog as its FinishView.Adapter. show() copies the ended
 * battle from GameScreen's GamePanel and from GameInfo into a FinishInfo and starts the view with
 * it. After that, control returns through the adapter methods. Most of them set static fields on a
 * target dialog or screen, then call screen.showDialog or screen.end. act, back and video results
 * are forwarded to the view, and disposal ends with view.onDispose.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.IntArray;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.gameGroup.GamePanel;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.mvps.finish.FinishContracts;
import com.brivolix.mvps.finish.FinishFactory;
import com.brivolix.mvps.finish.FinishView;
import com.brivolix.mvps.popupSale.SequenceOpenDialogUtil;
import com.brivolix.objects.AllyPlane;
import com.brivolix.objects.playerObject.PlayerPlane;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.SpecialEventScreen;

/**
 * The end of a normal, boss or daily battle: hosts the finish view and presenter (mvps/finish)
 * and carries out what they ask. The presenter grants the rewards when the view starts, once.
 */
public class FinishDialogV2 extends BaseDialog implements FinishView.Adapter {
    private final FinishView view;

    public FinishDialogV2(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "finishDialogV2";
        view = new FinishFactory().create(group, Configuration.poor, this);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        // The player's coins and diamonds at the dialog's bottom, which update() fills.
        getTopResourceDisplayManager();
        // The battle is read at show time, so GameScreen's panel and GameInfo must still hold it
        // when the dialog opens.
        view.start(createFinishInfo());
    }

    /** What the battle that just ended was and how it went. */
    private static FinishContracts.FinishInfo createFinishInfo() {
        GamePanel gamePanel = GameScreen.getGamePanel();
        PlayerPlane plane = gamePanel.getPlayerPlane();
        FinishContracts.FinishInfo info = new FinishContracts.FinishInfo();
        // Any panel state other than success counts as a loss.
        info.victory = gamePanel.getGamePanelState() == GamePanel.GamePanelState.success;
        info.stageId = GameInfo.startId;
        info.levelType = GameInfo.levelType;
        // For example, difficult 1 becomes 0.
        info.difficulty = GameInfo.difficult - 1; // the view reads it zero-based
        info.levelBean = GameInfo.levelBean;
        info.levelBossBean = GameInfo.bossBean;
        info.levelDailyBean = GameInfo.levelDailyBean;
        info.isFirstPlay = GameInfo.isFirstPlay;
        info.gameTime = gamePanel.getGameTime();
        info.wave = GameInfo.wave;
        info.totalWave = GameInfo.totalWave;
        // putAll copies the entries into the info's own map.
        info.collectedItems.putAll(GameInfo.collectedItems);
        info.reviveTimes = GameInfo.reviveTimes;
        info.planeType = plane.getType();
        info.planeLevel = plane.getLevel();
        info.planeMaxLevel = plane.getCurrentMaxLevel();
        info.planeSkin = plane.getSkinId();
        info.tryPlaneId = GameInfo.tryPlaneId;
        info.trySkinId = GameInfo.trySkinId;
        info.returnType = GameInfo.returnType;
        info.startSupplyDepotCoin = GameInfo.startSupplyDepotCoin;
        info.bossDiamondDroppedCount = gamePanel.getDiamondObtained();
        info.bossDroppedSkinPiecesId = gamePanel.getSkinPiecesIdObtained();
        info.getSaveDeadTime = gamePanel.getSaveDeadNum();
        // With no ally, allyHpPercent keeps its default. Otherwise it is the first ally's hit
        // points divided by its max HP.
        AllyPlane ally = gamePanel.getFirstAlly();
        if (ally != null) {
            info.allyHpPercent = ally.getHitPoint() / ally.getMaxHp();
        }
        FinishContracts.FinishInfoPropState props = new FinishContracts.FinishInfoPropState();
        props.levelUp = GameInfo.levelUp;
        props.levelMax = GameInfo.levelMax;
        props.shield = GameInfo.shield;
        props.bomb = GameInfo.bomb;
        props.heart = GameInfo.heart;
        props.slowMotion = GameInfo.slowMotion;
        info.finishInfoPropState = props;
        return info;
    }

    /** The upgrade button the guide points at, the one the result shows. */
    public Actor getUpgrade() {
        Actor victoryUpgrade = group.findActor("btn_victory_upgrade");
        // When the victory button is hidden, btn_upgrade is returned whether or not it is visible.
        return victoryUpgrade.isVisible() ? victoryUpgrade : group.findActor("btn_upgrade");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The view advances every frame, after the base act.
        view.act(delta);
    }

    @Override
    public void onBack() {
        // Back is handed entirely to the view, without calling the base onBack.
        view.onBack();
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);
        // Handled in a later act, outside the screen's loop over its dialogs, as the presenter
        // may open dialogs.
        group.addAction(Actions.run(() -> view.onVideoAdWatched(pendingAction)));
    }

    @Override
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        super.handleVideoSkippedAction(pendingAction);
        // Skipped ads are deferred in the same way as watched ones.
        group.addAction(Actions.run(() -> view.onVideoAdSkipped(pendingAction)));
    }

    @Override
    protected void disposeResources() {
        super.disposeResources();
        // The view is told last, after the base resources are released.
        view.onDispose();
    }

    @Override
    public void playItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor parent) {
        // The fly plays through this dialog's own itemFly.
        itemFly(itemId, itemCount, x, y, parent);
    }

    @Override
    public void freeReversedPendingItemFlyAnimation(int itemId, int itemCount) {
        // Undoes a reservation made through reserveItemCountForItemFlyAnimation, on the same
        // top-resource manager.
        getTopResourceDisplayManager().freeReservedItemCount(itemId, itemCount);
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemId, int itemCnt) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemCnt);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void showRateDialog() {
        screen.showDialog("cocos/dialogs/rateDialog.json", RateDialog.class);
    }

    @Override
    public void showPlaneUnlockDialog(int planeId) {
        // Each show method follows the same order: set the target's statics, then call showDialog.
        UnlockHintDialog.unlockId = planeId;
        screen.showDialog("cocos/dialogs/unlockHintDialog.json", UnlockHintDialog.class);
    }

    @Override
    public void showSaleDialog(int saleType) {
        SaleDialog.SALE_TYPE = saleType;
        screen.showDialog("cocos/dialogs/saleDialog.json", SaleDialog.class);
    }

    @Override
    public void showChestDialog(int chestId, Runnable onFinish) {
        // onFinish goes through GetChestDialog.onOpen, so it runs only if the player presses Open
        // there.
        GetChestDialog.type = chestId;
        GetChestDialog.onOpen = onFinish;
        screen.showDialog("cocos/dialogs/getChestDialog.json", GetChestDialog.class);
    }

    @Override
    public boolean showVideoAd(PendingAction pendingAction) {
        return GalaxyAttackGame.showVideoAds(pendingAction);
    }

    @Override
    public void gotoLevelScreen(LevelScreenV2.Param param) {
        LevelScreenV2.param = param;
        // screen.end leaves this screen, so the static param must be set before it.
        screen.end(LevelScreenV2.class);
    }

    @Override
    public void allAnimationPlayed() {
        // The view reports this from act, inside the screen's loop over its dialogs.
        group.addAction(Actions.run(() -> GuideManager.getInstance().onFinishDialogAniPlayed(screen)));
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo prepareInfo) {
        GameScreen.battleInfo = prepareInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo prepareInfo) {
        PrepareDialog.battleInfo = prepareInfo;
        screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
    }

    @Override
    public void gotoUpgradeScreen() {
        HomeScreen.initParam = HomeScreen.InitParam.upgrade();
        screen.end(HomeScreen.class);
    }

    @Override
    public void showUnlimitedEnergyDialog(Runnable onFinish) {
        UnlimitedEnergyDialog.onClose = onFinish;
        screen.showDialog("cocos/dialogs/unlimitedEnergyDialog.json", UnlimitedEnergyDialog.class);
    }

    @Override
    public void setLevelScreenParam(LevelScreenV2.Param param) {
        // Only stores the param; the screen does not change here.
        LevelScreenV2.param = param;
    }

    @Override
    public void setHomeScreenParam(HomeScreen.InitParam initParam) {
        HomeScreen.initParam = initParam;
    }

    @Override
    public void gotoDailyLevelScreen() {
        screen.end(DailyLevelScreen.class);
    }

    /** The spin of the battle: what to do after it, how it was reached, and the level played. */
    @Override
    public void showSpinDialog(int nextAction, int invokeType, GameInfo.BattlePrepareInfo prepareInfo, int levelId, boolean firstPlay, boolean firstPass) {
        // The sound manager is switched to the spin before the dialog's statics are set.
        SoundManager.getInstance().onEnterBattleSpin();
        BattleSpinDialog.nextAction = nextAction;
        BattleSpinDialog.invokeType = invokeType;
        BattleSpinDialog.prepareInfo = prepareInfo;
        BattleSpinDialog.invokeLevel = levelId;
        BattleSpinDialog.invokeLevelFirstPlay = firstPlay;
        BattleSpinDialog.isFirstPass = firstPass;
        screen.showDialog("cocos/dialogs/battleSpinDialog.json", BattleSpinDialog.class);
    }

    @Override
    public void gotoEventScreen(int specialEventId, boolean showDialog) {
        SpecialEventScreen.eventId = specialEventId;
        // From a normal level (showDialog), the level screen opens its prepare dialog on the way
        // back; the event screen itself returns home.
        if (showDialog) {
            // Uses the current level param, flagged so the level screen opens its prepare dialog.
            LevelScreenV2.param = LevelScreenV2.Param.current();
            LevelScreenV2.param.showDialog = true;
        }
        // The event screen returns home whatever the value of showDialog.
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnHome(HomeScreen.InitParam.home());
        screen.end(SpecialEventScreen.class);
    }

    @Override
    public void gotoHomeScreen(HomeScreen.InitParam initParam) {
        HomeScreen.initParam = initParam;
        screen.end(HomeScreen.class);
    }

    @Override
    public void showSequencePopupDialogs(IntArray dialogIds, PopupSaleDialog.Listener onAllDialogsHandled) {
        // The helper opens the dialogs with these ids in turn and calls onAllDialogsHandled once
        // every one has been handled.
        new SequenceOpenDialogUtil(dialogIds, screen, onAllDialogsHandled).showPopupDialog();
    }

    @Override
    public void showFinishSupplyDepotHintDialog(long fromCoin, long toCoin, long limit) {
        FinishSupplyDepotHintDialog.fromCoin = fromCoin;
        FinishSupplyDepotHintDialog.toCoin = toCoin;
        FinishSupplyDepotHintDialog.limit = limit;
        // The hint's labels are filled in its constructor, so the three statics must be set before
        // it is shown.
        screen.showDialog("cocos/dialogs/finishSupplyDepotHintDialog.json", FinishSupplyDepotHintDialog.class);
    }
}
