/*
 * Daily challenge screen. It builds the list view of daily types in the "level_pan" group and
 * drives it every frame while the screen is started. It also opens a prepare page over the list,
 * one at a time, and drives that page too. Both views reach dialogs, the game and this screen's
 * refresh through the Adapter methods here. Most dialogs take their input through static fields,
 * which are filled just before showDialog.
 */
package com.brivolix.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.GalaxyAttackGame;
import com.brivolix.GameInfo;
import com.brivolix.assets.Assets;
import com.brivolix.dialogs.BuyBoostsDialog;
import com.brivolix.dialogs.BuyEnergyDialog;
import com.brivolix.dialogs.ItemObtainSourceInfoDialog;
import com.brivolix.dialogs.PreparePlaneDialog;
import com.brivolix.dialogs.TipDialog;
import com.brivolix.gameGroup.GuideLayerGroup;
import com.brivolix.managers.GuideManager;
import com.brivolix.managers.SoundManager;
import com.brivolix.mvps.dailyprepare.DailyPrepareFactory;
import com.brivolix.mvps.dailyprepare.DailyPrepareView;
import com.brivolix.mvps.leveldaily.LevelDailyFactory;
import com.brivolix.mvps.leveldaily.LevelDailyView;
import com.brivolix.utils.listeners.SoundButtonListener;

/**
 * The daily challenge: the list of daily types (mvps/leveldaily) and, over it, the prepare page of
 * the chosen type (mvps/dailyprepare). initParam, when set to a type, opens its prepare page at
 * once; it is cleared on use.
 */
public class DailyLevelScreen extends BaseScreen implements LevelDailyView.Adapter, DailyPrepareView.Adapter {
    /**
     * Handoff from whoever opens this screen: a type above 0 opens that type's prepare page on
     * start.
     */
    public static int initParam;

    private final int startType;
    private final GuideManager guideManager;
    private LevelDailyView levelView;
    private Group prepareGroup;
    private DailyPrepareView prepareView;

    public DailyLevelScreen(GalaxyAttackGame game) {
        super(game);
        TAG = "dailyLevel";
        startType = initParam;
        // Cleared at once, so a later open with nothing set shows only the list.
        initParam = 0;
        guideManager = GuideManager.getInstance();
    }

    @Override
    protected void init() {
        super.init();
        Group pane = findActor("level_pan");
        levelView = new LevelDailyFactory().create(pane, this);
        levelView.setVisible(true);
        levelView.start();
        if (startType > 0) {
            showDailyPrepareDialog(startType);
        }
    }

    @Override
    protected void start() {
        super.start();
        SoundManager.getInstance().onMenuScreenStarted();
        guideManager.onEnterDailyLevelScreen(this);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Views are stepped only in the start state, so they stay still while the screen enters or
        // leaves.
        if (state == ScreenState.start) {
            levelView.act();
            if (prepareView != null) {
                prepareView.act();
            }
        }
    }

    @Override
    public void update() {
        super.update();
        // The null checks cover an update that arrives before init has built the views or while no
        // prepare page is open.
        if (levelView != null) {
            levelView.onScreenUpdated();
        }
        if (prepareView != null) {
            prepareView.onScreenUpdated();
        }
    }

    @Override
    protected boolean back() {
        if (!super.back()) {
            return false;
        }
        // With a prepare page open, back closes just that page and returns false, so the screen
        // stays.
        if (prepareGroup != null) {
            closePrepare();
            return false;
        }
        end(StageScreen.class);
        return true;
    }

    /**
     * Needs an open prepare page. Nulling both fields stops render and update from driving the
     * removed page, and the list refreshes to show any change made there.
     */
    private void closePrepare() {
        prepareGroup.remove();
        prepareGroup = null;
        prepareView = null;
        levelView.onScreenUpdated();
    }

    public boolean isFirstDailyLevelAvailable() {
        return levelView.isFirstDailyLevelAvailableAndFree();
    }

    public void enableDailyScroll() {
        levelView.enableScroll();
    }

    public void disableDailyScroll() {
        // The list is focused on the first daily level before scrolling is locked, so the guide
        // finds it in view.
        levelView.focusOnFirstDailyLevel();
        levelView.disableScroll();
    }

    public GuideLayerGroup showGuideLayerOnFirstDailyLevel(float displayDuration) {
        // The guide layer is placed at the first level's stage position.
        Vector2 result = levelView.getFirstLevelStagePosition(new Vector2());
        return GuideLayerGroup.show(this, new GuideLayerGroup(result.x, result.y, displayDuration));
    }

    @Override
    public TextureAtlas getAtlas() {
        return Assets.instance.bigUI;
    }

    @Override
    public void showDailyPrepareDialog(int type) {
        // An open page is removed first, so there is never more than one.
        if (prepareGroup != null) {
            closePrepare();
        }
        prepareGroup = parseScene("cocos/group/dailyPrepareGroup.json");
        // Only the children take touches; the group's empty area lets touches through.
        prepareGroup.setTouchable(Touchable.childrenOnly);
        groups[CENTER].addActor(prepareGroup);
        Actor back = prepareGroup.findActor("btn_close");
        // The close button is optional in the scene file; without it only back closes the page.
        if (back != null) {
            back.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    closePrepare();
                }
            });
        }
        prepareView = new DailyPrepareFactory().create(prepareGroup, this);
        prepareView.start(type);
        // The guide is told after the page has started with its type.
        guideManager.onLevelScreenDailyPrepareDialogShown();
    }

    @Override
    public void showItemObtainSourceInfoDialog(int itemId) {
        // Set before showDialog, because the dialog reads it from the static field when it opens.
        ItemObtainSourceInfoDialog.propId = itemId;
        showDialog("cocos/dialogs/itemObtainSourceInfoDialog.json", ItemObtainSourceInfoDialog.class);
    }

    @Override
    public void showBuffPlaneDialog(int type, String remainingTime) {
        TipDialog.message = "Bonus planes deal more damage\nin these levels.\nReset in " + remainingTime;
        showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public void showBuyBoostsDialog(int boostId, BuyBoostsDialog.Listener listener) {
        BuyBoostsDialog.boostId = boostId;
        BuyBoostsDialog.listener = listener;
        showDialog("cocos/dialogs/buyItemsDialog.json", BuyBoostsDialog.class);
    }

    @Override
    public void showBuyEnergyDialog() {
        showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo prepareInfo) {
        // The game screen reads the prepared battle from this static field, so it must be set
        // before end.
        GameScreen.battleInfo = prepareInfo;
        end(GameScreen.class);
    }

    @Override
    public void showPlaneChooseDialog(int planeId, int[] planeList, PreparePlaneDialog.PlaneListener listener, boolean[] enableList, long[] leftSeconds) {
        // All five list fields are filled before the dialog opens; the arrays are passed as they
        // are.
        PreparePlaneDialog.initChooseItem = planeId;
        PreparePlaneDialog.planeIds = planeList;
        PreparePlaneDialog.listener = listener;
        PreparePlaneDialog.availability = enableList;
        PreparePlaneDialog.remainingTimeSecs = leftSeconds;
        showDialog("cocos/dialogs/preparePlaneDialog.json", PreparePlaneDialog.class);
    }

    @Override
    public void showUnlockDialog(String s) {
        TipDialog.message = s;
        showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    /** Buys the trial prop of a plane; the prepare page reads the new count when it updates. */
    @Override
    public void showBuyPlaneBoostsDialog(int propId, int price) {
        // The bought id is not used: update refreshes both the list and the prepare page, and that
        // page then reads the new count.
        showBuyBoostsDialog(propId, boughtId -> update());
    }
}
