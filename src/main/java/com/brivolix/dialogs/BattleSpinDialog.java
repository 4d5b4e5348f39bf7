/*
 * Shows a battle spin view as a full-size dialog after a level ends, then sends the player to the
 * next screen. The caller fills the public static fields before construction, and the constructor
 * copies them into final fields. show lays out the dialog and starts the view. The close button
 * and onBack both check view.canFinish before calling finish. finish runs only once and defers
 * finishInternal, which picks the next screen from the copied next-action code. Ad results for the
 * battleSpin action and per-frame updates are forwarded to the view.
 */
package com.brivolix.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Configuration;
import com.brivolix.managers.SoundManager;
import com.brivolix.mvps.battlespin.BattleSpinFactory;
import com.brivolix.mvps.battlespin.BattleSpinView;
import com.brivolix.screen.BaseScreen;
import com.brivolix.screen.DailyLevelScreen;
import com.brivolix.screen.GameScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.screen.MenuScreen;
import com.brivolix.utils.ScreenUtils;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.CocosUtil;

/**
 * Data : {@link #nextAction}, {@link #prepareInfo}, {@link #invokeType}, {@link #invokeLevel}
 * View : {@link #view}, {@link BattleSpinFactory}, {@link #setupBackButton()}, {@link #adjustBackground}
 * Controller : {@link #finishInternal()}
 */
public class BattleSpinDialog extends BaseDialog implements BattleSpinView.Callback {

    /**
     * Next-action codes read by finishInternal. For a value with no case there, finishInternal
     * only calls view.onFinished and opens no other screen.
     */
    public static final int NEXT_ACTION_RESTART = 0;
    public static final int NEXT_ACTION_MENU = 1;
    public static final int NEXT_ACTION_NEXT = 2;
    public static final int NEXT_ACTION_BOSS_RETURN_LEVEL_SCREEN = 3;
    public static final int NEXT_ACTION_BOSS_RESTART = 4;
    public static final int NEXT_ACTION_DAILY_RETURN_LEVEL_SCREEN = 5;

    /**
     * Invoke-type codes are passed unchanged to view.start, and this class never branches on them.
     */
    public static final int INVOKE_TYPE_NORMAL_FAIL_RETRY = 1;
    public static final int INVOKE_TYPE_NORMAL_SUCCESS_RETRY = 2;
    public static final int INVOKE_TYPE_NORMAL_FAIL_MENU = 3;
    public static final int INVOKE_TYPE_NORMAL_SUCCESS_MENU = 4;
    public static final int INVOKE_TYPE_NORMAL_SUCCESS_NEXT = 5;
    public static final int INVOKE_TYPE_BOSS_FAIL_MENU = 6;
    public static final int INVOKE_TYPE_BOSS_SUCCESS_MENU = 7;
    public static final int INVOKE_TYPE_BOSS_RETRY = 8;

    /**
     * Static inputs that must be set before the dialog is constructed. The constructor copies
     * them, so changing them later does not affect a dialog that is already open.
     */
    public static int invokeType;
    public static int invokeLevel;
    public static boolean invokeLevelFirstPlay;
    /** Whether the finished level was passed for the first time. */
    public static boolean isFirstPass;
    public static int nextAction;
    public static GameInfo.BattlePrepareInfo prepareInfo;

    private final int mNextAction;
    private final GameInfo.BattlePrepareInfo mPrepareInfo;
    private final int mInvokeType;
    private final int mInvokeLevel;
    private final boolean mInvokeLevelFirstPlay;

    /**
     * Set on the first finish call so that later calls return early.
     */
    private boolean finished;

    private BattleSpinView view;

    public BattleSpinDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // Copies the static inputs into this instance.
        mNextAction = nextAction;
        mPrepareInfo = prepareInfo;
        mInvokeType = invokeType;
        mInvokeLevel = invokeLevel;
        mInvokeLevelFirstPlay = invokeLevelFirstPlay;
    }

    @Override
    public void show(Group g) {
        super.show(g);

        adjustBackground();
        setupBackButton();

        Group center = group.findActor("center");
        ScreenUtils.scaleCenterGroup(center, true);

        // The dialog passes itself as the callback, so the view drives the screen refresh,
        // item-fly animations, the spin sound and finish through the methods below.
        view = new BattleSpinFactory().createView(group, this, 2);
        view.start(mInvokeType, mInvokeLevel, mInvokeLevelFirstPlay);

        Group top = group.findActor("top");
        ScreenUtils.setupCoinAndDiamond(top, screen);
    }

    private void setupBackButton() {
        Actor backButton = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        // Clears any listeners already on the close button, so a click only plays the button sound
        // and calls tryClose.
        backButton.clearListeners();
        backButton.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                tryClose();
            }
        });
    }

    private void tryClose() {
        // While the view reports it cannot finish, a close click does nothing.
        if (view.canFinish()) {
            finish();
        }
    }

    private void adjustBackground() {
        Actor bg = group.findActor("bg");
        bg.setHeight(Configuration.adjustScreenHeight);
        // Centres the background vertically in the 1280-unit design height. For example, with
        // adjustScreenHeight 1400, y is (1280-1400)/2 = -60, so the background overhangs 60 units
        // at the top and 60 at the bottom.
        bg.setY((1280f - Configuration.adjustScreenHeight) / 2f);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int itemId, int count) {
        getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, count);
    }

    @Override
    public void playItemFlyAnimation(int itemId, int count, float x, float y, Group end) {
        super.itemFly(itemId, count, x, y, end);
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;

        // Sets finished before posting, so repeated clicks before the posted runnable runs cannot
        // queue finishInternal twice.
        Gdx.app.postRunnable(() -> finishInternal());
    }

    @Override
    public void playSpinSE() {
        SoundManager.getInstance().onSpecialSpinStarted();
    }

    private void finishInternal() {
        view.onFinished();

        switch (mNextAction) {
            case NEXT_ACTION_RESTART:
                // Only the restart case keeps the current screen. It closes this dialog and opens
                // the prepare dialog with fresh prepare info built from GameInfo.startId, while
                // every other handled case ends the screen.
                close();
                PrepareDialog.battleInfo = new GameInfo.BattlePrepareInfo(GameInfo.startId);
                screen.showDialog("cocos/dialogs/prepareDialog.json", PrepareDialog.class);
                break;
            case NEXT_ACTION_NEXT:
            case NEXT_ACTION_BOSS_RETURN_LEVEL_SCREEN:
                screen.end(LevelScreenV2.class);
                break;
            case NEXT_ACTION_MENU:
                screen.end(MenuScreen.class);
                break;
            case NEXT_ACTION_DAILY_RETURN_LEVEL_SCREEN:
                screen.end(DailyLevelScreen.class);
                break;
            case NEXT_ACTION_BOSS_RESTART:
                // A boss restart reuses the prepare info captured when the dialog was built.
                GameScreen.battleInfo = mPrepareInfo;
                screen.end(GameScreen.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBack() {
        if (view.canFinish()) {
            finish();
        }
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);

        // Only the battleSpin action is forwarded to the view. Other actions get only the base
        // handling.
        if (action == PendingAction.battleSpin) {
            view.onAdSkipped();
        }
    }

    @Override
    public void handleVideoPendingAction(PendingAction pendingAction) {
        super.handleVideoPendingAction(pendingAction);

        if (pendingAction == PendingAction.battleSpin) {
            view.onAdFinished();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances the view once per frame after the dialog's own actions.
        view.act(delta);
    }

    @Override
    public boolean isBigDialog() {
        return true;
    }

}
