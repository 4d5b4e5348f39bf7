/*
 * Drives the result screen shown after a level ends, using a scene group whose named child actors
 * it looks up and hides at construction. A presenter fills in the level name, time, difficulty,
 * missions and rewards through the View methods; the navigation, dialog and item-fly requests it
 * makes are passed straight to an Adapter supplied by the owning screen. startAnimation begins a
 * fixed chain of stages that the owner's per-frame act calls advance: top banner, mission tab
 * fade-in, mission rows, reward title and items, then buttons. Each stage is an Animator held in
 * currentAnimator, and the int state records which stage is playing. A transparent full-screen
 * actor on top turns each tap into a skip of the current stage and is removed once the last stage
 * ends.
 */
package com.brivolix.mvps.finish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.spine.SkeletonData;
import com.brivolix.GameInfo;
import com.brivolix.PendingAction;
import com.brivolix.assets.Assets;
import com.brivolix.assets.Configuration;
import com.brivolix.constants.Constant;
import com.brivolix.dialogs.PopupSaleDialog;
import com.brivolix.loader.beans.SpecialEventRewardBean;
import com.brivolix.missionhints.HintItem;
import com.brivolix.screen.HomeScreen;
import com.brivolix.screen.LevelScreenV2;
import com.brivolix.utils.ItemRegionUtils;
import com.brivolix.utils.NumberFormatUtils;
import com.brivolix.utils.Pair;
import com.brivolix.utils.RedDotHelper;
import com.brivolix.utils.Scene2DCloner;
import com.brivolix.utils.listeners.SoundButtonListener;
import com.brivolix.utils.zlibgdx.BaseAnimation;
import com.brivolix.utils.zlibgdx.ZGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.brivolix.utils.CocosUtil;

/**
 * The presenter pushes data in through the View methods, but nothing moves until the owner calls
 * act every frame; setPresenter must be called before start, startAnimation or any button tap,
 * because all of them dereference the presenter.
 */
public class FinishView implements FinishContracts.View {
    /**
     * Buttons in one group begin their scale-in this far apart; with two buttons the stage lasts
     * 0.2 + 0.2 = 0.4 seconds, the second button starting at 0.2 and ending at 0.4.
     */
    private static final float BUTTON_ANIMATION_DELAY = 0.2f;
    private static final float BUTTON_ANIMATION_DURATION = 0.2f;
    private static final float MISSION_SHOW_ANIMATION_DURATION = 0.5f;
    private static final float LOW_END_TOP_ANIMATION_DURATION = 0.5f;
    private static final float REWARD_TITLE_ANIMATION_DURATION = 0.3f;
    private static final float REWARD_ITEM_ANIMATION_DURATION = 0.2f;
    private final Group group; // 界面的最外层group
    private final boolean lowEnd; // 是否为低端机模式（低端机模式下不创建顶部动画）
    /**
     * Receives every request that leaves this view; the same instance is also wrapped in
     * proxyAdapter, so the mission rows can reach only three of its operations.
     */
    private final Adapter adapter;
    private final ProxyAdapter proxyAdapter;

    /**
     * Assigned by setPresenter after construction; the button listeners read it when they fire,
     * not when they are registered.
     */
    private FinishContracts.Presenter presenter;
    
    // 以下控件可能不存在
    private BaseAnimation topAnimation; // 动画
    
    // 以下为界面的内容
    private ButtonGroupWidget buttonGroupWidget;
    private RewardWidget rewardWidget;
    private MissionWidget missionWidget; 
    private StarWidget starWidget; 
    private Actor missionGroup;
    /**
     * Chosen by setupVictoryText, so setBaseInfo must run before startAnimation for the low-end
     * path of TopAnimator to have an actor to show.
     */
    private Actor topText; // 根据胜利或失败不同，选择显示胜利文字或失败文字
    private Actor defeatText;
    private Image victoryText;
    private Label levelLabel; // 关卡号标签
    private Label difficultyLabel; // 难度标签
    private Label timeLabel; // 通关时间标签
    private Actor rewardLine;
    private Actor btnClose;
    private Actor animationPlaceholder; // 动画的占位符（动画会被显示在这个占位符的位置上）
    private Actor skipTouchReceiver; // 一个能接收点击事件的透明控件，位于界面所有控件之上（处理快速跳过动画）
    private VIPRewardGroup vipRewardGroup;

    /**
     * The stage being played; it is null before startAnimation, between a stage ending and the
     * next starting, and after the last stage, and both act and skipAnimation do nothing while it
     * is null.
     */
    private Animator currentAnimator;
    /**
     * Moves only forward through the STATE_ constants; each start method accepts only the state of
     * the stage before it, so a stage can't be started twice or out of order.
     */
    private int state;
    private static final int STATE_INITED = 0;
    private static final int STATE_PLAY_TOP_ANIMATION = 1;
    private static final int STATE_PLAY_MISSION_SHOW_ANIMATION = 2; // 播放“Mission”tab渐现动画
    private static final int STATE_PLAY_MISSION_ANIMATION = 3; // 播放“Mission”内容动画
    private static final int STATE_PLAY_REWARD_ANIMATION = 5; // 播放奖励的动画
    private static final int STATE_PLAY_BUTTON_ANIMATION = 6; // 播放按钮组弹出的动画
    private static final int STATE_ALL_ANIMATION_PLAYED = 7;

    /**
     * Order matters: findActors must run first because hiding, the skip receiver and the listeners
     * all use the actors it finds, and the skip receiver is appended to the group after the
     * scene's existing children so it sits above them.
     */
    FinishView(Group group, boolean lowEnd, Adapter adapter){
        this.group = group;
        this.lowEnd = lowEnd;
        this.adapter = adapter;
        this.proxyAdapter = new ProxyAdapter(adapter);
        this.state = STATE_INITED;
        findActors();
        hideAllContent();
        addSkipTouchReceiver();
        setupListeners();
    }

