/*
 * Hosts the level prepare view. The constructor takes prepareInfo from the static, clears it and
 * builds the view through PrepareV2Factory with this dialog as adapter. show starts the view with
 * that info and then notifies the guide, and screen updates and each frame's act are forwarded to
 * the view. As adapter, the dialog turns the view's requests into dialog openings by setting the
 * target dialog's statics before calling showDialog. It also turns them into screen actions such
 * as entering the battle.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.managers.GuideManager;
import com.brivolix.mvps.preparev2.PrepareV2Factory;
import com.brivolix.mvps.preparev2.PrepareV2View;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.utils.EnsurePackage;

/**
 * Prepares a normal level (battle info set before opening): hosts the prepare view and presenter
 * (mvps/preparev2) and opens what they ask for.
 */
public class PrepareV2Dialog extends BaseDialog implements PrepareV2View.Adapter {
    public static GameInfo.BattlePrepareInfo prepareInfo;

    private final GameInfo.BattlePrepareInfo mPrepareInfo;
    private final PrepareV2View view;

    public PrepareV2Dialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "prepareV2Dialog";
        mPrepareInfo = prepareInfo;
        prepareInfo = null;
        // The view is built here but only started in show, once the dialog has been shown.
        view = new PrepareV2Factory().create(group, this);
    }

    @Override
    public void show(Group parent) {
        super.show(parent);
        view.start(mPrepareInfo);
        GuideManager.getInstance().onPrepareDialogShown(screen);
    }

    @Override
    public void update() {
        super.update();
        view.onScreenUpdated();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        view.act();
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    public Actor getProp4Actor() {
        return view.getProp4Actor();
    }

    public Actor getStartActor() {
        return group.findActor("btn_start");
    }

    public Actor getPlaneItemActor() {
        return view.getPlaneItemGroup();
    }

    /** The boost the dead-prop guide suggests, or null. */
    public Actor choiceBestProp() {
        return view.getBestProp();
    }

    @Override
    public void showPlaneChooseDialog(int current, int[] planeIds, PreparePlaneDialog.PlaneListener listener, boolean[] availability, long[] remainingTimeSecs) {
        // All five statics are set before showing, because PreparePlaneDialog reads and resets
        // them when it is built; a null planeIds there makes it list every plane.
        PreparePlaneDialog.initChooseItem = current;
        PreparePlaneDialog.planeIds = planeIds;
        PreparePlaneDialog.listener = listener;
        PreparePlaneDialog.availability = availability;
        PreparePlaneDialog.remainingTimeSecs = remainingTimeSecs;
        screen.showDialog("cocos/dialogs/preparePlaneDialog.json", PreparePlaneDialog.class);
    }

    @Override
    public void showUnlockDialog(String desc) {
        TipDialog.message = desc;
        screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public void showStarRequiredDialog(int requiredStars, int currentStars) {
        StarsRequiredDialog.requiredCount = requiredStars;
        StarsRequiredDialog.currentCount = currentStars;
        screen.showDialog("cocos/dialogs/starRequiredDialog.json", StarsRequiredDialog.class);
    }

    @Override
    public void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo info) {
        // The battle info is put in GameScreen's static before the screen ends into GameScreen.
        GameScreen.battleInfo = info;
        screen.end(GameScreen.class);
    }

    @Override
    public void showBuyBoostsDialog(int boostId, BuyBoostsDialog.Listener listener) {
        BuyBoostsDialog.boostId = boostId;
        BuyBoostsDialog.listener = listener;
        // Buying boosts reuses the buy items layout but opens as BuyBoostsDialog.
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyBoostsDialog.class);
    }

    @Override
    public void onBombPropChosen() {
        // On any screen other than LevelScreenV2 this notification, like the start click below,
        // does nothing.
        if (screen instanceof LevelScreenV2) {
            ((LevelScreenV2) screen).onBombPropsChosen();
        }
    }

    @Override
    public void ensureAssetsDownloaded(Runnable runnable) {
        // The runnable is handed to EnsurePackage together with the shared assets and this screen.
        EnsurePackage.call(Assets.instance, screen, 0, runnable);
    }

    @Override
    public void onStartClicked() {
        if (screen instanceof LevelScreenV2) {
            ((LevelScreenV2) screen).onPrepareDialogStartClicked();
        }
    }
}