    /**
     * Each button forwards its click to the presenter and is made touchable explicitly before its
     * listener is attached; the defeat and victory upgrade buttons both call
     * onUpgradeButtonClicked.
     */
    private void setupListeners() {
        buttonGroupWidget.btnAd.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnAd.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onVideoButtonClicked();
            }
        });
        buttonGroupWidget.btnNext.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnNext.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onNextButtonClicked();
            }
        });
        buttonGroupWidget.btnRestart.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnRestart.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onRestartButtonClicked();
            }
        });
        buttonGroupWidget.btnUpgrade.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnUpgrade.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onUpgradeButtonClicked();
            }
        });
        buttonGroupWidget.btnVictoryUpgrade.setTouchable(Touchable.enabled);
        buttonGroupWidget.btnVictoryUpgrade.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onUpgradeButtonClicked();
            }
        });
        btnClose.setTouchable(Touchable.enabled);
        btnClose.addListener(new SoundButtonListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onBackClicked();
            }
        });
    }

    /**
     * Covers the adjusted screen size, centred vertically against BASE_HEIGHT: if the adjusted
     * height exceeds BASE_HEIGHT by 100, Y becomes -50, so the receiver reaches 50 below and 50
     * above the base area. act removes it after the last stage, so taps reach the buttons only
     * from then on.
     */
    private void addSkipTouchReceiver() {
        skipTouchReceiver = new Actor();
        skipTouchReceiver.setTouchable(Touchable.enabled);
        skipTouchReceiver.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        skipTouchReceiver.setY((Constant.BASE_HEIGHT - Configuration.adjustScreenHeight) / 2f);
        skipTouchReceiver.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                skipAnimation();
            }
        });
        group.addActor(skipTouchReceiver);
    }

    /**
     * Skipping puts the current animator at its end, so the next act call sees update return false
     * and starts the following stage; each tap therefore skips one stage, not the whole chain.
     */
    private void skipAnimation() {
        if (currentAnimator == null) return;

        currentAnimator.skip();
    }

    /**
     * Hides the content that the stage animators reveal later; reward items, the defeat hint and
     * the VIP group are hidden by their own widgets' constructors.
     */
    private void hideAllContent() {
        victoryText.setVisible(false);
        defeatText.setVisible(false);
        missionGroup.setVisible(false);
        rewardLine.setVisible(false);
        buttonGroupWidget.group.setVisible(false);
    }

    /**
     * Every lookup is by actor name, and the casts require the scene to hold actors of the
     * expected types under those names; the widget constructors called here also rearrange, clone
     * or hide their own children.
     */
    private void findActors() {
        victoryText = (Image) group.findActor("victory_text");
        defeatText = group.findActor("defeat_text");
        difficultyLabel = (Label) group.findActor("difficulty_label");
        levelLabel = (Label) group.findActor("level_label");
        timeLabel = (Label) group.findActor("time_label");
        missionGroup = group.findActor("mission_group");
        missionWidget = new MissionWidget((Group) group.findActor("mission_container"), proxyAdapter);
        rewardLine = group.findActor("reward_line");
        rewardWidget = new RewardWidget((Group) group.findActor("reward_items"), group.findActor("defeat_hint"));
        buttonGroupWidget = new ButtonGroupWidget((Group) group.findActor("button_group"));
        starWidget = new StarWidget((Group) group.findActor("star_group"));
        animationPlaceholder = group.findActor("animation_placeholder");
        btnClose = group.findActor("btn_close");
        vipRewardGroup = new VIPRewardGroup((Group) group.findActor("vip_reward_group"));
    }

    /**
     * Difficulty 0, 1 and 2 map to the three label texts; any other value, including negatives,
     * falls back to the text for 0.
     */
    private String getDifficultyLabelText(int difficulty) {
        switch (difficulty) {
            case 2:
                return "CRAZY";
            case 1:
                return "HARD";
            case 0:
            default:
                return "NORMAL";
        }
    }

    /**
     * Picks which of the two text actors TopAnimator reveals when no spine animation was created.
     */
    protected void setupVictoryText(boolean victory) {
        topText = victory ? victoryText : defeatText;
    }

    @Override
    public void setBaseInfo(int difficulty, boolean victory, boolean shouldShowDefeatHint) {
        setupVictoryText(victory);
        buttonGroupWidget.setVictory(victory);
        setupAnimation(victory);
        starWidget.setDifficulty(difficulty);
        setupAnimationDifficulty(difficulty);
        setupDifficultyLabel(difficulty);
        rewardWidget.setDefeatHintVisibility(!victory && shouldShowDefeatHint);
    }

    @Override
    public void setStarVisibility(boolean visible) {
        starWidget.setVisibility(visible);
    }

    /**
     * Only difficulties 0 to 2 recolor the label; any other value shows the fallback text but
     * keeps whatever color the label already had.
     */
    protected void setupDifficultyLabel(int difficulty) {
        difficultyLabel.setText(getDifficultyLabelText(difficulty));
        switch (difficulty){
            case 0:
                difficultyLabel.setColor(0.14f, 0.95f, 0.80f, 1f);
                break;
            case 1:
                difficultyLabel.setColor(0.97f, 0.91f, 0.31f, 1f);
                break;
            case 2:
                difficultyLabel.setColor(1f, 0.0f, 0.09f, 1f);
                break;
            default:
                break;
        }
    }

    // 根据难度选择顶部动画的皮肤
    private void setupAnimationDifficulty(int difficulty) {
        // Does nothing in low-end mode, where no animation exists; difficulties other than 1 and 2
        // use the same skin as 0.
        if (topAnimation != null) {
            switch (difficulty) {
                case 1:
                    topAnimation.setSkin("yin");
                    break;
                case 2:
                    topAnimation.setSkin("jin");
                    break;
                case 0:
                default:
                    topAnimation.setSkin("tong");
                    break;
            }
        }
    }

    /**
     * Reads the victory or defeat skeleton data from the asset manager, which must already have it
     * loaded; the new actor is inserted right after the placeholder in the placeholder's parent,
     * copies its position, and stays hidden until TopAnimator starts.
     */
    private void setupAnimation(boolean victory) {
        if (lowEnd) return; // 低端机不创建动画

        SkeletonData skeletonData = victory
                ? (SkeletonData) Assets.instance.assetManager.get("animations/victory_v2.json")
                : (SkeletonData) Assets.instance.assetManager.get("animations/defeat_v2.json");
        
        topAnimation = new BaseAnimation(skeletonData);
        animationPlaceholder.getParent().addActorAfter(animationPlaceholder, topAnimation); // 添加在动画占位符后面
        topAnimation.setVisible(false);
        topAnimation.setPosition(animationPlaceholder.getX(), animationPlaceholder.getY()); // 显示在和占位符相同的位置
    }

    @Override
    public void setLevelName(String levelName) {
        levelLabel.setText(levelName);
    }

    /**
     * Splits seconds into minutes and seconds with two-digit padding: 125 gives 2 and 5, shown as
     * "02:05"; minutes are not capped, so 6000 gives "100:00".
     */
    @Override
    public void setTime(int time) {
        int min = time / 60;
        int sec = time % 60;
        timeLabel.setText(String.format(Locale.US, "%02d:%02d", min, sec));
    }

    @Override
    public void setMissionInfo(List<HintItem> items, FinishContracts.CollectResult result) {
        // The presenter is passed along so an event collection row, if one is built, can report
        // taps on it.
        missionWidget.setMissionInfos(items, result, presenter);
    }

    @Override
    public void setRewards(IntArray rewardItems, IntArray rewardCount) {
        rewardWidget.setRewards(rewardItems, rewardCount);
    }

    @Override
    public void startAnimation() {
        // Only the first stage is started here; act starts the rest. A second call is logged and
        // ignored because the state has already left STATE_INITED.
        startTopAnimation();
    }

    @Override
    public void reverseItemFlyAnimation(int itemId, int itemCnt) {
        // Forwards to the adapter's reserve call; the mission rows later either play item-fly
        // animations for the reserved counts or release them through
        // freeReversedPendingItemFlyAnimation when skipped.
        adapter.reserveItemCountForItemFlyAnimation(itemId, itemCnt);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showRateDialog() {
        adapter.showRateDialog();
    }

    @Override
    public void showPlaneUnlockedDialog(int planeId) {
        adapter.showPlaneUnlockDialog(planeId);
    }

    @Override
    public void showSaleDialog(int saleId) {
        adapter.showSaleDialog(saleId);
    }

    @Override
    public void showChestDialog(int chestId, Runnable onFinish) {
        adapter.showChestDialog(chestId, onFinish);
    }

    @Override
    public void setVictoryButtonState(boolean adVisible, int coinCount, boolean upgradeVisible) {
        buttonGroupWidget.setAdAndUpgradeVisible(adVisible, upgradeVisible);
        buttonGroupWidget.setAdCoinCount(coinCount);
    }

    @Override
    public void setVideoButtonVipInfo(boolean visible, int vipLevel, float modification) {
        buttonGroupWidget.setAdVipInfo(visible, vipLevel, modification);
    }

    @Override
    public boolean showVideoAd(PendingAction pendingAction) {
        // Returns whatever the adapter reports about showing an ad for the pending action.
        return adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showVideoItemFly(int itemId, int count) {
        // The fly target is the centre of the ad button (getX(1) and getY(1) use Align.center),
        // given in the coordinates of the button's parent, which is also passed to the adapter.
        Group btnAd = buttonGroupWidget.btnAd;
        float itemFlyEndX = btnAd.getX(1);
        float itemFlyEndY = btnAd.getY(1);

        adapter.playItemFlyAnimation(itemId, count, itemFlyEndX, itemFlyEndY, btnAd.getParent());
    }

    @Override
    public void gotoLevelScreen(LevelScreenV2.Param param) {
        adapter.gotoLevelScreen(param);
    }

    @Override
    public void gotoGameScreen(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.gotoGameScreen(prepareInfo);
    }

    @Override
    public void showBuyEnergyDialog() {
        adapter.showBuyEnergyDialog();
    }

    @Override
    public void showPrepareDialog(GameInfo.BattlePrepareInfo prepareInfo) {
        adapter.showPrepareDialog(prepareInfo);
    }

    @Override
    public void gotoUpgradeScreen() {
        adapter.gotoUpgradeScreen();
    }

    @Override
    public void showUnlimitedEnergyDialog(Runnable onDialogClose) {
        adapter.showUnlimitedEnergyDialog(onDialogClose);
    }

    @Override
    public void setLevelScreenParam(LevelScreenV2.Param param) {
        adapter.setLevelScreenParam(param);
    }

    @Override
    public void setHomeScreenParam(HomeScreen.InitParam initParam) {
        adapter.setHomeScreenParam(initParam);
    }

    @Override
    public void showSpinDialog(int stageSerial, int missionItemCount, GameInfo.BattlePrepareInfo prepareInfo, int levelId, boolean finished, boolean victory) {
        adapter.showSpinDialog(stageSerial, missionItemCount, prepareInfo, levelId, finished, victory);
    }

    @Override
    public void setDefeatRestartBtnShowNext(boolean showNext, boolean hideUpgrade) {
        buttonGroupWidget.setDefeatRestartBtnShowNext(showNext, hideUpgrade);
    }

    @Override
    public void gotoEventScreen(int specialEventId, boolean showDialog) {
        adapter.gotoEventScreen(specialEventId, showDialog);
    }

    @Override
    public void gotoHomeScreen(HomeScreen.InitParam param) {
        adapter.gotoHomeScreen(param);
    }

    @Override
    public void gotoDailyLevelScreen() {
        adapter.gotoDailyLevelScreen();
    }

    @Override
    public void showSequencePopupDialogs(IntArray dialogIds, PopupSaleDialog.Listener onAllDialogsHandled) {
        adapter.showSequencePopupDialogs(dialogIds, onAllDialogsHandled);
    }

    @Override
    public void showVideoRewardVIPMultiplied(String vipIconName, int actualRewardCount) {
        // Starts the VIP multiplier banner; it plays on scene2d actions and is independent of the
        // stage chain and of skip taps.
        vipRewardGroup.startPlaying(vipIconName, actualRewardCount);
    }

    @Override
    public void showFinishSupplyDepotHintDialog(long depotId, long remainId, long remainCnt) {
        adapter.showFinishSupplyDepotHintDialog(depotId, remainId, remainCnt);
    }

    private void startTopAnimation() {
        // Only valid as the very first stage; otherwise the call is logged and nothing starts.
        if (state != STATE_INITED){
            Gdx.app.log("FinishView", "startTopAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_TOP_ANIMATION;
        currentAnimator = new TopAnimator();
        currentAnimator.start();
    }

    @Override
    public void setPresenter(FinishContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    public void act(float deltaTime) {
        // Negative deltas are clamped to zero so the animators' timers never run backwards.
        deltaTime = Math.max(0, deltaTime);
        if (currentAnimator != null) {
            // When a stage reports it is done, the next stage is chosen from the current state and
            // starts in this same frame, but its first update happens on the next act call. If a
            // start method rejects the state it only logs, currentAnimator stays null and the
            // chain stops there.
            if (!currentAnimator.update(deltaTime)){
                currentAnimator = null;
                switch (state) {
                    case STATE_PLAY_TOP_ANIMATION:
                        startMissionShowAnimation(); // 顶端的动画播放完了，开始播放“Mission”tab的渐现动画
                        break;
                    case STATE_PLAY_MISSION_SHOW_ANIMATION:
                        startMissionAnimation(); // 播放“Mission”tab的渐现动画完了，开始播放完成任务收益的动画
                        break;
                    case STATE_PLAY_MISSION_ANIMATION:
                        startRewardAnimation(); // 完成任务收益的动画播完了，开始播放总收益的动画
                        break;
                    case STATE_PLAY_REWARD_ANIMATION:
                        startButtonAnimation(); // 总收益的动画播完了，开始播放按钮动画
                        break;
                    case STATE_PLAY_BUTTON_ANIMATION:
                        state = STATE_ALL_ANIMATION_PLAYED; // 所有动画都播放完了
                        // The adapter hears about completion only here, after the button stage;
                        // removing the skip receiver lets later taps reach the buttons beneath it.
                        adapter.allAnimationPlayed();
                        skipTouchReceiver.remove();
                        break;
                    default:
                }
            }
        }
    }

    private void startButtonAnimation() {
        // Runs only right after the reward stage; the buttons animated depend on the victory, ad,
        // upgrade and defeat settings already given to the button widget.
        if (state != STATE_PLAY_REWARD_ANIMATION) {
            Gdx.app.log("FinishView", "startButtonAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_BUTTON_ANIMATION;
        currentAnimator = buttonGroupWidget.getAnimator();
        currentAnimator.start();
    }

    private void startRewardAnimation() {
        // The reward stage is the title animator followed by one animator per reward item and,
        // last, the defeat hint when enabled, played one after another by a ConcatAnimator.
        if (state != STATE_PLAY_MISSION_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_REWARD_ANIMATION;
        List<FinishView.Animator> animators = new ArrayList<>();
        animators.add(new RewardTitleAnimator());
        rewardWidget.getAnimators(animators);

        currentAnimator = new ConcatAnimator(animators);
        currentAnimator.start();
    }

    private void startMissionAnimation() {
        // Hands control to the mission list animator, which staggers, scrolls and slides the rows
        // set earlier by setMissionInfo.
        if (state != STATE_PLAY_MISSION_SHOW_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_MISSION_ANIMATION;
        currentAnimator = missionWidget.getAnimator();
        currentAnimator.start();
    }

    private void startMissionShowAnimation() {
        // Runs only after the top banner stage; fades and scales in the mission tab.
        if (state != STATE_PLAY_TOP_ANIMATION) {
            Gdx.app.log("FinishView", "startMissionShowAnimation with illegal state " + state);
            return;
        }

        state = STATE_PLAY_MISSION_SHOW_ANIMATION;
        currentAnimator = new MissionShowAnimator();
        currentAnimator.start();
    }

    public void start(FinishContracts.FinishInfo finishInfo) {
        // Forwards the finish data to the presenter, which drives the view through the View
        // methods above.
        presenter.start(finishInfo);
    }

    public void onVideoAdWatched(PendingAction pendingAction) {
        presenter.onVideoAdWatched(pendingAction);
    }

    public void onVideoAdSkipped(PendingAction pendingAction) {
        presenter.onVideoAdSkipped(pendingAction);
    }

    public void onDispose() {
        presenter.onDispose();
    }

    public void onBack() {
        // Back is ignored while any stage is still playing; afterwards it behaves like the close
        // button.
        if (state == STATE_ALL_ANIMATION_PLAYED) {
            presenter.onBackClicked();
        }
    }
    
    // 结算界面的总收益展示
    private static class RewardWidget {
        /**
         * The scene must contain reward_item1 to reward_item5; any further items are cloned from
         * the first one.
         */
        public static final int INIT_ITEM_COUNT = 5;
        /**
         * The scroll pane reaches this far below the group, and the inner content is raised by the
         * same amount so items keep their on-screen place while the pane has room below them,
         * where an item scaled from its top-left origin grows.
         */
        private static final float SCROLL_PANE_EXTRA_HEIGHT = 100f;
        private final Group group;
        private final Group widget; // reward组件由两层嵌套的group组成。外层group是scrollPane的内容；内层group是真正的内容，宽度有可能小于外层（内容量较少时），这时内层group会居中
        private final Group innerCenterGroup;
        private final ScrollPane scrollPane;
        private Scene2DCloner cloner;
        private final Array<RewardItem> rewardItems; // 所有bonus项目（包括隐藏的）
        /**
         * Horizontal spacing read from the first two scene items; a cloned item at pool index i is
         * placed at i * xDist, so the sixth item (index 5) sits at 5 * xDist.
         */
        private final float xDist;
        private final Actor defeatHint;
        /**
         * Number of pool entries in use for the current rewards; the pool itself only grows.
         */
        private int totalReward; // 实际的收益项目（有几个）
        private boolean defeatHintVisibility;

        /**
         * Wraps the group's contents in a scroll pane that scrolls horizontally only (vertical
         * scrolling is disabled), then moves the five named items into the inner group, keeping
         * their x coordinates.
         */
        RewardWidget(Group group, Actor defeatHint) {
            this.group = group;
            widget = new Group();
            innerCenterGroup = new Group();
            widget.addActor(innerCenterGroup);

            scrollPane = new ScrollPane(widget);
            scrollPane.setScrollingDisabled(false, true);
            scrollPane.setSize(group.getWidth(), group.getHeight() + SCROLL_PANE_EXTRA_HEIGHT);
            scrollPane.setY(-SCROLL_PANE_EXTRA_HEIGHT); // 向下多出一些高度
            innerCenterGroup.setY(SCROLL_PANE_EXTRA_HEIGHT);

            group.addActor(scrollPane);

            cloner = new Scene2DCloner(false);
            rewardItems = new Array<>();
            for (int i = 0; i < INIT_ITEM_COUNT; i++) {
                Group actor = (Group) this.group.findActor("reward_item" + (i + 1));
                actor.setVisible(false);
                innerCenterGroup.addActor(actor);
                rewardItems.add(new RewardItem(actor));
            }
            xDist = rewardItems.get(1).group.getX() - rewardItems.get(0).group.getX();

            this.defeatHint = defeatHint;
            defeatHint.setVisible(false);
            totalReward = 0;
            defeatHintVisibility = false;
        }

        public void setDefeatHintVisibility(boolean defeatHintVisibility) {
            this.defeatHintVisibility = defeatHintVisibility;
        }

        /**
         * Appends to the caller's list without clearing it: one animator per used item, in order,
         * then the defeat hint if enabled.
         */
        private void getAnimators(List<FinishView.Animator> animators) {

            for (int i = 0; i < totalReward; i++) {
                animators.add(new Animator(rewardItems.get(i).group, scrollPane));
            }

            if (defeatHintVisibility) {
                animators.add(new DefeatHintAnimator(defeatHint));
            }
        }

        /**
         * Grows the pool by cloning until it matches the number of ids and never shrinks it; extra
         * entries keep old data but stay hidden, since only their animators make items visible.
         * counts must hold at least as many entries as itemIds.
         */
        public void setRewards(IntArray itemIds, IntArray counts) {
            totalReward = itemIds.size;
            while (rewardItems.size < itemIds.size) {
                Group newGroup = (Group) cloner.cloneActor(rewardItems.get(0).group);
                RewardItem item = new RewardItem(newGroup);
                innerCenterGroup.addActor(newGroup);
                item.group.setX(rewardItems.size * xDist);
                item.group.setVisible(false);
                rewardItems.add(item);
            }

            for (int i = 0; i < rewardItems.size; i++) {
                RewardItem rewardItem = rewardItems.get(i);
                if (i < itemIds.size) {
                    rewardItem.setItem(itemIds.get(i), counts.get(i));
                }
            }

            // Content width is the right edge of the last used item: three items at x 0, 120 and
            // 240, each 100 wide, give 340. With no rewards the width is 0.
            float width = totalReward == 0 ? 0 : rewardItems.get(totalReward - 1).group.getX(Align.right);

            // With the example width of 340 and a pane 500 wide, the outer content takes the pane
            // width and the inner group is centred in it; a width of 600 would instead make both
            // groups 600 wide and let the pane scroll.
            if (width < scrollPane.getWidth()) { // 总宽度没有超过scrollPane的宽度，就进行居中对齐
                widget.setWidth(scrollPane.getWidth());
                innerCenterGroup.setWidth(width);
                innerCenterGroup.setX(widget.getWidth() / 2f, Align.center); // 对齐居中

            } else { // 总宽度超过了scrollPane的宽度，由scrollPane滚动显示
                widget.setWidth(width);
                innerCenterGroup.setWidth(width);
            }
            scrollPane.invalidate();
        }

        // 滚动到收益项的位置后，收益项缩放出现
        private static class Animator extends ElapsedTimeAnimator {
            /**
             * Shared by every instance and used only within onStart, which converts the item's
             * origin into the scroll content's coordinates.
             */
            private static final Vector2 tmp = new Vector2();
            private final Group item;
            private final ScrollPane scrollPane;

            Animator(Group item, ScrollPane scrollPane) {
                this.item = item;
                this.scrollPane = scrollPane;
            }

            @Override
            float onStart() {
                Group scrollContent = (Group) scrollPane.getActor();
                tmp.set(0, 0);
                item.localToAscendantCoordinates(scrollContent, tmp);
                scrollPane.scrollTo(tmp.x, tmp.y, item.getWidth(), item.getHeight()); // 滚动到该收益项的位置
                item.setVisible(true);
                item.setOrigin(Align.topLeft);
                item.setScale(1.5F);
                item.addAction(Actions.scaleTo(1f, 1f, REWARD_ITEM_ANIMATION_DURATION, Interpolation.pow2Out));
                return REWARD_ITEM_ANIMATION_DURATION;
            }

            @Override
            void onSkip() {
                item.clearActions();
                item.setScale(1f);
            }
        }

        private static class DefeatHintAnimator extends ElapsedTimeAnimator {
            private final Actor item;

            /**
             * Fades the defeat hint in from alpha 0 over the same duration as one reward item.
             */
            DefeatHintAnimator(Actor item) {
                this.item = item;
            }

            @Override
            float onStart() {
                item.setVisible(true);
                item.setColor(1, 1, 1, 0);
                item.addAction(Actions.alpha(1, REWARD_ITEM_ANIMATION_DURATION));
                return REWARD_ITEM_ANIMATION_DURATION;
            }

            @Override
            void onSkip() {
                item.clearActions();
                item.setColor(Color.WHITE);
            }
        }

        private static class RewardItem{
            private final Group group;
            private final Image icon;
            private final Label countLabel;

            RewardItem(Group group){
                this.group = group;
                icon = (Image) group.findActor("item_icon");
                countLabel = (Label) group.findActor("item_count");
            }

            /**
             * Looks up the icon by its address in the ui atlas; when no region is found the image
             * keeps its previous drawable but the count still updates.
             */
            public void setItem(int itemId, int count) {
                String iconAddress = Assets.instance.itemBeans.get(itemId).getIcon_address(true);

                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconAddress);
                if(region != null) {
                    ZGame.instance.changeDrawable(icon, region);
                    icon.setOrigin(Align.center);
                }

                countLabel.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(count));
            }
        }
    }

    private static class MissionWidget {

        /**
         * Up to this many rows stay on the page; rows before the last four are marked slidable and
         * leave to the left during the animation.
         */
        private static final int IN_PAGE_ITEM_COUNT = 4;
        private final Group group;
        private final ProxyAdapter adapter;
        private ArrayList<MissionLikeItem> items;

        MissionWidget(Group group, ProxyAdapter adapter) {
            this.group = group;
            this.adapter = adapter;
            items = new ArrayList<>();
        }

        /**
         * Clears earlier rows and rebuilds them, stacking rows downward from the top of the
         * container. Each row starts one container height lower than its target and flies up to
         * it: with a container 400 high and rows 100 high, the first row targets 300 from -100 and
         * the second targets 200 from -200. The event row, if any, goes last; with six rows,
         * indices 0 and 1 become slidable.
         */
        public void setMissionInfos(List<HintItem> hints, FinishContracts.CollectResult eventCollect, FinishContracts.Presenter presenter) {
            items.ensureCapacity(hints.size() + 1);
            
            float createStartY = group.getHeight();
            float scrollOffsetY = -group.getHeight();
            items.clear();
            group.clearChildren();

            for (HintItem hintItem : hints) {
                MissionItem item = new MissionItem(hintItem, adapter);
                group.addActor(item.group);
                items.add(item);

                createStartY -= item.group.getHeight();
                item.group.setY(createStartY + scrollOffsetY);
                item.unscrolledY = createStartY + scrollOffsetY;
                item.targetY = createStartY;
                item.initY = createStartY + scrollOffsetY;
            }
            
            if (eventCollect != null) {
                EventCollectItem item = new EventCollectItem(eventCollect, adapter, presenter);
                items.add(item);
                group.addActor(item.group);

                createStartY -= item.group.getHeight();
                item.group.setY(createStartY + scrollOffsetY);
                item.unscrolledY = createStartY + scrollOffsetY;
                item.targetY = createStartY;
                item.initY = createStartY + scrollOffsetY;
            }

            for (int i = 0; i < items.size() - IN_PAGE_ITEM_COUNT; i++) {
                items.get(i).slidable = true;
            }
        }

        public FinishView.Animator getAnimator() {
            return new MissionWidget.Animator();
        }

        /**
         * Applies one shared scroll offset on top of each row's unscrolledY, which the fly-in
         * animates separately, so both movements add up.
         */
        private void setScrollY(float scrollY) {
            for (MissionLikeItem item : items) {
                item.getGroup().setY(item.unscrolledY + scrollY);
            }
        }

        /**
         * Non-static, so it works on the same list the widget built and moves rows through the
         * widget's setScrollY.
         */
        private class Animator implements FinishView.Animator {
            private static final float SCROLL_SPEED = 500f; // 单位：逻辑像素/秒
            private static final float ITEM_DELAY = 0.5f;
            
            private boolean playing = false; // 当前是否正在播放动画；当所有列表项都播放完毕后，让animator停止播放
            private final ArrayList<MissionLikeItem> items; // 所有结算界面任务完成情况列表项
            private float currentScrollY; // 当前滚动到的位置
            private float targetScrollY; // 最终应该滚动到的位置
            private boolean scrolling; // 当前是否在滚动
            private int topIndex; // 当前头部的任务完成情况项
            private float nextStartDelay; // 距离开始下一个任务完成情况动画的时间
            private int nextStartIndex; // 下一个应该开始的任务完成情况项

            Animator() {
                this.items = MissionWidget.this.items;
            }
            
            @Override
            public void start() {
                playing = true;
                topIndex = 0;
                nextStartIndex = 0;
                nextStartDelay = 0;
                currentScrollY = 0;
                targetScrollY = 0;
                scrolling = false;
            }

            @Override
            public void skip() {
                currentScrollY = 0;
                for (MissionLikeItem item : items) {
                    if (item.slidable) { // 跳过时，需要滑走的项目的高度都累加进currentScrollY
                        currentScrollY += item.getGroup().getHeight();
                    }
                    item.skip();
                }
                targetScrollY = currentScrollY;
                setScrollY(currentScrollY);
                playing = false;
            }

            @Override
            public boolean update(float elapsedTime) {
                if (!playing) return false;

                updateItem(elapsedTime);
                updateItemStarting(elapsedTime);
                updateItemSliding();
                updateScrolling(elapsedTime);
                setScrollY(currentScrollY);
                checkIsFinished();
                return true;
            }

            private void updateItem(float elapsedTime) {
                for (MissionLikeItem item : items) { // 更新每个列表项的动画
                    item.update(elapsedTime);
                }
            }

            /**
             * Done only when every slidable row has finished sliding and every other row has
             * finished its own animation, and no scroll is still under way; one unfinished row
             * returns at once.
             */
            protected void checkIsFinished() { // 所有项目动画完成且不在滚动时，结束播放
                for (MissionLikeItem item : items) {
                    if (item.slidable && item.state == MissionLikeItem.STATE_FINISHED || !item.slidable && item.state == MissionLikeItem.STATE_ITEM_ANIMATION_FINISHED) {
                            ; // 对于需要滑走的项目，如果状态是（已经完成动画并结束滑动）的，那么就会继续检测后面的项目；如果是不需要滑走的项目，那么状态是（已经完成动画）的时候，就继续检测后面的项目
                    } else {
                        return;
                    }
                }

                if (!scrolling) {
                    playing = false;
                }
            }

            protected void updateItemSliding() { // 如果顶部项目已经完成动画，就让它滑走；滑走后开始滚动容器
                // Looks only at the top row and does nothing while a scroll is under way. Slidable
                // rows are always the leading ones, so reaching a non-slidable row means no more
                // sliding is needed.
                if (topIndex >= items.size() || scrolling) {
                    return;
                }
                MissionLikeItem itemToSlide = items.get(topIndex);
                if (!itemToSlide.slidable) {
                    return;
                }

                // A top row that finished its own animation starts sliding; once the slide is over
                // the container scrolls up by that row's height and the next row becomes the top.
                if (itemToSlide.state == MissionLikeItem.STATE_ITEM_ANIMATION_FINISHED) {
                    itemToSlide.startSlide();
                } else if (itemToSlide.state == MissionLikeItem.STATE_FINISHED) {
                    scrolling = true;
                    targetScrollY = currentScrollY + itemToSlide.getGroup().getHeight();
                    topIndex++;
                }
            }

            protected void updateItemStarting(float elapsedTime) { // 每个项目依次间隔ITEM_DELAY开始动画
                // The first row starts on the first update, then one more each time the delay runs
                // out. The delay is not reduced on a frame that starts a row, so the gap is
                // ITEM_DELAY plus at least one frame.
                if (nextStartDelay <= 0) {
                    if (nextStartIndex < items.size()) {
                        items.get(nextStartIndex).startNormalAnimation();
                        nextStartDelay += ITEM_DELAY;
                        nextStartIndex ++;
                    }
                } else {
                    nextStartDelay -= elapsedTime;
                }
            }

            protected void updateScrolling(float elapsedTime) {
                // Scrolls at a fixed speed, so a row 100 high takes 100 / 500 = 0.2 seconds, and
                // stops exactly on the target.
                if (!scrolling) return;
                currentScrollY += SCROLL_SPEED * elapsedTime;
                if (currentScrollY >= targetScrollY) {
                    currentScrollY = targetScrollY;
                    scrolling = false;
                }
            }

        }


    }
    
    /**
     * Base for mission list rows: it holds the row state machine and the fly-in and slide-out
     * motions, while subclasses supply the group and their own inner animation that runs between
     * those two.
     */
    private static abstract class MissionLikeItem {
        // 任务完成情况列表项的不同状态：
        // 未开始：伴随nextStartDelay的递减，会按顺序开始
        // 飞入：项目飞入的动画
        // 完成项目动画：数值变化、自动领取道具飞入等的动画
        // 项目动画已完成：完成项目动画已结束，等待滑动
        // 滑动：上一个项目已经完成了滑动动画，且当前任务完成情况列表项已经结束其他的动画，则开始进行滑动动画。滑动动画全部播放完后，下一个项目进入顶部等待区等待滑动
        // 完成：该项目已经不用再管了（后续变化是因为容器的变化而引起的，本项目已滑走，动画播放完毕）
        private static final int STATE_UNSTARTED = 0;
        private static final int STATE_FLY_IN = 1;
        private static final int STATE_ITEM_ANIMATION = 2;
        private static final int STATE_ITEM_ANIMATION_FINISHED = 3;
        private static final int STATE_SLIDING = 4;
        private static final int STATE_FINISHED = 5;
        
        /**
         * Fly-in and slide-out each last half a second regardless of row height.
         */
        private static final float FLY_IN_DURATION = 0.5f;
        private static final float SLIDE_DURATION = 0.5f;

        /**
         * A row slides left by a full base width so it ends completely off the left side.
         */
        private static final float TARGET_X = - Constant.BASE_WIDTH; // 让列表项滑动到左侧界面之外

        boolean slidable = false; // 是否需要滑走（超出一页显示数量的前面部分）；滑走后其高度计入滚动距离

        /**
         * Advanced only by this class's update and start methods and read by the widget animator;
         * skip leaves it unchanged because the widget stops playing after a skip.
         */
        int state = STATE_UNSTARTED;
        /**
         * Time spent in the current state, reset to zero when fly-in, the inner animation's end,
         * or sliding begins.
         */
        float stateDuration;
        
        float unscrolledY; // 不受滚动影响的y，实际y为unscrolledY + scrollY
        
        /**
         * Final unscrolled y after fly-in, set by setMissionInfos.
         */
        float targetY;
        
        /**
         * Starting unscrolled y, one container height below targetY.
         */
        float initY;

        public abstract Group getGroup();

        public abstract boolean updateItemAnimation(float elapsedTime); // 处理每个item各自的动画

        public abstract void startItemAnimation();

        public abstract void skipItemAnimation();

        /**
         * Only fly-in, the inner animation and sliding move with time; unstarted and waiting rows
         * hold until the widget's animator moves them on.
         */
        public void update(float elapsedTime) {
            switch (state) {
                case STATE_FLY_IN:
                    updateFlyIn(elapsedTime);
                    break;
                case STATE_ITEM_ANIMATION:
                    updateItemAnimationInternal(elapsedTime);
                    break;
                case STATE_SLIDING:
                    updateSliding(elapsedTime);
                    break;
                default:
                    break;
            }
        }

        /**
         * Jumps to the end of every motion at once: target height, finished inner animation, and
         * off-screen to the left for slidable rows.
         */
        public void skip() {
            unscrolledY = targetY;
            skipItemAnimation();
            if (slidable) {
                getGroup().setX(TARGET_X);
            }
        }

        private void updateSliding(float elapsedTime) {
            // Time is checked before it is added, so the frame after the slide passes half a
            // second snaps the row to TARGET_X and marks it finished; swingIn briefly pulls right
            // before it moves left.
            if (stateDuration >= SLIDE_DURATION) { // 滑动结束，直接进入完成状态
                getGroup().setX(TARGET_X);
                state = STATE_FINISHED;
                return;
            }
            stateDuration += elapsedTime; // 累计动画的时间
            float progress = MathUtils.clamp(stateDuration/ SLIDE_DURATION, 0, 1); // 计算比例
            float x = MathUtils.lerp(0, TARGET_X, Interpolation.swingIn.apply(progress));
            getGroup().setX(x);
        }
        
        private void updateItemAnimationInternal(float elapsedTime) {
            // The subclass returns false once its own animation is over, which moves the row to
            // the waiting state the widget looks for before sliding.
            if (!updateItemAnimation(elapsedTime)){
                stateDuration = 0;
                state = STATE_ITEM_ANIMATION_FINISHED;
            }
        }

        protected void updateFlyIn(float elapsedTime) {
            // Eases unscrolledY from initY to targetY with pow2Out: at 0.25 seconds progress is
            // 0.5 and pow2Out gives 0.75, so the row has covered three quarters of the distance.
            // The first frame past the duration snaps to the target and starts the inner
            // animation.
            if (stateDuration >= FLY_IN_DURATION) {
                unscrolledY = targetY;
                state = STATE_ITEM_ANIMATION;
                startItemAnimation();
                return;
            }
            stateDuration += elapsedTime;
            float progress = MathUtils.clamp(stateDuration / FLY_IN_DURATION, 0, 1);
            unscrolledY = MathUtils.lerp(initY, targetY, Interpolation.pow2Out.apply(progress));
        }

        /**
         * Called once per row by the widget's staggered starter, whatever state the row is in.
         */
        public void startNormalAnimation() {
            state = STATE_FLY_IN;
            stateDuration = 0f;
        }

        public void startSlide() {
            state = STATE_SLIDING;
            stateDuration = 0f;
        }
    }

    private static class MissionItem extends MissionLikeItem {
        /**
         * Length of the progress bar fill and label count-up.
         */
        private static final float MISSION_ITEM_ANIMATION_DURATION = 0.7f;
        private final Group group; // 具体的任务完成情况显示组件
        // 任务信息
        private final HintItem hintItem;
        // 奖励、进度相关的Label和Actor
        private final Label missionNameLabel; // 任务描述
        private final Actor barOld;
        private final Actor barNew;
        /**
         * Full bar width read from the old bar when the row is built; both bars are later sized as
         * fractions of it.
         */
        private final float totalBarWidth;

        // 根据奖励数量选择的组件
        private Label countLabel; // 任务完成进度文字
        private Image rewardItemIcon; // 奖励图标
        private Label rewardItemCount; // 奖励数目
        private RewardGroup[] bonusRewardGroups; // bonus奖励组
        private final ProxyAdapter adapter;

        // 奖励的道具ID与数量
        private int[] rewardItemIds;
        private int[] rewardItemCounts;
        // 动画内容
        private float elapsedTime; // 动画已执行的时间

        private boolean animationFinished;


        /**
         * Each row parses its own copy of the row scene through the adapter, so rows share no
         * actors.
         */
        MissionItem(HintItem hintItem, ProxyAdapter adapter) {
            this.hintItem = hintItem;
            this.adapter = adapter;
            // 创建任务完成情况的组件
            group = adapter.parseScene("cocos/group/finishDialogV2MissionItem.json");
            missionNameLabel = (Label) group.findActor("mission_name_label");
            barOld = group.findActor("bar_old");
            barNew = group.findActor("bar_new");
            bonusRewardGroups = new RewardGroup[]{
                    new RewardGroup((Group) group.findActor("bonus")),
                    new RewardGroup((Group) group.findActor("bonus_0")),
            };

            totalBarWidth = barOld.getWidth();
            setItem(hintItem);
        }

        // 设置界面Label与Actor的显示文字与宽度
        private void setItem(HintItem hintItem) {
            // Finished missions count claimable rewards, others count reward beans; this count
            // only picks a layout, while the rewards shown come from getRewards below.
            int rewardCount;
            if (hintItem.finished) {
                rewardCount = hintItem.getClaimRewards().size;
            } else {
                rewardCount = hintItem.getRewardBeans().size;
            }


            // True only for 0 or 2 rewards, which keep the reward_item layout and hide
            // reward_item_0; a count of 1 or more than 2 uses the _0 label and icon and hides
            // reward_item.
            if (rewardCount != 1 && rewardCount <= 2) {
                group.findActor("reward_item_0").setVisible(false);
                countLabel = (Label) group.findActor("count_label");
                rewardItemCount = (Label) group.findActor("reward_item_count");
                rewardItemIcon = (Image) group.findActor("reward_item_icon");
            } else {
                group.findActor("reward_item").setVisible(false);
                countLabel = (Label) group.findActor("count_label");
                rewardItemCount = (Label) group.findActor("reward_item_count_0");
                rewardItemIcon = (Image) group.findActor("reward_item_icon_0");
            }

            // a and b are read as matching arrays of item ids and counts; setRewards reads index 0
            // of both, so each must hold at least one entry.
            Pair rewards = hintItem.getRewards();
            rewardItemIds = (int[]) rewards.a;
            rewardItemCounts = (int[]) rewards.b;
            setRewards(rewardItemIds, rewardItemCounts);

            missionNameLabel.setText(hintItem.getDescription());
            setProgress(hintItem.from, hintItem.to, hintItem.getTarget());
        }

        /**
         * The first reward always fills the main slot. More than two rewards show a chest icon at
         * half scale with count 1 and hide both bonus groups; exactly two put the second reward in
         * the first bonus group; the second bonus group is always hidden.
         */
        private void setRewards(int[] rewards, int[] rewardCounts) {
            rewardItemCount.setText("" + ZGame.instance.formatString(rewardCounts[0]));
            ItemRegionUtils.setItemImage(rewardItemIcon, rewards[0], true);

            if (rewards.length > 2) { // 奖励多于两个时显示为宝箱
                rewardItemCount.setText("" + 1);

                rewardItemIcon.setDrawable(new TextureRegionDrawable(Assets.instance.ui.findRegion("prop_small_chest")));
                rewardItemIcon.setScale(0.5f, 0.5f);
                bonusRewardGroups[0].setVisible(false);
                bonusRewardGroups[1].setVisible(false);
            } else if (rewards.length == 2) {
                bonusRewardGroups[0].setReward(rewards[1], rewardCounts[1]);
                bonusRewardGroups[0].setVisible(true);
                bonusRewardGroups[1].setVisible(false);
            } else {
                bonusRewardGroups[0].setVisible(false);
                bonusRewardGroups[1].setVisible(false);
            }

        }

        /**
         * Both ends are clamped to the target before sizing the bars: from 3, to 7 and target 5
         * with a 200 wide bar give the new bar 200 and the old bar 120, with the label showing
         * 3/5.
         */
        private void setProgress(int from, int to, int target) {
            from = Math.min(from, target);
            to = Math.min(to, target);
            barNew.setWidth(to / (float) target * totalBarWidth);
            barOld.setWidth(from / (float) target * totalBarWidth);
            setProgressLabel(from, target);
        }

        private void setProgressLabel(int from, int target) {
            String label = String.format(Locale.US, "%d/%d", from, target);
            // Missions of type 28 get "min" appended to the count text.
            if (hintItem.isMission && hintItem.missionBean.getMission_type() == 28) {
                label += "min";
            }
            countLabel.setText(label);
        }
        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public boolean updateItemAnimation(float elapsedTime) {
            if (animationFinished) return false;

            this.elapsedTime += elapsedTime;

            int target = hintItem.getTarget();
            int from = Math.min(hintItem.from, target);
            int to = Math.min(hintItem.to, target);
            if (this.elapsedTime >= MISSION_ITEM_ANIMATION_DURATION) {
                if (hintItem.finished) {
                    showItemFlyAnimation();
                }
                setProgress(to, to, target);
                animationFinished = true;
                return false;
            }
            float progress = this.elapsedTime / MISSION_ITEM_ANIMATION_DURATION;
            progress = MathUtils.clamp(progress, 0, 1);
            float animationProgress = Interpolation.pow2Out.apply(progress);
            float progressValue = MathUtils.lerp(from, to, animationProgress);
            barOld.setWidth(progressValue / target * totalBarWidth);
            setProgressLabel((int)progressValue, target);
            return true;
        }

        private void showItemFlyAnimation() {
            // Two rewards fly from the main icon and the bonus icon; any other count flies every
            // reward from the main icon, including the chest case.
            if (rewardItemIds.length == 2) {
                int rewardItemId = rewardItemIds[0];
                int rewardCnt = rewardItemCounts[0];
                playItemFlyAnimationAtActor(rewardItemIcon, rewardItemId, rewardCnt);
                rewardItemId = rewardItemIds[1];
                rewardCnt = rewardItemCounts[1];
                playItemFlyAnimationAtActor(bonusRewardGroups[0].icon, rewardItemId, rewardCnt);
            } else {
                for (int i = 0; i < rewardItemIds.length; i++) {
                    int rewardItemId = rewardItemIds[i];
                    int rewardCnt = rewardItemCounts[i];

                    playItemFlyAnimationAtActor(rewardItemIcon, rewardItemId, rewardCnt);
                }
            }
        }

        private void playItemFlyAnimationAtActor(Actor actor, int itemId, int itemCount) {
            // Fly targets are the centre of the actor (alignment 1) in its parent's coordinates,
            // matching the parent passed to the adapter.
            float flyAnimationTargetX = actor.getX(1);
            float flyAnimationTargetY = actor.getY(1);
            adapter.playItemFlyAnimation(itemId, itemCount, flyAnimationTargetX, flyAnimationTargetY, actor.getParent());
        }

        @Override
        public void startItemAnimation() {
            elapsedTime = 0f;
            animationFinished = false;
        }

        @Override
        public void skipItemAnimation() {
            // If the count-up already finished, its flies have already played, so nothing is
            // released twice. Otherwise, including a row that never started, the bars snap to the
            // final value and finished missions release their reserved item counts instead of
            // flying.
            if (animationFinished) return; // 如果已经执行完了，就不要释放了
            // 跳过动画时，将当前值直接填写到label上
            int target = hintItem.getTarget();
            int to = Math.min(hintItem.to, target);
            setProgress(to, to, target);

            if (hintItem.finished) {// 跳过动画时，自动释放预存的道具飞入动画
                for (int i = 0; i < rewardItemIds.length; i++) {
                    adapter.freeReversedPendingItemFlyAnimation(rewardItemIds[i], rewardItemCounts[i]);
                }
            }
            animationFinished = true;
        }



        /**
         * One bonus slot in a mission row, using the bonus_icon and bonus_font children of its
         * group.
         */
        static class RewardGroup {
            private final Group group;
            private final Image icon;
            private final Label count;

            RewardGroup(Group group) {
                this.group = group;
                icon = (Image) group.findActor("bonus_icon");
                count = (Label) group.findActor("bonus_font");
            }

            public void setReward(int itemId, int itemCount) {
                count.setText(ZGame.instance.formatString(itemCount));
                ItemRegionUtils.setItemImage(icon, itemId, false);
            }

            public void setVisible(boolean visible) {
                group.setVisible(visible);
            }
        }
    }

    // 活动收集进度项
    private static class EventCollectItem extends MissionLikeItem {
        /**
         * Reward items with id 1 or 2 use this fixed scale; all others keep the scale the scene
         * gave the reward image.
         */
        private static final float SCALE_COIN_DIAMOND = 0.52f;
        private final ProxyAdapter adapter;
        private final Group group;
        // 收集结果
        private final FinishContracts.CollectResult result;
        // 奖励、进度相关的Label和Actor
        private final Image icon;
        private final Group availableGetGroup;
        private final Image bg;
        private final Actor barBgNormal;
        private final Actor barBgClaimable;
        private final Actor bar;
        private final Label progress;
        private final Label complete;
        private final TextureRegionDrawable normalBgDrawable;
        private final TextureRegionDrawable claimableBgDrawable;
        /**
         * The scene's own scale for the reward image, captured before setReward may change it.
         */
        private final float initRewardPropScale;

        /**
         * Full bar width after setReward has narrowed the bar; it must be set before setProgress
         * runs, which the constructor ensures by calling setReward first.
         */
        private float barWidth;

        private BaseAnimation bgAni;

        private final Animator animator;

        private Drawable currentBg;


        /**
         * Order matters: setReward sets barWidth, createBgAni creates the animation that changeBg
         * toggles, and setProgress then shows the starting value. The red dot is hidden last, even
         * if setProgress showed it; the animator's setProgress calls show it again when the row is
         * claimable.
         */
        EventCollectItem(FinishContracts.CollectResult result, ProxyAdapter adapter, FinishContracts.Presenter presenter) {
            this.adapter = adapter;
            // 创建任务完成情况的组件
            group = adapter.parseScene("cocos/group/finishDialogV2EventRewardItem.json");
            group.setTouchable(Touchable.enabled);
            group.setOrigin(Align.center);
            // The whole row is a button that reports taps to the presenter, and it stays active
            // after the result animations end.
            group.addListener(new SoundButtonListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onEventCollectClicked();
                }
            });

            this.result = result;
            // 控件抓取
            icon =  (Image) group.findActor("icon");
            availableGetGroup = (Group) CocosUtil.findActor(group, "red_dot_group", Touchable.childrenOnly);
            bg = (Image) group.findActor("bg");
            barBgNormal = group.findActor("bar_bg");
            barBgClaimable = group.findActor("bar_bg_claimable");
            bar = group.findActor("bar");
            progress = (Label) group.findActor("progress");
            complete = (Label) group.findActor("complete");

            normalBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg"));
            claimableBgDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("special_event_progress_group_bg_claimable"));
            initRewardPropScale = group.findActor("reward_prop").getScaleX();

            animator = new Animator();

            setReward(result.rewardBean, result.isFallbackReward);
            createBgAni();
            setProgress(result.from);
            ItemRegionUtils.setItemImage(icon, result.collectPropId, false);
            RedDotHelper.setRedDotCount(availableGetGroup, result.canClaimCount);
            availableGetGroup.setVisible(false);
        }

        private void createBgAni() {
            // Skipped when Configuration.poor is set, leaving bgAni null, which changeBg checks;
            // otherwise the animation goes on top at z-index 999 with the red dot group placed
            // just above it.
            if (Configuration.poor) return;

            SkeletonData skeletonData = Assets.instance.assetManager.get("animations/special_event_progress_bg.json", SkeletonData.class);
            bgAni = new BaseAnimation(skeletonData);
            ZGame.instance.addToAnimation(bg, bgAni, "lv", Align.center);
            bgAni.setScaleX(0.9686F);
            bgAni.setZIndex(999);
            availableGetGroup.setZIndex(bgAni.getZIndex() + 1);
        }

        private void setProgress(int from) {
            // A full collection shows the raw count with a full bar and the normal background.
            if (result.full) {
                progress.setText(ZGame.instance.formatString(from));
                bar.setWidth(barWidth);
                progress.setVisible(true);
                complete.setVisible(false);
                changeBg(normalBgDrawable);
                return;
            }

            int to = result.neededItems;
            // Reaching the target shows a full bar on the claimable background; the complete label
            // is shown only when Configuration.poor is set, where no background animation exists.
            if (from >= to) { // 收集进度达到了，则按照可领取的式样来显示
                bar.setWidth(barWidth);
                progress.setVisible(false);
                complete.setVisible(Configuration.poor);
                changeBg(claimableBgDrawable);
            } else {
                // Progress is shown relative to prevCount: with prevCount 10, neededItems 30 and
                // from 18 the label reads 8/20 and the bar is 40 percent full.
                from -= result.prevCount;
                int target = to - result.prevCount;
                String fromStr = ZGame.instance.formatString(from);
                String toStr = ZGame.instance.formatString(target);
                String progressText = fromStr + "/" + toStr;
                progress.setText(progressText);
                progress.setVisible(true);
                complete.setVisible(false);
                float progressPercent = MathUtils.clamp(from / (float)(target), 0, 1);
                bar.setWidth(barWidth * progressPercent);
                changeBg(normalBgDrawable);
            }

        }

        /**
         * The animation and red dot visibility are updated on every call, but the drawable is
         * swapped only when it changes.
         */
        private void changeBg(TextureRegionDrawable drawable) {
            if (bgAni != null) {
                bgAni.setVisible(drawable == claimableBgDrawable);
            }
            availableGetGroup.setVisible(drawable == claimableBgDrawable);
            if (currentBg == drawable) return;
            currentBg = drawable;
            bg.setDrawable(drawable);
        }

        /**
         * Measures the count label's preferred width before and after setting its text, then
         * shifts the reward image and mark left and narrows all three bars by that growth so the
         * row keeps its total width: 20 extra units of text move both 20 left and make each bar 20
         * narrower. Timed items also get the unlimited mark and an "m" suffix. It runs once, from
         * the constructor.
         */
        private void setReward(SpecialEventRewardBean reward, boolean isFallbackReward) {
            Image rewardProp = (Image) group.findActor("reward_prop");
            Label count = (Label) group.findActor("count");
            Actor unlimitedMark = group.findActor("unlimited_mark");

            int rewardItemId = isFallbackReward ? reward.getFallbackRewardId() : reward.getRewardItemId();
            ItemRegionUtils.setItemImage(rewardProp, rewardItemId, true);
            rewardProp.setScale(rewardItemId == 2 || rewardItemId == 1 ? SCALE_COIN_DIAMOND : initRewardPropScale);
            float preWidth = count.getPrefWidth();
            int rewardCnt = isFallbackReward ? reward.getFallbackRewardCnt() : reward.getRewardCnt();
            if (Constant.isTimedItem(rewardItemId)) {
                unlimitedMark.setVisible(true);
                count.setText("×" + ZGame.instance.formatString(rewardCnt) + "m");
            } else {
                unlimitedMark.setVisible(false);
                count.setText("×" + ZGame.instance.formatString(rewardCnt));
            }
            float changedWidth = count.getPrefWidth() - preWidth;
            rewardProp.moveBy(-changedWidth, 0);
            unlimitedMark.moveBy(-changedWidth, 0);
            barBgNormal.setWidth(barBgNormal.getWidth() - changedWidth);
            barBgClaimable.setWidth(barBgClaimable.getWidth() - changedWidth);
            bar.setWidth(bar.getWidth() - changedWidth);
            barWidth = bar.getWidth();
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public boolean updateItemAnimation(float elapsedTime) {
            return animator.update(elapsedTime);
        }

        @Override
        public void startItemAnimation() {
            animator.start();
        }

        @Override
        public void skipItemAnimation() {
            animator.skip();
        }

        // 伪动画，直接改数据即可
        private class Animator {
            /**
             * Counts the event collection from result.from to result.to once the row's own
             * animation begins.
             */
            private static final float COLLECT_ITEM_ANIMATION_DURATION = 0.7f;
            float elapsedTime = 0f;

            /**
             * Starts true so that update returns false if called before start.
             */
            private boolean animationFinished = true;

            void start() {
                // Starting at minus the duration holds the old value for 0.7 seconds (progress
                // clamps to 0) before a linear count-up over the next 0.7, so the whole run takes
                // 1.4 seconds.
                elapsedTime = -COLLECT_ITEM_ANIMATION_DURATION;
                animationFinished = false;
            }

            boolean update (float elapsedTime) {
                if (animationFinished) return false;

                this.elapsedTime += elapsedTime;

                if (this.elapsedTime >= COLLECT_ITEM_ANIMATION_DURATION) {
                    setProgress(result.to);
                    animationFinished = true;
                    return false;
                }

                float progress = this.elapsedTime/COLLECT_ITEM_ANIMATION_DURATION;
                progress = MathUtils.clamp(progress, 0, 1);
                // Linear, truncated to an int: from 10 to 20 halfway through gives 15.
                int value = (int) MathUtils.lerp(result.from, result.to, progress);
                setProgress(value);
                return true;
            }

            public void skip() {
                // Jumps straight to the final count, with the same display as the last frame of a
                // full run.
                setProgress(result.to);
                animationFinished = true;
            }
        }
    }

    private class TopAnimator extends ElapsedTimeAnimator{
        /**
         * With the spine actor, clip "1" plays once, then clip "2" is queued to loop, and the
         * stage lasts only as long as "1". In low-end mode the chosen text scales up from zero
         * with swingOut while fading in.
         */
        @Override
        public float onStart() {
            if (topAnimation != null) {
                topAnimation.setVisible(true);
                topAnimation.setAnimation(0, "1", false);
                topAnimation.addAnimation(0, "2", true, 0f);
                // 拿到第一段动画的结束时间，即可作为这一段动画的结束时间
                return topAnimation.getAnimationDuration("1");
            } else {
                Actor actor = topText;
                actor.setVisible(true);
                actor.setOrigin(Align.center);
                actor.setScale(0);
                actor.setColor(1, 1, 1, 0);
                actor.addAction(Actions.parallel(Actions.scaleTo(1, 1,LOW_END_TOP_ANIMATION_DURATION, Interpolation.swingOut), Actions.alpha(1,LOW_END_TOP_ANIMATION_DURATION)));
                return LOW_END_TOP_ANIMATION_DURATION;
            }
        }

        @Override
        public void onSkip() {
            if (topAnimation != null) {
                topAnimation.setAnimation(0, "2", true);
            } else {
                Actor actor = topText;
                actor.clearActions();
                actor.setColor(1, 1, 1, 1);
                actor.setScale(1);
            }
        }
    }

    /**
     * Shows the VIP multiplied reward banner; it loads its textures from files rather than the
     * atlas, so it owns them until dispose.
     */
    private static class VIPRewardGroup {
        private final Group group;
        private final Image rewardBg;
        private final Image vipIcon;
        private final Group rewardInfoGroup;
        private final Label rewardCount;
        private final Vector2 vipIconDefaultScale;
        private final Vector2 rewardInfoGroupDefaultPos;

        private String vipName;

        private Texture bgTexture;
        private Texture vipIconTexture;

        public VIPRewardGroup(Group group) {
            this.group = group;
            this.rewardBg = (Image) group.findActor("vip_reward_bg");
            this.vipIcon = (Image) group.findActor("vip_icon");
            this.rewardInfoGroup = (Group) group.findActor("reward_info_group");
            this.rewardCount = (Label) group.findActor("vip_reward_count");
            this.vipName = null;
            group.setVisible(false);
            vipIconDefaultScale = new Vector2(vipIcon.getScaleX(), vipIcon.getScaleY());
            rewardInfoGroupDefaultPos = new Vector2(rewardInfoGroup.getX(), rewardInfoGroup.getY());
        }

        /**
         * Clears earlier actions so a new call during playback restarts cleanly, and restores the
         * group alpha that an earlier fadeOut lowered. The background first grows vertically from
         * 0.1 to full height while fading in over 0.5 seconds, then step 2 runs.
         */
        public void startPlaying(String vipName, int actualRewardCount) {
            initImages(vipName);
            rewardBg.clearActions();
            vipIcon.clearActions();
            rewardInfoGroup.clearActions();
            group.clearActions();

            rewardCount.setText("+" + ZGame.instance.formatString(actualRewardCount));
            rewardInfoGroup.setColor(1, 1, 1, 0);
            vipIcon.setColor(1, 1, 1, 0);
            rewardBg.setColor(1, 1, 1, 0);
            rewardBg.setScale(1, 0.1f);
            rewardInfoGroup.setPosition(rewardInfoGroupDefaultPos.x, rewardInfoGroupDefaultPos.y);
            group.getColor().a = 1f;
            group.setVisible(true);
            rewardBg.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1, 1, 0.5f, Interpolation.pow2Out), Actions.fadeIn(0.5f)), Actions.run(this::startStep2Ani)));
        }

        /**
         * The icon snaps to 1.2 scale and eases back to its scene scale while fading in; the info
         * group jumps 200 right and slides back while fading in, holds for 2 seconds, then the
         * whole group fades and hides. From the call the banner lasts about 0.5 + 0.5 + 2 + 0.5 =
         * 3.5 seconds.
         */
        private void startStep2Ani() {
            vipIcon.clearActions();
            vipIcon.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2F), Actions.parallel(Actions.scaleTo(vipIconDefaultScale.x, vipIconDefaultScale.y, 0.5f, Interpolation.pow2In), Actions.fadeIn(0.5f))));
            rewardInfoGroup.clearActions();
            rewardInfoGroup.addAction(Actions.sequence(Actions.moveBy(200, 0), Actions.parallel(Actions.moveBy(-200, 0, 0.5f, Interpolation.pow2Out), Actions.fadeIn(0.5f)), Actions.delay(2), Actions.run(this::fadeOut)));
        }

        private void fadeOut() {
            group.addAction(Actions.sequence(Actions.fadeOut(0.5f), Actions.hide()));
        }

        /**
         * The background texture loads once; the icon texture reloads only when the name differs
         * from the last one, and the old texture is disposed first. vipName must not be null,
         * since equals is called on it.
         */
        private void initImages(String vipName) {
            if (bgTexture == null) {
                bgTexture = new Texture(Gdx.files.internal("image/single/vipimg/finish_view_vip_reward.webp"));
                bgTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                rewardBg.setDrawable(new TextureRegionDrawable(new TextureRegion(bgTexture)));
            }

            if (!vipName.equals(this.vipName)) {
                this.vipName = vipName;
                if (vipIconTexture != null) {
                    vipIconTexture.dispose();
                }
                vipIconTexture = new Texture(Gdx.files.internal("image/single/vipimg/" + this.vipName + ".webp"));
                ZGame.instance.changeDrawable(vipIcon, new TextureRegion(vipIconTexture));
                vipIcon.setOrigin(Align.center);

            }
        }

        public void dispose() {
            // Clears the images' drawables before disposing the textures they point to, and nulls
            // the fields so initImages would load them again.
            rewardBg.setDrawable(null);
            vipIcon.setDrawable(null);
            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }
            if (vipIconTexture != null) {
                vipIconTexture.dispose();
                vipIconTexture = null;
            }
        }
    }

    private static class ButtonGroupWidget {
        private final Group group;
        private final Group vipGroup; // victory ad时显示的VIP提示
        private final Label vipLevel; // VIP等级
        private final Label vipModification; // VIP提升比例
        private final Group btnAdGroup; // 广告按钮组
        private final Group victoryButtonGroups; // victory时的按钮组
        private final Group defeatButtonGroups; // defeat时的按钮组
        private final Group btnAd;
        private final Image adReady; // ad准备好的图标
        private final Image adLoad; // ad准备中的图标
        private final Actor btnVictoryUpgrade; // 胜利时如果能升级，则只显示btnVictoryUpgrade（替代next和广告按钮）
        private final Actor btnNext;
        /**
         * Scene positions are kept so buttons can move back after being centred.
         */
        private final float btnNextInitX;
        private final Actor btnUpgrade;
        private final float defeatUpgradeInitx;
        private final Group btnRestart;
        private final float defeatBtnRestartInitX;
        private final Actor btnRestartLabel;
        private final Actor btnRestartNextLabel;
        private final Label btnAdCoinCountLabel; // 广告可以获取的金币数量

        private boolean victory;
        private boolean adVisible;
        private boolean upgradeVisible; // 获胜时是否显示升级按钮

        /**
         * Starts from a victory layout with the ad showing, no upgrade button and the plain
         * restart label, until the presenter sends real settings.
         */
        ButtonGroupWidget(Group group) {
            this.group = group;

            vipGroup = (Group) group.findActor("vip_group");
            vipGroup.setVisible(false);
            vipLevel = (Label) vipGroup.findActor("vip_level");
            vipModification = (Label) vipGroup.findActor("modification");

            btnAdGroup = (Group) group.findActor("btn_ad_group");
            victoryButtonGroups = (Group) group.findActor("victory_buttons");
            defeatButtonGroups = (Group) group.findActor("defeat_buttons");
            btnAd = (Group) group.findActor("btn_ad");
            btnVictoryUpgrade = group.findActor("btn_victory_upgrade");

            btnNext = group.findActor("btn_next");
            btnNextInitX = btnNext.getX();

            btnUpgrade = group.findActor("btn_upgrade");

            btnRestart = (Group) group.findActor("btn_restart");
            defeatUpgradeInitx = btnUpgrade.getX();
            defeatBtnRestartInitX = btnRestart.getX();

            btnRestartLabel = btnRestart.findActor("label");
            btnRestartNextLabel = btnRestart.findActor("next_label");

            btnAdCoinCountLabel = (Label) btnAd.findActor("coin_count_label");
            adReady = (Image) btnAd.findActor("ad_icon");
            adLoad = (Image) btnAd.findActor("ad_load");

            setVictory(true);
            setAdAndUpgradeVisible(true, false);
            setDefeatRestartBtnShowNext(false, false);
        }

        public void setVictory(boolean victory) {
            this.victory = victory;
            victoryButtonGroups.setVisible(victory);
            defeatButtonGroups.setVisible(!victory);
        }

        /**
         * Switches the restart caption to its next-label variant when asked. Hiding the upgrade
         * button centres both buttons (the hidden one too) and makes the defeat animation pop only
         * the restart button; otherwise both go back to their scene positions.
         */
        public void setDefeatRestartBtnShowNext(boolean showNext, boolean hideUpgrade) {
            hideDefeatUpgrade = hideUpgrade; // 隐藏升级按钮时，将restart和升级按钮居中显示
            btnRestartLabel.setVisible(!showNext);
            btnRestartNextLabel.setVisible(showNext);
            btnUpgrade.setVisible(!hideUpgrade);
            if (hideUpgrade) {
                btnRestart.setX(group.getWidth() / 2, Align.center);
                btnUpgrade.setX(group.getWidth() / 2, Align.center);
            } else {
                btnRestart.setX(defeatBtnRestartInitX);
                btnUpgrade.setX(defeatUpgradeInitx);
            }
        }

        /**
         * Victory layouts: with the upgrade flag only the upgrade button shows, replacing the ad
         * group and the next button; with an ad and no upgrade the next button keeps its scene x
         * beside the ad; with no ad the next button is centred.
         */
        public void setAdAndUpgradeVisible(boolean visible, boolean victoryUpgrade) {
            adVisible = visible;
            upgradeVisible = victoryUpgrade;

            adLoad.setVisible(!adVisible);
            adReady.setVisible(adVisible);
            btnAd.setVisible(adVisible);

            btnAdGroup.setVisible(!victoryUpgrade);
            btnVictoryUpgrade.setVisible(victoryUpgrade);
            btnNext.setVisible(!victoryUpgrade);

            if (adVisible) {
                if (victoryUpgrade) {
                    btnNext.setX(group.getWidth() / 2, Align.center);
                } else {
                    btnNext.setX(btnNextInitX);
                }
            } else {
                btnNext.setX(group.getWidth() / 2, Align.center);
            }
            
        }

        /**
         * Animates exactly the buttons that the visibility settings leave showing, so this has to
         * be called after those setters.
         */
        public Animator getAnimator() {
            if (victory) {
                if (upgradeVisible) {
                    return new Animator(btnVictoryUpgrade);
                } else if (adVisible) {
                    return new Animator(btnAdGroup, btnNext);
                } else {
                    return new Animator(btnNext);
                }
            } else { // defeat
                if (hideDefeatUpgrade) {
                    return new Animator(btnRestart);
                } else {
                    return new Animator(btnUpgrade, btnRestart);
                }

            }
        }

        /**
         * Written by setDefeatRestartBtnShowNext and read by getAnimator for the defeat layout.
         */
        private boolean hideDefeatUpgrade;

        public void setAdCoinCount(int count) {
            btnAdCoinCountLabel.setText("+" + ZGame.instance.formatString(count));
        }

        /**
         * The modifier is shown as a whole percentage, truncated: 0.25 and 0.255 both show "25%".
         */
        public void setAdVipInfo(boolean visible, int vipLevelValue, float modification) {
            vipGroup.setVisible(visible);
            vipLevel.setText("VIP " + vipLevelValue);
            vipModification.setText(String.format(Locale.US, "%d%%", (int)(modification * 100)));
        }

        private class Animator extends ElapsedTimeAnimator{
            /**
             * Makes the whole button group visible, then pops each listed button in turn. For two
             * buttons the delays are 0 and 0.2, currentDelay ends at 0.4, and the returned 0.4 +
             * 0.2 - 0.2 = 0.4 is when the last button finishes.
             */
            private final Actor[] actors;

            Animator(Actor... actors) {
                this.actors = actors;
            }

            @Override
            float onStart() {
                float currentDelay = 0f;
                group.setVisible(true);
                for (Actor actor : actors) {
                    actor.setOrigin(Align.center);
                    actor.setScale(0); // 一定要先scale为0再delay
                    actor.addAction(Actions.sequence(Actions.delay(currentDelay), Actions.scaleTo(1,1,BUTTON_ANIMATION_DURATION,Interpolation.swingOut)));
                    currentDelay += BUTTON_ANIMATION_DELAY;
                }
                return currentDelay + BUTTON_ANIMATION_DURATION - BUTTON_ANIMATION_DELAY;
            }

            @Override
            void onSkip() {
                for (Actor actor : actors) {
                    actor.clearActions();
                    actor.setScale(1);
                }
            }
        }
    }

    /**
     * Shows one, two or three filled stars for difficulty 0, 1 or 2 out of three slots named star1
     * to star3; any other difficulty shows one star.
     */
    private static class StarWidget {
        private final Group group; // 显示三颗星星的group
        private final Image[] stars;

        StarWidget(Group group) {
            this.group = group;
            stars = new Image[3];
            for (int i = 0; i < stars.length; i++) {
                stars[i] = (Image) this.group.findActor("star" + (i + 1));
            }
        }

        public void setDifficulty(int difficulty) {
            int starCount;
            switch (difficulty) {
                case 1:
                    starCount = 2;
                    break;
                case 2:
                    starCount = 3;
                    break;
                case 0:
                default:
                    starCount = 1;
                    break;
            }
            TextureAtlas.AtlasRegion star = Assets.instance.ui.findRegion("new_level_boss_plane_star");
            TextureAtlas.AtlasRegion emptyStar = Assets.instance.ui.findRegion("new_level_boss_plane_star_bg");
            for (int i = 0; i < stars.length; i++) {
                if (i < starCount) {
                    ZGame.instance.changeDrawable(stars[i], star);
                } else {
                    ZGame.instance.changeDrawable(stars[i], emptyStar);
                }
            }
        }

        public void setVisibility(boolean visible) {
            group.setVisible(visible);
        }
    }

    /**
     * Stage contract: start is called once, update is called every frame and returns false once
     * the stage is over, and skip jumps to the end so that the next update returns false.
     */
    interface Animator {
        void start();

        void skip();

        boolean update(float elapsedTime);
    }

    /**
     * Runs a list of animators back to back as one stage; current is -1 until start.
     */
    private static class ConcatAnimator implements FinishView.Animator {

        private final List<Animator> animators;
        private int current;

        ConcatAnimator(List<Animator> animators) {
            this.animators = animators;
            this.current = -1;
        }

        @Override
        public void start() {
            next();
        }

        private void next() {
            if (++current >= animators.size()) return;

            animators.get(current).start();
        }

        @Override
        public void skip() {
            // Skips the running animator, then starts and skips each one not yet started, so their
            // end states are all applied: with four animators and current 1, index 1 is skipped, 2
            // and 3 are started and skipped, and current becomes 4.
            if (current >= animators.size()) return;
            for (int i = current; i < animators.size(); i++) {
                
                Animator animator = animators.get(i);
                if (i != current) { // 如果跳过动画的过程中，碰到了一个animator没有开始，则先将其开始，然后进行跳过
                    animator.start();
                }
                animator.skip();
            }
            current = animators.size();
        }

        @Override
        public boolean update(float elapsedTime) { // concat是一个接一个开始动画，最后一个结束时返回false；前面的结束时，调用next函数来开始下一个动画
            if (current >= animators.size()) return false;
            if (!animators.get(current).update(elapsedTime)){
                next();
            }
            return current < animators.size();
        }
    }

    /**
     * Times a stage whose visuals run as scene2d actions: onStart starts the actions and returns
     * the stage length, and update only counts time. With a duration of 0.5 and 0.2 second frames,
     * elapsed time reaches 0.6 after three updates and the fourth returns false.
     */
    private abstract static class ElapsedTimeAnimator implements FinishView.Animator {
        float elapsedTime;
        float duration;
        abstract float onStart();

        abstract void onSkip();

        @Override
        public void start() {
            duration = onStart();
            elapsedTime = 0;
        }

        @Override
        public void skip() {
            onSkip();
            // Setting the elapsed time to the duration makes the very next update return false.
            elapsedTime = duration;
        }

        @Override
        public boolean update(float elapsedTime) { // 到了动画的时间后返回false
            if (this.elapsedTime >= duration) {
                return false;
            }
            this.elapsedTime += elapsedTime;
            return true;
        }
    }

    // Mission组的渐现动画
    private class MissionShowAnimator extends ElapsedTimeAnimator {
        /**
         * The mission tab grows from zero scale around its centre while fading in, both with
         * pow2Out over half a second.
         */
        @Override
        float onStart() {
            Actor missionGroup = FinishView.this.missionGroup;
            missionGroup.setVisible(true);
            missionGroup.setScale(0);
            missionGroup.setOrigin(Align.center);
            missionGroup.setColor(1, 1, 1, 0);
            missionGroup.addAction(Actions.parallel(Actions.scaleTo(1, 1, MISSION_SHOW_ANIMATION_DURATION, Interpolation.pow2Out), Actions.alpha(1, MISSION_SHOW_ANIMATION_DURATION, Interpolation.pow2Out)));
            return MISSION_SHOW_ANIMATION_DURATION;
        }

        @Override
        void onSkip() {
            FinishView.this.missionGroup.clearActions();
            FinishView.this.missionGroup.setColor(1, 1, 1, 1);
            FinishView.this.missionGroup.setScale(1);
        }
    }

    // 收益标题的出现动画
    private class RewardTitleAnimator extends ElapsedTimeAnimator {
        /**
         * The reward title shrinks from 1.5 scale to normal around its centre while fading in over
         * 0.3 seconds.
         */
        @Override
        float onStart() {
            Actor rewardLine = FinishView.this.rewardLine;
            rewardLine.setVisible(true);
            rewardLine.setScale(1.5f);
            rewardLine.setOrigin(Align.center);
            rewardLine.setColor(1, 1, 1, 0);
            rewardLine.addAction(Actions.parallel(Actions.scaleTo(1, 1, REWARD_TITLE_ANIMATION_DURATION, Interpolation.pow2Out), Actions.alpha(1, REWARD_TITLE_ANIMATION_DURATION, Interpolation.pow2Out)));
            return REWARD_TITLE_ANIMATION_DURATION;
        }

        @Override
        void onSkip() {
            Actor rewardLine = FinishView.this.rewardLine;
            rewardLine.clearActions();
            rewardLine.setScale(1);
            rewardLine.setColor(1, 1, 1, 1);
        }
    }

    /**
     * Implemented by the screen that owns this view; every navigation, dialog, ad and item-fly
     * request made through the View methods ends up here.
     */
    public interface Adapter {
        Group parseScene(String sceneFileName);

        void playItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor parent);

        void freeReversedPendingItemFlyAnimation(int itemId, int itemCount);

        void reserveItemCountForItemFlyAnimation(int itemId, int itemCnt);

        void updateScreen();

        void showRateDialog();

        void showPlaneUnlockDialog(int planeId);

        void showSaleDialog(int saleId);

        void showChestDialog(int chestId, Runnable onFinish);

        boolean showVideoAd(PendingAction pendingAction); // 返回是否有ad

        void gotoLevelScreen(LevelScreenV2.Param param);

        void allAnimationPlayed();

        void gotoGameScreen(GameInfo.BattlePrepareInfo prepareInfo);

        void showBuyEnergyDialog();

        void showPrepareDialog(GameInfo.BattlePrepareInfo prepareInfo);

        void gotoUpgradeScreen();

        void showUnlimitedEnergyDialog(Runnable onFinish);

        void setLevelScreenParam(LevelScreenV2.Param param);

        void setHomeScreenParam(HomeScreen.InitParam initParam);

        void gotoDailyLevelScreen();

        void showSpinDialog(int stageSerial, int missionItemCount, GameInfo.BattlePrepareInfo prepareInfo, int levelId, boolean finished, boolean victory);

        void gotoEventScreen(int specialEventId, boolean showDialog);

        void gotoHomeScreen(HomeScreen.InitParam initParam);

        void showSequencePopupDialogs(IntArray dialogIds, PopupSaleDialog.Listener onAllDialogsHandled);

        void showFinishSupplyDepotHintDialog(long depotId, long remainId, long remainCnt);
    }

    /**
     * Narrows the Adapter to the scene parsing and item-fly calls that mission rows need, so they
     * can't reach navigation or dialogs.
     */
    static class ProxyAdapter {
        private final Adapter delegate;

        ProxyAdapter(Adapter adapter) {
            this.delegate = adapter;
        }

        public Group parseScene(String sceneFileName) {
            return delegate.parseScene(sceneFileName);
        }

        public void playItemFlyAnimation(int itemId, int itemCount, float x, float y, Actor parent) {
            delegate.playItemFlyAnimation(itemId, itemCount, x, y, parent);
        }

        public void freeReversedPendingItemFlyAnimation(int itemId, int itemCount) {
            delegate.freeReversedPendingItemFlyAnimation(itemId, itemCount);
        }
    }

    /**
     * Frees only the VIP banner textures, the only textures this view loads from files itself.
     */
    public void disposeResources() {
        vipRewardGroup.dispose();
    }

    /**
     * Gives outside code direct access to the victory upgrade button actor.
     */
    public Actor getVictoryUpgrade() {
        return buttonGroupWidget.btnVictoryUpgrade;
    }
}
